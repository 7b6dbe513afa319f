package app.util;

import java.util.Random;

/**
 * Random numbers for the local servers (e.g. a port for serving a file to a cast device).
 */
public class RandomUtil {

    private static final Random RANDOM = new Random();

    /** A random int from min to max, both included. */
    public static int nextInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}

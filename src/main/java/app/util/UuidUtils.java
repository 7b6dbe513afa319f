package app.util;

import java.util.UUID;

public class UuidUtils {

    /**
     * A random UUID without its dashes, 32 hex digits, safe in file names and keys.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A random UUID in its usual dashed form.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}

package flatbuffers.runtime;

/**
 * The shared UTF-8 codec instance tables hold.
 */
public final class Utf8 {
    private static final Utf8 instance = new Utf8();

    private Utf8() {
    }

    public static Utf8 getInstance() {
        return instance;
    }
}

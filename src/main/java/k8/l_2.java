package k8;

/**
 * Shared task contexts: g is the one tasks built without a context get (mode 0).
 */
final class l_2 {
    static final i_2 g = new j_2(0);

    private l_2() {
    }
}

package app.strings;

/**
 * Holds the shared comparator instance.
 */
public final class ComparatorRegistry {

    /**
     * Set once when the class loads; getInstance never returns null.
     */
    private static StringComparator instance = new DefaultStringComparator();

    public static StringComparator getInstance() { return instance; }

}

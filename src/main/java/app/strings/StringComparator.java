package app.strings;

/**
 * Compares two strings, with and without regard to case.
 */
public interface StringComparator {

    /**
     * Returns negative, zero or positive, like Comparator.compare.
     */
    int compare(String a, String b);

    int compareIgnoreCase(String a, String b);

}

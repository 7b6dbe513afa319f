package app.strings;

/**
 * Compares by String's natural order.
 */
public final class DefaultStringComparator implements StringComparator {

    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }

    @Override
    public int compareIgnoreCase(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}

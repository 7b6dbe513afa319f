package model;

/**
 * Read-only label and count; the fields have no setters and are package-private.
 */
public class ItemInfo {

    String label;

    int count;

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}

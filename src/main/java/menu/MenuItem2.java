package menu;

/**
 * One entry of the long-press web menu (link, image or other). The id is the item's stable
 * identity saved in the user's order; checked items are the ones the menu shows.
 */
public class MenuItem2 {

    private final int id;
    private final String title;
    /** -1 marks an item without an icon. */
    private int iconRes = -1;
    /** Items are shown until a saved order leaves them out. */
    private boolean checked = true;

    public MenuItem2(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

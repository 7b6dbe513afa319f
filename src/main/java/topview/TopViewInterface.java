package topview;

/**
 * The tab strip of the top bar used on tablets: one tab view per browser tab.
 */
public interface TopViewInterface {
    void selectTab(int index);

    void removeTab(int index);

    /** Rebuilds the tab strip and selects the tab at index. */
    void refreshTabs(int index);
}

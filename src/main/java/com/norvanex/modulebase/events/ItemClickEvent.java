package com.norvanex.modulebase.events;

/** Posted by the home grids: type 0 is a click on the icon at position, type 1 a long press. */
public class ItemClickEvent {
    private int type;
    private int position;

    public ItemClickEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}

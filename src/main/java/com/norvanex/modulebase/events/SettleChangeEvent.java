package com.norvanex.modulebase.events;

/**
 * Posted when a setting changed; type tells which one.
 */
public class SettleChangeEvent {
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

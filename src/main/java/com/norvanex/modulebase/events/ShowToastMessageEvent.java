/*
 * Defines an event object for a toast request, holding the text and how long to show it.
 */
package com.norvanex.modulebase.events;

/**
 * 显示Toast通知
 */
public class ShowToastMessageEvent {
    //内容
    private String message;
    //显示时间
    long during = 3000;
    /**
     * during keeps its default of 3000 when this constructor is used.
     */
    public ShowToastMessageEvent(String message) {
        this.message = message;
    }

    public long getDuring() {
        return during;
    }

    public String getMessage() {
        return message;
    }

    public ShowToastMessageEvent(String message, long during) {
        this.message = message;
        this.during = during;
    }
}

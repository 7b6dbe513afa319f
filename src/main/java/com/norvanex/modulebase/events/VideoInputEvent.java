/*
 * Defines an event object that carries a Type and a web URL. The type is fixed at construction,
 * while the URL can only be supplied afterwards through setWeburl.
 */
package com.norvanex.modulebase.events;

public class VideoInputEvent {
    Type type;
    String weburl;

    public Type getType() {
        return type;
    }

    public String getWeburl() {
        return weburl;
    }

    /**
     * The constructor takes no URL, so getWeburl returns null until this is called.
     */
    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public VideoInputEvent(Type type) {
        this.type = type;
    }

    public enum Type {SIZE, PLAY}
}

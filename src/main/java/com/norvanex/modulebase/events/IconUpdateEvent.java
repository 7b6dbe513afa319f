package com.norvanex.modulebase.events;

public class IconUpdateEvent {
    private String imagePath;
    private String path;

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

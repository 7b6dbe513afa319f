package com.norvanex.modulebase.events;

public class HomeHistoryBean {
    private String url;
    private String keyword;
    private String source;
    private String target;
    private String text;
    private String type;
    /** The entry's text (its title); the search pages read the field itself. */
    public String name;
    private String nameHtml;
    private String urlHtml;
    private String showUrl;
    private String showName;

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameHtml() {
        return nameHtml;
    }

    public String getUrlHtml() {
        return urlHtml;
    }

    public void setHighlightUrl(String highlightUrl) {
        this.urlHtml = highlightUrl;
    }

    public void setHighlightTitle(String highlightTitle) {
        this.nameHtml = highlightTitle;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
    public static class Q_HomeHistoryBean_getUrl {
    }
    public static class Q_HomeHistoryBean_getTitle {
    }
    public static class Q_HomeHistoryBean_getName {
    }
}

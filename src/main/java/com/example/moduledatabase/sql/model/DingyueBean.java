package com.example.moduledatabase.sql.model;

/**
 * A subscription source: where its list page is (url) and how items are read from it
 * (content). Custom sources have id -1.
 */
public class DingyueBean {
    private int id;
    private String title;
    private MURL url;
    private CONTENT content;
    private String introduction;
    private String after;
    private int time;
    private boolean open;
    private boolean installed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MURL getUrl() {
        return url;
    }

    public void setUrl(MURL url) {
        this.url = url;
    }

    public CONTENT getContent() {
        return content;
    }

    public void setContent(CONTENT content) {
        this.content = content;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * How the list page is fetched: URL loads it directly, WEB loads it in a web view.
     */
    public enum Type {
        URL, WEB
    }

    /**
     * How items are read from the page: JSOUP selectors, or a JS script.
     */
    public enum CoType {
        JSOUP, JS
    }

    public static class MURL {
        private String origin;
        private String ct;
        private String mo;
        private String data;
        private String ua;
        private String icon;
        private int start;
        private Type tps;

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getCt() {
            return ct;
        }

        public void setCt(String ct) {
            this.ct = ct;
        }

        public String getMo() {
            return mo;
        }

        public void setMo(String mo) {
            this.mo = mo;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUa() {
            return ua;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public Type getTps() {
            return tps;
        }

        public void setTps(Type tps) {
            this.tps = tps;
        }
    }

    public static class CONTENT {
        private CoType tps;
        private String item;
        private String title;
        private String url;
        private String intro;
        private String head;
        private String img;

        public CoType getTps() {
            return tps;
        }

        public void setTps(CoType tps) {
            this.tps = tps;
        }

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}

package com.norvanex.modulebase.beans;

public class AdRuleBeans {
    private int id = -1;
    private String rule;
    private String md5;
    private String host;
    private String type;
    private int state;
    private String url;
    private String name;
    private String path;
    private String count;
    private String localurl;
    private String sign;
    private String size;
    private int status;
    private String time;
    private String title;
    private String ruleCount;
    private String updateTime;
    private String fileName;
    private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRule() {
        return rule;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) { this.name = name; }

    public void setUrl(String url) { this.url = url; }

    public void setRuleCount(String ruleCount) { this.ruleCount = ruleCount; }

    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

    public void setNote(String note) { this.note = note; }

    public String getPath() {
        return path;
    }

    public String getCount() {
        return count;
    }

    public String getLocalurl() {
        return localurl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getRuleCount() {
        return ruleCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getFileName() {
        return fileName;
    }

    // TODO normalize() -> None
    public static class Q_AdRuleBeans_getMd5 {
    }
    public static class Q_AdRuleBeans_getHost {
    }
    public static class Q_AdRuleBeans_getType {
    }
    public static class Q_AdRuleBeans_getSign {
    }
    public static class Q_AdRuleBeans_getSize {
    }
    public static class Q_AdRuleBeans_getTime {
    }

    /** Entries stored without rule text get an empty one, so the MD5 can be computed. */
    public void normalize() {
        if (rule == null) {
            rule = "";
        }
    }
}

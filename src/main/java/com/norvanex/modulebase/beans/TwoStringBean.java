package com.norvanex.modulebase.beans;

/**
 * A key/value pair of strings; getFirst/getSecond read the same two values.
 */
public class TwoStringBean {
    private String key;
    private String value;

    public TwoStringBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFirst() {
        return key;
    }

    public String getSecond() {
        return value;
    }
}

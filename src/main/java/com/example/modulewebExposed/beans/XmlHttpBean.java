package com.example.modulewebExposed.beans;

import java.util.Locale;

/**
 * A cross-origin request asked for by a user script: the script's key, method, address, body,
 * headers (JSON text) and the request number the reply is matched by.
 */
public class XmlHttpBean {
    private String yujiankey;
    private String method;
    private String url;
    private String data;
    private String headerd;
    private String number;

    public XmlHttpBean(String yujiankey, String method, String url, String data, String headerd, String number) {
        this.yujiankey = yujiankey;
        this.method = method;
        this.url = url;
        this.data = data;
        this.headerd = headerd;
        this.number = number;
    }

    /** Upper-cases the method so it can be compared with "POST"; no method means GET. */
    public void prepare() {
        method = method == null ? "GET" : method.toUpperCase(Locale.ROOT);
    }

    public String getYujiankey() {
        return yujiankey;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public String getBody() {
        return data;
    }

    public String getHeaderd() {
        return headerd;
    }

    public String getHeaders() {
        return headerd;
    }

    public String getNumber() {
        return number;
    }
}

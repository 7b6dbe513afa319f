package com.example.moduledatabase.sql.model;

/**
 * One autofill row. The CSV import and export name the same fields url, username, type, time and key.
 */
public class AutoFillBean {
    private int id;
    private String auto_fill_type;
    private String host;
    private String login_url;
    private String login_name;
    private long update_at;
    private String password;
    private String s_id;
    private String EXTRA;
    private String EXTRA1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuto_fill_type() {
        return auto_fill_type;
    }

    public void setAuto_fill_type(String auto_fill_type) {
        this.auto_fill_type = auto_fill_type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLogin_url() {
        return login_url;
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getEXTRA() {
        return EXTRA;
    }

    public void setEXTRA(String EXTRA) {
        this.EXTRA = EXTRA;
    }

    public String getEXTRA1() {
        return EXTRA1;
    }

    public void setEXTRA1(String EXTRA1) {
        this.EXTRA1 = EXTRA1;
    }

    public String getUrl() {
        return login_url;
    }

    public void setUrl(String url) {
        this.login_url = url;
    }

    public String getUsername() {
        return login_name;
    }

    public void setUsername(String username) {
        this.login_name = username;
    }

    public void setType(String type) {
        this.auto_fill_type = type;
    }

    public void setTime(long time) {
        this.update_at = time;
    }

    public void setKey(String key) {
        this.s_id = key;
    }
}

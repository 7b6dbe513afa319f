/*
 * Value holder for a stored record with id, uid, md5, extra and deta. The detail arrives either as
 * a parsed JSFromNetBean or as a raw string, depending on which constructor is used.
 */
package com.example.moduledatabase.sql.model;

public class MySptBean {
	int id;
	int uid;
	String detailstring;
	JSFromNetBean detail;
	String md5;
	String extra;
	String deta;

    /**
     * Leaves detailstring null, so getDetailString returns null for objects built here.
     */
    public MySptBean(int id, int uid, JSFromNetBean detail, String md5, String extra, String deta) {
        this.id = id;
        this.uid = uid;
        this.detail = detail;
        this.md5 = md5;
        this.extra = extra;
        this.deta = deta;
    }

    /**
     * Leaves detail null, so callers holding only the raw text must read it through
     * getDetailString instead.
     */
    public MySptBean(int id, int uid, String detailstring, String md5, String extra, String deta) {
        this.id = id;
        this.uid = uid;
        this.detailstring = detailstring;
        this.md5 = md5;
        this.extra = extra;
        this.deta = deta;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public JSFromNetBean getDetail() {
        return this.detail;
    }

    public String getDetailString() {
        return this.detailstring;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getDeta() {
        return deta;
    }

    public String getExtra() {
        return extra;
    }
}

/*
 * Public-field record; stime is a boxed Long, so it may be null.
 */
package com.norvanex.moduleadblock.ad.plug;

public class CacheSql {
    public int id;
    public String sign;
    public String sort;
    public long time;
    public Long stime;
}

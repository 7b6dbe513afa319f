/*
 * Private fields only; the three strings start empty, the rest at zero or false.
 */
package com.norvanex.moduleadblock.ad.plug;

public final class AdSubscribeSql {
    private int id;
    private String name = "";
    private String sign = "";
    private String subscribeUrl = "";
    private int size;
    private long subscribeTime;
    private boolean stop;
}

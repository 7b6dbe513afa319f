package com.norvanex.modulenetrequest;

/** Addresses of outside pages the app links to. */
public class NetConfig {

    /** A goods item's page; the item's id is appended. */
    public static String getGoodsUrl() {
        return "https://item.taobao.com/item.htm?id=";
    }
}

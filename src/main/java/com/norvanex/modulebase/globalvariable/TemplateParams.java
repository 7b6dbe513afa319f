package com.norvanex.modulebase.globalvariable;

/**
 * Placeholders a script/url template may carry besides yujianobj_url, each replaced by the value
 * at the same index. None are defined yet.
 */
public class TemplateParams {
    public static String[] keys = {};
    public static String[] values = {};
}

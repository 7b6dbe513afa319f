package com.norvanex.modulebase.globalvariable;

/**
 * Host replacements: greasyfork.org pages are opened on a mirror host, and the mirror is shown as
 * greasyfork.org again in titles.
 */
public class ReplaceRules {
    public static final String GREASYFORK_MIRROR = "greasyfork.mirror.example";
    public static String greasyHost = GREASYFORK_MIRROR;
}

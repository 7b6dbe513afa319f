/*
 * Final class with no members; nothing here to call or create.
 */
package com.norvanex.modulefunc.utils;

public final class Utils {
}

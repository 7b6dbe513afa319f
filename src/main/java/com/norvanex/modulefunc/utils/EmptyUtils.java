/*
 * Declares a final class with no members, so it offers nothing to call.
 */
package com.norvanex.modulefunc.utils;

public final class EmptyUtils {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.norvanex.modulefunc.activitys;

public final class EmptyHolderH {
}

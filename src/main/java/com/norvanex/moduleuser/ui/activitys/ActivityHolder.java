/*
 * An empty final class with no members, declaring only a type name.
 */
package com.norvanex.moduleuser.ui.activitys;

public final class ActivityHolder {
}

/*
 * Declares an empty final class that holds no state or methods.
 */
package com.norvanex.modulewebsys.view;

public final class ViewMarkerTwo {
}

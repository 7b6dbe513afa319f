/*
 * Declares another empty final class; it holds no state.
 */
package com.norvanex.moduleadblock.ad;

public final class AdMarker {
}

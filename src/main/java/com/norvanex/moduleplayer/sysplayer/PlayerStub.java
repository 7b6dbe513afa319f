/*
 * Declares an empty final class with no fields or methods.
 */
package com.norvanex.moduleplayer.sysplayer;

public final class PlayerStub {
}

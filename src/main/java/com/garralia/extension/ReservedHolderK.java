/*
 * An empty public final class that declares no fields or methods.
 */
package com.garralia.extension;

public final class ReservedHolderK {
}

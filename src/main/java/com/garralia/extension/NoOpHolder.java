/*
 * Declares an empty final class with no members or behavior.
 */
package com.garralia.extension;

public final class NoOpHolder {
}

/*
 * Declares IntRange as a final subtype of IntProgression that adds no members of its own.
 */
package kotlin.ranges.impl;

public final class IntRange extends IntProgression {
}

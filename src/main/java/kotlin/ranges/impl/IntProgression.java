package kotlin.ranges.impl;

/**
 * Base of the int ranges; declares no members.
 */
public class IntProgression {
}

/*
 * Concrete subclass of SentinelBase that adds no members of its own.
 */
package app.util.lazy;

public final class UnitSentinel extends SentinelBase {
}

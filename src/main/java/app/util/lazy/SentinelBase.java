package app.util.lazy;

/**
 * Base of the sentinel types; declares no members.
 */
public abstract class SentinelBase {
}

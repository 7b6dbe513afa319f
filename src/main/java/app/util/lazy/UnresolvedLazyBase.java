package app.util.lazy;

/**
 * Base of the unresolved-lazy marker; declares no members.
 */
public abstract class UnresolvedLazyBase {
}

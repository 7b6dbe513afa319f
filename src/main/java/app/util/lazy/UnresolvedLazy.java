/*
 * Concrete subclass of UnresolvedLazyBase that adds no members of its own.
 */
package app.util.lazy;

public final class UnresolvedLazy extends UnresolvedLazyBase {
}

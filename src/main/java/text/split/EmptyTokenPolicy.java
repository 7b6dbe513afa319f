/*
 * Four choices naming where empty tokens apply: separators, quotes, both, or neither.
 */
package text.split;

public enum EmptyTokenPolicy {
    EMPTY_SEPARATORS,
    EMPTY_QUOTES,
    BOTH,
    NEITHER;
}

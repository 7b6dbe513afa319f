/*
 * Thrown for an out-of-range item span; span 5 with 3 layout spans reports the range "(1...3)".
 */
package app.grid.span;

public final class InvalidItemSpanException extends RuntimeException {

    public InvalidItemSpanException(int spanSize, int layoutSpans) {
        super("Invalid item span size: " + spanSize + ". Span size must be in the range: (1..." + layoutSpans + ')');
    }
}

/*
 * Thrown for a span count below one; a count of 0 reports "Invalid layout spans: 0".
 */
package app.grid.span;

public final class InvalidLayoutSpansException extends RuntimeException {

    public InvalidLayoutSpansException(int spanCount) {
        super("Invalid layout spans: " + spanCount + ". Span size must be at least " + 1 + '.');
    }
}

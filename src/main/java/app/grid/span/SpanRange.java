package app.grid.span;

/**
 * Immutable pair of span positions; the constructor does not check that start is at most end.
 */
public final class SpanRange {
    private final int start;
    private final int end;

    public SpanRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getStart() {
        return this.start;
    }
}

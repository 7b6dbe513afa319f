package app.grid.span;

/**
 * Immutable size of an item in grid cells, width in columns and height in rows; the constructor
 * does not check either.
 */
public final class SpanSize {
    private final int width;
    private final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }
}

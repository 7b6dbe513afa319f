package app.function;

import app.util.lazy.ResultHolder;

/**
 * A three-argument function that is also a ResultHolder for its result type.
 */
public interface TriFunction<P1, P2, P3, R> extends ResultHolder<R> {
    R invoke(P1 p1, P2 p2, P3 p3);
}

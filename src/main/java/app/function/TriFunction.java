package app.function;

import kotlin.Function;

/**
 * A three-argument function that is also a kotlin Function for its result type.
 */
public interface TriFunction<P1, P2, P3, R> extends Function<R> {
    R invoke(P1 p1, P2 p2, P3 p3);
}

/*
 * Helper that builds a kotlin.Pair from two values of any types.
 */
package app.util.lazy;

import kotlin.Pair;

public final class PairsKt {
    public static final <A, B> Pair<A, B> pairOf(A a, B b) {
        return new Pair<>(a, b);
    }
}

// Stand-in for DataFixerUpper's Either: a value that is one of two types.
package com.mojang.datafixers.util;

import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) { this.left = left; this.right = right; this.isLeft = isLeft; }
    public static <L, R> Either<L, R> left(L value) { return new Either<>(value, null, true); }
    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, value, false); }
    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) { return isLeft ? l.apply(left) : r.apply(right); }
    public static <U> U unwrap(Either<? extends U, ? extends U> e) { return e.map(Function.identity(), Function.identity()); }
    @Override public boolean equals(Object o) { return o instanceof Either<?, ?> e && e.isLeft == isLeft && java.util.Objects.equals(e.left, left) && java.util.Objects.equals(e.right, right); }
    @Override public int hashCode() { return java.util.Objects.hash(isLeft, left, right); }
    @Override public String toString() { return (isLeft ? "Left[" + left : "Right[" + right) + "]"; }
}

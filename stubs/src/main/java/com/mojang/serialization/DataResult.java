// Stand-in for DataFixerUpper's DataResult: a success value or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.*;

/**
 * Results carry no Lifecycle here, unlike DataFixerUpper's DataResult, whose Success and Error
 * records also hold one.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    record Success<R>(R value) implements DataResult<R> {}

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }

    static <R> DataResult<R> success(R value) { return new Success<>(value); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.ofNullable(partial)); }

    default Optional<R> result() { return this instanceof Success<R> s ? Optional.ofNullable(s.value) : Optional.empty(); }
    default Optional<Error<R>> error() { return this instanceof Error<R> e ? Optional.of(e) : Optional.empty(); }
    default boolean isSuccess() { return this instanceof Success; }
    default boolean isError() { return this instanceof Error; }
    default Optional<R> partial() { return this instanceof Error<R> e ? e.partialValue : result(); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value;
        throw exception.apply(((Error<R>) this).message());
    }
    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (this instanceof Success<R> s) return success(f.apply(s.value));
        Error<R> e = (Error<R>) this;
        return new Error<>(e.messageSupplier, e.partialValue.map(f));
    }
    default <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (this instanceof Success<R> s) return f.apply(s.value);
        Error<R> e = (Error<R>) this;
        if (e.partialValue.isEmpty()) return new Error<>(e.messageSupplier, Optional.empty());
        DataResult<T> next = f.apply(e.partialValue.get());
        return new Error<>(next instanceof Error<T> n ? () -> e.message() + "; " + n.message() : e.messageSupplier, next.partial());
    }
    default DataResult<R> mapError(Function<String, String> f) {
        return this instanceof Error<R> e ? new Error<>(() -> f.apply(e.message()), e.partialValue) : this;
    }
    default DataResult<R> ifSuccess(Consumer<? super R> c) { if (this instanceof Success<R> s) c.accept(s.value); return this; }
    default DataResult<R> ifError(Consumer<? super Error<R>> c) { if (this instanceof Error<R> e) c.accept(e); return this; }
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> other) {
        if (this instanceof Success<R> a && other instanceof Success<R2> b) return success(f.apply(a.value, b.value));
        Optional<R> pa = partial();
        Optional<R2> pb = other.partial();
        String msg = java.util.stream.Stream.of(error(), other.error()).flatMap(Optional::stream).map(e -> ((Error<?>) e).message())
                .reduce((x, y) -> x + "; " + y).orElse("");
        return new Error<>(() -> msg, pa.isPresent() && pb.isPresent() ? Optional.ofNullable(f.apply(pa.get(), pb.get())) : Optional.empty());
    }
}

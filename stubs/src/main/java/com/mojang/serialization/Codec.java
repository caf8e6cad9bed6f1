// Stand-in for DataFixerUpper's Codec: a paired encoder and decoder, with the common combinators and primitive codecs.
package com.mojang.serialization;

import com.mojang.datafixers.util.*;
import java.util.*;
import java.util.function.*;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, (ops, v) -> ops.createBoolean(v));
    Codec<Byte> BYTE = primitive((ops, t) -> ops.getNumberValue(t).map(Number::byteValue), (ops, v) -> ops.createByte(v));
    Codec<Short> SHORT = primitive((ops, t) -> ops.getNumberValue(t).map(Number::shortValue), (ops, v) -> ops.createShort(v));
    Codec<Integer> INT = primitive((ops, t) -> ops.getNumberValue(t).map(Number::intValue), (ops, v) -> ops.createInt(v));
    Codec<Long> LONG = primitive((ops, t) -> ops.getNumberValue(t).map(Number::longValue), (ops, v) -> ops.createLong(v));
    Codec<Float> FLOAT = primitive((ops, t) -> ops.getNumberValue(t).map(Number::floatValue), (ops, v) -> ops.createFloat(v));
    Codec<Double> DOUBLE = primitive((ops, t) -> ops.getNumberValue(t).map(Number::doubleValue), (ops, v) -> ops.createDouble(v));
    Codec<String> STRING = primitive(DynamicOps::getStringValue, (ops, v) -> ops.createString(v));

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, Object, DataResult<A>> read, BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Input is missing");
                return read.apply((DynamicOps<Object>) ops, input).map(v -> Pair.of(v, ops.empty()));
            }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, (T) write.apply((DynamicOps<Object>) ops, input));
            }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;
            private Codec<A> get() { if (codec == null) codec = supplier.get(); return codec; }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }
        };
    }

    /**
     * recursive ignores name here, while in DataFixerUpper the name labels the codec in its
     * toString.
     */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        Codec<A>[] self = new Codec[1];
        self[0] = lazyInitialized(() -> wrapped.apply(self[0]));
        return self[0];
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Input is missing");
                return ops.getStream(input).flatMap(s -> {
                    List<E> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    s.forEach(t -> element.parse(ops, t).ifSuccess(out::add).ifError(e -> errors.add(e.message())));
                    List<E> res = List.copyOf(out);
                    return errors.isEmpty() ? DataResult.success(Pair.of(res, ops.empty()))
                            : DataResult.error(() -> String.join("; ", errors), Pair.of(res, ops.empty()));
                });
            }
            // Encoding stops at the first element that fails and returns no partial list.
            // DataFixerUpper's list codec encodes every element and reports the collected errors
            // with the partial list.
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return ops.mergeToList(prefix, out);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Input is missing");
                return ops.getMapValues(input).flatMap(s -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    s.forEach(p -> keyCodec.parse(ops, p.getFirst()).apply2(Pair::of, valueCodec.parse(ops, p.getSecond()))
                            .ifSuccess(kv -> out.put(kv.getFirst(), kv.getSecond())).ifError(e -> errors.add(e.message())));
                    Map<K, V> res = java.util.Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(Pair.of(res, ops.empty()))
                            : DataResult.error(() -> String.join("; ", errors), Pair.of(res, ops.empty()));
                });
            }
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = ops.mapBuilder();
                // A key that fails to encode throws IllegalStateException from getOrThrow here.
                // DataFixerUpper adds the failed key result to the builder, so the error comes
                // back inside the returned DataResult.
                input.forEach((k, v) -> b.add(keyCodec.encodeStart(ops, k).getOrThrow(), valueCodec.encodeStart(ops, v)));
                return b.build(prefix);
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                if (l.isSuccess()) return l;
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
                return r.isSuccess() ? r : l.mapError(e -> "Failed to parse either. First: " + e + "; Second: " + r.error().get().message());
            }
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return either(primary, alternative).xmap(e -> Either.unwrap(e), Either::left);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }

    default Codec<List<A>> listOf() { return list(this); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this, false); }
    default MapCodec<A> optionalFieldOf(String name, A dflt) {
        return optionalFieldOf(name).xmap(o -> o.orElse(dflt), a -> java.util.Objects.equals(a, dflt) ? Optional.empty() : Optional.of(a));
    }
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }
    @SuppressWarnings("unchecked")
    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return MapCodec.of(new MapEncoder<E>() {
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A t = type.apply(input);
                prefix.add(typeKey, self.encodeStart(ops, t));
                return ((MapCodec<E>) codec.apply(t)).encode(input, ops, prefix);
            }
        }, new MapDecoder<E>() {
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T t = input.get(typeKey);
                if (t == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                return self.parse(ops, t).flatMap(a -> ((MapCodec<E>) codec.apply(a)).decode(ops, input));
            }
        });
    }
}

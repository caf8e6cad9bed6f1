// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from getter-bound fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.*;
import com.mojang.serialization.*;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    private final MapEncoder<O> encoder;
    private final MapDecoder<F> decoder;

    private RecordCodecBuilder(MapEncoder<O> encoder, MapDecoder<F> decoder) { this.encoder = encoder; this.decoder = decoder; }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(new MapEncoder<>() {
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) { return codec.encode(getter.apply(input), ops, prefix); }
        }, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> b = unbox(builder.apply(new Instance<>()));
        return MapCodec.of(b.encoder, b.decoder);
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {

        /**
         * group is offered here for one to six fields only, while DataFixerUpper's Instance offers
         * it for up to sixteen.
         */
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }
        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) { return new Products.P2<>(t1, t2); }
        public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3) { return new Products.P3<>(t1, t2, t3); }
        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4) { return new Products.P4<>(t1, t2, t3, t4); }
        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
        public <T1, T2, T3, T4, T5, T6> Products.P6<Mu<O>, T1, T2, T3, T4, T5, T6> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5, App<Mu<O>, T6> t6) { return new Products.P6<>(t1, t2, t3, t4, t5, t6); }

        public <R> App<Mu<O>, R> combine(List<? extends App<Mu<O>, ?>> parts, Function<Object[], R> fn) {
            List<RecordCodecBuilder<O, ?>> bs = parts.stream().<RecordCodecBuilder<O, ?>>map(p -> (RecordCodecBuilder<O, ?>) p).toList();
            return new RecordCodecBuilder<>(new MapEncoder<>() {
                public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    for (RecordCodecBuilder<O, ?> b : bs) prefix = b.encoder.encode(input, ops, prefix);
                    return prefix;
                }
            }, new MapDecoder<>() {
                public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[bs.size()];
                    StringBuilder errors = new StringBuilder();
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = bs.get(i).decoder.decode(ops, input);
                        if (r.isError()) errors.append(errors.isEmpty() ? "" : "; ").append(r.error().get().message());
                        else values[i] = r.getOrThrow();
                    }
                    String e = errors.toString();
                    // If any field fails, every decoded value is dropped and the error carries no
                    // partial record. DataFixerUpper combines the fields through DataResult's
                    // apply functions, which keep a partial record when every field has a partial
                    // value.
                    return e.isEmpty() ? DataResult.success(fn.apply(values)) : DataResult.error(() -> e);
                }
            });
        }
    }
}

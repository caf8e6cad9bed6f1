// Stand-in for DataFixerUpper's Products: the tuples built by RecordCodecBuilder.Instance.group(...).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.*;
import com.mojang.datafixers.util.*;
import java.util.List;

/**
 * Only P1 to P6 and no and(...) chaining; DataFixerUpper's go to P16 and chain with and.
 */
public interface Products {
    record P1<F extends K1, T1>(App<F, T1> t1) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, java.util.function.Function<T1, R> function) {
            return instance.combine(List.of(t1), a -> function.apply((T1) a[0]));
        }
    }
    record P2<F extends K1, T1, T2>(App<F, T1> t1, App<F, T2> t2) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, java.util.function.BiFunction<T1, T2, R> function) {
            return instance.combine(List.of(t1, t2), a -> function.apply((T1) a[0], (T2) a[1]));
        }
    }
    record P3<F extends K1, T1, T2, T3>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) {
            return instance.combine(List.of(t1, t2, t3), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }
    record P4<F extends K1, T1, T2, T3, T4>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }
    record P5<F extends K1, T1, T2, T3, T4, T5>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }
    record P6<F extends K1, T1, T2, T3, T4, T5, T6>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5, t6), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }
}

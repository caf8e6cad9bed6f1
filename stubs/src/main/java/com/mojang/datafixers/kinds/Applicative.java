// Stand-in for DataFixerUpper's Applicative, reduced to combining a list of boxed values with a function.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> fn);
}

// Stand-in for DataFixerUpper's MapEncoder: writes a value's fields into a record builder.
package com.mojang.serialization;

public interface MapEncoder<A> {
    <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);
}

// Stand-in for DataFixerUpper's Type: a data type description (only passed around, never inspected).
package com.mojang.datafixers.types;

public abstract class Type<A> {}

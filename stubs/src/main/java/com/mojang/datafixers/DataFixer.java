// Stand-in for DataFixerUpper's DataFixer: the stand-in has no fixes to apply.
package com.mojang.datafixers;

/**
 * No methods, unlike DataFixerUpper's update and getSchema.
 */
public interface DataFixer {}

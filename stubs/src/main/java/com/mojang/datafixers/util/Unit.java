// Stand-in for DataFixerUpper's Unit: the single-value type.
package com.mojang.datafixers.util;

public enum Unit { INSTANCE }

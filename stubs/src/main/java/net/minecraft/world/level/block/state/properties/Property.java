// Stand-in for Minecraft 1.21.1's Property: a named block-state property with a finite value set.
package net.minecraft.world.level.block.state.properties;

import java.util.*;

/**
 * Equal only by identity here, while the game compares name, value class and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        return getPossibleValues().stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}

// Stand-in for Minecraft 1.21.1's TypedDataComponent: a component type paired with its value.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @SuppressWarnings("unchecked")
    static <T> TypedDataComponent<T> of(DataComponentType<T> type, Object value) { return new TypedDataComponent<>(type, (T) value); }
}

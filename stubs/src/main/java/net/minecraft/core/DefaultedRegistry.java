// Stand-in for Minecraft 1.21.1's DefaultedRegistry: a registry answering a default entry for unknown ids.
package net.minecraft.core;


/**
 * Declares nothing beyond Registry, whereas Minecraft's DefaultedRegistry adds methods for its
 * default key and value.
 */
public interface DefaultedRegistry<T> extends Registry<T> {
}

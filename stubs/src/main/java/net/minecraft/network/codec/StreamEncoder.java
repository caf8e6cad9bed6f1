// Stand-in for Minecraft 1.21.1's StreamEncoder: writes a value to a buffer (buffer first).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}

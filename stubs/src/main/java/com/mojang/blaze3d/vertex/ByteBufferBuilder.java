// Stand-in for Minecraft 1.21.1's ByteBufferBuilder: only its capacity is kept (vertices are recorded, not packed).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    /**
     * Frees nothing; Minecraft's releases its native buffer.
     */
    @Override
    public void close() {}
}

/*
 * Wraps a real buffer source so that each render type it hands out goes through a
 * CpuBlendVertexConsumer. Every such consumer is built with the same frame matrix, leaf index and
 * leaf count. Callers draw through getBuffer and then must call finish(), because the wrappers
 * keep pending quads until they are flushed.
 */
package soldavan.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * A buffer source that cuts everything drawn through it to one leaf's blend cells: each render
 * type's buffer is wrapped once in a {@link CpuBlendVertexConsumer}, and {@link #finish()}
 * flushes them all.
 */
public final class CutBuffers implements MultiBufferSource {
    private final MultiBufferSource real;
    private final Matrix4f frame;
    private final int leafIndex;
    private final int leafCount;
    /**
     * Keeps insertion order, so finish() flushes the consumers in the order their render types
     * were first asked for.
     */
    private final Map<RenderType, CpuBlendVertexConsumer> buffers = new LinkedHashMap<>();

    public CutBuffers(MultiBufferSource real, Matrix4f frame, int leafIndex, int leafCount) {
        this.real = real;
        this.frame = frame;
        this.leafIndex = leafIndex;
        this.leafCount = leafCount;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // There is one wrapper per render type, and asking again for the same type returns the
        // same consumer, so its pending quads build up in one place. The real buffer is fetched
        // only on the first request for that type.
        return buffers.computeIfAbsent(type, t -> new CpuBlendVertexConsumer(real.getBuffer(t), frame, leafIndex, leafCount));
    }

    /** Emits every pending quad. */
    public void finish() {
        // Flushing goes through every wrapper ever created, including those that received no
        // vertices.
        buffers.values().forEach(CpuBlendVertexConsumer::flush);
    }
}

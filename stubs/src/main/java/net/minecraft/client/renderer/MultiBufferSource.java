// Stand-in for Minecraft 1.21.1's MultiBufferSource: BufferSource hands out one recording consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.*;

import java.util.*;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer, new LinkedHashMap<>()); }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        public final Map<RenderType, List<BufferBuilder.Vertex>> recorded = new LinkedHashMap<>();
        public final List<RenderType> ended = new ArrayList<>();
        protected RenderType lastSharedType;

        public BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            BufferBuilder builder = startedBuilders.get(type);
            // An already started builder is always reused here; Minecraft first ends it for types
            // that can't consolidate consecutive geometry.
            if (builder != null) return builder;
            if (!fixedBuffers.containsKey(type)) {
                if (lastSharedType != null) endBatch(lastSharedType);
                lastSharedType = type;
            }
            builder = new BufferBuilder(recorded.computeIfAbsent(type, t -> new ArrayList<>()));
            startedBuilders.put(type, builder);
            return builder;
        }

        public List<BufferBuilder.Vertex> vertices(RenderType type) { return recorded.getOrDefault(type, List.of()); }

        public void endLastBatch() { if (lastSharedType != null) endBatch(lastSharedType); }

        public void endBatch() {
            endLastBatch();
            for (RenderType type : fixedBuffers.keySet()) endBatch(type);
        }

        /**
         * Only marks the type as ended; Minecraft builds and draws its mesh at this point.
         */
        public void endBatch(RenderType type) {
            if (startedBuilders.remove(type) != null) ended.add(type);
            if (type == lastSharedType) lastSharedType = null;
        }
    }
}

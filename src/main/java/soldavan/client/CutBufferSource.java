package soldavan.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.jspecify.annotations.Nullable;

/**
 * A buffer source that hands out the buffers of a {@link CutBuffers} for code that fetches the
 * current buffer source itself instead of drawing through a {@link MultiBufferSource} argument.
 * {@code current()} is non-null only inside {@code during}; callers must fall back to the ambient
 * source when it is null.
 */
public final class CutBufferSource extends MultiBufferSource.BufferSource {

    /**
     * Per thread. A nested during restores the outer source when it returns.
     */
    private static final ThreadLocal<@Nullable CutBufferSource> CURRENT = new ThreadLocal<>();
    /**
     * A single 256-byte builder is created on first construction and shared by every instance;
     * getBuffer never hands it out.
     */
    private static @Nullable ByteBufferBuilder unused;

    private final CutBuffers cut;
    private final MultiBufferSource.BufferSource real;

    // The base constructor needs a buffer builder, which this source never draws into.
    private CutBufferSource(CutBuffers cut, MultiBufferSource.BufferSource real) {
        super(unusedBuffer(), new LinkedHashMap<>());
        this.cut = cut;
        this.real = real;
    }

    private static ByteBufferBuilder unusedBuffer() {
        if (unused == null) unused = new ByteBufferBuilder(256);
        return unused;
    }

    /** Null outside {@code during}. */
    public static MultiBufferSource.@Nullable BufferSource current() {
        return CURRENT.get();
    }

    public static <T> T during(CutBuffers cut, MultiBufferSource.BufferSource real, Supplier<T> body) {
        CutBufferSource previous = CURRENT.get();
        // Each call installs a fresh source wrapping the given cut buffers.
        CURRENT.set(new CutBufferSource(cut, real));
        try {
            return body.get();
        } finally {
            // The entry is removed rather than set to null when there was no outer source.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return cut.getBuffer(type);
    }

    @Override
    public void endLastBatch() {
        // The cut buffers are finished before the real source ends its batch. Every end variant
        // keeps this order.
        cut.finish();
        real.endLastBatch();
    }

    @Override
    public void endBatch() {
        cut.finish();
        real.endBatch();
    }

    @Override
    public void endBatch(RenderType type) {
        cut.finish();
        real.endBatch(type);
    }
}

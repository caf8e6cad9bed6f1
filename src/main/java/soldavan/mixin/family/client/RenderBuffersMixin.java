package soldavan.mixin.family.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import soldavan.client.CutBufferSource;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Hands out the cut buffer source from {@code bufferSource()} while
 * {@link CutBufferSource} has one installed; otherwise the vanilla one.
 */
@Mixin(RenderBuffers.class)
public abstract class RenderBuffersMixin {

    @WrapMethod(method = "bufferSource")
    private MultiBufferSource.BufferSource soldavan$cutSource(
            Operation<MultiBufferSource.BufferSource> original) {
        MultiBufferSource.BufferSource cut = CutBufferSource.current();
        // While a cut source is installed, every bufferSource() caller gets it. A null from
        // current() means none is installed, and the vanilla source is returned.
        return cut != null ? cut : original.call();
    }
}

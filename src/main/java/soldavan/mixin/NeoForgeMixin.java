/*
 * Intercepts NeoForge's class initialiser and replaces the IEventBus returned by
 * BusBuilder.build() with a MultiViewBus around it. Because this happens inside the initialiser,
 * every listener registered on NeoForge.EVENT_BUS and every event posted to it goes through the
 * wrapper.
 */
package soldavan.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import soldavan.slots.MultiViewBus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Makes MultiViewBus the game bus: NeoForge.EVENT_BUS is wrapped as it is built.
@Mixin(NeoForge.class)
public abstract class NeoForgeMixin {
    @ModifyExpressionValue(method = "<clinit>", at = @At(value = "INVOKE", target = "Lnet/neoforged/bus/api/BusBuilder;build()Lnet/neoforged/bus/api/IEventBus;"))
    private static IEventBus soldavan$multiView(IEventBus bus) {
        return new MultiViewBus(bus);
    }
}

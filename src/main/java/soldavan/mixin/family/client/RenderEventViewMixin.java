package soldavan.mixin.family.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import soldavan.client.FusedLayers;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Posts the render events of living entities and players with the entity's
 * as-drawn slot view in place.
 */
@Mixin({LivingEntityRenderer.class, PlayerRenderer.class})
public abstract class RenderEventViewMixin {

    /**
     * Wraps each event post inside {@code render}; events that carry no entity
     * are posted unchanged.
     */
    @WrapOperation(
            method = "render", require = 1, allow = 4,
            at = @At(value = "INVOKE",
                    target = "Lnet/neoforged/bus/api/IEventBus;post(Lnet/neoforged/bus/api/Event;)Lnet/neoforged/bus/api/Event;"))
    private Event soldavan$asDrawn(IEventBus bus, Event event, Operation<Event> original) {
        // Living events are checked before player events. Any other event type yields null and is
        // posted untouched. Across both targets, render must hold at least one and at most four
        // wrapped posts, or injection fails.
        LivingEntity entity = event instanceof RenderLivingEvent<?, ?> living
                ? living.getEntity()
                : event instanceof RenderPlayerEvent player ? player.getEntity() : null;
        // The view only spans the post itself, so listeners see the as-drawn slots while code
        // around the post does not.
        return entity == null
                ? original.call(bus, event)
                : FusedLayers.renderEventView(entity, () -> original.call(bus, event));
    }
}

/*
 * Accessor giving write access to Slot's final y; @Mutable strips the final modifier so the
 * generated setter can assign it.
 */
package soldavan.mixin.family.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Write access to Slot's final y field.
 */
@Mixin(Slot.class)
public interface SlotAccessor {

    @Mutable
    @Accessor("y")
    void soldavan$setY(int value);
}

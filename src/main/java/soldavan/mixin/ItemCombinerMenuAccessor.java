/*
 * Lets code outside the menu reach an ItemCombinerMenu's private input and result containers by
 * casting the menu to this Mixin accessor interface.
 */
package soldavan.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ResultContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the input and result containers of an {@link ItemCombinerMenu}.
 */
@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
    /**
     * The accessor names must match the target class's fields, or Mixin fails when applying this
     * interface.
     */
    @Accessor("inputSlots")
    Container soldavan$inputSlots();

    @Accessor("resultSlots")
    ResultContainer soldavan$resultSlots();
}

// Stand-in for Minecraft 1.21.1's CarvedPumpkinBlock: a block whose item is worn on the head.
package net.minecraft.world.level.block;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;

/**
 * Unlike vanilla, this has no facing property and builds no golems.
 */
public class CarvedPumpkinBlock extends Block implements Equipable {
    public CarvedPumpkinBlock(Properties properties) { super(properties); }

    @Override
    public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.HEAD; }
}

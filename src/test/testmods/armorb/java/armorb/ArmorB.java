/*
 * Registers an iron chestplate item and, on NeoForge's game bus, a listener that before every
 * entity tick appends the path of the item in a living entity's chest slot to the shared LOG. set
 * equips a stack in that slot and chest reads it back, so a stack equipped with set shows up in
 * LOG from the next tick.
 */
package armorb;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("armorb")
public class ArmorB {
    /**
     * Never cleared here; it gets one entry per living entity per tick, such as "chestplate", or
     * "air" for an empty slot.
     */
    public static final List<String> LOG = new ArrayList<>();
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("armorb");
    public static final Supplier<Item> CHEST = ITEMS.register("chestplate",
            () -> new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Consumer<EntityTickEvent.Pre> PRE = new Consumer<>() {
        @Override
        public void accept(EntityTickEvent.Pre event) {
            if (event.getEntity() instanceof LivingEntity living) LOG.add(chest(living));
        }
    };

    public ArmorB(IEventBus modBus) {
        ITEMS.register(modBus);
        NeoForge.EVENT_BUS.addListener(PRE);
    }

    public static String chest(LivingEntity entity) {
        // Only the path is kept, not the namespace.
        return BuiltInRegistries.ITEM.getKey(entity.getItemBySlot(EquipmentSlot.CHEST).getItem()).getPath();
    }

    public static void set(LivingEntity entity, ItemStack stack) {
        entity.setItemSlot(EquipmentSlot.CHEST, stack);
    }
}

/*
 * Test mod that registers four armor pieces in its own namespace and records into LOG which chest
 * item a living entity wears when its entity tick, a tooltip or one of these pieces' inventory
 * ticks fires. Static helpers let tests read and set the chest piece through different inventory
 * paths, dump the inventory as NBT, and cancel entity ticks so they can compare what each path
 * sees.
 */
package armora;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("armora")
public class ArmorA {
    /**
     * Grows over the whole run and is never cleared here, so tests clear or index it themselves.
     */
    public static final List<String> LOG = new ArrayList<>();
    /**
     * Read by pre on every entity tick and set through cancel.
     */
    static boolean cancel;
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("armora");
    /**
     * Each piece has 100 durability, and its path matches a vanilla item's, so id returns the same
     * string for both.
     */
    public static final Supplier<Item> IRON = plate("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE),
            GOLD = plate("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE),
            HELMET = plate("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET),
            DIAMOND = plate("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);

    public ArmorA(IEventBus modBus) {
        ITEMS.register(modBus);
        NeoForge.EVENT_BUS.register(ArmorA.class);
        // Registered at LOW priority with canceled events received, so "rc" is logged even when
        // pre, at HIGH, has canceled the tick.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, true, EntityTickEvent.Pre.class, e -> log("rc", e.getEntity()));
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, e -> log("tip", e.getEntity()));
    }

    static Supplier<Item> plate(String name, Holder<ArmorMaterial> material, ArmorItem.Type type) {
        // An anonymous ArmorItem so every inventory tick of these pieces logs "tick:" with the
        // ticking stack's path, together with the owner's chest piece.
        return ITEMS.register(name, () -> new ArmorItem(material, type, new Item.Properties().durability(100)) {
            @Override
            public void inventoryTick(ItemStack stack, Level level, Entity owner, int slot, boolean selected) {
                log("tick:" + id(stack), owner);
            }
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void pre(EntityTickEvent.Pre event) {
        log("pre", event.getEntity());
        // While the flag is on every entity tick is canceled, so listeners that skip canceled
        // events do not see it.
        event.setCanceled(cancel);
    }

    public static void cancel(boolean on) {
        cancel = on;
    }

    static void log(String what, Entity entity) {
        // Only living entities have a chest slot, so other entities log nothing; each entry is the
        // tag, ">" and the chest item's path.
        if (entity instanceof LivingEntity living) LOG.add(what + ">" + chest(living));
    }

    public static String id(ItemStack stack) {
        // Keeps the path only, dropping the namespace.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    public static String chest(LivingEntity entity) {
        return id(entity.getItemBySlot(EquipmentSlot.CHEST));
    }

    public static List<String> reads(Player player) {
        // Reads the chest piece three ways: inventory index 38, armor list index 2, then every
        // piece from getArmorSlots.
        List<String> out = new ArrayList<>(List.of(id(player.getInventory().getItem(38)), id(player.getInventory().armor.get(2))));
        player.getArmorSlots().forEach(s -> out.add(id(s)));
        return out;
    }

    public static ListTag save(Player player) {
        return player.getInventory().save(new ListTag());
    }

    public static void set(LivingEntity entity, ItemStack stack) {
        entity.setItemSlot(EquipmentSlot.CHEST, stack);
    }

    public static void setInv(Player player, ItemStack stack) {
        player.getInventory().setItem(38, stack);
    }
}

/*
 * Tests what a fusion carries from its leaves beyond stats: item capabilities, custom data and
 * components, equipment-change events, live edits, and loading when a leaf's item no longer
 * exists. Fusions are built with the helpers imported from FusedPiecesTest and read back through
 * `FusionTree.leaves`. `chargeOf` reads the capmod charge component, which the test mod's cell,
 * battery, pack and tank items set to what they hold.
 */
package soldavan.fusion;

import static org.junit.jupiter.api.Assertions.*;
import static soldavan.fusion.FusedPiecesTest.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import soldavan.TestHost;
import soldavan.registry.ModComponents;
import standin.StandInServer;

class FusionDataTest {
    StandInServer server;

    @BeforeEach
    void start() {
        server = TestHost.server();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    static int chargeOf(ItemStack fused, int leaf) {
        // A leaf with no charge counts as 0.
        return FusionTree.leaves(fused).get(leaf).getOrDefault(charge(), 0);
    }

    static CompoundTag tag(String json) {
        // Converts JSON text to NBT so tests can write compound tags inline. A string that is not
        // an object fails the cast.
        return (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(json));
    }

    @Test
    void capabilitiesAnswerFromTheLeaves() {
        // The leaves in order are cell, battery, pack and tank, at indices 0 to 3.
        ItemStack f = fuse(fuse("capmod:cell", "capmod:battery"), fuse("capmod:pack", "capmod:tank"));
        IEnergyStorage energy = f.getCapability(Capabilities.EnergyStorage.ITEM);
        // A simulated receive reports the full 150 but changes no leaf.
        assertEquals(150, energy.receiveEnergy(150, true));
        assertEquals(0, chargeOf(f, 0));
        assertEquals(150, energy.receiveEnergy(150, false));
        // Executed, the cell takes 100 and the other 50 go to the battery.
        assertEquals(100, chargeOf(f, 0));
        assertEquals(50, chargeOf(f, 1));
        // The combined capacity reads Integer.MAX_VALUE. After receiving Integer.MAX_VALUE, the
        // stored total reads exactly that too.
        assertEquals(Integer.MAX_VALUE, energy.getMaxEnergyStored());
        energy.receiveEnergy(Integer.MAX_VALUE, false);
        assertEquals(Integer.MAX_VALUE, energy.getEnergyStored());
        // Extraction draws from the cell first, taking it from 100 down to 70.
        assertEquals(30, energy.extractEnergy(30, false));
        assertEquals(70, chargeOf(f, 0));
        IItemHandler items = f.getCapability(Capabilities.ItemHandler.ITEM);
        // The pack takes all five sticks and its charge records the count. The extract that
        // follows is only simulated.
        assertTrue(items.insertItem(0, new ItemStack(Items.STICK, 5), false).isEmpty());
        assertEquals(2, items.extractItem(0, 2, true).getCount());
        assertEquals(5, chargeOf(f, 2));
        IFluidHandlerItem fluid = f.getCapability(Capabilities.FluidHandler.ITEM);
        assertEquals(300, fluid.fill(new FluidStack(ResourceLocation.parse("water"), 300), FluidAction.EXECUTE));
        assertEquals(300, chargeOf(f, 3));
        // The fluid handler's container is the fused stack itself, not the tank leaf.
        assertSame(f, fluid.getContainer());
    }

    @Test
    void dataIsCarriedMergedAndHandedBack() {
        ItemStack iron = new ItemStack(Items.IRON_CHESTPLATE), cell = stack("capmod:cell");
        iron.set(DataComponents.CUSTOM_DATA, CustomData.of(tag("{n:3,k:{x:1},items:[{slot:0,id:'a'}],tags:['t']}")));
        cell.set(DataComponents.CUSTOM_DATA, CustomData.of(tag("{n:5,k:{y:2},items:[{slot:0,id:'b'}],tags:['t','u']}")));
        iron.set(charge(), 5);
        cell.set(charge(), 9);
        // Iron is the left piece. In the merged data, n takes the cell's 5 and compounds merge key
        // by key. The cell's list entry is renumbered to slot 1 after iron's slot 0, and the
        // string lists join without the duplicate 't'.
        ItemStack f = fuse(iron, cell);
        CompoundTag m = f.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(5, m.getInt("n"));
        assertEquals(Set.of("x", "y"), m.getCompound("k").getAllKeys());
        assertEquals(1, m.getList("items", 10).getCompound(1).getInt("slot"));
        assertEquals(2, m.getList("tags", 8).size());
        // The charge component keeps the left piece's 5, not the cell's 9.
        assertEquals(5, f.get(charge()));
        f.set(DataComponents.CUSTOM_DATA, CustomData.of(tag("{z:1}")));
        var halves = FusionSplitter.split(f);
        // Splitting gives the fusion's current custom data to the first half and restores the
        // cell's own charge of 9 to the second.
        assertEquals(tag("{z:1}"), halves.getFirst().get(DataComponents.CUSTOM_DATA).copyTag());
        assertEquals(9, halves.getSecond().get(charge()));
        // a list of strings and one of numbers can't be joined: the primary half's value stays
        ItemStack gold = new ItemStack(Items.GOLDEN_CHESTPLATE);
        gold.set(DataComponents.CUSTOM_DATA, CustomData.of(tag("{tags:[1],m:1}")));
        // Gold's extra key m is not added either: the whole result equals iron's data.
        assertEquals(iron.get(DataComponents.CUSTOM_DATA), fuse(iron, gold).get(DataComponents.CUSTOM_DATA));
    }

    @Test
    void equipmentChangesArePostedPerLeaf() {
        ArmorStand stand = new ArmorStand(server.overworld());
        server.overworld().addFreshEntity(stand);
        List<String> heard = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(LivingEquipmentChangeEvent.class, e -> {
            if (e.getEntity() == stand) heard.add(e.getFrom().getItem() + ">" + e.getTo().getItem());
        });
        // Equipping a fusion posts one change per leaf and then one for the fusion item.
        stand.setItemSlot(EquipmentSlot.CHEST, fuse(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE));
        TestHost.tick(server, 1);
        assertEquals(List.of("air>iron_chestplate", "air>diamond_chestplate", "air>conglomerate_chestplate"), heard);
        heard.clear();
        LiveFusionCache.get(stand.getItemBySlot(EquipmentSlot.CHEST)).leaves().get(0).setDamageValue(3);
        TestHost.tick(server, 2);
        // Editing a leaf through the live cache posts no equipment change.
        assertEquals(List.of(), heard);
        stand.setItemSlot(EquipmentSlot.CHEST, fuse(Items.IRON_CHESTPLATE, Items.GOLDEN_CHESTPLATE));
        TestHost.tick(server, 1);
        // Swapping to iron plus gold posts changes only for the leaf that differs and for the
        // fusion. The iron leaf, the same on both sides, gets none.
        assertEquals(List.of("diamond_chestplate>golden_chestplate", "conglomerate_chestplate>conglomerate_chestplate"), heard);
        heard.clear();
        stand.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestHost.tick(server, 1);
        // Unequipping posts every leaf going to air, then the fusion.
        assertEquals(List.of("iron_chestplate>air", "golden_chestplate>air", "conglomerate_chestplate>air"), heard);
    }

    @Test
    void liveEditsSurviveOutsideChangesAndCopies() {
        ItemStack f = fuse(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
        LiveFusion live = LiveFusionCache.get(f);
        // This live edit is made before the contents are replaced from outside.
        live.leaves().get(0).setDamageValue(5);
        ItemStack named = new ItemStack(Items.IRON_CHESTPLATE);
        named.set(DataComponents.REPAIR_COST, 3);
        // Replacing the fusion contents directly. The copy below keeps both the live damage of 5
        // and the new contents' repair cost and enchantment.
        f.set(ModComponents.FUSION.get(), new FusionContents(named, ench(Items.DIAMOND_CHESTPLATE, Enchantments.PROTECTION, 1), Appearance.LEFT));
        List<ItemStack> leaves = FusionTree.leaves(f.copy());
        assertEquals(5, leaves.get(0).getDamageValue());
        assertEquals(3, leaves.get(0).get(DataComponents.REPAIR_COST));
        assertEquals(levels(Enchantments.PROTECTION, 1), FusionEnchantments.raw(leaves.get(1)));
        live.leaves().get(1).shrink(1);
        // Shrinking a live leaf does not change the stored leaf that copies read, and the live
        // list does not keep an empty leaf in its place.
        assertTrue(ItemStack.matches(leaves.get(1), FusionTree.leaves(f.copy()).get(1)));
        assertFalse(live.leaves().get(1).isEmpty());
    }

    static CompoundTag fusion(CompoundTag stack) {
        // Where a fused item's contents sit in its saved form: the component map, then the
        // soldavan:fusion entry.
        return stack.getCompound("components").getCompound("soldavan:fusion");
    }

    static List<Item> leafItems(ItemStack stack) {
        return FusionTree.leaves(stack).stream().map(ItemStack::getItem).toList();
    }

    @Test
    void aSideThatCannotLoadLeavesTheOtherHalf() {
        ItemStack f = fuse(Items.IRON_CHESTPLATE, ench(Items.DIAMOND_CHESTPLATE, Enchantments.PROTECTION, 1));
        ItemStack nested = fuse(fuse(Items.IRON_CHESTPLATE, Items.GOLDEN_CHESTPLATE), Items.LEATHER_CHESTPLATE);
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(fuse(Items.IRON_CHESTPLATE, Items.GOLDEN_CHESTPLATE))));
        ListTag list = new ListTag();
        for (ItemStack s : List.of(f, nested, box)) {
            CompoundTag saved = (CompoundTag) s.save(server.registryAccess());
            // Inventory loading places each entry by its Slot byte, here 0, 1 and 2 in list order.
            saved.putByte("Slot", (byte) list.size());
            list.add(saved);
        }
        // The left piece's mod is gone: at the top, inside a fusion, and inside a shulker box.
        fusion(list.getCompound(0)).getCompound("left").putString("id", "gonemod:plate");
        // Two levels down: the left piece of the inner fusion, which is itself the outer fusion's
        // left piece.
        fusion(fusion(list.getCompound(1)).getCompound("left")).getCompound("left").putString("id", "gonemod:plate");
        // 10 is the NBT id for compound tags. The box's first entry holds the stack under item.
        CompoundTag boxed = list.getCompound(2).getCompound("components").getList("minecraft:container", 10).getCompound(0);
        fusion(boxed.getCompound("item")).getCompound("left").putString("id", "gonemod:plate");
        var player = TestHost.join(server, "p", false);
        // The unknown id fails to load, and the fusion collapses to the half that does load: the
        // enchanted diamond chestplate.
        player.getInventory().load(list);
        ItemStack loaded = player.getInventory().getItem(0);
        assertTrue(loaded.is(Items.DIAMOND_CHESTPLATE));
        assertEquals(levels(Enchantments.PROTECTION, 1), FusionEnchantments.raw(loaded));
        // Saved and loaded again, the collapsed halves stay.
        server.getPlayerList().remove(player);
        // Rejoining reads the data saved on leaving, so the collapsed forms were written back. The
        // nested fusion is now gold plus leather, and the boxed one is a plain golden chestplate.
        var inv = TestHost.join(server, "p", false).getInventory();
        assertEquals(List.of(Items.GOLDEN_CHESTPLATE, Items.LEATHER_CHESTPLATE), leafItems(inv.getItem(1)));
        assertTrue(inv.getItem(2).get(DataComponents.CONTAINER).stream().toList().getFirst().is(Items.GOLDEN_CHESTPLATE));
    }
}

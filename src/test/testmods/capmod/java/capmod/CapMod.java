/*
 * Stores a whole-number charge on chestplate stacks in a data component and exposes it to other
 * code through NeoForge item capabilities. Each capability query builds a fresh Charge view over
 * the stack with a per-item cap, and every method of that view reads or writes the component
 * through move, so the views hold no state of their own. CELL also gains one charge per inventory
 * tick and per elytra flight tick; the other three items change only through their capability.
 * Both registers go on the mod bus so that CHARGE.get() and the item getters resolve by the time
 * RegisterCapabilitiesEvent arrives.
 */
package capmod;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** A test mod: chestplates holding a charge (its own component) offered as energy, sticks or water. */
@Mod("capmod")
public class CapMod {
    static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "capmod");
    /**
     * Persisted with a plain int codec, so the charge survives saving; a stack without it reads as
     * 0 in Charge.get.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CHARGE =
            COMPONENTS.registerComponentType("charge", b -> b.persistent(Codec.INT));
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("capmod");
    /** Charges by one on each inventory tick and each flight tick, and flies. */
    public static final DeferredItem<Item> CELL = ITEMS.register("cell", () -> new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()) {
        // Caps at 100; once full, move still writes 100 and returns 0.
        @Override public void inventoryTick(ItemStack s, Level l, Entity e, int slot, boolean sel) { new Charge(s, 100).move(1, false); }
        @Override public boolean canElytraFly(ItemStack s, LivingEntity e) { return true; }
        // Flight ticks reuse inventoryTick, so a worn, flying CELL gains two per tick; returning
        // true keeps flight going.
        @Override public boolean elytraFlightTick(ItemStack s, LivingEntity e, int t) { inventoryTick(s, null, e, 0, false); return true; }
    });
    public static final DeferredItem<Item> BATTERY = chest("battery"), PACK = chest("pack"), TANK = chest("tank");

    public CapMod(IEventBus bus) {
        COMPONENTS.register(bus);
        ITEMS.register(bus);
        bus.addListener(RegisterCapabilitiesEvent.class, e -> {
            // Each query wraps the live stack in a new Charge; only the cap differs per item.
            e.registerItem(Capabilities.EnergyStorage.ITEM, (s, c) -> new Charge(s, 100), CELL.get());
            e.registerItem(Capabilities.EnergyStorage.ITEM, (s, c) -> new Charge(s, Integer.MAX_VALUE), BATTERY.get());
            e.registerItem(Capabilities.ItemHandler.ITEM, (s, c) -> new Charge(s, 64), PACK.get());
            e.registerItem(Capabilities.FluidHandler.ITEM, (s, c) -> new Charge(s, 1000), TANK.get());
        });
    }

    private static DeferredItem<Item> chest(String name) {
        return ITEMS.register(name, () -> new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    }

    /** The stack's charge, up to cap, as energy, sticks in one slot, or water in one tank. */
    public record Charge(ItemStack s, int cap) implements IEnergyStorage, IItemHandler, IFluidHandlerItem {
        static final ResourceLocation WATER = ResourceLocation.withDefaultNamespace("water");

        int get() { return s.getOrDefault(CHARGE.get(), 0); }

        int move(int by, boolean simulate) {
            // Sums in long, then clamps to 0..cap, so BATTERY's Integer.MAX_VALUE cap cannot wrap.
            // For example, with now 90 and cap 100, by 25 gives next 100 and returns 10, and by
            // -200 gives 0 and returns 90. Simulate computes the same number without writing.
            int now = get(), next = (int) Math.max(0, Math.min(cap, (long) now + by));
            if (!simulate) s.set(CHARGE.get(), next);
            return Math.abs(next - now);
        }

        @Override public int receiveEnergy(int n, boolean sim) { return move(n, sim); }
        @Override public int extractEnergy(int n, boolean sim) { return move(-n, sim); }
        @Override public int getEnergyStored() { return get(); }
        @Override public int getMaxEnergyStored() { return cap; }
        @Override public boolean canExtract() { return true; }
        @Override public boolean canReceive() { return true; }
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return new ItemStack(Items.STICK, get()); }
        @Override public ItemStack insertItem(int slot, ItemStack in, boolean sim) {
            // Returns the sticks that did not fit: with charge 60 and cap 64, ten sticks in gives
            // move 4 and six back; other items come back unchanged.
            return in.is(Items.STICK) ? in.copyWithCount(in.getCount() - move(in.getCount(), sim)) : in;
        }
        /**
         * The count is what was really removed; with no charge this is an empty stick stack.
         */
        @Override public ItemStack extractItem(int slot, int n, boolean sim) { return new ItemStack(Items.STICK, move(-n, sim)); }
        @Override public int getSlotLimit(int slot) { return cap; }
        @Override public boolean isItemValid(int slot, ItemStack in) { return in.is(Items.STICK); }
        /**
         * The live stack, changed in place by fill and drain.
         */
        @Override public ItemStack getContainer() { return s; }
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return new FluidStack(WATER, get()); }
        @Override public int getTankCapacity(int tank) { return cap; }
        @Override public boolean isFluidValid(int tank, FluidStack f) { return true; }
        /**
         * Any fluid's amount is added as charge; FluidAction.simulate() is true only for SIMULATE.
         */
        @Override public int fill(FluidStack f, FluidAction a) { return move(f.getAmount(), a.simulate()); }
        @Override public FluidStack drain(FluidStack f, FluidAction a) { return drain(f.getAmount(), a); }
        @Override public FluidStack drain(int n, FluidAction a) { return new FluidStack(WATER, move(-n, a.simulate())); }
    }
}

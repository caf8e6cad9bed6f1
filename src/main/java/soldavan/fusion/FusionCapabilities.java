/*
 * Gives every conglomerate item energy, item and fluid capabilities that answer from its fusion's
 * leaves. Each query builds a new wrapper over the handlers its leaves expose at that moment, and
 * returns null for non-fusions or when no leaf offers the capability. Energy combines every leaf
 * that has storage. Items and fluids expose only the first leaf with a handler. Wrapper calls that
 * really move something, not simulated and with a nonzero amount, call LiveFusionCache.flush on
 * the fused stack.
 */
package soldavan.fusion;

import soldavan.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Combined capabilities across a fusion's pieces, registered as item-stack capabilities on every
 * fused item. Handed out fresh per query, answering from the leaves live.
 */
public final class FusionCapabilities {
    private FusionCapabilities() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        // One array of every conglomerate item, shared by all three registrations.
        ItemLike[] items = ModItems.CONGLOMERATE.values().toArray(ItemLike[]::new);
        // The capability context argument is ignored.
        event.registerItem(Capabilities.EnergyStorage.ITEM, (stack, ignored) -> energy(stack), items);
        event.registerItem(Capabilities.ItemHandler.ITEM, (stack, ignored) -> itemHandler(stack), items);
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, ignored) -> fluidHandler(stack), items);
    }

    private static List<ItemStack> leaves(ItemStack fused) {
        return LiveFusionCache.get(fused).leaves();
    }

    static @Nullable IEnergyStorage energy(ItemStack fused) {
        if (!FusionTree.isFusion(fused)) return null;
        // Captured when the wrapper is built. Leaves that gain storage later are not seen by this
        // instance, only by the next query.
        List<IEnergyStorage> found = new ArrayList<>();
        for (ItemStack leaf : leaves(fused)) {
            IEnergyStorage h = leaf.isEmpty() ? null : leaf.getCapability(Capabilities.EnergyStorage.ITEM);
            if (h != null) found.add(h);
        }
        // With no leaf storage, the fused item reports no energy capability at all.
        if (found.isEmpty()) return null;
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int amount, boolean simulate) {
                return transfer(amount, simulate, true);
            }

            @Override
            public int extractEnergy(int amount, boolean simulate) {
                return transfer(amount, simulate, false);
            }

            // Serves leaves in list order and asks each only for what is still needed. For 100
            // units where the first accepts 60, the second is asked for 40, and the loop stops
            // once the request is met.
            private int transfer(int amount, boolean simulate, boolean insert) {
                int moved = 0;
                for (IEnergyStorage h : found) {
                    if (moved >= amount) break;
                    moved += insert
                            ? h.receiveEnergy(amount - moved, simulate)
                            : h.extractEnergy(amount - moved, simulate);
                }
                // Only a real, non-simulated transfer of at least one unit flushes the cache.
                if (moved > 0 && !simulate) LiveFusionCache.flush(fused);
                return moved;
            }

            @Override
            public int getEnergyStored() {
                // Summed in a long and clamped. Two leaves each holding Integer.MAX_VALUE report
                // Integer.MAX_VALUE rather than wrapping negative.
                long sum = 0;
                for (IEnergyStorage h : found) sum += h.getEnergyStored();
                return (int) Math.min(Integer.MAX_VALUE, sum);
            }

            @Override
            public int getMaxEnergyStored() {
                long sum = 0;
                for (IEnergyStorage h : found) sum += h.getMaxEnergyStored();
                return (int) Math.min(Integer.MAX_VALUE, sum);
            }

            @Override
            public boolean canExtract() {
                // Extraction is possible if at least one leaf allows it; transfer still asks every
                // leaf in order.
                return found.stream().anyMatch(IEnergyStorage::canExtract);
            }

            @Override
            public boolean canReceive() {
                return found.stream().anyMatch(IEnergyStorage::canReceive);
            }
        };
    }

    static @Nullable IItemHandler itemHandler(ItemStack fused) {
        if (!FusionTree.isFusion(fused)) return null;
        // The first non-empty leaf with an item handler wins, and handlers on later leaves stay
        // hidden.
        for (ItemStack leaf : leaves(fused)) {
            IItemHandler h = leaf.isEmpty() ? null : leaf.getCapability(Capabilities.ItemHandler.ITEM);
            if (h != null) {
                return new IItemHandler() {
                    @Override
                    public int getSlots() {
                        return h.getSlots();
                    }

                    @Override
                    public ItemStack getStackInSlot(int slot) {
                        return h.getStackInSlot(slot);
                    }

                    @Override
                    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                        ItemStack rest = h.insertItem(slot, stack, simulate);
                        // A remainder smaller than the offered stack means something was accepted,
                        // so the change is flushed.
                        if (!simulate && rest.getCount() != stack.getCount()) LiveFusionCache.flush(fused);
                        return rest;
                    }

                    @Override
                    public ItemStack extractItem(int slot, int amount, boolean simulate) {
                        ItemStack out = h.extractItem(slot, amount, simulate);
                        // A non-empty result of a real extraction means a leaf changed.
                        if (!simulate && !out.isEmpty()) LiveFusionCache.flush(fused);
                        return out;
                    }

                    @Override
                    public int getSlotLimit(int slot) {
                        return h.getSlotLimit(slot);
                    }

                    @Override
                    public boolean isItemValid(int slot, ItemStack stack) {
                        return h.isItemValid(slot, stack);
                    }
                };
            }
        }
        return null;
    }

    static @Nullable IFluidHandlerItem fluidHandler(ItemStack fused) {
        if (!FusionTree.isFusion(fused)) return null;
        for (ItemStack leaf : leaves(fused)) {
            // As with items, only the first leaf with a fluid handler is exposed.
            IFluidHandlerItem h = leaf.isEmpty() ? null : leaf.getCapability(Capabilities.FluidHandler.ITEM);
            if (h != null) {
                return new IFluidHandlerItem() {
                    @Override
                    public ItemStack getContainer() {
                        // Reports the fused stack as the container, not the leaf the fluid
                        // actually sits in.
                        return fused;
                    }

                    @Override
                    public int getTanks() {
                        return h.getTanks();
                    }

                    @Override
                    public FluidStack getFluidInTank(int tank) {
                        return h.getFluidInTank(tank);
                    }

                    @Override
                    public int getTankCapacity(int tank) {
                        return h.getTankCapacity(tank);
                    }

                    @Override
                    public boolean isFluidValid(int tank, FluidStack stack) {
                        return h.isFluidValid(tank, stack);
                    }

                    @Override
                    public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
                        int filled = h.fill(resource, action);
                        // Simulated fills, or fills of zero, leave the cache unflushed.
                        if (action.execute() && filled > 0) LiveFusionCache.flush(fused);
                        return filled;
                    }

                    @Override
                    public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
                        FluidStack out = h.drain(resource, action);
                        if (action.execute() && !out.isEmpty()) LiveFusionCache.flush(fused);
                        return out;
                    }

                    @Override
                    public FluidStack drain(int amount, IFluidHandler.FluidAction action) {
                        FluidStack out = h.drain(amount, action);
                        if (action.execute() && !out.isEmpty()) LiveFusionCache.flush(fused);
                        return out;
                    }
                };
            }
        }
        return null;
    }
}

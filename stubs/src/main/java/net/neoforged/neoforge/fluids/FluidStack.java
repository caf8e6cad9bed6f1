// Stand-in for NeoForge's FluidStack: an amount of a fluid, named by its id.
package net.neoforged.neoforge.fluids;

import net.minecraft.resources.ResourceLocation;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);
    private final ResourceLocation fluid;
    private int amount;

    public FluidStack(ResourceLocation fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() { return this == EMPTY || fluid == null || amount <= 0; }

    @Override public String toString() { return isEmpty() ? "FluidStack.EMPTY" : amount + " " + fluid; }
}

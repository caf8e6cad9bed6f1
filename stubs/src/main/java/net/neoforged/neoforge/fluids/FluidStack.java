// Stand-in for NeoForge's FluidStack: an amount of a fluid, named by its id.
package net.neoforged.neoforge.fluids;

import net.minecraft.resources.ResourceLocation;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);
    /**
     * Names the fluid by its id, whereas NeoForge's FluidStack holds the fluid itself.
     */
    private final ResourceLocation fluid;
    private int amount;

    public FluidStack(ResourceLocation fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public ResourceLocation getFluid() { return fluid; }

    public boolean isEmpty() { return this == EMPTY || fluid == null || amount <= 0; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public void setAmount(int amount) { if (this != EMPTY) this.amount = amount; }

    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }

    public FluidStack copyWithAmount(int n) { return isEmpty() ? EMPTY : new FluidStack(fluid, n); }

    @Override public String toString() { return isEmpty() ? "FluidStack.EMPTY" : amount + " " + fluid; }
}

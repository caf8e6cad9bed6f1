// Stand-in for Minecraft 1.21.1's TooltipComponent: marker for image data shown in a tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {}

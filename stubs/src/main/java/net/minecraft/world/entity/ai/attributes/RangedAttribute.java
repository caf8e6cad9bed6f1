// Stand-in for Minecraft 1.21.1's RangedAttribute: an attribute clamped to a range.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * Has no range checks, whereas Minecraft throws when min exceeds max or the default lies
     * outside.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
    }
}

// Stand-in for Minecraft 1.21.1's Rarity: the item rarity tiers and their name colours.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

public enum Rarity implements StringRepresentable {
    COMMON("common", ChatFormatting.WHITE),
    UNCOMMON("uncommon", ChatFormatting.YELLOW),
    RARE("rare", ChatFormatting.AQUA),
    EPIC("epic", ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);
    private final String name;
    private final ChatFormatting color;

    Rarity(String name, ChatFormatting color) {
        this.name = name;
        this.color = color;
    }

    public ChatFormatting color() { return color; }
    @Override public String getSerializedName() { return name; }
}

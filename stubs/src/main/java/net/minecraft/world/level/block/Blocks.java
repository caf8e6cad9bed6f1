// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and the stand-in use, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.PushReaction;

/**
 * ANVIL, DRAGON_EGG and END_PORTAL are plain Blocks here. They lack vanilla's anvil falling and
 * menu, the egg's teleporting, and the portal sending entities to the End.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().noLootTable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f, 3600000f).pushReaction(PushReaction.BLOCK)));
    public static final Block OBSIDIAN = register("obsidian",
            new Block(Properties.of().strength(50f, 1200f).requiresCorrectToolForDrops().pushReaction(PushReaction.BLOCK)));
    public static final Block NETHERITE_BLOCK = register("netherite_block",
            new Block(Properties.of().strength(50f, 1200f).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK)));
    public static final Block ANVIL = register("anvil", new Block(Properties.of().strength(5f, 1200f)
            .requiresCorrectToolForDrops().sound(SoundType.ANVIL).pushReaction(PushReaction.BLOCK).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block SHULKER_BOX = register("shulker_box",
            new ShulkerBoxBlock(Properties.of().strength(2f).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block DRAGON_EGG = register("dragon_egg",
            new Block(Properties.of().strength(3f, 9f).lightLevel(s -> 1).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new CarvedPumpkinBlock(Properties.of().strength(1f).sound(SoundType.WOOD)));
    public static final Block END_PORTAL = register("end_portal",
            new Block(Properties.of().noCollission().lightLevel(s -> 15).strength(-1f, 3600000f).noLootTable().pushReaction(PushReaction.BLOCK)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}

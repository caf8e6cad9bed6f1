/*
 * Tests the dragon-scale drop and the fallback recipe that crafts a dragon egg from scales. Each
 * test starts its own server, and `kill` spawns a dragon, ticks through its death, then returns
 * and removes the item drops, so each call sees only its own loot. `stop` puts back the static
 * config values a test changed. `offWhenAnotherEggRecipeExists` loads a world with a datapack to
 * show the fallback switching itself off and back on.
 */
package soldavan.dragon;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;
import soldavan.TestHost;
import soldavan.registry.ModItems;
import standin.StandInServer;

class DragonTest {
    StandInServer server;

    @AfterEach
    void stop() {
        // Restores the defaults (2 to 4 scales, auto-disable on) before the next test, since these
        // are static config values that tests change and would otherwise carry over.
        SoldavanConfig.DRAGON_SCALES_MIN.set(2);
        SoldavanConfig.DRAGON_SCALES_MAX.set(4);
        SoldavanConfig.AUTO_DISABLE_DRAGON_EGG_FALLBACK.set(true);
        server.stopServer();
    }

    /** A dragon dies at (3, 70, 3) and its death animation runs out; the drops it left, taken away. */
    List<ItemEntity> kill(ServerLevel level) {
        EnderDragon dragon = new EnderDragon(level);
        dragon.setPos(3, 70, 3);
        level.addFreshEntity(dragon);
        dragon.setHealth(0);
        // 200 ticks is enough for the death animation to finish and the dragon to be removed,
        // which the next line checks.
        TestHost.tick(server, 200);
        assertTrue(dragon.isRemoved());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, null);
        // Discarding the drops keeps them out of the next kill's query, so a second call in the
        // same test counts only new items.
        drops.forEach(Entity::discard);
        return drops;
    }

    static CraftingInput scales() {
        // Nine dragon scales filling a 3 by 3 grid, the input the fallback recipe must match.
        return CraftingInput.of(3, 3, Collections.nCopies(9, new ItemStack(ModItems.DRAGON_SCALE.get())));
    }

    @Test
    void scalesOnEachKill() {
        server = TestHost.server();
        ServerLevel end = server.getLevel(Level.END);
        BlockPos portal = new BlockPos(0, 60, 0);
        // A solid block at the portal location. With it set on the dragon fight, the drop appears
        // centred one block above it, at (0.5, 61, 0.5), with no motion.
        end.setBlock(portal, Blocks.BEDROCK.defaultBlockState(), 3);
        end.getDragonFight().setPortalLocation(portal);
        ItemEntity drop = kill(end).getFirst();
        assertTrue(drop.getItem().is(ModItems.DRAGON_SCALE.get()));
        assertTrue(drop.getItem().getCount() >= 2 && drop.getItem().getCount() <= 4);
        assertEquals(new Vec3(0.5, 61, 0.5), drop.position());
        assertEquals(Vec3.ZERO, drop.getDeltaMovement());
        // Minimum 5 above maximum 3: the assertions below expect exactly 5, so the minimum wins
        // when the range is inverted.
        SoldavanConfig.DRAGON_SCALES_MIN.set(5);
        SoldavanConfig.DRAGON_SCALES_MAX.set(3);
        // Killed in the overworld with no portal, the dragon leaves a single drop where it died,
        // at (3, 70, 3).
        List<ItemEntity> drops = kill(server.overworld());
        assertEquals(1, drops.size());
        assertEquals(5, drops.getFirst().getItem().getCount());
        assertEquals(new Vec3(3, 70, 3), drops.getFirst().position());
        // With the doMobLoot game rule off, a kill drops nothing at all.
        server.getGameRules().getRule(GameRules.RULE_DOMOBLOOT).set(false, server);
        assertEquals(List.of(), kill(server.overworld()));
    }

    @Test
    void eggFromScales() {
        server = TestHost.server();
        RecipeHolder<CraftingRecipe> found = server.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, scales(), server.overworld()).orElseThrow();
        assertEquals(DragonEggFallback.OWN_RECIPE, found.id());
        assertTrue(found.value().assemble(scales(), server.registryAccess()).is(Items.DRAGON_EGG));
        ToggleableShapedRecipe recipe = (ToggleableShapedRecipe) found.value();
        // Encoding, decoding and encoding again must give the same bytes, and the decoded copy
        // must still match the grid and yield the egg.
        byte[] bytes = encode(recipe);
        ToggleableShapedRecipe copy = ToggleableShapedRecipe.STREAM_CODEC.decode(buf(bytes));
        assertArrayEquals(bytes, encode(copy));
        assertTrue(copy.matches(scales(), server.overworld()));
        assertTrue(copy.getResultItem(server.registryAccess()).is(Items.DRAGON_EGG));
    }

    RegistryFriendlyByteBuf buf(byte[] bytes) {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), server.registryAccess());
    }

    byte[] encode(ToggleableShapedRecipe recipe) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        ToggleableShapedRecipe.STREAM_CODEC.encode(buf, recipe);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    @Test
    void offWhenAnotherEggRecipeExists() throws IOException {
        // A temporary world whose datapack adds another shaped recipe that crafts a dragon egg,
        // from one nether star.
        Path world = Files.createTempDirectory("t5"), pack = world.resolve("datapacks/t/data/t5/recipe/egg.json");
        Files.createDirectories(pack.getParent());
        Files.writeString(pack, "{\"type\":\"minecraft:crafting_shaped\",\"key\":{\"S\":{\"item\":\"minecraft:nether_star\"}},"
                + "\"pattern\":[\"S\"],\"result\":{\"id\":\"minecraft:dragon_egg\"}}");
        TestHost.load();
        server = StandInServer.start(world, false);
        // With auto-disable on, that other egg recipe switches the fallback off: no recipe matches
        // the scales and a kill drops no scales.
        assertFalse(DragonEggFallback.enabled());
        assertEquals(Optional.empty(), server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, scales(), server.overworld()));
        assertEquals(List.of(), kill(server.overworld()));

        SoldavanConfig.AUTO_DISABLE_DRAGON_EGG_FALLBACK.set(false);
        // With auto-disable off, a reload turns the fallback on even though the datapack's egg
        // recipe is still loaded.
        server.runCommand("reload");
        assertTrue(DragonEggFallback.enabled());

        SoldavanConfig.AUTO_DISABLE_DRAGON_EGG_FALLBACK.set(true);
        // An anonymous recipe whose result lookup throws. It is put first in the new recipe
        // manager, so the check meets it before any other recipe.
        Recipe<CraftingInput> unreadable = new ShapedRecipe("", CraftingBookCategory.MISC,
                ShapedRecipePattern.of(Map.of('S', Ingredient.of(Items.STICK)), "S"), ItemStack.EMPTY, true) {
            @Override
            public ItemStack getResultItem(HolderLookup.Provider registries) {
                throw new IllegalStateException("unreadable");
            }
        };
        List<RecipeHolder<?>> recipes = new ArrayList<>(List.of(new RecipeHolder<>(ResourceLocation.parse("t5:a"), unreadable)));
        recipes.addAll(server.getRecipeManager().getRecipes());
        RecipeManager manager = new RecipeManager();
        manager.replaceRecipes(recipes);
        server.setRecipeManager(manager);
        // Posting the datapack sync event runs the check again. It ends disabled, so the throwing
        // recipe does not stop the check from reaching the datapack's egg recipe.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));
        assertFalse(DragonEggFallback.enabled());
        server.stopServer();
        // After the server stops, the fallback reads as enabled again.
        assertTrue(DragonEggFallback.enabled());
    }
}

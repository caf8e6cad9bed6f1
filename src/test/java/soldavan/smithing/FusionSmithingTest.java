/*
 * Checks how the vanilla smithing menu treats fused items: which fusions the base slot accepts,
 * that a netherite upgrade applies either to one matching leaf or, when a recipe names the
 * fusion's own item, to the whole fusion, and that a fusion no recipe fits leaves the result empty
 * and unpickable. Each test builds fusions with fuse, fills the menu through smith and reads the
 * result slot; addRecipe adds recipes at runtime.
 */
package soldavan.smithing;

import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import soldavan.registry.ModComponents;
import standin.StandInServer;

class FusionSmithingTest {
    /**
     * JUnit makes a new instance per test, so every test gets a fresh server, player and menu, and
     * stop shuts that server down afterwards.
     */
    final StandInServer server = TestHost.server();
    final ServerPlayer player = TestHost.join(server, "smith", false);
    final SmithingMenu menu = new SmithingMenu(1, player.getInventory());

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * The first argument goes in as is, so callers pass a copy when they reuse a stack.
     */
    static ItemStack fuse(ItemStack a, Item b) {
        return FusionFactory.fuse(a, new ItemStack(b), Appearance.LEFT);
    }

    /**
     * Fills template (slot 0), addition (slot 2) and base (slot 1), then reads result slot 3 once
     * all three are in. The returned stack is the live slot content, so callers copy it before
     * later clicks.
     */
    ItemStack smith(ItemStack base) {
        menu.getSlot(0).set(new ItemStack(NETHERITE_UPGRADE_SMITHING_TEMPLATE));
        menu.getSlot(2).set(new ItemStack(NETHERITE_INGOT));
        menu.getSlot(1).set(base);
        return menu.getSlot(3).getItem();
    }

    /**
     * Puts a template-plus-ingot transform from base to result ahead of the server's current
     * recipes and reloads the whole list, so vanilla recipes stay alongside it.
     */
    void addRecipe(Item base, ItemStack result) {
        List<RecipeHolder<?>> all = new ArrayList<>(List.of(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("t", "r"),
                new SmithingTransformRecipe(Ingredient.of(NETHERITE_UPGRADE_SMITHING_TEMPLATE), Ingredient.of(base), Ingredient.of(NETHERITE_INGOT), result))));
        all.addAll(server.getRecipeManager().getRecipes());
        server.getRecipeManager().replaceRecipes(all);
    }

    @Test
    void baseSlotTakesFusionsWithAMatchingLeaf() {
        ItemStack ok = fuse(new ItemStack(IRON_CHESTPLATE), DIAMOND_CHESTPLATE), none = fuse(new ItemStack(IRON_CHESTPLATE), GOLDEN_CHESTPLATE);
        assertTrue(menu.getSlot(1).mayPlace(ok));
        assertFalse(menu.getSlot(1).mayPlace(none));
        // Menu slot 31 is inventory index 0, the first hotbar slot after the four smithing slots
        // and 27 main-inventory slots; quick-moving the fusion with no matching leaf must leave
        // the base slot empty.
        player.getInventory().setItem(0, none);
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        assertFalse(menu.getSlot(1).hasItem());
        player.getInventory().setItem(0, ok);
        menu.clicked(31, 0, ClickType.QUICK_MOVE, player);
        assertTrue(menu.getSlot(1).getItem().has(ModComponents.FUSION.get()));
    }

    @Test
    void upgradesALeafOrTheWholeFusion() {
        ItemStack diamond = new ItemStack(DIAMOND_CHESTPLATE);
        diamond.set(DataComponents.DAMAGE, 100);
        // The diamond leaf is upgraded: the expected stack is the same fusion built from the
        // diamond turned into netherite with its 100 damage kept. The result is copied because the
        // next click empties slot 3.
        ItemStack out = smith(fuse(diamond.copy(), IRON_CHESTPLATE)).copy();
        assertTrue(ItemStack.isSameItemSameComponents(fuse(diamond.transmuteCopy(NETHERITE_CHESTPLATE, 1), IRON_CHESTPLATE), out), out::toString);
        // Quick-moving the result uses up all four menu slots, and the test expects the stack in
        // inventory slot 8.
        menu.clicked(3, 0, ClickType.QUICK_MOVE, player);
        for (int i = 0; i < 4; i++) assertTrue(menu.getSlot(i).getItem().isEmpty());
        assertTrue(ItemStack.matches(out, player.getInventory().getItem(8)), () -> player.getInventory().items.toString());

        // Once a recipe takes the fusion's own item as base, smithing acts on the whole fusion:
        // the result carries the recipe's epic rarity while the fusion's attribute modifiers stay
        // the same.
        ItemStack epic = new ItemStack(out.getItem());
        epic.set(DataComponents.RARITY, Rarity.EPIC);
        addRecipe(out.getItem(), epic);
        ItemStack fused = fuse(new ItemStack(DIAMOND_CHESTPLATE), IRON_CHESTPLATE);
        ItemStack whole = smith(fused);
        assertEquals(Rarity.EPIC, whole.get(DataComponents.RARITY));
        assertEquals(fused.get(DataComponents.ATTRIBUTE_MODIFIERS), whole.get(DataComponents.ATTRIBUTE_MODIFIERS));
    }

    @Test
    void nothingAppliesLeavesNoResult() {
        // A plain diamond chestplate still upgrades normally and can be picked up, as a baseline.
        assertTrue(smith(new ItemStack(DIAMOND_CHESTPLATE)).is(NETHERITE_CHESTPLATE));
        assertTrue(menu.getSlot(3).mayPickup(player));
        List<ItemStack> bases = List.of(fuse(new ItemStack(IRON_CHESTPLATE), GOLDEN_CHESTPLATE),
                fuse(new ItemStack(NETHERITE_CHESTPLATE), DIAMOND_CHESTPLATE), fuse(new ItemStack(DIAMOND_CHESTPLATE), IRON_CHESTPLATE));
        // Case 0 has no leaf any recipe fits; cases 1 and 2 each hold a diamond leaf, and before
        // case 2 an extra diamond-chestplate recipe producing a helmet is added. Every case must
        // give an empty result that cannot be picked up.
        for (int i = 0; i < 3; i++) {
            if (i == 2) addRecipe(DIAMOND_CHESTPLATE, new ItemStack(NETHERITE_HELMET));
            assertTrue(smith(bases.get(i)).isEmpty(), bases.get(i)::toString);
            assertFalse(menu.getSlot(3).mayPickup(player));
        }
    }
}

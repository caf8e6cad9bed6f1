// Stand-in for Minecraft 1.21.1's SmithingMenu: template, base and addition slots resolved through smithing recipes.
package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.Level;

public class SmithingMenu extends ItemCombinerMenu {
    public static final int TEMPLATE_SLOT = 0;
    public static final int BASE_SLOT = 1;
    public static final int ADDITIONAL_SLOT = 2;
    public static final int RESULT_SLOT = 3;
    private final Level level;
    private RecipeHolder<SmithingRecipe> selectedRecipe;
    private final List<RecipeHolder<SmithingRecipe>> recipes;

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access);
        this.level = inventory.player.level();
        this.recipes = level.getRecipeManager().getAllRecipesFor(RecipeType.SMITHING);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition createInputSlotDefinitions() {
        return ItemCombinerMenuSlotDefinition.create()
                .withSlot(TEMPLATE_SLOT, 8, 48, stack -> recipes.stream().anyMatch(r -> r.value().isTemplateIngredient(stack)))
                .withSlot(BASE_SLOT, 26, 48, stack -> recipes.stream().anyMatch(r -> r.value().isBaseIngredient(stack)))
                .withSlot(ADDITIONAL_SLOT, 44, 48, stack -> recipes.stream().anyMatch(r -> r.value().isAdditionIngredient(stack)))
                .withResultSlot(RESULT_SLOT, 98, 48)
                .build();
    }

    private SmithingRecipeInput createRecipeInput() {
        return new SmithingRecipeInput(inputSlots.getItem(TEMPLATE_SLOT), inputSlots.getItem(BASE_SLOT), inputSlots.getItem(ADDITIONAL_SLOT));
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return selectedRecipe != null && selectedRecipe.value().matches(createRecipeInput(), level);
    }

    /**
     * Taking the result only records the recipe and shrinks each input by one, unlike vanilla,
     * which also calls onCraftedBy, awards the used recipes and plays the smithing table's level
     * event.
     */
    @Override
    protected void onTake(Player player, ItemStack stack) {
        resultSlots.setRecipeUsed(selectedRecipe);
        shrinkStackInSlot(TEMPLATE_SLOT);
        shrinkStackInSlot(BASE_SLOT);
        shrinkStackInSlot(ADDITIONAL_SLOT);
    }

    private void shrinkStackInSlot(int slot) {
        ItemStack stack = inputSlots.getItem(slot);
        if (!stack.isEmpty()) {
            stack.shrink(1);
            inputSlots.setItem(slot, stack);
        }
    }

    /**
     * A found recipe's result is set without checking the level's enabled features, unlike
     * vanilla, which sets nothing when the result item is disabled.
     */
    @Override
    public void createResult() {
        SmithingRecipeInput input = createRecipeInput();
        Optional<RecipeHolder<SmithingRecipe>> found = level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, input, level);
        if (found.isEmpty()) {
            selectedRecipe = null;
            resultSlots.setRecipeUsed(null);
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        RecipeHolder<SmithingRecipe> recipe = found.get();
        selectedRecipe = recipe;
        resultSlots.setRecipeUsed(recipe);
        resultSlots.setItem(0, recipe.value().assemble(input, level.registryAccess()));
    }

    @Override
    protected int getSlotToQuickMoveTo(ItemStack stack) {
        return recipes.stream()
                .flatMapToInt(r -> findSlotMatchingIngredient(r.value(), stack).stream())
                .filter(i -> !getSlot(i).hasItem())
                .findFirst()
                .orElse(0);
    }

    private static OptionalInt findSlotMatchingIngredient(SmithingRecipe recipe, ItemStack stack) {
        if (recipe.isTemplateIngredient(stack)) return OptionalInt.of(TEMPLATE_SLOT);
        if (recipe.isBaseIngredient(stack)) return OptionalInt.of(BASE_SLOT);
        if (recipe.isAdditionIngredient(stack)) return OptionalInt.of(ADDITIONAL_SLOT);
        return OptionalInt.empty();
    }

    @Override
    protected boolean canMoveIntoInputSlots(ItemStack stack) {
        return recipes.stream().anyMatch(r -> findSlotMatchingIngredient(r.value(), stack).isPresent());
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot);
    }
}

// Stand-in for Minecraft 1.21.1's CreativeModeTab: a titled tab whose items come from a display generator.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.iconGenerator = icon;
        this.displayItemsGenerator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        // Ignores visibility and keeps every stack, unlike Minecraft, which splits stacks between
        // the tab and search lists by visibility and throws on a duplicate stack or a count other
        // than 1.
        displayItemsGenerator.accept(parameters, (stack, visibility) -> displayItems.add(stack));
    }

    public Collection<ItemStack> getDisplayItems() { return Collections.unmodifiableList(displayItems); }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        public Builder title(Component title) { displayName = title; return this; }

        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }

        public Builder displayItems(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }

        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void accept(ItemLike item) { accept(new ItemStack(item)); }

        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
    }
}

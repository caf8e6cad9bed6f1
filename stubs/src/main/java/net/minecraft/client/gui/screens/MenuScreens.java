// Stand-in for Minecraft 1.21.1's MenuScreens: the screen constructor registered for each menu type.
package net.minecraft.client.gui.screens;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<?>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A second registration for the same type silently replaces the first here; Minecraft
        // throws on duplicates.
        SCREENS.put(type, constructor);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<?> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    public static <T extends AbstractContainerMenu> boolean open(MenuType<?> type, T menu, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        ScreenConstructor<T, ?> constructor = getConstructor(type);
        if (constructor == null || minecraft.player == null) return false;
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<?>> {
        U create(T menu, Inventory inventory, Component title);
    }
}

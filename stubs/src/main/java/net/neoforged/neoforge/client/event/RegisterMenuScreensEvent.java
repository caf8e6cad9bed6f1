// Stand-in for NeoForge's RegisterMenuScreensEvent: registers screen constructors into MenuScreens.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.*;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<?>> void register(MenuType<? extends M> type,
            MenuScreens.ScreenConstructor<M, U> constructor) {
        MenuScreens.register(type, constructor);
    }
}

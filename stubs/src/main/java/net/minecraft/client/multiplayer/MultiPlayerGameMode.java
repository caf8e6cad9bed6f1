// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: predicts menu clicks locally and forwards them to a pluggable server sink.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.*;

public class MultiPlayerGameMode {
    public interface Sink {
        void buttonClick(int containerId, int buttonId);

        void mouseClick(int containerId, int slotId, int button, ClickType type);

        void closeContainer(int containerId);
    }

    private final Sink sink;

    public MultiPlayerGameMode(Sink sink) { this.sink = sink; }

    public void handleInventoryButtonClick(int containerId, int buttonId) { sink.buttonClick(containerId, buttonId); }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        // A mismatched id is dropped silently here; Minecraft logs a warning before ignoring it.
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, type, player);
        sink.mouseClick(containerId, slotId, button, type);
    }

    public void closeContainer(int containerId) { sink.closeContainer(containerId); }
}

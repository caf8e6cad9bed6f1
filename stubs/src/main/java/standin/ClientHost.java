// Stand-in for the game's client in the one-process host: a local player mirroring one server player (inventory, XP,
// creative mode, game time), its menus built from the server's extra data, menu changes and packets looped back, and
// the game mode forwarding clicks and buttons to the server menu.
package standin;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientHost {
    private static ServerPlayer connected;
    private static boolean listening;

    private ClientHost() {}

    public static LocalPlayer connect(StandInServer server, ServerPlayer player) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(player.level().dimension(), server.registryAccess(), server.getRecipeManager());
        LocalPlayer local = new LocalPlayer(level, player.getGameProfile()) {
            // Reads the server player's mode directly, while the game's client player takes it
            // from its player list entry.
            @Override public boolean isCreative() { return player.isCreative(); }
        };
        minecraft.level = level;
        minecraft.player = local;
        connected = player;
        // These calls reach the server menu directly, checked only against the open container id;
        // the game's server handlers for these packets also turn away spectators, menus whose
        // stillValid fails, and clicks on slot indexes the menu lacks.
        minecraft.gameMode = new MultiPlayerGameMode(new MultiPlayerGameMode.Sink() {
            @Override public void buttonClick(int containerId, int buttonId) {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu.containerId == containerId && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
            }

            @Override public void mouseClick(int containerId, int slotId, int button, ClickType type) {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu.containerId != containerId) return;
                menu.clicked(slotId, button, type, player);
                menu.broadcastChanges();
            }

            @Override public void closeContainer(int containerId) {
                if (player.containerMenu.containerId == containerId) player.doCloseContainer();
            }
        });
        ServerPlayer.clientMenuHook = new ServerPlayer.ClientMenuHook() {
            @Override public void open(ServerPlayer from, MenuType<?> type, int containerId, byte[] extra, Component title) {
                if (from != connected) return;
                AbstractContainerMenu menu = type.create(containerId, local.getInventory(),
                        new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(extra), server.registryAccess()));
                local.containerMenu = menu;
                MenuScreens.open(type, menu, title);
            }

            @Override public void close(ServerPlayer from, int containerId) {
                if (from == connected && local.containerMenu.containerId == containerId) local.clientSideCloseContainer();
            }
        };
        ServerPlayer.synchronizerSink = from -> from != connected ? null : new ContainerSynchronizer() {
            private AbstractContainerMenu client(AbstractContainerMenu menu) {
                return local.containerMenu.containerId == menu.containerId ? local.containerMenu : null;
            }

            @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
                AbstractContainerMenu client = client(menu);
                if (client == null) return;
                // State ids are always 0 here, whereas the game's server sends the menu's newly
                // incremented state id with content and slot updates.
                client.initializeContents(0, items.stream().map(ItemStack::copy).toList(), carried.copy());
                for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
            }

            @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                AbstractContainerMenu client = client(menu);
                if (client != null) client.setItem(slot, 0, stack.copy());
            }

            @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                AbstractContainerMenu client = client(menu);
                if (client != null) client.setCarried(stack.copy());
            }

            @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                AbstractContainerMenu client = client(menu);
                if (client != null) client.setData(id, value);
            }
        };
        player.initMenu(player.inventoryMenu);
        PacketDistributor.clientReceiver = (to, bytes) -> {
            if (to == connected) NetworkRegistry.receive(bytes, server.registryAccess(), () -> local);
        };
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> mirror());
        }
        mirror();
        return local;
    }

    public static void mirror() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = connected;
        if (player == null || minecraft.player == null) return;
        var from = player.getInventory();
        var to = minecraft.player.getInventory();
        // Copied every server tick; the game's server sends the time only every 20 ticks and
        // experience only when it changes.
        for (int i = 0; i < from.getContainerSize(); i++) to.setItem(i, from.getItem(i).copy());
        minecraft.player.experienceLevel = player.experienceLevel;
        minecraft.player.experienceProgress = player.experienceProgress;
        minecraft.level.setGameTime(player.level().getGameTime());
    }
}

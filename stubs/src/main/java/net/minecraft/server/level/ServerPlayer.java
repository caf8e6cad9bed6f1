// Stand-in for Minecraft 1.21.1's ServerPlayer: a connected player; messages are recorded and menus are handed to pluggable client hooks.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.*;
import net.minecraft.commands.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.*;

public class ServerPlayer extends Player implements CommandSource {
    public static ClientMenuHook clientMenuHook;
    public static Function<ServerPlayer, ContainerSynchronizer> synchronizerSink;
    public final MinecraftServer server;
    public final List<Component> messages = new ArrayList<>();
    private boolean disconnected;
    private int containerCounter;

    public interface ClientMenuHook {
        void open(ServerPlayer player, MenuType<?> type, int containerId, byte[] extraData, Component title);

        default void close(ServerPlayer player, int containerId) {
        }
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
        initMenu(inventoryMenu);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /**
     * The action-bar flag is ignored in this stub, which only records the message, where Minecraft
     * sends it to the client.
     */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /**
     * Any operator gets level 4 in this stub; in Minecraft the level stored with the op entry
     * applies.
     */
    public int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        String name = getGameProfile().getName();
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(), name, Component.literal(name), server, this);
    }

    public void initMenu(AbstractContainerMenu menu) {
        if (synchronizerSink != null) menu.setSynchronizer(synchronizerSink.apply(this));
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        containerMenu = menu;
        if (clientMenuHook != null) clientMenuHook.open(this, menu.getType(), menu.containerId, bytes, provider.getDisplayName());
        initMenu(menu);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (clientMenuHook != null && containerMenu != inventoryMenu) clientMenuHook.close(this, containerMenu.containerId);
        doCloseContainer();
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    public void doTick() {
        tick();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Dimension", level().dimension().location().toString());
    }
}

// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player; closing a menu is sent through the game mode.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null) minecraft.gameMode.closeContainer(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}

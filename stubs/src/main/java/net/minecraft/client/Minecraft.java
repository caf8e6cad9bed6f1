// Stand-in for Minecraft 1.21.1's Minecraft: the client singleton holding player, level, screen and renderers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;


public class Minecraft {
    private static Minecraft instance;
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    public final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager,
            new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() { instance = this; }

    /**
     * Builds a client on the first call here; Minecraft's getInstance only returns the one already
     * constructed.
     */
    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public DeltaTracker getTimer() { return timer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public ModelManager getModelManager() { return modelManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Every screen is sized to the fixed 427 by 240 here, where Minecraft uses the window's
        // scaled GUI size.
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * Only the screen is ticked here.
     */
    public void tick() { if (screen != null) screen.tick(); }
}

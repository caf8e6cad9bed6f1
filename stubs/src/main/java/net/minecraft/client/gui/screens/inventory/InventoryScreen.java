// Stand-in for Minecraft 1.21.1's InventoryScreen: the player inventory with its entity preview.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        titleLabelX = 97;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        // The entity is drawn with a fixed rotation here; Minecraft turns it to follow the mouse.
        if (minecraft.player != null)
            renderEntityInInventory(graphics, leftPos + 51F, topPos + 75F, 30F, new Vector3f(0F, 1F, 0F),
                    new Quaternionf().rotateZ((float) Math.PI), null, minecraft.player);
    }

    /**
     * cameraOrientation is ignored here; Minecraft applies it to the entity render dispatcher's
     * camera.
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translate,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 50F);
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().translate(translate.x(), translate.y(), translate.z());
        graphics.pose().mulPose(pose);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0D, 0D, 0D, 0F, 1F, graphics.pose(),
                graphics.bufferSource(), 0xF000F0);
        graphics.flush();
        graphics.pose().popPose();
    }
}

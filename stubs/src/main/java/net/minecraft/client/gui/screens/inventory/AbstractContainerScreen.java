// Stand-in for Minecraft 1.21.1's AbstractContainerScreen: draws a menu's slots and sends slot clicks through the game mode.
package net.minecraft.client.gui.screens.inventory;

import java.util.*;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;


public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate((float) leftPos, (float) topPos, 0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(graphics, slot);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) graphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;
        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            graphics.renderTooltip(font, getTooltipFromContainerItem(stack), Optional.empty(), stack, mouseX, mouseY);
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return getTooltipFromItem(minecraft, stack);
    }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY) {
        return mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
    }

    @Override
    public void tick() { containerTick(); }

    protected void containerTick() {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) return false;
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null) {
            if (!hasClickedOutside(mouseX, mouseY)) return true;
            slotClicked(null, -999, button, ClickType.PICKUP);
            return true;
        }
        slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 69) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && menu.getCarried().isEmpty()) {
            if (keyCode >= 49 && keyCode <= 57) {
                slotClicked(hoveredSlot, hoveredSlot.index, keyCode - 49, ClickType.SWAP);
                return true;
            }
            if (keyCode == 70) {
                slotClicked(hoveredSlot, hoveredSlot.index, 40, ClickType.SWAP);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}

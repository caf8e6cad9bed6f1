// Stand-in for Minecraft 1.21.1's GuiGraphics: keeps the draw calls made on it; items are drawn through the item renderer.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.*;

import org.joml.Matrix4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    public final List<Call> calls = new ArrayList<>();

    public record Call(String name, List<Object> args, Matrix4f pose) {}

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics(Minecraft minecraft) { this(minecraft, minecraft.renderBuffers().bufferSource()); }

    private void record(String name, Object... args) {
        calls.add(new Call(name, Arrays.asList(args), new Matrix4f(pose.last().pose())));
    }

    public List<Call> calls(String name) { return calls.stream().filter(c -> c.name().equals(name)).toList(); }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() { bufferSource.endBatch(); }

    /**
     * blit, blitSprite, fill and renderOutline only record the call here and draw nothing, unlike
     * Minecraft.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth,
            int texHeight) {
        record("blit", texture, x, y, u, v, width, height, texWidth, texHeight);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("blitSprite", sprite, x, y, width, height);
    }

    public void blitSprite(ResourceLocation sprite, int texWidth, int texHeight, int u, int v, int x, int y, int width,
            int height) {
        record("blitSprite", sprite, texWidth, texHeight, u, v, x, y, width, height);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record("drawString", text, x, y, color, shadow);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        record("drawString", text.getString(), x, y, color, shadow);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { record("fill", x0, y0, x1, y1, color); }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("renderOutline", x, y, width, height, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("renderItem", stack, x, y);
        if (stack.isEmpty()) return;
        pose.pushPose();
        pose.translate(x + 8F, y + 8F, 150F);
        pose.scale(16F, -16F, 16F);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, 0xF000F0, OverlayTexture.NO_OVERLAY, pose,
                bufferSource, minecraft.level, 0);
        flush();
        pose.popPose();
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        record("renderItemDecorations", stack, x, y);
        // Only the count is drawn, even for an empty stack, which shows "0"; Minecraft skips empty
        // stacks and also draws the durability bar and cooldown overlay.
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack, int x,
            int y) {
        // Nothing is drawn here, where Minecraft renders the tooltip box; only the line texts are
        // recorded.
        record("renderTooltip", lines.stream().map(Component::getString).toList(), stack, x, y);
    }

    public void renderTooltip(Font font, Component line, int x, int y) {
        renderTooltip(font, List.of(line), Optional.empty(), ItemStack.EMPTY, x, y);
    }
}

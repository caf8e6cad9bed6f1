package soldavan.client;

import com.mojang.blaze3d.systems.RenderSystem;

import soldavan.cost.CostLine;
import soldavan.cost.RecipeInputs;
import soldavan.fusion.FusionFactory;
import soldavan.mixin.family.client.SlotAccessor;
import soldavan.table.CostSheetPayload;
import soldavan.table.TableMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The Combination Table screen, drawn over {@code combination_table.png}. The formula row (the two
 * inputs and the output) moves with the number of material rows shown; the three formula-eye
 * glyphs, the scroll arrows, the XP bar and the Has/Required counters are painted here.
 */
public class TableScreen extends AbstractContainerScreen<TableMenu> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("soldavan", "textures/gui/combination_table.png");
  /** The vanilla HUD's XP-bar sprites. */
  private static final ResourceLocation XP_BACKGROUND =
      ResourceLocation.withDefaultNamespace("hud/experience_bar_background");

  private static final ResourceLocation XP_PROGRESS =
      ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");

  // The panel size.
  private static final int WIDTH = 230;
  private static final int HEIGHT = 212;
  /** The lowest y the formula row takes, used when the material grids need few rows. */
  private static final int CENTERED_ROW_Y = 58;

  private static final int ROW_GAP = 10;  // the formula row sits this far under the material rows
  // Texture v of the plain band painted over the texture's own formula row when the row moves.
  private static final int PLAIN_SOURCE_Y = 40;
  // The three formula-eye glyphs under the formula row (one per appearance, in order).
  private static final int EYE_OFFSET = 20;
  private static final int EYE_W = 16;
  private static final int EYE_H = 10;
  private static final int[] EYE_X = {TableMenu.LEFT_INPUT_X, TableMenu.OUTPUT_X, TableMenu.RIGHT_INPUT_X};
  /** The up/down scroll arrows of each material grid. */
  private static final int SCROLL_W = 10;
  private static final int SCROLL_H = 7;
  private static final int LEFT_SCROLL_X = 82;
  private static final int RIGHT_SCROLL_X = 138;
  private static final int SCROLL_UP_Y = 18;
  private static final int SCROLL_DOWN_Y = 65;
  /** Top-left of the XP bar. */
  private static final int XP_X = 24;
  private static final int XP_Y = 119;

  // Tints, ARGB.
  private static final int GHOST_OVERLAY = 0x808B8B8B;
  private static final int TEXT_GREEN = 0xFF80FF20;   // afforded
  private static final int TEXT_RED = 0xFFFF6060;     // unaffordable
  private static final int TEXT_PURPLE = 0xFFD070FF;  // creative, free

  private boolean creative() {
    return TableMenu.free(minecraft.player);
  }

  public TableScreen(TableMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    imageWidth = WIDTH;
    imageHeight = HEIGHT;
    titleLabelX = 8;
    titleLabelY = 6;
  }

  /** The formula row's y: under the tallest material grid (at most three rows of four). */
  private int rowY() {
    int rows = 0;
    for (TableMenu.Side side : TableMenu.Side.values()) {
      // Ceiling of lines / 4, capped at three rows. For example, 0 lines give 0 rows, 5 give 2 and
      // 13 still give 3.
      rows = Math.max(rows,
          Math.min(TableMenu.GRID_ROWS, (menu.lines(side).size() + TableMenu.GRID_COLUMNS - 1) / TableMenu.GRID_COLUMNS));
    }
    // Example: five lines on the taller side give two rows, so 18 + 36 + 10 = 64. Three rows give
    // 82, the texture's own row y, which is the largest value this can return. Zero or one row
    // falls back to CENTERED_ROW_Y (58).
    return Math.max(CENTERED_ROW_Y, TableMenu.GRID_Y + rows * 18 + ROW_GAP);
  }

  private int eyeY() {
    return rowY() + EYE_OFFSET;
  }

  /** Moves slots 0-2 (the two inputs and the output) to the formula row. */
  private void layoutRow() {
    int y = rowY();
    for (int index : new int[] {TableMenu.LEFT_INPUT, TableMenu.RIGHT_INPUT, TableMenu.OUTPUT}) {
      Slot slot = menu.getSlot(index);
      // Writes only when the y has changed.
      if (slot.y != y) {
        ((SlotAccessor) slot).soldavan$setY(y);
      }
    }
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    // The row y follows the current lines. Moving slots 0-2 before super.render keeps their
    // drawing and hover checks at the new y in the same frame, not one tick later.
    layoutRow();
    super.render(graphics, mouseX, mouseY, partialTick);
    this.renderTooltip(graphics, mouseX, mouseY);
  }

  @Override
  protected void containerTick() {
    super.containerTick();
    layoutRow();
  }

  @Override
  protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    graphics.blit(TEXTURE, leftPos, topPos, 0, 0, WIDTH, HEIGHT, 256, 256);
    int rowY = rowY();
    // The texture draws the formula row at y=82 (three material rows); when the row sits
    // elsewhere, that band is painted over plain and the row band is drawn at the real y.
    int bandX = 4;
    int bandW = imageWidth - 2 * bandX;
    // The plain band must be painted first. The moved row band can overlap it (at rowY 64 it
    // covers 63-80 and the plain band 81-98), and the row band has to be drawn last so it lands on
    // top.
    if (rowY != TableMenu.INPUT_Y) {
      graphics.blit(TEXTURE, leftPos + bandX, topPos + TableMenu.INPUT_Y - 1, bandX,
          PLAIN_SOURCE_Y, bandW, 18, 256, 256);
      graphics.blit(TEXTURE, leftPos + bandX, topPos + rowY - 1, bandX, TableMenu.INPUT_Y - 1,
          bandW, 18, 256, 256);
    }
    // The material cells, only where a slot is active.
    for (Slot slot : menu.slots) {
      if (isMaterialSlot(slot) && slot.isActive()) {
        // The 18 x 18 cell frame sits 1 px outside the 16-px slot.
        graphics.blit(TEXTURE, leftPos + slot.x - 1, topPos + slot.y - 1, 0, 214, 18, 18, 256, 256);
      }
    }
    // The two glyphs between the formula row's slots.
    graphics.blit(TEXTURE, leftPos + 67, topPos + rowY + 1, 36, 214, 22, 15,
        256, 256);
    graphics.blit(TEXTURE, leftPos + 139, topPos + rowY + 1, 58, 214, 22, 15,
        256, 256);
    // The three formula-eye toggles (the selected one uses its own texture), and the scroll
    // arrows of the material sides, drawn only where there are lines to scroll.
    int open = menu.appearance().ordinal();
    for (int i = 0; i < EYE_X.length; i++) {
      // The selected eye is drawn from u = 80, the others from u = 96.
      graphics.blit(TEXTURE, leftPos + EYE_X[i], topPos + rowY + EYE_OFFSET, i == open ? 80 : 96, 214, EYE_W, EYE_H, 256,
          256);
    }
    for (TableMenu.Side side : TableMenu.Side.values()) {
      if (menu.maxScroll(side) > 0) {
        int x = scrollX(side);
        int scroll = menu.scroll(side);
        // The up arrow dims at scroll 0, and the down arrow dims at the last scroll position.
        tinted(graphics, scroll > 0,
            () -> graphics.blit(TEXTURE, leftPos + x, topPos + SCROLL_UP_Y, 112, 214, SCROLL_W, SCROLL_H, 256, 256));
        tinted(graphics, scroll < menu.maxScroll(side),
            () -> graphics.blit(TEXTURE, leftPos + x, topPos + SCROLL_DOWN_Y, 122, 214, SCROLL_W, SCROLL_H, 256, 256));
      }
    }
    renderXpBar(graphics);
  }

  private static void tinted(GuiGraphics graphics, boolean active, Runnable draw) {
    RenderSystem.enableBlend();
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, active ? 1.0F : 0.33F);
    draw.run();
    // Resets to opaque white so later blits are not drawn at 0.33 alpha. Blending is left enabled.
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
  }

  /**
   * The player's XP bar, drawn with the vanilla HUD's sprites, with the XP level left of it in
   * {@link #TEXT_GREEN}.
   */
  private void renderXpBar(GuiGraphics graphics) {
    LocalPlayer player = minecraft.player;
    if (player == null) {
      return;
    }
    int x = leftPos + XP_X;
    int y = topPos + XP_Y;
    graphics.blitSprite(XP_BACKGROUND, x, y, 182, 5);
    // Example: progress 0.5 gives 91 px. A full bar gives 183, which the min below clamps to the
    // 182-px sprite.
    int progress = (int) (player.experienceProgress * 183.0F);
    if (progress > 0) {
      graphics.blitSprite(XP_PROGRESS, 182, 5, 0, 0, x, y, Math.min(182, progress), 5);
    }
    String level = Integer.toString(player.experienceLevel);
    // Right-aligned, with a 3-px gap left of the bar and raised 2 px.
    graphics.drawString(font, level, x - 3 - font.width(level), y - 2, TEXT_GREEN, true);
  }

  @Override
  protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    // The title shows the uses left; an eternal table has none to count.
    Component label = menu.isEternal()
        ? title
        : Component.translatable("soldavan.table.title_uses", title, menu.usesLeft());
    // The title is centred on the panel width.
    graphics.drawString(font, label, (imageWidth - font.width(label)) / 2, titleLabelY,
        0xFF404040, false);
    // The XP cost, above the formula row on a dark backing.
    long cost = menu.sheet().xpLevels();
    // A cost of zero draws no cost text.
    if (cost > 0) {
      Component text = Component.translatable("soldavan.table.cost", cost);
      // Creative is checked first, so a free player is never shown red.
      int color = creative()
          ? TEXT_PURPLE
          : menu.xpPaid(minecraft.player) ? TEXT_GREEN : TEXT_RED;
      // Centred on x = 114, 13 px above the formula row, on a 2-px dark margin.
      int x = 114 - font.width(text) / 2;
      int y = rowY() - 13;
      graphics.fill(x - 2, y - 2, x + font.width(text) + 2, y + 10, 0x4F000000);
      graphics.drawString(font, text, x, y, color, true);
    }
  }

  private static boolean isMaterialSlot(Slot slot) {
    // Indices 3-26 are the 24 material cells, twelve per side: 3-14 left and 15-26 right. sideOf
    // and lineIndex depend on this split.
    return slot.index >= TableMenu.LEFT_MATERIALS && slot.index < TableMenu.INVENTORY_START;
  }

  /** Which panel a material slot falls in, by its index. */
  private static TableMenu.Side sideOf(Slot slot) {
    return slot.index < TableMenu.RIGHT_MATERIALS ? TableMenu.Side.LEFT : TableMenu.Side.RIGHT;
  }

  /** The recipe line a material slot is showing, counting the side's scroll. */
  private int lineIndex(Slot slot) {
    int first = sideOf(slot) == TableMenu.Side.LEFT ? TableMenu.LEFT_MATERIALS : TableMenu.RIGHT_MATERIALS;
    return menu.scroll(sideOf(slot)) * TableMenu.GRID_COLUMNS + (slot.index - first);
  }

  private @Nullable CostLine lineOf(Slot slot) {
    List<CostLine> lines = menu.lines(sideOf(slot));
    int i = lineIndex(slot);
    // Cells past the end of the side's lines have no line, and their index is not passed to
    // lines.get.
    return i >= 0 && i < lines.size() ? lines.get(i) : null;
  }

  /** How much of the slot's line has been deposited. */
  private long haveOf(Slot slot) {
    return menu.have(sideOf(slot), lineIndex(slot));
  }

  /**
   * A line's ingredient as an ItemStack to paint. An ingredient with several items cycles through
   * them every 30 game ticks.
   */
  private ItemStack ghostOf(CostLine line) {
    List<Item> items = RecipeInputs.items(line.ingredient());
    if (items.isEmpty()) {
      return ItemStack.EMPTY;
    }
    // With no level the cycle stays on the first item.
    long tick = minecraft.level == null ? 0 : minecraft.level.getGameTime() / 30;
    // The remainder is below items.size(), so the cast to int cannot overflow. Example: three
    // items at game time 95 give tick 3, which shows item 0.
    return new ItemStack(items.get((int) (tick % items.size())));
  }

  @Override
  protected void renderSlot(GuiGraphics graphics, Slot slot) {
    if (isMaterialSlot(slot)) {
      renderMaterialSlot(graphics, slot);
    } else if (slot.index == TableMenu.OUTPUT && menu.mode() == CostSheetPayload.Mode.FUSE
        && slot.hasItem() && !slot.mayPickup(minecraft.player)) {
      // A fused result that cannot be taken yet is drawn under a grey film.
      graphics.renderItem(slot.getItem(), slot.x, slot.y);
      // The item is drawn without super.renderSlot, then covered with the grey film.
      graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, GHOST_OVERLAY);
    } else {
      super.renderSlot(graphics, slot);
    }
  }

  private void renderMaterialSlot(GuiGraphics graphics, Slot slot) {
    CostLine line = lineOf(slot);
    if (line == null) {
      return; // no recipe line behind this slot
    }
    long have = haveOf(slot);
    long need = line.count();
    boolean full = have >= need;
    // The deposited stack is shown once anything is in the cell. Otherwise the ingredient's ghost
    // is shown.
    ItemStack shown = have > 0 && slot.hasItem() ? slot.getItem() : ghostOf(line);

    if (!shown.isEmpty()) {
      graphics.renderItem(shown, slot.x, slot.y);
      // The film marks a cell that is still short. A met cell gets the highlight ring instead.
      if (!full) {
        graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16,
            creative() ? CREATIVE_OVERLAY : GHOST_OVERLAY);
      }
    }
    if (!full && creative()) {
      graphics.renderOutline(slot.x - 1, slot.y - 1, 18, 18, CREATIVE_OUTLINE);
    }
    if (full) {
      // highlight ring: the requirement is met
      graphics.blit(TEXTURE, slot.x - 1, slot.y - 1, 18, 214, 18, 18, 256, 256);
    }

    // The Has/Required text, at most half scale, anchored to the cell's bottom-right.
    String text = have + "/" + need;
    // Shrink past half only if the text would overflow the cell.
    float scale = Math.min(0.5F, 17.0F / font.width(text));
    // Example: a 40-px-wide text gets 17 / 40 = 0.425. Anything 34 px or narrower stays at 0.5.
    graphics.pose().pushPose();
    graphics.pose().translate(
        slot.x + 17 - font.width(text) * scale,
        slot.y + 17 - 8 * scale, 200);
    graphics.pose().scale(scale, scale, 1.0F);
    graphics.drawString(font, text, 0, 0, full ? TEXT_GREEN : creative() ? TEXT_PURPLE : -1, true);
    // Pops the pose pushed above, so the scale does not leak into later slots.
    graphics.pose().popPose();
  }

  // The creative-mode cell tints.
  private static final int CREATIVE_OVERLAY = 0x80A040FF;
  private static final int CREATIVE_OUTLINE = 0xFFB050FF;

  @Override
  protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    Slot hovered = this.hoveredSlot;
    // Slot tooltips only while nothing is carried.
    if (hovered != null && menu.getCarried().isEmpty()) {
      if (isMaterialSlot(hovered)) {
        CostLine line = lineOf(hovered);
        if (line != null) {
          long have = haveOf(hovered);
          ItemStack stack = hovered.hasItem() && have > 0 ? hovered.getItem() : ghostOf(line);
          List<Component> tip = new ArrayList<>(
              stack.isEmpty() ? List.of() : getTooltipFromContainerItem(stack));
          // The deposited amount: green at the requirement, grey short of it.
          tip.add(Component.translatable("soldavan.table.deposited", have, line.count())
              .withStyle(have >= line.count() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
          // Returning here keeps the vanilla slot tooltip from also drawing.
          graphics.renderTooltip(this.font, tip, Optional.empty(), stack, mouseX, mouseY);
          return;
        }
      } else if (hovered.index == TableMenu.OUTPUT && menu.mode() == CostSheetPayload.Mode.FUSE) {
        List<Component> tip = outputTooltip(hovered);
        // An empty list falls through to the eye and vanilla tooltips.
        if (!tip.isEmpty()) {
          graphics.renderTooltip(this.font, tip, Optional.empty(), hovered.getItem(),
              mouseX, mouseY);
          return;
        }
      }
    }
    // Formula-eye hover tooltips.
    for (int i = 0; i < EYE_X.length; i++) {
      if (over(EYE_X[i], eyeY(), EYE_W, EYE_H, mouseX, mouseY)) {
        graphics.renderTooltip(this.font, Component.translatable("soldavan.table.eye." + i), mouseX, mouseY);
        return;
      }
    }
    super.renderTooltip(graphics, mouseX, mouseY);
  }

  /**
   * The output slot's tooltip: the result's own lines, then either why nothing can be fused or
   * what is still missing to take the result. Empty to draw nothing.
   */
  private List<Component> outputTooltip(Slot output) {
    List<Component> tip = new ArrayList<>();
    ItemStack preview = output.getItem();
    if (!preview.isEmpty()) {
      tip.addAll(getTooltipFromContainerItem(preview));
    }
    ItemStack left = menu.getSlot(TableMenu.LEFT_INPUT).getItem();
    ItemStack right = menu.getSlot(TableMenu.RIGHT_INPUT).getItem();
    if (preview.isEmpty()) {
      // No result: name why, once there is any input.
      if (left.isEmpty() && right.isEmpty()) {
        // With both inputs empty, the empty list draws nothing.
        return List.of();
      }
      Optional<String> reason = FusionFactory.canFuse(
          left, right, menu.isEternal());
      // When canFuse gives no reason, the tooltip may end up empty.
      reason.ifPresent(r -> tip.add(
          Component.translatable(r).withStyle(ChatFormatting.RED)));
      return tip;
    }
    // Creative pays nothing, so nothing is missing.
    if (creative()) {
      return tip;
    }
    // List the materials and XP still missing.
    List<Component> missing = new ArrayList<>();
    for (TableMenu.Side side : TableMenu.Side.values()) {
      List<CostLine> lines = menu.lines(side);
      for (int i = 0; i < lines.size(); i++) {
        // Over-deposited lines give a lack of zero or less and are not listed.
        long lack = lines.get(i).count() - menu.have(side, i);
        if (lack <= 0) {
          continue;
        }
        ItemStack ghost = ghostOf(lines.get(i));
        // An ingredient with no items is shown as "?".
        Component name = ghost.isEmpty() ? Component.literal("?") : ghost.getHoverName();
        missing.add(Component.translatable(
            side == TableMenu.Side.LEFT ? "soldavan.table.missing_left" : "soldavan.table.missing_right",
            lack, name).withStyle(ChatFormatting.RED));
      }
    }
    if (!menu.xpPaid(minecraft.player)) {
      missing.add(Component.translatable("soldavan.table.missing_xp", menu.sheet().xpLevels())
          .withStyle(ChatFormatting.RED));
    }
    if (!missing.isEmpty()) {
      tip.add(Component.translatable("soldavan.table.missing")
          .withStyle(ChatFormatting.GOLD));
      tip.addAll(missing);
    }
    return tip;
  }

  private boolean over(int x, int y, int w, int h, double mouseX, double mouseY) {
    double mx = mouseX - leftPos;
    double my = mouseY - topPos;
    // The rectangle is half-open and is given relative to the panel's top-left.
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }

  /** The x of a side's up/down scroll arrows. */
  private static int scrollX(TableMenu.Side side) {
    return side == TableMenu.Side.LEFT ? LEFT_SCROLL_X : RIGHT_SCROLL_X;
  }

  /** Sends a menu button click to the server and plays the button sound. */
  private void press(int button) {
    // Button ids: 0-2 choose an eye, 3/4 scroll left up/down, and 5/6 scroll right up/down.
    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    if (button == 0) {
      for (int i = 0; i < EYE_X.length; i++) {
        if (over(EYE_X[i], eyeY(), EYE_W, EYE_H, mouseX, mouseY)) {
          // An active eye still swallows the click; it just has nothing left to do.
          if (menu.appearance().ordinal() != i) {
            press(i);
          }
          return true;
        }
      }
      // Material scroll arrows, only when that side has lines to scroll.
      for (TableMenu.Side side : TableMenu.Side.values()) {
        if (menu.maxScroll(side) <= 0) {
          continue;
        }
        // Buttons 3/4 scroll the left side up/down, 5/6 the right side.
        int up = side == TableMenu.Side.LEFT ? TableMenu.BUTTON_LEFT_UP
            : TableMenu.BUTTON_RIGHT_UP;
        // At either end the click is still consumed, but no button is sent.
        if (over(scrollX(side), SCROLL_UP_Y, SCROLL_W, SCROLL_H, mouseX, mouseY)) {
          if (menu.scroll(side) > 0) {
            press(up);
          }
          return true;
        }
        if (over(scrollX(side), SCROLL_DOWN_Y, SCROLL_W, SCROLL_H, mouseX, mouseY)) {
          if (menu.scroll(side) < menu.maxScroll(side)) {
            press(up + 1);
          }
          return true;
        }
      }
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  /**
   * The mouse wheel over either material grid (x 8-80 and 150-222, y 18-72) scrolls it the way the
   * arrows do: up to earlier lines, down to later ones.
   */
  @Override
  public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
    for (TableMenu.Side side : TableMenu.Side.values()) {
      int gx = side == TableMenu.Side.LEFT ? TableMenu.LEFT_GRID_X : TableMenu.RIGHT_GRID_X;
      // 72 x 54 is the grid of four by three 18-px cells.
      if (scrollY != 0
          && menu.maxScroll(side) > 0
          && over(gx, TableMenu.GRID_Y, 72, 54, x, y)) {
        int up = side == TableMenu.Side.LEFT ? TableMenu.BUTTON_LEFT_UP
            : TableMenu.BUTTON_RIGHT_UP;
        // A positive scrollY moves to earlier lines and a negative one to later lines. At either
        // end nothing is sent, but the wheel is still consumed.
        if (scrollY > 0 && menu.scroll(side) > 0) {
          press(up);
        } else if (scrollY < 0 && menu.scroll(side) < menu.maxScroll(side)) {
          press(up + 1);
        }
        return true;
      }
    }
    return super.mouseScrolled(x, y, scrollX, scrollY);
  }
}

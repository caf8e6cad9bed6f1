/*
 * Runs the screen of a combination table that fuses two input items into one, or splits a fused
 * item back into its two halves. On the server the menu holds the block entity, and its slots are
 * views onto the entity's left, right and output stacks and its keyed material store. Each change
 * runs refresh, which rebuilds the mode, cost sheet, fusion preview and split halves. The client
 * copy has no block entity; it reads three synced data slots and the last CostSheetPayload given
 * to acceptPayload. A slot's set or remove raises a taken flag, and its onTake then charges
 * materials and XP.
 */
package soldavan.table;

import com.mojang.datafixers.util.Pair;

import soldavan.SoldavanConfig;
import soldavan.cost.CostLine;
import soldavan.cost.CostSheet;
import soldavan.cost.FusionCost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionContents;
import soldavan.fusion.FusionFactory;
import soldavan.fusion.FusionSplitter;
import soldavan.fusion.FusionTree;
import soldavan.platform.ContainerMenuBase;
import soldavan.platform.Mc;
import soldavan.registry.ModComponents;
import soldavan.registry.ModMenus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public class TableMenu extends ContainerMenuBase {
    /**
     * Slot indices follow the order of addSlot calls in the constructor: 0 to 2 are the inputs and
     * output, 3 to 14 the left material grid, 15 to 26 the right grid, and the player's slots
     * start at 27; INVENTORY_END serves as an exclusive bound in moveItemStackTo.
     */
    public static final int LEFT_INPUT = 0;
    public static final int RIGHT_INPUT = 1;
    public static final int OUTPUT = 2;
    public static final int LEFT_MATERIALS = 3;
    public static final int RIGHT_MATERIALS = 15;
    public static final int GRID_COLUMNS = 4, GRID_ROWS = 3;
    /**
     * Twelve material slots are visible per side; longer cost lists are scrolled a row of four at
     * a time.
     */
    public static final int MATERIAL_VIEW = GRID_COLUMNS * GRID_ROWS;
    public static final int INVENTORY_START = 27;
    public static final int HOTBAR_START = 54;
    public static final int INVENTORY_END = 63;

    /**
     * Ids 0 to 2 are used directly as Appearance ordinals in clickMenuButton, so their order must
     * match that enum.
     */
    public static final int BUTTON_EYE_LEFT = 0;
    public static final int BUTTON_EYE_ABOMINATION = 1;
    public static final int BUTTON_EYE_RIGHT = 2;
    public static final int BUTTON_LEFT_UP = 3;
    public static final int BUTTON_LEFT_DOWN = 4;
    public static final int BUTTON_RIGHT_UP = 5;
    public static final int BUTTON_RIGHT_DOWN = 6;

    /**
     * Pixel positions of the slots; grid cells are spaced 18 pixels apart.
     */
    public static final int LEFT_GRID_X = 8, RIGHT_GRID_X = 150, GRID_Y = 18;
    public static final int INPUT_Y = 82;
    public static final int LEFT_INPUT_X = 35, OUTPUT_X = 106, RIGHT_INPUT_X = 177;
    public static final int INVENTORY_X = 34, INVENTORY_Y = 130;

    /**
     * refresh compares the sheet with NO_SHEET by identity to know that no fusion is possible, and
     * then drains no deposits.
     */
    private static final CostSheet NO_SHEET = new CostSheet(List.of(), List.of(), 0L);
    private static final int ANVIL_USE_EVENT = 1030;
    private static final int ANVIL_DESTROY_EVENT = 1029;

    /**
     * Null in the client copy built from the network buffer and set on the server, so most methods
     * branch on it.
     */
    private final @Nullable CombinationTableBlockEntity table;
    private final boolean eternal;
    private final BlockPos pos;
    private final Player player;

    /**
     * Synced to the client as plain ints: the remaining uses, the Appearance ordinal and the Mode
     * ordinal.
     */
    private final DataSlot usesLeft = DataSlot.standalone();
    private final DataSlot appearance = DataSlot.standalone();
    private final DataSlot mode = DataSlot.standalone();

    /**
     * Server-side state derived from the block entity, rebuilt by each refresh.
     */
    private CostSheet sheet = NO_SHEET;
    private ItemStack preview = ItemStack.EMPTY;
    /**
     * Non-null only in split mode; the input slots then show these halves instead of the stored
     * inputs.
     */
    private @Nullable Pair<ItemStack, ItemStack> halves;
    private int leftScroll, rightScroll;
    /**
     * Last payload sent, so unchanged sheets are not sent again every tick.
     */
    private @Nullable CostSheetPayload lastSent;

    /**
     * Set when a slot hands out the fused result or a split half, and read by onTake to finish the
     * operation; refresh clears both.
     */
    private boolean fuseTaken;
    private @Nullable Side splitTaken;
    private @Nullable CostSheetPayload clientPayload;

    /**
     * Reads the position and the eternal flag in that order, so the server must write them to the
     * buffer in the same order.
     */
    public TableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        this(containerId, inventory, null, extra.readBlockPos(), extra.readBoolean());
    }

    public TableMenu(int containerId, Inventory inventory, CombinationTableBlockEntity table) {
        this(containerId, inventory, table, table.getBlockPos(), table.isEternal());
    }

    /**
     * The 27-slot SimpleContainer only backs the client-side slots; on the server each slot
     * subclass redirects getItem, set and remove to the block entity. The order of the addSlot
     * calls fixes the index constants above.
     */
    private TableMenu(int containerId, Inventory inventory, @Nullable CombinationTableBlockEntity table, BlockPos pos, boolean eternal) {
        super(ModMenus.COMBINATION_TABLE.get(), containerId);
        this.table = table;
        this.pos = pos;
        this.eternal = eternal;
        this.player = inventory.player;

        Container display = new SimpleContainer(OUTPUT + 1 + GRID_COLUMNS * GRID_ROWS * 2);
        addSlot(new InputSlot(display, LEFT_INPUT, LEFT_INPUT_X, INPUT_Y, Side.LEFT));
        addSlot(new InputSlot(display, RIGHT_INPUT, RIGHT_INPUT_X, INPUT_Y, Side.RIGHT));
        addSlot(new OutputSlot(display, OUTPUT, OUTPUT_X, INPUT_Y));
        for (Side side : Side.values()) {
            int first = side == Side.LEFT ? LEFT_MATERIALS : RIGHT_MATERIALS;
            int x = side == Side.LEFT ? LEFT_GRID_X : RIGHT_GRID_X;
            for (int i = 0; i < MATERIAL_VIEW; i++) {
                // For view i = 5 the slot sits in column 1 and row 1, so it is placed at x + 18
                // and GRID_Y + 18.
                addSlot(new MaterialSlot(display, first + i, x + (i % GRID_COLUMNS) * 18,
                        GRID_Y + (i / GRID_COLUMNS) * 18, side, i));
            }
        }
        addStandardInventorySlots(inventory, INVENTORY_X, INVENTORY_Y);

        addDataSlot(usesLeft);
        addDataSlot(appearance);
        addDataSlot(mode);

        // Only the server builds the initial state, and it passes false so that opening the menu
        // never hands back any deposits.
        if (table != null) refresh(false);
    }

    public enum Side {
        LEFT, RIGHT;

        /**
         * Prefixes a cost line key with its side, so the same key on both sides maps to separate
         * store entries.
         */
        public String storeKey(String key) {
            return (this == LEFT ? "left|" : "right|") + key;
        }
    }

    public @Nullable CombinationTableBlockEntity table() { return table; }

    public boolean isEternal() {
        return eternal;
    }

    public BlockPos pos() {
        return pos;
    }

    public int usesLeft() {
        return usesLeft.get();
    }

    public Appearance appearance() {
        // The clamp maps an out-of-range synced value to the nearest valid Appearance instead of
        // throwing.
        return Appearance.values()[Math.clamp(appearance.get(), 0, Appearance.values().length - 1)];
    }

    public CostSheetPayload.Mode mode() {
        return CostSheetPayload.Mode.values()[Math.clamp(mode.get(), 0, CostSheetPayload.Mode.values().length - 1)];
    }

    /**
     * The server uses its own sheet; the client uses the payload's sheet, or an empty one before
     * any payload arrives.
     */
    public CostSheet sheet() {
        if (table != null) return sheet;
        return clientPayload == null ? NO_SHEET : clientPayload.sheet();
    }

    public List<CostLine> lines(Side side) {
        CostSheet s = sheet();
        return side == Side.LEFT ? s.left() : s.right();
    }

    /**
     * On the server it queries the store by the prefixed key and the line's ingredient; on the
     * client it reads the amount sent in the payload. It gives 0 for a bad index, for a missing
     * payload, or for a list shorter than the sheet.
     */
    public long have(Side side, int index) {
        List<CostLine> lines = lines(side);
        if (index < 0 || index >= lines.size()) return 0;
        if (table != null) {
            CostLine line = lines.get(index);
            return table.store.amount(side.storeKey(line.key()), line.ingredient());
        }
        if (clientPayload == null) return 0;
        List<Long> have = side == Side.LEFT ? clientPayload.leftHave() : clientPayload.rightHave();
        return index < have.size() ? have.get(index) : 0;
    }

    public int scroll(Side side) {
        if (table != null) return side == Side.LEFT ? leftScroll : rightScroll;
        if (clientPayload == null) return 0;
        return side == Side.LEFT ? clientPayload.leftScroll() : clientPayload.rightScroll();
    }

    public int maxScroll(Side side) {
        // Rows are rounded up: 14 lines make (14 + 3) / 4 = 4 rows, and 4 rows minus the 3 visible
        // gives a maximum scroll of 1; 12 or fewer lines give 0.
        int rows = (lines(side).size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return Math.max(0, rows - GRID_ROWS);
    }

    /**
     * True only when every line on both sides holds at least its count; an empty sheet counts as
     * paid.
     */
    public boolean materialsPaid() {
        for (Side side : Side.values()) {
            List<CostLine> lines = lines(side);
            for (int i = 0; i < lines.size(); i++) if (have(side, i) < lines.get(i).count()) return false;
        }
        return true;
    }

    public static boolean free(@Nullable Player player) {
        return player != null && player.hasInfiniteMaterials();
    }

    public boolean xpPaid(Player player) {
        // Players with infinite materials pay no XP; everyone else needs at least the sheet's
        // level cost.
        return player.hasInfiniteMaterials() || player.experienceLevel >= sheet().xpLevels();
    }

    /**
     * On the server it builds a fresh snapshot; on the client it returns the last one received,
     * which may be null.
     */
    public @Nullable CostSheetPayload payload() {
        return table != null ? buildPayload() : clientPayload;
    }

    void acceptPayload(CostSheetPayload payload) {
        this.clientPayload = payload;
    }

    /**
     * With an output present the table is in split mode: the halves, XP cost and appearance come
     * from that output, and no preview is shown. Otherwise it is in fuse mode: a valid pair yields
     * a cost sheet and a preview, and an invalid pair yields NO_SHEET. Either way the scroll
     * offsets are clamped and the block entity is marked changed.
     */
    private void refresh(boolean drainStaleDeposits) {
        CombinationTableBlockEntity t = table;
        if (t == null) return;
        fuseTaken = false;
        splitTaken = null;
        if (!t.output.isEmpty()) {
            mode.set(CostSheetPayload.Mode.SPLIT.ordinal());
            halves = FusionSplitter.split(t.output);
            sheet = new CostSheet(List.of(), List.of(), FusionCost.splitXp(t.output));
            preview = ItemStack.EMPTY;
            FusionContents contents = t.output.get(ModComponents.FUSION.get());
            // An output that carries no fusion component is shown with the ABOMINATION look.
            appearance.set((contents == null ? Appearance.ABOMINATION : contents.appearance()).ordinal());
        } else {
            mode.set(CostSheetPayload.Mode.FUSE.ordinal());
            halves = null;
            // An empty result from canFuse means that the pair may be fused.
            if (FusionFactory.canFuse(t.left, t.right, eternal).isEmpty()) {
                sheet = FusionCost.sheet(t.left, t.right);
                // fuse is given copies, so whatever it does with its arguments, the stored inputs
                // stay as they are.
                preview = FusionFactory.fuse(t.left.copy(), t.right.copy(), t.pendingAppearance);
            } else {
                sheet = NO_SHEET;
                preview = ItemStack.EMPTY;
            }
            appearance.set(t.pendingAppearance.ordinal());
            // Return deposits that no longer match any line of the new cost sheet
            if (drainStaleDeposits && sheet != NO_SHEET) {
                // keep holds the side-prefixed keys of the new sheet; drain returns the stacks
                // stored under any other key, and each is handed back to the player.
                Set<String> keep = new HashSet<>();
                sheet.left().forEach(l -> keep.add(Side.LEFT.storeKey(l.key())));
                sheet.right().forEach(l -> keep.add(Side.RIGHT.storeKey(l.key())));
                t.store.drain(keep).forEach(this::giveBack);
            }
        }
        usesLeft.set(t.usesLeft);
        // The new sheet may be shorter than the old one, so the offsets are pulled back into
        // range.
        leftScroll = Math.clamp(leftScroll, 0, maxScroll(Side.LEFT));
        rightScroll = Math.clamp(rightScroll, 0, maxScroll(Side.RIGHT));
        t.setChanged();
    }

    /**
     * A removed or disconnected player gets the stack dropped at their position; otherwise it goes
     * back into their inventory.
     */
    private void giveBack(ItemStack stack) {
        if (player.isRemoved() || player instanceof ServerPlayer sp && sp.hasDisconnected()) {
            Mc.drop(player, stack);
        } else {
            Mc.placeBack(player.getInventory(), stack);
        }
    }

    /**
     * Copies the lines with side-prefixed keys, the form that consume needs to find the stored
     * entries.
     */
    private List<CostLine> storeLines(Side side) {
        List<CostLine> out = new ArrayList<>();
        for (CostLine line : lines(side))
            out.add(new CostLine(line.ingredient(), line.count(), side.storeKey(line.key())));
        return out;
    }

    private static int levels(long xp) {
        // Caps the XP cost at int range: 3,000,000,000 levels become Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, xp);
    }

    /**
     * Called from the output slot's onTake after the preview copy has been handed out. Unless the
     * player is free it consumes both sides' materials and the XP levels, then clears both inputs
     * and the pending look. A non-eternal table loses a use, and when usesLeft reaches 0 it
     * breaks: going from 1 use to 0 removes the block.
     */
    private void completeFuse(Player player) {
        CombinationTableBlockEntity t = table;
        Level level = t.getLevel();
        if (!free(player)) {
            t.store.consume(storeLines(Side.LEFT));
            t.store.consume(storeLines(Side.RIGHT));
        }
        if (!free(player) && sheet.xpLevels() > 0) {
            player.giveExperienceLevels(-levels(sheet.xpLevels()));
        }
        t.left = ItemStack.EMPTY;
        t.right = ItemStack.EMPTY;
        t.pendingAppearance = Appearance.ABOMINATION;
        boolean broken = false;
        if (!eternal) {
            t.usesLeft--;
            broken = t.usesLeft <= 0;
        }
        // The menu state is rebuilt before the level check, so it is current even when the entity
        // has no level.
        refresh(false);
        if (level == null) return;
        if (broken) {
            level.levelEvent(ANVIL_DESTROY_EVENT, pos, 0);
            level.removeBlock(pos, false);
        } else if (!eternal) {
            BlockState state = level.getBlockState(pos);
            // The wear property is written only when it differs from the current one, which avoids
            // needless block updates.
            int wear = CombinationTableBlock.wearFor(t.usesLeft);
            if (state.hasProperty(CombinationTableBlock.WEAR)
                    && state.getValue(CombinationTableBlock.WEAR) != wear) {
                level.setBlock(pos, state.setValue(CombinationTableBlock.WEAR, wear), Block.UPDATE_ALL);
            }
            level.levelEvent(ANVIL_USE_EVENT, pos, 0);
        } else {
            level.levelEvent(ANVIL_USE_EVENT, pos, 0);
        }
    }

    /**
     * Called from an input slot's onTake once a half has been taken, and the XP comes from the
     * split cost set in refresh. The other half becomes the opposite input, and clearing the
     * output lets refresh switch back to fuse mode with that half.
     */
    private void completeSplit(Player player, Side taken) {
        CombinationTableBlockEntity t = table;
        Pair<ItemStack, ItemStack> h = halves;
        if (h == null) return;
        if (!free(player)) player.giveExperienceLevels(-levels(sheet.xpLevels()));
        // The half that was not taken stays in the opposite input slot
        if (taken == Side.LEFT) {
            t.right = h.getSecond().copy();
        } else {
            t.left = h.getFirst().copy();
        }
        t.output = ItemStack.EMPTY;
        refresh(false);
        if (t.getLevel() != null) t.getLevel().levelEvent(ANVIL_USE_EVENT, pos, 0);
    }

    /**
     * If the output is a fusion, its component is rewritten with the new look; otherwise the look
     * is stored as the pending appearance for the next fuse. In both cases refresh updates the
     * synced appearance and the preview.
     */
    private void restyle(Appearance look) {
        CombinationTableBlockEntity t = table;
        if (t == null) return;
        FusionContents contents = t.output.get(ModComponents.FUSION.get());
        if (contents != null) {
            t.output.set(ModComponents.FUSION.get(), new FusionContents(contents.left(), contents.right(), look));
        } else {
            t.pendingAppearance = look;
        }
        refresh(false);
    }

    private void scrollBy(Side side, int delta) {
        // Scrolling happens only on the server; the client learns the offsets from the payload.
        if (table == null) return;
        if (side == Side.LEFT) leftScroll = Math.clamp(leftScroll + delta, 0, maxScroll(side));
        else rightScroll = Math.clamp(rightScroll + delta, 0, maxScroll(side));
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Known button ids return true and unknown ids return false.
        switch (buttonId) {
            case BUTTON_EYE_LEFT:
            case BUTTON_EYE_ABOMINATION:
            case BUTTON_EYE_RIGHT:
                restyle(Appearance.values()[buttonId]);
                return true;
            case BUTTON_LEFT_UP:
                scrollBy(Side.LEFT, -1);
                return true;
            case BUTTON_LEFT_DOWN:
                scrollBy(Side.LEFT, 1);
                return true;
            case BUTTON_RIGHT_UP:
                scrollBy(Side.RIGHT, -1);
                return true;
            case BUTTON_RIGHT_DOWN:
                scrollBy(Side.RIGHT, 1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void clicked(int slotIndex, int buttonNum, ClickType input, Player player) {
        // Slots 3 to 26 are the two material grids.
        boolean material = slotIndex >= LEFT_MATERIALS && slotIndex < INVENTORY_START;
        // Material slots accept only hotbar/offhand swaps and plain pickup clicks
        if (material && input == ClickType.SWAP
                && !(buttonNum >= 0 && buttonNum < 9) && buttonNum != Inventory.SLOT_OFFHAND) return;
        // Left and right pickup clicks and the allowed swaps go to clickMaterial. In the client
        // copy they do nothing and wait for the server's sync. Every other click type goes to the
        // base handling.
        if (material && (input == ClickType.PICKUP && (buttonNum == 0 || buttonNum == 1)
                || input == ClickType.SWAP)) {
            if (table != null) clickMaterial((MaterialSlot) slots.get(slotIndex), buttonNum, input, player);
            return;
        }
        super.clicked(slotIndex, buttonNum, input, player);
    }

    /**
     * A swap with an empty hotbar or offhand slot withdraws everything for the line into that
     * slot, and a swap with items deposits them. A pickup with an empty cursor takes the shown
     * count on a left click, or half of it rounded up on a right click, so 5 shown gives 3. A
     * pickup with a stack on the cursor deposits all of it on a left click, or one item on a right
     * click.
     */
    private void clickMaterial(MaterialSlot slot, int buttonNum, ClickType input, Player player) {
        if (input == ClickType.SWAP) {
            Inventory inventory = player.getInventory();
            ItemStack source = inventory.getItem(buttonNum);
            if (source.isEmpty()) {
                inventory.setItem(buttonNum, slot.remove(Integer.MAX_VALUE));
            } else if (slot.mayPlace(source)) {
                inventory.setItem(buttonNum, slot.safeInsert(source));
            }
            return;
        }
        ItemStack carried = getCarried();
        if (carried.isEmpty()) {
            int shown = slot.getItem().getCount();
            setCarried(slot.remove(buttonNum == 0 ? shown : (shown + 1) / 2));
        } else if (slot.mayPlace(carried)) {
            setCarried(slot.safeInsert(carried, buttonNum == 0 ? carried.getCount() : 1));
        }
    }

    /**
     * Each branch returns EMPTY, so the base shift-click loop runs only once. Inputs and output
     * move out only if they may be taken and the inventory has room. Material grids withdraw a
     * whole line into the inventory. Inventory stacks are first routed into cost lines, then one
     * item goes into a free input or output slot, and only then does the stack move between the
     * main inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        CombinationTableBlockEntity t = table;
        if (t == null) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (slotIndex < LEFT_MATERIALS) {
            if (!slot.mayPickup(player) || !slot.hasItem() || !fitsInInventory(player, slot.getItem()))
                return ItemStack.EMPTY;
            ItemStack taken = slot.remove(slot.getItem().getCount());
            if (taken.isEmpty()) return ItemStack.EMPTY;
            // remove only raises the taken flag, so onTake must be called here to complete the
            // fuse or the split.
            slot.onTake(player, taken);
            moveToInventory(player, taken);
            return ItemStack.EMPTY;
        }
        if (slotIndex < INVENTORY_START) {
            MaterialSlot material = (MaterialSlot) slot;
            CostLine line = material.line();
            if (line == null) return ItemStack.EMPTY;
            ItemStack taken = material.remove(Integer.MAX_VALUE);
            moveItemStackTo(taken, INVENTORY_START, INVENTORY_END, true);
            // Whatever did not fit in the inventory is put back into the same store entry.
            if (!taken.isEmpty()) t.store.deposit(material.side.storeKey(line.key()), taken);
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!depositRouted(stack)) {
            boolean placed = false;
            for (int i : new int[]{LEFT_INPUT, RIGHT_INPUT, OUTPUT}) {
                Slot target = slots.get(i);
                if (!target.hasItem() && target.mayPlace(stack)) {
                    // The input and output slots hold a single item, so only one is split off.
                    target.set(stack.split(1));
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                if (slotIndex < HOTBAR_START) moveItemStackTo(stack, HOTBAR_START, INVENTORY_END, false);
                else moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false);
            }
        }
        slot.setChanged();
        return ItemStack.EMPTY;
    }

    // Prefers cost lines that are still short before filling already satisfied ones
    private boolean depositRouted(ItemStack stack) {
        // There are two passes: the first considers only lines still short of their count, the
        // second any matching line. Only the first deposit that takes at least one item happens
        // per call. For example, with left needing 4 and holding 4, and right needing 8 and
        // holding 2, a matching stack goes to the right line first.
        for (boolean unsatisfiedOnly : new boolean[]{true, false}) {
            for (Side side : Side.values()) {
                List<CostLine> lines = lines(side);
                for (int i = 0; i < lines.size(); i++) {
                    CostLine line = lines.get(i);
                    if (!line.ingredient().test(stack)) continue;
                    if (unsatisfiedOnly && have(side, i) >= line.count()) continue;
                    ItemStack rest = table.store.deposit(side.storeKey(line.key()), stack);
                    // deposit returns the part that was not accepted, so the difference is the
                    // amount moved.
                    int moved = stack.getCount() - rest.getCount();
                    if (moved > 0) {
                        stack.shrink(moved);
                        table.setChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean fitsInInventory(Player player, ItemStack stack) {
        Inventory inventory = player.getInventory();
        // There is room when the inventory has an empty slot or a partial stack that can accept
        // this item.
        return inventory.getFreeSlot() >= 0 || inventory.getSlotWithRemainingSpace(stack) >= 0;
    }

    /**
     * Fills from the end of the player slots first, then hands any leftover to placeBack.
     */
    private void moveToInventory(Player player, ItemStack stack) {
        moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true);
        if (!stack.isEmpty()) Mc.placeBack(player.getInventory(), stack);
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Drag-splitting and double-click collection are limited to the player's own slots, so
        // they never touch the virtual table slots.
        return slot.index >= INVENTORY_START;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot target) {
        // Double-click gathering takes only from player slots, never from the table views.
        return target.index >= INVENTORY_START;
    }

    /**
     * The client copy always stays open. The server closes the menu when the entity is removed or
     * replaced at pos, when the player is no longer its user, or when they move out of 4.0 blocks'
     * reach.
     */
    @Override
    public boolean stillValid(Player player) {
        CombinationTableBlockEntity t = table;
        if (t == null) return true;
        Level level = t.getLevel();
        return !t.isRemoved() && t.isUser(player) && level != null
                && level.getBlockEntity(pos) == t
                && Mc.withinReach(player, pos, 4.0);
    }

    @Override
    public void removed(Player player) {
        // Frees the table for other players and saves its state.
        super.removed(player);
        if (table != null) {
            table.release(player);
            table.setChanged();
        }
    }

    /**
     * Snapshots the amounts held for each line, in sheet order, so the client can show them
     * without reading the store; containerId ties the payload to this menu.
     */
    private CostSheetPayload buildPayload() {
        List<Long> leftHave = new ArrayList<>();
        List<Long> rightHave = new ArrayList<>();
        for (int i = 0; i < sheet.left().size(); i++) leftHave.add(have(Side.LEFT, i));
        for (int i = 0; i < sheet.right().size(); i++) rightHave.add(have(Side.RIGHT, i));
        return new CostSheetPayload(containerId, sheet, leftScroll, rightScroll, mode(), leftHave, rightHave);
    }

    /**
     * Only the server copy with a ServerPlayer sends; unless forced, a payload equal to lastSent
     * is skipped.
     */
    private void sendPayload(boolean force) {
        if (table == null || !(player instanceof ServerPlayer serverPlayer)) return;
        CostSheetPayload payload = buildPayload();
        if (!force && payload.equals(lastSent)) return;
        lastSent = payload;
        PacketDistributor.sendToPlayer(serverPlayer, payload);
    }

    @Override
    public void broadcastChanges() {
        // Runs with the base menu's regular sync, so the payload is sent only when the sheet,
        // scroll, mode or amounts changed.
        super.broadcastChanges();
        sendPayload(false);
    }

    @Override
    public void sendAllDataToRemote() {
        // A full resync always sends the payload, even when it equals the last one.
        super.sendAllDataToRemote();
        sendPayload(true);
    }

    /**
     * One of the two input slots. In fuse mode it shows the table's stored input; in split mode it
     * shows a half, and taking that half triggers completeSplit.
     */
    private final class InputSlot extends Slot {
        private final Side side;

        InputSlot(Container display, int index, int x, int y, Side side) {
            super(display, index, x, y);
            this.side = side;
        }

        private ItemStack stored() {
            // stored and store dereference table, so they are reached only on branches where table
            // is non-null.
            return side == Side.LEFT ? table.left : table.right;
        }

        private void store(ItemStack stack) {
            if (side == Side.LEFT) table.left = stack;
            else table.right = stack;
        }

        @Override
        public ItemStack getItem() {
            if (table == null) return super.getItem();
            if (halves != null) {
                // A copy is returned so that callers cannot change the cached halves.
                return (side == Side.LEFT ? halves.getFirst() : halves.getSecond()).copy();
            }
            return stored();
        }

        @Override
        public void set(ItemStack stack) {
            if (table == null) {
                super.set(stack);
                return;
            }
            // In split mode the stack itself is ignored, and only emptying the slot counts as
            // taking this half.
            if (mode() == CostSheetPayload.Mode.SPLIT) {
                if (stack.isEmpty()) splitTaken = side;
                return;
            }
            store(stack);
            // Passing true returns deposits for cost lines that the new pair no longer needs.
            refresh(true);
        }

        @Override
        public ItemStack remove(int amount) {
            if (table == null) return super.remove(amount);
            if (amount <= 0) return ItemStack.EMPTY;
            // In split mode the whole half is handed out as a copy, whatever the amount; the split
            // is completed later in onTake.
            if (halves != null) {
                splitTaken = side;
                return getItem();
            }
            ItemStack current = stored();
            ItemStack taken = current.split(amount);
            // An input emptied by split is replaced with ItemStack.EMPTY.
            store(current.isEmpty() ? ItemStack.EMPTY : current);
            refresh(true);
            return taken;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Only fuse mode accepts items, and only those with a fusion slot. Items that are
            // already fusions are accepted only on an eternal table or when the config allows
            // them.
            return mode() == CostSheetPayload.Mode.FUSE
                    && FusionTree.slotOf(stack).isPresent()
                    && (eternal || SoldavanConfig.regularTableFusesFusions() || !FusionTree.isFusion(stack));
        }

        @Override
        public boolean mayPickup(Player player) {
            // In fuse mode inputs are always free to remove; in split mode taking a half needs the
            // split XP.
            return mode() == CostSheetPayload.Mode.FUSE || xpPaid(player);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            if (table != null && splitTaken == side) completeSplit(player, side);
            super.onTake(player, stack);
        }

        @Override
        public void setChanged() {
            if (table != null) table.setChanged();
            else super.setChanged();
        }
    }

    /**
     * In fuse mode it shows the computed preview, which is not stored on the entity; in split mode
     * it holds the fusion being split.
     */
    private final class OutputSlot extends Slot {
        OutputSlot(Container display, int index, int x, int y) {
            super(display, index, x, y);
        }

        @Override
        public ItemStack getItem() {
            if (table == null) return super.getItem();
            // In fuse mode the output is only a preview, and the table's real output stays empty.
            return mode() == CostSheetPayload.Mode.SPLIT ? table.output : preview;
        }

        @Override
        public void set(ItemStack stack) {
            if (table == null) {
                super.set(stack);
                return;
            }
            // Emptying the slot in split mode takes the fusion back out unsplit. Emptying it in
            // fuse mode marks the preview as taken. A valid fusion placed in it starts split mode.
            if (mode() == CostSheetPayload.Mode.SPLIT && stack.isEmpty()) {
                table.output = ItemStack.EMPTY;
                refresh(false);
            } else if (stack.isEmpty() && !preview.isEmpty()) {
                // Clearing the preview means the fused result was taken
                fuseTaken = true;
            } else if (!stack.isEmpty() && mayPlace(stack)) {
                table.output = stack;
                refresh(false);
            }
        }

        @Override
        public ItemStack remove(int amount) {
            if (table == null) return super.remove(amount);
            if (amount <= 0) return ItemStack.EMPTY;
            // Taking the fusion back in split mode costs nothing, and the refresh returns the
            // table to fuse mode.
            if (mode() == CostSheetPayload.Mode.SPLIT) {
                ItemStack out = table.output;
                table.output = ItemStack.EMPTY;
                refresh(false);
                return out;
            }
            if (preview.isEmpty()) return ItemStack.EMPTY;
            // A copy is returned so the preview stays intact until completeFuse clears the inputs
            // and the refresh clears it.
            fuseTaken = true;
            return preview.copy();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // A fusion can be placed for splitting only on an eternal table in fuse mode, with
            // both inputs and the output empty.
            return eternal
                    && mode() == CostSheetPayload.Mode.FUSE
                    && FusionTree.isFusion(stack)
                    && !slots.get(LEFT_INPUT).hasItem()
                    && !slots.get(RIGHT_INPUT).hasItem()
                    && !hasItem();
        }

        @Override
        public boolean mayPickup(Player player) {
            // In split mode the output can always be taken back. In fuse mode it needs a preview,
            // and either a free player or paid materials and XP.
            return mode() == CostSheetPayload.Mode.SPLIT
                    || hasItem() && (free(player) || materialsPaid() && xpPaid(player));
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            if (table != null && fuseTaken) completeFuse(player);
            super.onTake(player, stack);
        }

        @Override
        public void setChanged() {
            if (table != null) table.setChanged();
            else super.setChanged();
        }
    }

    /**
     * Shows one cost line of its side: the stored amount appears as an item, and clicks deposit
     * into or withdraw from that line's store entry.
     */
    private final class MaterialSlot extends Slot {
        final Side side;
        private final int view;

        MaterialSlot(Container display, int index, int x, int y, Side side, int view) {
            super(display, index, x, y);
            this.side = side;
            this.view = view;
        }

        @Nullable CostLine line() {
            List<CostLine> lines = lines(side);
            int i = scroll(side) * GRID_COLUMNS + view;
            return i < lines.size() ? lines.get(i) : null;
        }

        @Override
        public boolean isActive() {
            // Slots past the end of the cost list are hidden.
            return line() != null;
        }

        @Override
        public ItemStack getItem() {
            if (table == null) return super.getItem();
            CostLine line = line();
            if (line == null) return ItemStack.EMPTY;
            String key = side.storeKey(line.key());
            long amount = table.store.amount(key, line.ingredient());
            ItemStack sample = table.store.sample(key);
            return amount <= 0 || sample.isEmpty()
                    ? ItemStack.EMPTY
                    : sample.copyWithCount((int) Math.min(64, amount));
        }

        @Override
        public void set(ItemStack stack) {
            // On the server direct writes are ignored; deposits go through safeInsert and
            // withdrawals through remove.
            if (table == null) super.set(stack);
        }

        @Override
        public ItemStack remove(int amount) {
            if (table == null) return super.remove(amount);
            CostLine line = line();
            if (line == null) return ItemStack.EMPTY;
            // The store decides how much of the requested amount it can hand out.
            ItemStack out = table.store.withdraw(side.storeKey(line.key()), amount);
            table.setChanged();
            return out;
        }

        /**
         * Deposits up to amount items and shrinks the caller's stack by the part the store
         * accepted. With 10 carried and amount 1, a full deposit leaves 9. It returns the same
         * stack object.
         */
        public ItemStack safeInsert(ItemStack stack, int amount) {
            if (table == null || stack.isEmpty() || !mayPlace(stack)) return stack;
            CostLine line = line();
            int n = Math.min(amount, stack.getCount());
            ItemStack rest = table.store.deposit(side.storeKey(line.key()), stack.copyWithCount(n));
            stack.shrink(n - rest.getCount());
            table.setChanged();
            return stack;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            CostLine line = line();
            return line != null && line.ingredient().test(stack);
        }

        @Override
        public int getMaxStackSize() {
            // No stack limit is set here; the store alone decides how much it takes.
            return Integer.MAX_VALUE;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return Integer.MAX_VALUE;
        }

        @Override
        public void setChanged() {
            if (table != null) table.setChanged();
            else super.setChanged();
        }
    }
}

package soldavan.table;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import soldavan.SoldavanConfig;
import soldavan.TestHost;
import soldavan.cost.CostSheet;
import soldavan.cost.FusionCost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import soldavan.registry.ModBlocks;
import soldavan.registry.ModComponents;
import soldavan.registry.ModItems;
import soldavan.table.TableMenu.Side;
import standin.ClientHost;
import standin.StandInServer;

class CombinationTableTest {
    /**
     * Every test puts its table at this one position, and all helpers below read it.
     */
    static final BlockPos POS = new BlockPos(2, 64, 0);
    StandInServer server;
    ServerLevel level;
    ServerPlayer alice;
    LocalPlayer local;

    @BeforeEach
    void start() {
        server = TestHost.server();
        level = server.overworld();
        alice = TestHost.join(server, "alice", false);
        local = ClientHost.connect(server, alice);
    }

    @AfterEach
    void stop() {
        server.stopServer();
        // Config values are static, so they are reset here or an override would leak into the next
        // test.
        SoldavanConfig.COST_OVERRIDES.set(List.of());
        SoldavanConfig.MAX_LEAVES.set(0);
    }

    void place(Block block) {
        level.setBlock(POS, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    void use(ServerPlayer player) {
        // Uses the block with an empty hand as if its top face were clicked, which opens the menu
        // when the table is free.
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(Vec3.atBottomCenterOf(POS), Direction.UP, POS, false));
    }

    TableMenu menu() {
        return (TableMenu) alice.containerMenu;
    }

    TableMenu client() {
        return (TableMenu) local.containerMenu;
    }

    CombinationTableBlockEntity table() {
        return (CombinationTableBlockEntity) level.getBlockEntity(POS);
    }

    void click(int slot, int button, ClickType type) {
        // Goes through the client's game mode, so the click reaches the server menu as a packet
        // and both sides update.
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(local.containerMenu.containerId, slot, button, type, local);
    }

    void button(int id) {
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(local.containerMenu.containerId, id);
    }

    /** Puts a stack in inventory slot 9 + i (menu slot 27 + i). */
    void give(int i, ItemStack stack) {
        alice.getInventory().setItem(9 + i, stack);
        // Pushes the new stack to the client before the next click.
        alice.containerMenu.broadcastChanges();
    }

    /** Shift-clicks two pieces from the inventory into the inputs. */
    void inputs(Item left, Item right) {
        give(0, new ItemStack(left));
        give(1, new ItemStack(right));
        // A quick move from inventory index 9 fills the left input, then one from index 10 fills
        // the right.
        click(27, 0, ClickType.QUICK_MOVE);
        click(28, 0, ClickType.QUICK_MOVE);
    }

    Appearance look(ItemStack stack) {
        // Throws if the stack carries no fusion component.
        return stack.get(ModComponents.FUSION.get()).appearance();
    }

    int wear() {
        // WEAR is a block-state property, so it is read from the state, not from the block entity.
        return level.getBlockState(POS).getValue(CombinationTableBlock.WEAR);
    }

    List<ItemStack> drops() {
        return level.getEntitiesOfClass(ItemEntity.class, null).stream().map(ItemEntity::getItem).toList();
    }

    int held(Item item) {
        // Sums counts over the main inventory list only, so armor and offhand stacks are not
        // counted.
        return alice.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    int dropped(Item item) {
        return drops().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void oneUserAtATime() {
        place(ModBlocks.COMBINATION_TABLE.get());
        use(alice);
        // The server menu holds the block entity itself, and the client menu knows the position
        // and that this table is not eternal.
        assertSame(table(), menu().table());
        assertEquals(POS, client().pos());
        assertFalse(client().isEternal());
        ServerPlayer bob = TestHost.join(server, "bob", false);
        // While alice has the table open, bob's use opens nothing and he stays in his inventory
        // menu; alice using it again still gets a table menu.
        use(bob);
        assertSame(bob.inventoryMenu, bob.containerMenu);
        use(alice);
        assertInstanceOf(TableMenu.class, alice.containerMenu);
        // A payload for a closed menu is dropped; one for the open menu is taken.
        int old = menu().containerId;
        local.closeContainer();
        assertSame(alice.inventoryMenu, alice.containerMenu);
        use(bob);
        assertInstanceOf(TableMenu.class, bob.containerMenu);
        // Moving bob 38 blocks away and ticking once closes his menu, which frees the table for
        // alice.
        bob.setPos(40, 64, 0);
        TestHost.tick(server, 1);
        assertSame(bob.inventoryMenu, bob.containerMenu);
        use(alice);
        // The sheet asks 7 levels: sent with the stale id it leaves the client sheet at 0, and
        // sent with the open menu's id it shows 7.
        CostSheet sheet = new CostSheet(List.of(), List.of(), 7);
        PacketDistributor.sendToPlayer(alice, new CostSheetPayload(old, sheet, 0, 0, CostSheetPayload.Mode.FUSE, List.of(), List.of()));
        assertEquals(0, client().sheet().xpLevels());
        PacketDistributor.sendToPlayer(alice, new CostSheetPayload(menu().containerId, sheet, 0, 0, CostSheetPayload.Mode.FUSE, List.of(), List.of()));
        assertEquals(7, client().sheet().xpLevels());
        use(bob);
        assertSame(bob.inventoryMenu, bob.containerMenu);
        // Taking alice off the player list releases her hold, so bob can then open the table.
        server.getPlayerList().remove(alice);
        use(bob);
        assertInstanceOf(TableMenu.class, bob.containerMenu);
    }

    @Test
    void fusePayingMaterialsAndLevels() {
        // Overrides price the golden chestplate in iron ingots and the chainmail chestplate in
        // diamonds, the materials paid below.
        SoldavanConfig.COST_OVERRIDES.set(List.of("minecraft:golden_chestplate=0;minecraft:iron_ingot*4", "minecraft:chainmail_chestplate=0;minecraft:diamond*2"));
        place(ModBlocks.COMBINATION_TABLE.get());
        use(alice);
        give(0, new ItemStack(Items.IRON_CHESTPLATE));
        // The iron piece is carried onto the left input, and the golden one is shift-clicked into
        // the right.
        click(27, 0, ClickType.PICKUP);
        click(TableMenu.LEFT_INPUT, 0, ClickType.PICKUP);
        give(1, new ItemStack(Items.GOLDEN_CHESTPLATE));
        click(28, 0, ClickType.QUICK_MOVE);
        ItemStack preview = menu().getSlot(TableMenu.OUTPUT).getItem();
        // Iron and gold fused with no look chosen preview as ABOMINATION, and the client sees the
        // same stack.
        assertEquals(Appearance.ABOMINATION, look(preview));
        assertTrue(ItemStack.matches(preview, client().getSlot(TableMenu.OUTPUT).getItem()));
        CostSheet sheet = menu().sheet();
        // The left line asks 12 iron ingots, and the client's first left line has the same key.
        assertEquals(12, sheet.left().get(0).count());
        assertEquals(sheet.left().get(0).key(), client().lines(Side.LEFT).get(0).key());
        // Unpaid: neither a click nor a shift-click takes the output.
        click(TableMenu.OUTPUT, 0, ClickType.PICKUP);
        click(TableMenu.OUTPUT, 0, ClickType.QUICK_MOVE);
        assertTrue(menu().getCarried().isEmpty());
        assertFalse(table().left.isEmpty());
        // 100 iron ingots into the left line: the cell shows 64; a right click takes half of that back.
        give(2, new ItemStack(Items.IRON_INGOT, 64));
        give(3, new ItemStack(Items.IRON_INGOT, 36));
        click(29, 0, ClickType.PICKUP);
        click(TableMenu.LEFT_MATERIALS, 0, ClickType.PICKUP);
        click(30, 0, ClickType.PICKUP);
        click(TableMenu.LEFT_MATERIALS, 0, ClickType.PICKUP);
        // 64 plus 36 puts 100 into the line, yet the cell shows one full stack; a right click
        // takes half of 64, 32, leaving 100 − 32 = 68.
        assertEquals(64, menu().getSlot(TableMenu.LEFT_MATERIALS).getItem().getCount());
        assertEquals(64, client().getSlot(TableMenu.LEFT_MATERIALS).getItem().getCount());
        click(TableMenu.LEFT_MATERIALS, 1, ClickType.PICKUP);
        assertEquals(32, menu().getCarried().getCount());
        assertEquals(68, client().have(Side.LEFT, 0));
        // Shift-clicked ingots go to the right line, still short, not to the full left one.
        click(29, 0, ClickType.PICKUP);
        click(29, 0, ClickType.QUICK_MOVE);
        // 68 already covers the 12 asked, so the 32 shift-clicked ingots go to the right line
        // instead.
        assertEquals(68, client().have(Side.LEFT, 0));
        assertEquals(32, client().have(Side.RIGHT, 0));
        // A new right piece makes a new sheet: the right line's stale ingots go back to the player.
        give(4, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
        click(31, 0, ClickType.PICKUP);
        click(TableMenu.RIGHT_INPUT, 0, ClickType.PICKUP);
        // Dropping the chainmail on the right input swaps the golden piece onto the cursor, and
        // the new sheet sends all 32 right-line ingots back to the inventory.
        assertTrue(menu().getCarried().is(Items.GOLDEN_CHESTPLATE));
        assertEquals(32, held(Items.IRON_INGOT));
        click(31, 0, ClickType.PICKUP);
        sheet = menu().sheet();
        alice.getInventory().offhand.set(0, new ItemStack(Items.DIAMOND, 3));
        // SWAP with button 40 swaps the offhand with the hovered slot, so the 3 diamonds move into
        // the right line.
        click(TableMenu.RIGHT_MATERIALS, 40, ClickType.SWAP);
        assertTrue(alice.getInventory().offhand.get(0).isEmpty());
        assertEquals(3, client().have(Side.RIGHT, 0));
        // One level above the asking price, so exactly 1 level is left after paying.
        alice.experienceLevel = (int) sheet.xpLevels() + 1;
        // Paid, but no room in the inventory for a shift-click.
        for (int i = 0; i < 36; i++) if (alice.getInventory().getItem(i).isEmpty()) alice.getInventory().setItem(i, new ItemStack(Items.LEATHER));
        click(TableMenu.OUTPUT, 0, ClickType.QUICK_MOVE);
        assertFalse(table().left.isEmpty());
        click(TableMenu.OUTPUT, 0, ClickType.PICKUP);
        // A plain pickup needs no free inventory room; it uses up both inputs, takes 12 of the 68
        // left ingots (56 stay in store), empties the right diamonds and takes the levels.
        ItemStack fused = menu().getCarried();
        assertEquals(Appearance.ABOMINATION, look(fused));
        assertTrue(table().left.isEmpty() && table().right.isEmpty());
        assertEquals(56, table().store.total(Side.LEFT.storeKey("minecraft:iron_ingot")));
        assertTrue(table().store.sample(Side.RIGHT.storeKey("minecraft:diamond")).isEmpty());
        assertEquals(1, alice.experienceLevel);
        // A regular table starts with 8 uses, so one fusion leaves 7, and the last level event
        // marks the fusion.
        assertEquals(7, client().usesLeft());
        assertEquals(1030, level.levelEvents().getLast().type());
        // A regular table takes no fusion in its output.
        click(TableMenu.OUTPUT, 0, ClickType.PICKUP);
        assertSame(fused, menu().getCarried());
        assertTrue(table().output.isEmpty());
    }

    void fuse() {
        // Fills both inputs and shift-clicks the output; the output is only taken when the cost is
        // met, as for a creative player.
        inputs(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
        click(TableMenu.OUTPUT, 0, ClickType.QUICK_MOVE);
    }

    void place(Block block, ItemStack stack) {
        // Clears POS, sets a fresh block, then loads the item's components and runs the placement
        // hook, as placing that item would.
        level.removeBlock(POS, false);
        place(block);
        table().applyComponentsFromItemStack(stack);
        block.setPlacedBy(level, POS, level.getBlockState(POS), alice, stack);
    }

    ItemStack tableItem() {
        // Throws when no table item has dropped.
        return drops().stream().filter(s -> s.is(ModBlocks.COMBINATION_TABLE.get().asItem())).findFirst().orElseThrow();
    }

    @Test
    void regularTableWearsBreaksAndKeepsItsUsesAsAnItem() {
        // Creative mode lets every fusion through with no materials or levels, so only uses and
        // wear change.
        alice.creative = true;
        place(ModBlocks.COMBINATION_TABLE.get());
        use(alice);
        fuse();
        fuse();
        // Two fusions leave 6 uses and no wear yet; the third, down to 5 uses, raises wear to 1.
        assertEquals(0, wear());
        fuse();
        // A creative player pays nothing: no levels, no materials.
        assertEquals(3, held(ModItems.CONGLOMERATE.get(EquipmentSlot.CHEST).get()));
        assertEquals(5, client().usesLeft());
        assertEquals(1, wear());
        // Breaking the table drops its item with the 5 uses left, and placing that item back
        // restores both the uses and the wear.
        level.destroyBlock(POS, true);
        ItemStack item = tableItem();
        assertEquals(5, item.get(ModComponents.TABLE_USES_LEFT.get()));
        place(ModBlocks.COMBINATION_TABLE.get(), item);
        assertEquals(5, table().usesLeft);
        assertEquals(1, wear());
        use(alice);
        // Three more fusions bring uses to 2 and wear to 2, the next to 1, and the fusion made on
        // the last use removes the block.
        for (int i = 0; i < 3; i++) fuse();
        assertEquals(2, wear());
        fuse();
        assertEquals(1, table().usesLeft);
        fuse();
        assertTrue(level.getBlockState(POS).isAir());
        assertEquals(1029, level.levelEvents().getLast().type());
        // Carried uses are clamped to 1..regularTableUses.
        item.set(ModComponents.TABLE_USES_LEFT.get(), 50);
        place(ModBlocks.COMBINATION_TABLE.get(), item);
        // 50 is clamped down to 8 and 0 up to 1; with one use left the wear shows 2.
        assertEquals(8, table().usesLeft);
        item.set(ModComponents.TABLE_USES_LEFT.get(), 0);
        place(ModBlocks.COMBINATION_TABLE.get(), item);
        assertEquals(1, table().usesLeft);
        assertEquals(2, wear());
        // An eternal table never wears.
        place(ModBlocks.ETERNAL_COMBINATION_TABLE.get(), item);
        use(alice);
        fuse();
        // The eternal table keeps ETERNAL_USES after a fusion, and its wear stays 0.
        assertEquals(CombinationTableBlockEntity.ETERNAL_USES, table().usesLeft);
        assertEquals(0, wear());
        assertEquals(1030, level.levelEvents().getLast().type());
    }

    @Test
    void buttonsPickTheLookAndScrollTheGrids() {
        // Four materials times four slots give 16 pieces joined into one override, so the iron
        // chestplate's left line has 16 entries, more than the grid shows at once.
        List<String> pieces = Stream.of("leather", "chainmail", "golden", "diamond")
                .flatMap(m -> Stream.of("helmet", "chestplate", "leggings", "boots").map(s -> "minecraft:" + m + "_" + s)).toList();
        SoldavanConfig.COST_OVERRIDES.set(List.of("minecraft:iron_chestplate=0;" + String.join("+", pieces)));
        place(ModBlocks.COMBINATION_TABLE.get());
        use(alice);
        inputs(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE);
        // The left eye changes the server preview, the right eye is stored as the table's pending
        // look, and both reach the client.
        button(TableMenu.BUTTON_EYE_LEFT);
        assertEquals(Appearance.LEFT, look(menu().getSlot(TableMenu.OUTPUT).getItem()));
        assertEquals(Appearance.LEFT, client().appearance());
        button(TableMenu.BUTTON_EYE_RIGHT);
        assertEquals(Appearance.RIGHT, table().pendingAppearance);
        assertEquals(Appearance.RIGHT, client().appearance());
        assertEquals(16, client().lines(Side.LEFT).size());
        // Scrolling stops at 1 although down is pressed twice; once scrolled, the first left cell
        // accepts the chainmail helmet, a later entry in the line.
        button(TableMenu.BUTTON_LEFT_DOWN);
        button(TableMenu.BUTTON_LEFT_DOWN);
        assertEquals(1, client().scroll(Side.LEFT));
        assertTrue(menu().getSlot(TableMenu.LEFT_MATERIALS).mayPlace(new ItemStack(Items.CHAINMAIL_HELMET)));
        button(TableMenu.BUTTON_LEFT_UP);
        assertEquals(0, client().scroll(Side.LEFT));
        // The right line fits in its grid, so scrolling down leaves it at 0.
        button(TableMenu.BUTTON_RIGHT_DOWN);
        assertEquals(0, client().scroll(Side.RIGHT));
    }

    @Test
    void eternalTableSplitsAFusionForItsXp() {
        place(ModBlocks.ETERNAL_COMBINATION_TABLE.get());
        use(alice);
        assertTrue(client().isEternal());
        ItemStack fusion = FusionFactory.fuse(new ItemStack(Items.IRON_CHESTPLATE), new ItemStack(Items.DIAMOND_CHESTPLATE), Appearance.RIGHT);
        give(0, fusion);
        // Dropping a fusion into the eternal table's output switches to SPLIT: the inputs show its
        // two leaves and the split costs 30 levels.
        click(27, 0, ClickType.PICKUP);
        click(TableMenu.OUTPUT, 0, ClickType.PICKUP);
        assertEquals(CostSheetPayload.Mode.SPLIT, client().mode());
        assertTrue(client().getSlot(TableMenu.LEFT_INPUT).getItem().is(Items.IRON_CHESTPLATE));
        assertTrue(client().getSlot(TableMenu.RIGHT_INPUT).getItem().is(Items.DIAMOND_CHESTPLATE));
        assertEquals(30, client().sheet().xpLevels());
        // The left eye relooks the fusion held in the output.
        button(TableMenu.BUTTON_EYE_LEFT);
        assertEquals(Appearance.LEFT, look(table().output));
        // Taking a leaf performs the split: with no levels the click takes nothing, and with 30 it
        // hands over the diamond piece, costs all 30, keeps the iron piece on the left, empties
        // the output and returns to FUSE.
        click(TableMenu.RIGHT_INPUT, 0, ClickType.PICKUP);
        assertTrue(menu().getCarried().isEmpty());
        alice.experienceLevel = 30;
        click(TableMenu.RIGHT_INPUT, 0, ClickType.PICKUP);
        assertTrue(menu().getCarried().is(Items.DIAMOND_CHESTPLATE));
        assertEquals(0, alice.experienceLevel);
        assertTrue(table().left.is(Items.IRON_CHESTPLATE));
        assertTrue(table().output.isEmpty());
        assertEquals(CostSheetPayload.Mode.FUSE, client().mode());
    }

    @Test
    void contentsSurviveAReloadAndDropWhenBroken() {
        place(ModBlocks.COMBINATION_TABLE.get());
        // Contents are set straight on the block entity, including 40 ingots stored under the left
        // line's side-prefixed key.
        CombinationTableBlockEntity t = table();
        ItemStack fusion = FusionFactory.fuse(new ItemStack(Items.GOLDEN_CHESTPLATE), new ItemStack(Items.LEATHER_CHESTPLATE), Appearance.LEFT);
        t.left = new ItemStack(Items.IRON_CHESTPLATE);
        t.right = new ItemStack(Items.DIAMOND_CHESTPLATE);
        t.output = fusion;
        t.store.deposit("left|minecraft:iron_ingot", new ItemStack(Items.IRON_INGOT, 40));
        t.usesLeft = 5;
        t.pendingAppearance = Appearance.RIGHT;
        // The world folder is kept so a new server starts from the saved files; t is fetched again
        // because the old block entity belonged to the stopped server.
        var world = server.getWorldPath(LevelResource.ROOT);
        server.stopServer();
        server = StandInServer.start(world, false);
        level = server.overworld();
        t = table();
        assertTrue(t.left.is(Items.IRON_CHESTPLATE) && t.right.is(Items.DIAMOND_CHESTPLATE));
        assertTrue(ItemStack.matches(fusion, t.output));
        assertEquals(40, t.store.total("left|minecraft:iron_ingot"));
        assertEquals(5, t.usesLeft);
        assertEquals(Appearance.RIGHT, t.pendingAppearance);
        // Breaking drops both inputs, the output fusion, all 40 stored ingots and the table item
        // with its 5 uses.
        level.destroyBlock(POS, true);
        assertEquals(List.of(1, 1, 1, 40), Stream.of(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE, fusion.getItem(), Items.IRON_INGOT).map(this::dropped).toList());
        assertEquals(5, tableItem().get(ModComponents.TABLE_USES_LEFT.get()));
    }

    @Test
    void unfusablePairsShowNoPreviewAndNameTheReason() {
        place(ModBlocks.COMBINATION_TABLE.get());
        use(alice);
        // A helmet and a chestplate do not fuse, so there is no preview and the cost sheet is
        // empty.
        inputs(Items.IRON_HELMET, Items.IRON_CHESTPLATE);
        assertTrue(menu().getSlot(TableMenu.OUTPUT).getItem().isEmpty());
        assertTrue(client().sheet().left().isEmpty());
        ItemStack iron = new ItemStack(Items.IRON_CHESTPLATE);
        ItemStack fusion = FusionFactory.fuse(new ItemStack(Items.GOLDEN_CHESTPLATE), new ItemStack(Items.LEATHER_CHESTPLATE), Appearance.LEFT);
        ItemStack cursed = new ItemStack(Items.DIAMOND_CHESTPLATE);
        var curse = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        curse.set(BuiltInRegistries.ENCHANTMENT.getHolderOrThrow(Enchantments.BINDING_CURSE), 1);
        cursed.set(DataComponents.ENCHANTMENTS, curse.toImmutable());
        // canFuse returns the reason as a translation key, or empty when the pair can fuse; the
        // third argument allows a fusion as an input.
        assertEquals(Optional.of("soldavan.reason.empty"), FusionFactory.canFuse(ItemStack.EMPTY, iron, true));
        assertEquals(Optional.of("soldavan.reason.slot_mismatch"), FusionFactory.canFuse(new ItemStack(Items.IRON_HELMET), iron, true));
        assertEquals(Optional.of("soldavan.reason.duplicate"), FusionFactory.canFuse(iron, iron.copy(), true));
        assertEquals(Optional.of("soldavan.reason.cursed"), FusionFactory.canFuse(iron, cursed, true));
        // The fusion is refused only while fusion inputs are off; with them on, the iron piece and
        // the two-leaf fusion can fuse.
        assertEquals(Optional.of("soldavan.reason.no_fusion_inputs"), FusionFactory.canFuse(iron, fusion, false));
        assertEquals(Optional.empty(), FusionFactory.canFuse(iron, fusion, true));
        SoldavanConfig.MAX_LEAVES.set(2);
        // With at most 2 leaves, the same pair is refused because it would have 3.
        assertEquals(Optional.of("soldavan.reason.too_many_pieces"), FusionFactory.canFuse(iron, fusion, true));
    }
}

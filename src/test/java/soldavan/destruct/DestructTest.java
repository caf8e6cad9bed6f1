/*
 * Exercises /soldavan destruct, which splits every fusion back into its pieces. A first run starts
 * a 30-second countdown, a second run after it confirms, and an unconfirmed request expires. Once
 * confirmed, it splits fusions held by online players in equipment, inventory, ender chest and
 * containers nested in items. It also splits fusions in offline player files, backing those files
 * up, and reports the counts and chests. DestructCommand keeps the pending request and last report
 * in static state, so start resets it along with a fresh server for every test.
 */
package soldavan.destruct;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import soldavan.TestHost;
import soldavan.fusion.Appearance;
import soldavan.fusion.FusionFactory;
import standin.StandInServer;

class DestructTest {
    StandInServer server;

    @BeforeEach
    void start() {
        server = TestHost.server();
        // Without this, a pending request or report left by an earlier test would change the
        // counts and messages checked here.
        DestructCommand.reset();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    static ItemStack fused(Item... items) {
        // Fuses left to right, so three items give ((a, b), c).
        ItemStack out = new ItemStack(items[0]);
        for (int i = 1; i < items.length; i++) out = FusionFactory.fuse(out, new ItemStack(items[i]), Appearance.LEFT);
        return out;
    }

    static List<String> ids(List<ItemStack> stacks) {
        // Empty stacks are skipped and ids sorted, so checks don't depend on the order within the
        // given stacks.
        return stacks.stream().filter(s -> !s.isEmpty()).map(s -> s.getItem().toString()).sorted().toList();
    }

    static long count(ServerPlayer p, String text) {
        // Counts only messages equal to the text, so the chat and action-bar copies of one line
        // both count.
        return p.messages.stream().filter(m -> m.getString().equals(text)).count();
    }

    /** Runs it twice as the console, the second time once ready; returns what the console printed. */
    String destruct() {
        // System.out is swapped for a buffer to catch what the console printed, and restored in
        // finally.
        var out = System.out;
        var buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            server.runCommand("soldavan destruct");
            // 600 ticks is the 30-second countdown at 20 ticks a second, so the second run
            // confirms.
            TestHost.tick(server, 600);
            server.runCommand("soldavan destruct");
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void twiceWithCountdownWaitAndExpiry() {
        ServerPlayer op = TestHost.join(server, "Op", true), guest = TestHost.join(server, "Guest", false);
        var cmd = server.getCommands();
        // A player without operator rights is refused and leaves no pending request.
        cmd.performPrefixedCommand(guest.createCommandSourceStack(), "soldavan destruct");
        assertEquals(-1, DestructCommand.pendingSince(guest.createCommandSourceStack()));

        var src = op.createCommandSourceStack();
        cmd.performPrefixedCommand(src, "soldavan destruct");
        assertEquals(1, count(op, "Run /soldavan destruct again once the countdown ends to confirm."));
        TestHost.tick(server, 200);
        // 200 ticks in, 10 of the 30 seconds have passed, hence the reply about 20 more seconds.
        cmd.performPrefixedCommand(src, "soldavan destruct");
        assertEquals(1, count(op, "Wait 20 more seconds before confirming"));
        // 400 more ticks finish the countdown.
        TestHost.tick(server, 400);
        // Action bar and chat at 30 (the warning), 20, 10, 5, 4, 3, 2, 1 seconds and when ready; nothing at 25 or 15.
        assertEquals(16, op.messages.stream().filter(m -> m.getString().startsWith("Confirm possible in")).count());
        // The ready notice likewise arrives twice.
        assertEquals(2, count(op, "Run /soldavan destruct again now to confirm"));
        // Only a confirmed run sets a report.
        assertNull(DestructCommand.lastReport());
        // Another 30 seconds without confirming drops the request.
        TestHost.tick(server, 600);
        assertEquals(1, count(op, "The destruct request expired"));
        assertEquals(-1, DestructCommand.pendingSince(src));

        // A new request starts its own countdown.
        cmd.performPrefixedCommand(src, "soldavan destruct");
        assertEquals(2, count(op, "Run /soldavan destruct again once the countdown ends to confirm."));
        TestHost.tick(server, 600);
        cmd.performPrefixedCommand(src, "soldavan destruct");
        // With nothing fused, both players are still counted, and the chest list shows a dash.
        assertEquals(1, count(op, "Done: 2 online and 0 offline players, 0 fusions split into 0 pieces, 0 chests (-)"));
        assertEquals(-1, DestructCommand.pendingSince(src));
    }

    @Test
    void onlineFusionsSplitIntoSlotsRoomChestsAndDrops() {
        // Ann's slots 2 to 35 are filled with sticks, and so is all of Bob's inventory, so loose
        // pieces have little room.
        ServerPlayer ann = TestHost.join(server, "Ann", false), bob = TestHost.join(server, "Bob", false);
        var level = server.overworld();
        BlockPos at = ann.blockPosition();
        // Stone under the spot three blocks east supports the chest placed above it.
        level.setBlock(at.offset(3, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        var inv = ann.getInventory();
        var bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(fused(Items.CHAINMAIL_HELMET, Items.GOLDEN_HELMET))));
        var box = new ItemStack(Items.SHULKER_BOX);
        // The box holds one fusion and a bundle holding another, so items inside nested containers
        // are split too.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(fused(Items.NETHERITE_HELMET, Items.TURTLE_HELMET), bundle)));
        inv.setItem(0, box);
        inv.setItem(1, fused(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE));
        for (int i = 2; i < 36; i++) inv.setItem(i, new ItemStack(Items.STICK, 64));
        ann.setItemSlot(EquipmentSlot.HEAD, fused(Items.IRON_HELMET, Items.DIAMOND_HELMET));
        ann.setItemSlot(EquipmentSlot.OFFHAND, fused(Items.GOLDEN_BOOTS, Items.IRON_BOOTS));
        ann.getEnderChestInventory().setItem(0, fused(Items.LEATHER_LEGGINGS, Items.IRON_LEGGINGS, Items.DIAMOND_LEGGINGS));
        // Bob stands beyond the world border.
        bob.setPos(30_000_100, 64, 0);
        for (int i = 0; i < 36; i++) bob.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        bob.setItemSlot(EquipmentSlot.FEET, fused(Items.LEATHER_BOOTS, Items.DIAMOND_BOOTS));

        destruct();
        var report = DestructCommand.lastReport();
        // Seven fusions: those in the box and the bundle, plus the chestplate, the helmet, the
        // offhand boots, the ender leggings and Bob's boots. Six pairs and one triple give 15
        // pieces.
        assertEquals(7, report.fusions());
        assertEquals(15, report.pieces());
        // Fusions in equipment, the ender chest and containers keep their first piece where they
        // were.
        assertEquals(Items.IRON_HELMET, ann.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertEquals(Items.GOLDEN_BOOTS, ann.getItemBySlot(EquipmentSlot.OFFHAND).getItem());
        var ender = ann.getEnderChestInventory();
        assertEquals(Items.LEATHER_LEGGINGS, ender.getItem(0).getItem());
        // The ender chest's free slots take the triple's other two pieces.
        assertEquals(List.of("diamond_leggings", "iron_leggings"), ids(List.of(ender.getItem(1), ender.getItem(2))));
        var inBox = inv.getItem(0).get(DataComponents.CONTAINER).stream().toList();
        assertEquals(Items.NETHERITE_HELMET, inBox.get(0).getItem());
        assertEquals(Items.CHAINMAIL_HELMET, inBox.get(1).get(DataComponents.BUNDLE_CONTENTS).getItemUnsafe(0).getItem());
        // The turtle helmet finds room in the box's next slot.
        assertEquals(Items.TURTLE_HELMET, inBox.get(2).getItem());
        // Slot 1 ends up with the golden helmet from the bundle's fusion, while both chestplates
        // go to the chest.
        assertEquals(Items.GOLDEN_HELMET, inv.getItem(1).getItem());
        // No room left: the rest goes into a named chest on the supported spot three blocks away.
        var chest = (ChestBlockEntity) level.getBlockEntity(at.offset(3, 0, 0));
        // The chest is named after the player whose pieces it holds, and the report lists its
        // position.
        assertEquals("Soldavan: Ann", chest.getCustomName().getString());
        assertEquals(List.of("diamond_chestplate", "diamond_helmet", "iron_boots", "iron_chestplate"),
                ids(java.util.stream.IntStream.range(0, 27).mapToObj(chest::getItem).toList()));
        assertEquals(List.of(GlobalPos.of(level.dimension(), at.offset(3, 0, 0))), report.chests());
        // Bob stands past the world's border: no spot for a chest, so his piece is dropped and never despawns.
        assertEquals(Items.LEATHER_BOOTS, bob.getItemBySlot(EquipmentSlot.FEET).getItem());
        // One tick past the usual 6000-tick despawn age, the dropped piece is still there.
        TestHost.tick(server, 6001);
        var drops = level.getEntitiesOfClass(ItemEntity.class, null);
        // Only the diamond boots lie on the ground; none of Ann's pieces were dropped.
        assertEquals(List.of("diamond_boots"), ids(drops.stream().map(ItemEntity::getItem).toList()));
    }

    @Test
    void offlineFilesRewrittenOnceBackedUpAndReported() throws Exception {
        // Cid's inventory is full except slot 0, which holds a fusion; Dee holds no fusion.
        ServerPlayer cid = TestHost.join(server, "Cid", false), dee = TestHost.join(server, "Dee", false);
        cid.setPos(10.5, 70, 10.5);
        for (int i = 1; i < 36; i++) cid.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        cid.getInventory().setItem(0, fused(Items.IRON_CHESTPLATE, Items.DIAMOND_CHESTPLATE));
        cid.setItemSlot(EquipmentSlot.HEAD, fused(Items.IRON_HELMET, Items.NETHERITE_HELMET));
        cid.getEnderChestInventory().setItem(0, fused(Items.IRON_BOOTS, Items.DIAMOND_BOOTS));
        cid.setItemSlot(EquipmentSlot.OFFHAND, fused(Items.GOLDEN_BOOTS, Items.LEATHER_BOOTS));
        dee.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // Removing every player writes their data files and leaves both offline.
        server.getPlayerList().removeAll();
        // A netherite leaf makes the fusion fire resistant, a unit component: the saved file still loads.
        assertTrue(TestHost.join(server, "Cid", false).getItemBySlot(EquipmentSlot.HEAD).has(DataComponents.FIRE_RESISTANT));
        // Leaving again puts Cid back offline before the run.
        server.getPlayerList().removeAll();
        Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        // A file that is not player data sits beside the real ones.
        Path cidFile = dir.resolve(cid.getUUID() + ".dat"), deeFile = dir.resolve(dee.getUUID() + ".dat"), bad = dir.resolve(UUID.randomUUID() + ".dat");
        Files.writeString(bad, "not a player");
        // The original bytes are kept to compare with the backup and with Dee's file.
        byte[] cidBytes = Files.readAllBytes(cidFile), deeBytes = Files.readAllBytes(deeFile);

        String out = destruct();
        // Both offline players count, but only Cid's four fusions split, into eight pieces. The
        // three pieces with no room go into one chest at 9, 70, 10, next to Cid's saved position.
        assertTrue(out.contains("Done: 0 online and 2 offline players, 4 fusions split into 8 pieces, 1 chests (minecraft:overworld 9, 70, 10)"), out);
        // Dee had no fusion, so that file stays byte for byte the same and gets no backup.
        assertArrayEquals(deeBytes, Files.readAllBytes(deeFile));
        assertFalse(Files.exists(dir.resolve(dee.getUUID() + ".dat.soldavan_bak")));
        // The unreadable file is left as it was.
        assertEquals("not a player", Files.readString(bad));
        Path backup = dir.resolve(cid.getUUID() + ".dat.soldavan_bak");
        // The backup holds the file as it was before the rewrite.
        assertArrayEquals(cidBytes, Files.readAllBytes(backup));
        var chest = (ChestBlockEntity) server.overworld().getBlockEntity(new BlockPos(9, 70, 10));
        assertEquals("Soldavan: Cid", chest.getCustomName().getString());
        assertEquals(List.of("diamond_chestplate", "leather_boots", "netherite_helmet"), ids(List.of(chest.getItem(0), chest.getItem(1), chest.getItem(2))));
        // The run also leaves a blocks.dat file in the overworld's dimension folder.
        assertTrue(Files.exists(server.getWorldPath(LevelResource.ROOT).resolve("dimensions/minecraft/overworld/blocks.dat")));

        // The player comes back with the pieces; a later run rewrites the file again but keeps the first backup.
        cid = TestHost.join(server, "Cid", false);
        // Cid rejoins with each fusion's first piece in its slot, and with the ender chest holding
        // both boots.
        assertEquals(Items.IRON_HELMET, cid.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertEquals(Items.IRON_CHESTPLATE, cid.getInventory().getItem(0).getItem());
        assertEquals(Items.GOLDEN_BOOTS, cid.getItemBySlot(EquipmentSlot.OFFHAND).getItem());
        assertEquals(List.of("diamond_boots", "iron_boots"), ids(List.of(cid.getEnderChestInventory().getItem(0), cid.getEnderChestInventory().getItem(1))));
        cid.getInventory().setItem(0, fused(Items.GOLDEN_LEGGINGS, Items.IRON_LEGGINGS));
        server.getPlayerList().remove(cid);
        // A later run splits only the new fusion.
        assertTrue(destruct().contains("Done: 0 online and 2 offline players, 1 fusions split into 2 pieces"));
        // The existing backup is not overwritten, so it still holds the bytes from before the
        // first run.
        assertArrayEquals(cidBytes, Files.readAllBytes(backup));
        // The new fusion's first piece is written back into slot 0.
        assertEquals(Items.GOLDEN_LEGGINGS, TestHost.join(server, "Cid", false).getInventory().getItem(0).getItem());
    }
}

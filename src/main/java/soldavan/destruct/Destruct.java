/*
 * Splits every fusion item a player owns back into its pieces, including fusions nested inside
 * containers and bundles at any depth. execute handles the online players passed in first, then
 * every player data file whose owner was not handled and is not online, sending each player's main
 * inventory, equipment and ender chest through transform. transform edits those arrays and the
 * equipment map in place and reports the counts and the pieces that found no room. placeChests
 * puts that overflow into chests at spots chosen by nearestAir, or drops it as items if no spot is
 * found. After all players, the player list and the world are saved and the Report is logged.
 */
package soldavan.destruct;

import com.mojang.logging.LogUtils;

import soldavan.fusion.FusionSplitter;
import soldavan.fusion.FusionTree;
import soldavan.fusion.LiveFusionCache;
import soldavan.platform.Mc;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Undoes every fusion in the players' inventories, equipment and ender chests, online and offline,
 * returning the split pieces; whatever does not fit goes into named chests placed near the player.
 */
public final class Destruct {

    private static final Logger LOG = LogUtils.getLogger();

    /** Hotbar plus the three storage rows. */
    public static final int MAIN_SIZE = 36;

    /**
     * Ender-chest slots copied out and written back; online pads with empty stacks past the
     * container's real size.
     */
    public static final int ENDER_SIZE = 27;

    /** Slots of a single chest. */
    private static final int CHEST_SIZE = 27;

    private Destruct() {
    }

    /** Totals of a whole run. */
    public record Report(
            int onlinePlayers, int offlinePlayers, int fusions, int pieces, List<GlobalPos> chests) {
    }

    /** What {@link #transform} produced: the split counts and the pieces that did not fit anywhere. */
    public record Result(int fusions, int pieces, List<ItemStack> overflow) {
    }

    /**
     * The pieces of {@code stack} with every fusion split recursively. A non-fusion comes back as
     * itself.
     */
    public static List<ItemStack> leaves(ItemStack stack) {
        var out = new ArrayList<ItemStack>();
        // Depth-first, first half before second: if a fusion splits into A and F, and F splits
        // into B and C, the list is [A, B, C].
        collect(stack, out);
        return out;
    }

    private static void collect(ItemStack stack, List<ItemStack> out) {
        if (!FusionTree.isFusion(stack)) {
            out.add(stack);
            return;
        }
        LiveFusionCache.flush(stack);
        var halves = FusionSplitter.split(stack);
        collect(halves.getFirst(), out);
        collect(halves.getSecond(), out);
    }

    /**
     * Splits every fusion in {@code main}, {@code equipment} and {@code enderChest}, editing them in
     * place. Pieces that cannot stay where the fusion was are inserted into {@code main}; whatever
     * does not fit there is returned as overflow.
     */
    public static Result transform(
            ItemStack[] main, Map<EquipmentSlot, ItemStack> equipment, ItemStack[] enderChest) {
        // An array so the recursive inside calls can add to the same counts.
        int[] tally = new int[] {0, 0}; // [fusions, pieces]
        var overflow = new ArrayList<ItemStack>();
        // Fusions nest inside shulker boxes and bundles, so descend before testing anything.
        for (int i = 0; i < main.length; i++) {
            // inside may return a copy with its contents rebuilt; pieces that did not fit inside
            // it land in overflow and are later offered to main.
            main[i] = inside(main[i], overflow, tally);
        }
        for (var slot : EquipmentSlot.values()) {
            // Writes every EquipmentSlot key, so a slot missing from the map gains one holding an
            // empty stack.
            equipment.put(slot, inside(equipment.getOrDefault(slot, ItemStack.EMPTY), overflow, tally));
        }
        for (int i = 0; i < enderChest.length; i++) {
            enderChest[i] = inside(enderChest[i], overflow, tally);
        }
        int fusions = tally[0];
        int pieces = tally[1];
        // leftover is its own copy and starts with the nested overflow, so those pieces also get a
        // try at the main inventory.
        List<ItemStack> leftover = new ArrayList<>(overflow);
        List<ItemStack> waiting = new ArrayList<>();
        for (int i = 0; i < main.length; i++) {
            if (FusionTree.isFusion(main[i])) {
                var leaves = leaves(main[i]);
                fusions += 1;
                pieces += leaves.size();
                // The whole fusion slot is emptied; its pieces are re-inserted later, merging into
                // earlier compatible stacks or taking the first empty slot, which need not be this
                // one.
                main[i] = ItemStack.EMPTY;
                leftover.addAll(leaves);
            }
        }
        // An equipment slot keeps the first piece that belongs in it; armour slots only take a
        // piece whose own slot matches.
        for (var slot : EquipmentSlot.values()) {
            var held = equipment.getOrDefault(slot, ItemStack.EMPTY);
            if (FusionTree.isFusion(held)) {
                var leaves = new ArrayList<>(leaves(held));
                fusions += 1;
                pieces += leaves.size();
                ItemStack keep = ItemStack.EMPTY;
                for (var leaf : leaves) {
                    // Example: a chest-armour slot whose fusion splits into [sword, chestplate]
                    // keeps the chestplate if slotOf reports the chest slot for it. If no piece
                    // matches, keep stays empty, the slot ends up empty and every piece goes to
                    // leftover.
                    if (!slot.isArmor() || FusionTree.slotOf(leaf).orElse(null) == slot) {
                        keep = leaf;
                        break;
                    }
                }
                leaves.remove(keep);
                equipment.put(slot, keep);
                leftover.addAll(leaves);
            }
        }
        // Ender-chest pieces stay in the ender chest where they fit; the rest go to the main inventory.
        for (int i = 0; i < enderChest.length; i++) {
            if (FusionTree.isFusion(enderChest[i])) {
                var leaves = new ArrayList<>(leaves(enderChest[i]));
                fusions += 1;
                pieces += leaves.size();
                // The first piece takes the fusion's own slot; at least one piece always exists,
                // because collect adds one for every non-fusion it reaches.
                enderChest[i] = leaves.removeFirst();
                waiting.addAll(leaves);
            }
        }
        // Ender pieces that neither merge nor find an empty ender slot join leftover and go to the
        // main inventory.
        for (var piece : waiting) {
            var rest = insert(enderChest, piece);
            if (!rest.isEmpty()) {
                leftover.add(rest);
            }
        }
        // Only resets overflow; it now collects what the main inventory cannot take, which is the
        // Result's overflow.
        overflow.clear();
        for (var piece : leftover) {
            var rest = insert(main, piece);
            if (!rest.isEmpty()) {
                overflow.add(rest);
            }
        }
        return new Result(fusions, pieces, overflow);
    }

    /**
     * Returns the holder unchanged unless something inside it needsWork. Otherwise it returns a
     * copy whose CONTAINER and BUNDLE_CONTENTS are rebuilt: nested holders are handled first, then
     * each fusion found is split, its first piece keeping the slot and the rest placed elsewhere
     * or added to overflow.
     */
    private static ItemStack inside(ItemStack holder, List<ItemStack> overflow, int[] tally) {
        // A fusion is left for the caller to split; its own contents are not searched here.
        if (holder.isEmpty() || FusionTree.isFusion(holder)) {
            return holder;
        }
        var contents = holder.get(DataComponents.CONTAINER);
        if (contents != null && Mc.nonEmptyItems(contents).anyMatch(Destruct::needsWork)) {
            var items = new ArrayList<>(Mc.allItems(contents).toList());
            // Shulker boxes get at least their full 27 slots; other containers keep their stored size.
            int rows = holder.getItem() instanceof BlockItem b
                            && b.getBlock() instanceof ShulkerBoxBlock
                    ? Math.max(CHEST_SIZE, items.size())
                    : items.size();
            // A shulker box is padded to at least 27 slots so extra pieces have room: stored
            // contents of 3 entries gain 24 empty ones, while a non-shulker container with 9
            // entries stays at 9.
            while (items.size() < rows) {
                items.add(ItemStack.EMPTY);
            }
            var extra = new ArrayList<ItemStack>();
            for (int i = 0; i < items.size(); i++) {
                // Recurse first, so a box inside this box is rebuilt before this slot is tested as
                // a fusion.
                var s = inside(items.get(i), overflow, tally);
                if (FusionTree.isFusion(s)) {
                    var leaves = new ArrayList<>(leaves(s));
                    tally[0] += 1;
                    tally[1] += leaves.size();
                    s = leaves.removeFirst();
                    extra.addAll(leaves);
                }
                items.set(i, s);
            }
            var compact = items.toArray(ItemStack[]::new);
            // Extra pieces are inserted only after every slot is rebuilt, so they can merge with
            // any compatible stack in the box; what still does not fit goes to overflow.
            for (var stack : extra) {
                var rest = insert(compact, stack);
                if (!rest.isEmpty()) {
                    overflow.add(rest);
                }
            }
            // The component is set on a copy, so the stack passed in keeps its old contents;
            // callers must store the returned stack.
            holder = holder.copy();
            holder.set(
                    DataComponents.CONTAINER, ItemContainerContents.fromItems(Arrays.asList(compact)));
        }
        var bundle = holder.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && Mc.items(bundle).anyMatch(Destruct::needsWork)) {
            var inner = new ArrayList<ItemStack>();
            for (var s : Mc.items(bundle).toList()) {
                s = inside(s, overflow, tally);
                if (FusionTree.isFusion(s)) {
                    var leaves = new ArrayList<>(leaves(s));
                    tally[0] += 1;
                    tally[1] += leaves.size();
                    s = leaves.removeFirst();
                    // Bundle pieces beyond the first are not put back into the bundle; they all go
                    // to overflow.
                    overflow.addAll(leaves);
                }
                inner.add(s);
            }
            holder = holder.copy();
            holder.set(DataComponents.BUNDLE_CONTENTS, Mc.bundleOf(inner));
        }
        return holder;
    }

    /** Only a fusion, or something that holds one, is worth copying and rebuilding. */
    private static boolean needsWork(ItemStack stack) {
        if (FusionTree.isFusion(stack)) {
            return true;
        }
        var contents = stack.get(DataComponents.CONTAINER);
        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        // Recursive, so a fusion at any depth of nesting makes the outer stack need work.
        return (contents != null && Mc.nonEmptyItems(contents).anyMatch(Destruct::needsWork))
                || (bundle != null && Mc.items(bundle).anyMatch(Destruct::needsWork));
    }

    /** Merges into compatible stacks and otherwise fills empty slots; whatever is left over is returned. */
    private static ItemStack insert(ItemStack[] slots, ItemStack stack) {
        // Two passes: first merge into every compatible stack, then put the remainder whole into
        // the first empty slot. Example with stacks of at most 64: slots [stone 60, empty, stone
        // 10] plus stone 20 gives 4 to the first and 16 to the third, and returns empty. The
        // passed stack is shrunk as it merges and may be stored as is, not copied.
        for (var existing : slots) {
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            if (!existing.isEmpty()
                    && existing.isStackable()
                    && ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(move);
                stack.shrink(move);
            }
        }
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack;
                return ItemStack.EMPTY;
            }
        }
        // The same object, shrunk by whatever merged.
        return stack;
    }

    /**
     * Report.onlinePlayers is online.size(), so it also counts online players whose processing
     * failed; offlinePlayers counts only files processed without error.
     */
    public static Report execute(MinecraftServer server, Collection<ServerPlayer> online) {
        int fusions = 0;
        int pieces = 0;
        var chests = new ArrayList<GlobalPos>();
        var handled = new HashSet<UUID>();
        for (var player : online) {
            handled.add(player.getUUID());
            Result result;
            try {
                // Close any open menu before touching the inventory.
                player.closeContainer();
                result = online(player);
            } catch (Exception e) {
                LOG.error("[soldavan] destruct: could not process online player {}", Mc.playerName(player), e);
                // This player's counts and overflow are left out of the report; the run goes on
                // with the next player.
                continue;
            }
            fusions += result.fusions();
            pieces += result.pieces();
            if (!result.overflow().isEmpty()) {
                chests.addAll(placeChests(
                        (ServerLevel) player.level(),
                        player.blockPosition(),
                        result.overflow(),
                        Mc.playerName(player)));
            }
        }
        int offline = 0;
        var dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        if (Files.isDirectory(dir)) {
            try (var files = Files.newDirectoryStream(dir, "*.dat")) {
                for (var file : files) {
                    var name = file.getFileName().toString();
                    UUID uuid;
                    try {
                        // Strips the four characters of ".dat"; a file name that is not a UUID
                        // throws and the file is skipped.
                        uuid = UUID.fromString(name.substring(0, name.length() - 4));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // Skips anyone already done above, and anyone online now even if left out of
                    // the collection passed in.
                    if (handled.contains(uuid) || server.getPlayerList().getPlayer(uuid) != null) {
                        continue;
                    }
                    try {
                        var off = OfflinePlayers.process(server, file, uuid);
                        offline += 1;
                        fusions += off.result().fusions();
                        pieces += off.result().pieces();
                        if (!off.result().overflow().isEmpty()) {
                            chests.addAll(placeChests(off.level(), off.pos(), off.result().overflow(), off.name()));
                        }
                    } catch (Exception e) {
                        // A failing file is logged and the loop moves on to the next one.
                        LOG.error("[soldavan] destruct: could not process player file {}", file, e);
                    }
                }
            } catch (Exception e) {
                // A failure while listing abandons the files not yet reached.
                LOG.error("[soldavan] destruct: could not list {}", dir, e);
            }
        }
        // Saving runs even after failures; a failing save is logged and the report is still
        // returned.
        try {
            server.getPlayerList().saveAll();
            server.saveEverything(true, false, true);
        } catch (Exception e) {
            LOG.error("[soldavan] destruct: saving after the run failed", e);
        }
        var report = new Report(online.size(), offline, fusions, pieces, List.copyOf(chests));
        LOG.info(
                "[soldavan] destruct: {} online and {} offline players processed, {} fusions undone, {} pieces returned, chests: {}",
                report.onlinePlayers(),
                report.offlinePlayers(),
                report.fusions(),
                report.pieces(),
                report.chests());
        return report;
    }

    /**
     * The arrays hold the live stacks, so merges done by insert already change the inventory; only
     * replaced slots need writing back.
     */
    private static Result online(ServerPlayer player) {
        var inventory = player.getInventory();
        var slots = Mc.slots(player);
        var main = new ItemStack[MAIN_SIZE];
        for (int i = 0; i < MAIN_SIZE; i++) {
            main[i] = inventory.getItem(i);
        }
        // The mainhand is a hotbar slot, a fusion in it is part of `main`.
        var equipment = new EnumMap<EquipmentSlot, ItemStack>(EquipmentSlot.class);
        for (var slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.MAINHAND) {
                equipment.put(slot, slots.soldavan$raw(slot));
            }
        }
        var enderContainer = player.getEnderChestInventory();
        var ender = new ItemStack[ENDER_SIZE];
        for (int i = 0; i < ENDER_SIZE; i++) {
            // Slots beyond the container's size are padded with empty stacks so transform always
            // sees 27.
            ender[i] = i < enderContainer.getContainerSize() ? enderContainer.getItem(i) : ItemStack.EMPTY;
        }
        var changed = transform(main, equipment, ender);
        // With no fusion found, inside copied nothing and no piece was inserted, so nothing
        // changed.
        if (changed.fusions() == 0) {
            return changed;
        }
        for (int i = 0; i < MAIN_SIZE; i++) {
            // Compared by reference: only slots whose object transform replaced are set.
            if (inventory.getItem(i) != main[i]) {
                inventory.setItem(i, main[i]);
            }
        }
        for (var slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.MAINHAND && slots.soldavan$raw(slot) != equipment.get(slot)) {
                slots.soldavan$setRaw(slot, equipment.get(slot));
            }
        }
        for (int i = 0; i < Math.min(ENDER_SIZE, enderContainer.getContainerSize()); i++) {
            if (enderContainer.getItem(i) != ender[i]) {
                enderContainer.setItem(i, ender[i]);
            }
        }
        // Marks the inventory changed and sends the new contents to the client.
        inventory.setChanged();
        player.inventoryMenu.broadcastChanges();
        return changed;
    }

    /** What processing one offline player's file produced, and where their chests go. */
    public record Offline(Result result, ServerLevel level, BlockPos pos, String name) {
    }

    /** {@link #placeChests(ServerLevel, BlockPos, List, String, int)} with a search radius of 64. */
    public static List<GlobalPos> placeChests(
            ServerLevel level, BlockPos target, List<ItemStack> overflow, String owner) {
        return placeChests(level, target, overflow, owner, 64);
    }

    /**
     * Places one named chest per 27 leftover stacks, as near to {@code target} as possible. If no
     * free spot is found within {@code maxRadius}, the remaining stacks are dropped at
     * {@code target} as never-despawning item entities.
     */
    public static List<GlobalPos> placeChests(
            ServerLevel level, BlockPos target, List<ItemStack> overflow, String owner, int maxRadius) {
        // at indexes the next overflow stack; each pass fills one chest of up to 27 stacks, so 60
        // stacks give chests of 27, 27 and 6.
        var result = new ArrayList<GlobalPos>();
        var placed = new ArrayList<BlockPos>();
        int at = 0;
        while (at < overflow.size()) {
            BlockPos pos = null;
            try {
                // A failed search is handled the same as finding no spot.
                pos = nearestAir(level, target, placed, maxRadius);
            } catch (Exception e) {
                LOG.error("[soldavan] destruct: chest search near {} failed", target, e);
            }
            // All remaining stacks are dropped at the centre of target with no velocity, never
            // despawning and at once pickable.
            if (pos == null) {
                LOG.warn(
                        "[soldavan] destruct: no free space for a chest near {}; dropping {} items for {} as never-despawning item entities",
                        target,
                        overflow.size() - at,
                        owner);
                while (at < overflow.size()) {
                    var drop = new ItemEntity(
                            level,
                            target.getX() + 0.5,
                            target.getY() + 0.5,
                            target.getZ() + 0.5,
                            overflow.get(at++),
                            0,
                            0,
                            0);
                    drop.setUnlimitedLifetime();
                    drop.setNoPickUpDelay();
                    level.addFreshEntity(drop);
                }
                break;
            }
            level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            // Without a chest entity the spot goes into placed so the next search avoids it, and
            // the same stacks are tried again.
            if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
                // No chest block entity here; skip this spot.
                placed.add(pos);
                continue;
            }
            chest.applyComponents(
                    DataComponentMap.builder()
                            .set(DataComponents.CUSTOM_NAME, Component.literal("Soldavan: " + owner))
                            .build(),
                    DataComponentPatch.EMPTY);
            for (int slot = 0; slot < CHEST_SIZE && at < overflow.size(); slot++) {
                chest.setItem(slot, overflow.get(at++));
            }
            chest.setChanged();
            // nearestAir rejects any spot within one Manhattan step of a placed one, so chests
            // never share a face.
            placed.add(pos);
            // Only chests that received items are reported.
            result.add(GlobalPos.of(level.dimension(), pos));
            LOG.info("[soldavan] destruct: chest for {} at {} {}", owner, level.dimension().location(), pos);
        }
        return result;
    }

    /**
     * The nearest air block to {@code target}, searched in growing cubic rings, that is not next to
     * an already used spot. An air block with a sturdy face below is preferred; otherwise the
     * nearest unsupported one from the first ring that had any. Returns {@code null} if nothing
     * was found.
     */
    private static BlockPos nearestAir(
            ServerLevel level, BlockPos target, List<BlockPos> taken, int maxRadius) {
        // Y is clamped into the level's height range so the search starts inside the world even
        // when target is below or above it.
        var start = new BlockPos(
                target.getX(),
                Math.clamp(target.getY(), Mc.minY(level), Mc.maxY(level) - 1),
                target.getZ());
        BlockPos supported = null;
        BlockPos floating = null;
        for (int r = 0; r <= maxRadius; r++) {
            double bestDistance = Double.MAX_VALUE;
            BlockPos ringFloating = null;
            double floatingDistance = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only the shell at Chebyshev distance r is tested; for r = 1 that is 26
                        // positions.
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != r) {
                            continue;
                        }
                        var p = start.offset(dx, dy, dz);
                        // Keep the player's own two blocks free.
                        if (p.equals(target) || p.equals(target.above()) || !level.isInWorldBounds(p)) {
                            continue;
                        }
                        if (!level.getBlockState(p).isAir()) {
                            continue;
                        }
                        boolean crowded = false;
                        for (var t : taken) {
                            // Manhattan distance at most 1 means the same block or one of its six
                            // face neighbours.
                            if (t.distManhattan(p) <= 1) {
                                crowded = true;
                                break;
                            }
                        }
                        if (crowded) {
                            continue;
                        }
                        // Squared distance to start, so within a ring faces beat corners: at r = 1
                        // a face neighbour scores 1 and a corner 3.
                        double d = p.distSqr(start);
                        if (level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                            // Ties keep the first spot found.
                            if (supported == null || d < bestDistance) {
                                supported = p;
                                bestDistance = d;
                            }
                        } else if (d < floatingDistance) {
                            ringFloating = p;
                            floatingDistance = d;
                        }
                    }
                }
            }
            // The first ring holding any supported spot ends the search with its nearest one.
            if (supported != null) {
                break;
            }
            // Only the earliest ring's unsupported spot is kept.
            if (floating == null) {
                floating = ringFloating;
            }
            // Settle for the unsupported spot once the search has gone eight rings beyond it.
            if (floating != null && r >= 8 && floating.distSqr(start) <= (r - 8d) * (r - 8d)) {
                break;
            }
        }
        // Null only if no free air block exists within maxRadius.
        return supported != null ? supported : floating;
    }
}

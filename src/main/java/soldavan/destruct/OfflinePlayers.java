/*
 * Loads one offline player's compressed save file, upgrades it to the current data version, and
 * copies its main inventory, armor, offhand and ender chest into arrays and a map for
 * Destruct.transform. The player's name, dimension and block position are resolved alongside. When
 * transform reports at least one fusion, the same containers are serialized back into the tag, a
 * one-time backup is made, and the file is replaced through a temporary file. The result, level,
 * position and name are returned whether or not the file was rewritten.
 */
package soldavan.destruct;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** en gros, il ouvre le fichier nbt du joiueur directement sur le dossier */
final class OfflinePlayers {

    /**
     * Save slot numbers for armor: 100 plus the armor slot's index, so 100 to 103 are read and
     * written.
     */
    private static final int ARMOR_BASE = 100;
    /**
     * Save slot number of the offhand item; as a signed byte it is stored as -106.
     */
    private static final int OFFHAND = 150;

    private OfflinePlayers() {}

    public static Destruct.Offline process(MinecraftServer server, Path file, UUID id) throws Exception {
        CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        // Older saves are upgraded through the server's data fixer before any key is read; a tag
        // without a data version is treated as version 0.
        tag = DataFixTypes.PLAYER.updateToCurrentVersion(
                server.getFixerUpper(), tag, NbtUtils.getDataVersion(tag, 0));

        RegistryAccess.Frozen registries = server.registryAccess();
        // The profile cache may be absent, and a UUID it does not know also falls back to the UUID
        // text.
        String name = server.getProfileCache() == null ? id.toString()
                : server.getProfileCache().get(id).map(GameProfile::getName).orElse(id.toString());

        ItemStack[] main = new ItemStack[Destruct.MAIN_SIZE];
        // Slots absent from the save stay EMPTY rather than null.
        Arrays.fill(main, ItemStack.EMPTY);
        Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        ListTag inventory = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < inventory.size(); i++) {
            CompoundTag entry = inventory.getCompound(i);
            // The slot byte is masked to 0–255, so the offhand's stored -106 reads as 150, which a
            // signed compare would miss.
            int slot = entry.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY);
            // Slots under MAIN_SIZE go to the main array, 100–103 to the matching armor slot and
            // 150 to the offhand; any other slot number is placed nowhere.
            if (slot < Destruct.MAIN_SIZE) main[slot] = stack;
            else if (slot >= ARMOR_BASE && slot < ARMOR_BASE + 4) equipment.put(armorSlot(slot - ARMOR_BASE), stack);
            else if (slot == OFFHAND) equipment.put(EquipmentSlot.OFFHAND, stack);
        }

        ItemStack[] ender = new ItemStack[Destruct.ENDER_SIZE];
        Arrays.fill(ender, ItemStack.EMPTY);
        ListTag enderItems = tag.getList("EnderItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < enderItems.size(); i++) {
            CompoundTag entry = enderItems.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < Destruct.ENDER_SIZE) ender[slot] = ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY);
        }

        // A missing or unparsable Dimension entry means the overworld.
        ResourceKey<Level> dimension = Level.RESOURCE_KEY_CODEC.parse(
                NbtOps.INSTANCE, tag.get("Dimension")).result().orElse(Level.OVERWORLD);
        ServerLevel level = server.getLevel(dimension);
        // A dimension that is not loaded also falls back to the overworld.
        if (level == null) level = server.overworld();
        // Anything other than exactly three values falls back to the overworld spawn.
        ListTag posTag = tag.getList("Pos", Tag.TAG_DOUBLE);
        BlockPos pos = posTag.size() == 3
                ? BlockPos.containing(posTag.getDouble(0), posTag.getDouble(1), posTag.getDouble(2))
                : server.overworld().getSharedSpawnPos();

        Destruct.Result result = Destruct.transform(main, equipment, ender);
        // With no fusions the save file is left untouched.
        if (result.fusions() > 0) {
            ListTag inv = new ListTag();
            // Rebuilds the inventory list from the containers as transform left them, using the
            // same slot numbering as the read loop.
            for (int i = 0; i < Destruct.MAIN_SIZE; i++) add(inv, i, main[i], registries);
            for (var e : equipment.entrySet()) {
                EquipmentSlot slot = e.getKey();
                if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) add(inv, ARMOR_BASE + slot.getIndex(), e.getValue(), registries);
                else if (slot == EquipmentSlot.OFFHAND) add(inv, OFFHAND, e.getValue(), registries);
            }
            tag.put("Inventory", inv);

            ListTag enderOut = new ListTag();
            for (int i = 0; i < Destruct.ENDER_SIZE; i++) add(enderOut, i, ender[i], registries);
            tag.put("EnderItems", enderOut);

            // The tag is now in the current format, so it is stamped with the current data version
            // and will not be run through the fixer again on load.
            NbtUtils.addCurrentDataVersion(tag);
            // Copie de sauvegarde la première fois seulement : les suivants ne font
            // que le commit atomique.
            Path backup = file.resolveSibling(id + ".dat.soldavan_bak");
            if (!Files.exists(backup)) Files.copy(file, backup);
            // The temporary file is made in the player folder so the final replace stays within
            // one directory.
            Path tmp = Files.createTempFile(file.getParent(), id + "-", ".dat");
            NbtIo.writeCompressed(tag, tmp);
            // Remplacement atomique, comme Vanilla.
            Util.safeReplaceFile(file, tmp, file.resolveSibling(id + ".dat_old"));
        }
        return new Destruct.Offline(result, level, pos, name);
    }

    /**
     * Appends one inventory entry tagged with its slot; empty stacks are left out, which the read
     * loops already treat as EMPTY.
     */
    private static void add(ListTag list, int slot, ItemStack stack, HolderLookup.Provider registries) {
        if (stack.isEmpty()) return;
        CompoundTag entry = new CompoundTag();
        // Casting 150 to a byte gives -106, which the & 255 mask on read turns back into 150.
        entry.putByte("Slot", (byte) slot);
        list.add(stack.save(registries, entry));
    }

    /**
     * Maps an armor index 0–3 back to its equipment slot by scanning the slot values; an index
     * with no matching armor slot throws.
     */
    private static EquipmentSlot armorSlot(int index) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && slot.getIndex() == index) return slot;
        }
        throw new IllegalArgumentException("armor index " + index);
    }
}

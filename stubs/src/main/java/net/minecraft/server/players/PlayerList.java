// Stand-in for Minecraft 1.21.1's PlayerList: online players, operators and their <uuid>.dat files.
package net.minecraft.server.players;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators are kept only in this in-memory set, unlike Minecraft, which also writes them to
     * ops.json.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    private Path file(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    /**
     * Takes no connection in this stub; only the saved Dimension tag and player load are applied
     * before the player joins the level.
     */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = file(player);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                ServerLevel level = Level.RESOURCE_KEY_CODEC.parse(NbtOps.INSTANCE, tag.get("Dimension")).result()
                        .map(server::getLevel).orElse(null);
                if (level != null) player.setLevel(level);
                player.load(tag);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        server.getProfileCache().add(player.getGameProfile());
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        save(player);
        player.closeContainer();
        player.disconnect();
        players.remove(player);
        player.level().getEntities().remove(player);
    }

    public void removeAll() {
        for (ServerPlayer p : List.copyOf(players)) remove(p);
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    protected void save(ServerPlayer player) {
        try {
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            NbtUtils.addCurrentDataVersion(tag);
            Path file = file(player);
            Files.createDirectories(file.getParent());
            Path tmp = Files.createTempFile(file.getParent(), player.getUUID() + "-", ".dat");
            NbtIo.writeCompressed(tag, tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

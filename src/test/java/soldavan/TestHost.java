/*
 * Shared setup for the tests. It holds one game directory made when the class loads and reused by
 * every load() call, a helper that starts a server on its own new world directory, and helpers to
 * add a player and to advance ticks. server() calls load() itself, so a test can start a server
 * without loading first.
 */
package soldavan;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.ModLoader;
import standin.StandInServer;

/** The tests' start: the mods loaded once by the stand-in loader (client dist), and a fresh stand-in server per call. */
public final class TestHost {
    /**
     * Created once per JVM, so config files written here persist between tests, and a test that
     * edits them must restore them.
     */
    public static final Path GAME_DIR = temp("soldavan-game");

    private TestHost() {}

    private static Path temp(String name) {
        try {
            return Files.createTempDirectory(name);
        } catch (IOException e) {
            // Rethrown unchecked so the helper can initialise a static field.
            throw new UncheckedIOException(e);
        }
    }

    public static void load() {
        ModLoader.load(Dist.CLIENT, GAME_DIR);
    }

    /** A new server on a new world folder; stop it with stopServer(). */
    public static StandInServer server() {
        load();
        return StandInServer.start(temp("soldavan-world"), false);
    }

    public static ServerPlayer join(StandInServer server, String name, boolean op) {
        // The UUID is derived from the name, so joining with the same name always gives the same
        // UUID.
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Operator status is granted before the player is placed, so it already applies when they
        // join.
        if (op) server.getPlayerList().op(player.getGameProfile());
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void tick(StandInServer server, int ticks) {
        // Calls server.tick() directly and back to back, with no waiting between ticks.
        for (int i = 0; i < ticks; i++) server.tick();
    }
}

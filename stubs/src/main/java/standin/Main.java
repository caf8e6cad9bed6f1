// The README's start: a dedicated stand-in server with the mods loaded, a world folder on disk, and a console that runs the
// commands read from standard input as the server console and prints what they send back; `stop` saves and ends.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.neoforged.api.distmarker.Dist;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        Path dir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.load(Dist.DEDICATED_SERVER, dir);
        StandInServer server = StandInServer.start(dir.resolve("world"), true);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.runCommand(command));
                }
            } catch (IOException e) {
                System.err.println("Console closed: " + e);
            }
            // End of input or a read error stops the server, while the game's dedicated server
            // keeps running when its console input ends.
            server.execute(() -> server.halt(false));
        }, "console");
        console.setDaemon(true);
        console.start();
        System.out.println("Server started; type a command, or stop");
        server.runLoop();
        System.out.println("Server stopped");
    }
}

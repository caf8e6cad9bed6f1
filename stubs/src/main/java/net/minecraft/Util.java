// Stand-in for Minecraft 1.21.1's Util: the file-replacing helper.
package net.minecraft;

import java.io.*;
import java.nio.file.*;

public class Util {
    /**
     * Throws UncheckedIOException on the first I/O error; Minecraft retries each step and only
     * logs failures.
     */
    public static void safeReplaceFile(Path current, Path latest, Path oldBackup) {
        try {
            Files.deleteIfExists(oldBackup);
            if (Files.exists(current)) Files.move(current, oldBackup);
            try {
                move(latest, current);
            } catch (IOException e) {
                if (Files.exists(oldBackup) && !Files.exists(current)) Files.move(oldBackup, current);
                throw e;
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to replace " + current + " with " + latest, e);
        }
    }

    private static void move(Path from, Path to) throws IOException {
        try {
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

// Stand-in for Minecraft 1.21.1's Language: the loaded translation table.
package net.minecraft.locale;

import java.util.*;

public class Language {
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) { this.entries = entries; }

    public static Language getInstance() { return instance; }
    public static void inject(Map<String, String> entries) { instance = new Language(Map.copyOf(new HashMap<>(entries))); }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
}

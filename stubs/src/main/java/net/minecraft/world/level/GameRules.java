// Stand-in for Minecraft 1.21.1's GameRules: named boolean rules with defaults.
package net.minecraft.world.level;

import java.util.*;

public class GameRules {
    private static final List<Key<BooleanValue>> KEYS = new ArrayList<>();
    public static final Key<BooleanValue> RULE_DOMOBLOOT = register("doMobLoot", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", false);

    private final Map<Key<?>, Object> rules = new HashMap<>();

    public GameRules() {
        for (Key<BooleanValue> k : KEYS) rules.put(k, new BooleanValue(k.defaultValue));
    }

    private static Key<BooleanValue> register(String id, boolean def) {
        Key<BooleanValue> k = new Key<>(id, def);
        KEYS.add(k);
        return k;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }
    }
}

// Stand-in for Minecraft 1.21.1's DataSlot: an int synchronised to the client menu.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }

    public abstract int get();

    public abstract void set(int value);

    public boolean checkAndClearUpdateFlag() {
        int value = get();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}

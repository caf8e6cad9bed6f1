// Stand-in for Minecraft 1.21.1's SoundType: a block's sound set (volume and pitch only).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f);
    public static final SoundType WOOD = new SoundType(1f, 1f);
    public static final SoundType METAL = new SoundType(1f, 1.5f);
    public static final SoundType ANVIL = new SoundType(0.3f, 1f);
    public static final SoundType NETHERITE_BLOCK = new SoundType(1f, 1f);
    private final float volume;
    private final float pitch;

    /**
     * Takes no sound events, unlike the game's constructor, which also takes the five sounds.
     */
    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}

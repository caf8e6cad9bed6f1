// Stand-in for Minecraft 1.21.1's SoundManager: records the sounds it is asked to play.
package net.minecraft.client.sounds;

import java.util.*;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    /**
     * Only records the sound; Minecraft's SoundManager plays it through the sound engine.
     */
    public void play(SoundInstance sound) { played.add(sound); }
}

// Stand-in for Minecraft 1.21.1's SoundInstance: a sound to be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}

// Stand-in for Minecraft 1.21.1's DamageType: a kind of damage (message id and exhaustion).
package net.minecraft.world.damagesource;

/**
 * Holds only a message id and exhaustion, whereas Minecraft's record also carries scaling, effects
 * and death message type.
 */
public record DamageType(String msgId, float exhaustion) {}

// Stand-in for Minecraft 1.21.1's EntityModelSet: the baked model layers (none needed).
package net.minecraft.client.model.geom;

public class EntityModelSet {}

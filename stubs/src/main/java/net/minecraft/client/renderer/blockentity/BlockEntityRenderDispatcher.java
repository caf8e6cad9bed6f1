// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: no block entity renderers are needed.
package net.minecraft.client.renderer.blockentity;

/**
 * Empty here; Minecraft's dispatcher maps block entity types to their renderers.
 */
public class BlockEntityRenderDispatcher {}

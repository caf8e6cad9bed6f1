// Stand-in for Minecraft 1.21.1's BakedQuad: four corners (x,y,z), their uvs and one face normal.
package net.minecraft.client.renderer.block.model;

/**
 * Keeps plain float corner and uv arrays, whereas Minecraft's BakedQuad packs vertex data into an
 * int array with a tint index, face direction and sprite.
 */
public record BakedQuad(float[] positions, float[] uvs, float nx, float ny, float nz) {
    public static final BakedQuad UNIT = new BakedQuad(
            new float[] {0F, 0F, 0.5F, 1F, 0F, 0.5F, 1F, 1F, 0.5F, 0F, 1F, 0.5F},
            new float[] {0F, 1F, 1F, 1F, 1F, 0F, 0F, 0F}, 0F, 0F, 1F);
}

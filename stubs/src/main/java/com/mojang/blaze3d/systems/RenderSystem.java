// Stand-in for Minecraft 1.21.1's RenderSystem: GL state kept as plain values.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1F, 1F, 1F, 1F};
    private static boolean blend;

    private RenderSystem() {}

    /**
     * Only sets a field; Minecraft's also enables GL blending.
     */
    public static void enableBlend() { blend = true; }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }
}

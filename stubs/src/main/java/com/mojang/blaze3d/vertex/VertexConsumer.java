// Stand-in for Minecraft 1.21.1's VertexConsumer: six abstract attribute setters; every helper funnels into them.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.*;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
            float nx, float ny, float nz) {
        addVertex(x, y, z);
        setColor(color);
        setUv(u, v);
        setOverlay(packedOverlay);
        setLight(packedLight);
        setNormal(nx, ny, nz);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), (int) (a * 255F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setOverlay(int packed) { return setUv1(packed & 0xFFFF, packed >>> 16); }

    default VertexConsumer setLight(int packed) { return setUv2(packed & 0xFFFF, packed >>> 16); }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x(), p.y(), p.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        return setNormal(n.x(), n.y(), n.z());
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light,
            int overlay) {
        int color = (int) (a * 255F) << 24 | (int) (r * 255F) << 16 | (int) (g * 255F) << 8 | (int) (b * 255F);
        Vector3f n = pose.normal().transform(quad.nx(), quad.ny(), quad.nz(), new Vector3f()).normalize();
        float[] xyz = quad.positions();
        float[] uv = quad.uvs();
        for (int i = 0; i < 4; i++) {
            Vector3f p = pose.pose().transformPosition(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2], new Vector3f());
            addVertex(p.x(), p.y(), p.z(), color, uv[i * 2], uv[i * 2 + 1], overlay, light, n.x(), n.y(), n.z());
        }
    }
}

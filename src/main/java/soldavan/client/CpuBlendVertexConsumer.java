/*
 * Wraps a vertex consumer so that each quad written to it reaches the delegate only as the cells
 * of that quad the blend noise assigns to one leaf. Vertex calls fill four-slot corner arrays. A
 * fifth vertex, or flush, hands the full quad to BlendNoise.cells, whose callback re-emits each
 * cell as four interpolated corners. Noise coordinates come from positions mapped through the
 * frame matrix, and the time is fixed once at construction. Callers must call flush after the last
 * vertex, or the final quad is never passed on.
 */
package soldavan.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import soldavan.core.BlendNoise;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

public final class CpuBlendVertexConsumer implements VertexConsumer {

    private final VertexConsumer delegate;
    private final Matrix4fc frame;
    private final int leafIndex;
    private final int leafCount;
    /**
     * Seconds into the day cycle, captured once so every quad of this consumer samples the same
     * moment.
     */
    private final double time;
    /**
     * Reused output for transformPosition, so begin allocates nothing per vertex.
     */
    private final Vector3f scratch = new Vector3f();

    /**
     * Per-corner attributes of the quad being built; slot i holds the i-th vertex since the last
     * emit.
     */
    private final float[] x = new float[4];
    private final float[] y = new float[4];
    private final float[] z = new float[4];
    private final float[] u = new float[4];
    private final float[] v = new float[4];
    private final float[] a = new float[4];
    private final float[] r = new float[4];
    private final float[] g = new float[4];
    private final float[] b = new float[4];
    /**
     * Noise coordinates per corner: x plus z of the frame-mapped position as the horizontal axis,
     * y as the vertical one.
     */
    private final float[] noiseX = new float[4];
    private final float[] noiseY = new float[4];

    /**
     * Overlay, light and normal keep one value per quad; the last value set applies to every
     * emitted corner.
     */
    private int overlayU;
    private int overlayV;
    private int lightU;
    private int lightV;
    private float normalX;
    private float normalY;
    private float normalZ;

    /**
     * Records which attributes the current quad received; cleared at its first vertex so
     * attributes a quad never sets are not forwarded.
     */
    private boolean hasColor;
    private boolean hasUv;
    private boolean hasOverlay;
    private boolean hasLight;
    private boolean hasNormal;

    /**
     * Corners buffered so far, from 0 to 4.
     */
    private int vertices;

    public CpuBlendVertexConsumer(
            VertexConsumer delegate, Matrix4fc frame, int leafIndex, int leafCount) {
        this.delegate = delegate;
        this.frame = frame;
        this.leafIndex = leafIndex;
        this.leafCount = leafCount;
        this.time = time();
    }

    private static double time() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0D;
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(false);
        // Game time wraps every 24000 ticks and is divided by 20 ticks per second; for example,
        // tick 24010 with partial tick 0.5 gives 10.5 / 20 = 0.525 seconds.
        return (minecraft.level.getGameTime() % 24000 + partialTick) / 20D;
    }

    private int current() {
        // Returns -1 before any vertex, so attribute setters ignore calls that have no vertex to
        // attach to.
        return vertices - 1;
    }

    private void begin(float px, float py, float pz) {
        // A fifth vertex first closes out the previous quad, so quads stream through without a
        // flush between them.
        if (vertices == 4) emitQuad();
        int i = vertices++;
        x[i] = px;
        y[i] = py;
        z[i] = pz;
        Vector3f p = frame.transformPosition(px, py, pz, scratch);
        noiseX[i] = p.x() + p.z();
        noiseY[i] = p.y();
        if (i == 0) {
            hasNormal = false;
            hasLight = false;
            hasOverlay = false;
            hasUv = false;
            hasColor = false;
        }
    }

    /** Emits a pending complete quad and drops any partial one. */
    public void flush() {
        if (vertices == 4) emitQuad();
        vertices = 0;
    }

    /** Splits the buffered quad into the cells this leaf gets from the blend noise. */
    private void emitQuad() {
        // Reset before splitting, so the next vertex starts a new quad.
        vertices = 0;
        BlendNoise.cells(
                noiseX,
                noiseY,
                time,
                leafIndex,
                leafCount,
                (s0, t0, s1, t1) -> {
                    // Each cell goes out as one delegate quad, with corners in the order (s0,t0),
                    // (s1,t0), (s1,t1), (s0,t1).
                    corner(s0, t0);
                    corner(s1, t0);
                    corner(s1, t1);
                    corner(s0, t1);
                });
    }

    private void corner(float s, float t) {
        delegate.addVertex(lerp(x, s, t), lerp(y, s, t), lerp(z, s, t));
        if (hasColor) {
            delegate.setColor(
                    channel(r, s, t), channel(g, s, t), channel(b, s, t), channel(a, s, t));
        }
        if (hasUv) delegate.setUv(lerp(u, s, t), lerp(v, s, t));
        if (hasOverlay) delegate.setUv1(overlayU, overlayV);
        if (hasLight) delegate.setUv2(lightU, lightV);
        if (hasNormal) delegate.setNormal(normalX, normalY, normalZ);
    }

    private static float lerp(float[] corners, float s, float t) {
        return BlendNoise.bilinear(corners, s, t);
    }

    private static int channel(float[] corners, float s, float t) {
        // Rounds and clamps so interpolated channels stay within 0 to 255.
        return Math.clamp(Math.round(lerp(corners, s, t)), 0, 255);
    }

    @Override
    public VertexConsumer addVertex(float px, float py, float pz) {
        begin(px, py, pz);
        return this;
    }

    @Override
    public void addVertex(
            float px,
            float py,
            float pz,
            int color,
            float tu,
            float tv,
            int overlayCoords,
            int lightCoords,
            float nx,
            float ny,
            float nz) {
        begin(px, py, pz);
        setColor(color);
        setUv(tu, tv);
        // Splits the low and high 16 bits; for example, packed light 0x00F000F0 becomes u 240, v
        // 240.
        setUv1(overlayCoords & 0xFFFF, overlayCoords >>> 16);
        setUv2(lightCoords & 0xFFFF, lightCoords >>> 16);
        setNormal(nx, ny, nz);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int i = current();
        if (i >= 0) {
            r[i] = red;
            g[i] = green;
            b[i] = blue;
            a[i] = alpha;
            hasColor = true;
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int packed) {
        // Unpacks ARGB with red in bits 16 to 23, green in 8 to 15, blue in 0 to 7 and alpha in 24
        // to 31; for example, 0x80FF0000 gives red 255 and alpha 128.
        return setColor((packed >> 16) & 0xFF, (packed >> 8) & 0xFF, packed & 0xFF, packed >>> 24);
    }

    @Override
    public VertexConsumer setUv(float tu, float tv) {
        int i = current();
        if (i >= 0) {
            u[i] = tu;
            v[i] = tv;
            hasUv = true;
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int ou, int ov) {
        overlayU = ou;
        overlayV = ov;
        hasOverlay = true;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int lu, int lv) {
        lightU = lu;
        lightV = lv;
        hasLight = true;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float nx, float ny, float nz) {
        normalX = nx;
        normalY = ny;
        normalZ = nz;
        hasNormal = true;
        return this;
    }
}

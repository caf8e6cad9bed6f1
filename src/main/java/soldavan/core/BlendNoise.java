package soldavan.core;

/**
 * The field-driven conglomerate blend mask, in pure math.
 *
 * <p>A warp field decides which leaf owns each point; a leaf's region is emitted as rectangular
 * cells over a grid, so a cell is always wholly one leaf.
 */
public final class BlendNoise {
    /** Most grid divisions per axis. */
    public static final int MAX_CELLS = 32;

    private BlendNoise() {
    }

    /** The leaf that owns pixel (px, py) for a conglomerate of {@code count} leaves. */
    public static int leaf(double px, double py, double t, int count) {
        // Each sine lies in [-1, 1], so v lies in [-4, 4].
        double v = Math.sin(px * 0.42 + t * 0.9)
                + Math.sin(py * 0.23 - t * 0.65)
                + Math.sin((px + py) * 0.19 + t * 0.45)
                + Math.sin(Math.hypot(px - 8.0, py - 14.0) * 0.45 - t * 1.1);
        // (v + 4) / 8 maps v into [0, 1]. The count factors cancel, leaving f = 1.6 × that, in [0,
        // 1.6]. For example, v = 0 gives f = 0.8.
        double f = ((v + 4.0) / 8.0) * count * 1.6 / count;
        // Keep only the fractional part, so f is in [0, 1) and values above 1 wrap round to the
        // low leaves.
        f -= Math.floor(f);
        // Caps the result at count - 1 in case f × count rounds up to count. For example, f = 0.8
        // with 4 leaves gives leaf 3.
        return Math.min(count - 1, (int) Math.floor(f * count));
    }

    /** Receives each cell a {@link #cells} pass keeps for the target leaf. */
    public interface CellSink {
        void cell(float u0, float v0, float u1, float v1);
    }

    /**
     * The cells of {@code leaf}'s mask region, in normalised coordinates.
     *
     * <p>Grid density follows the lengths of the quad's opposite edges at one division per unit,
     * capped at {@link #MAX_CELLS}. A grid cell belongs to the leaf when its centre samples it;
     * adjacent cells of one row are emitted as a single run.
     */
    public static void cells(float[] nx, float[] ny, double t, int leaf, int count, CellSink out) {
        // nu spans the s edges (0→1 and 3→2) and nv spans the t edges (0→3 and 1→2). This follows
        // the corner order used by bilinear.
        int nu = divisions(nx, ny, 0, 1, 3, 2);
        int nv = divisions(nx, ny, 0, 3, 1, 2);
        for (int j = 0; j < nv; j++) {
            float t0 = (float) j / nv;
            float t1 = (float) (j + 1) / nv;
            float tc = (j + 0.5F) / nv;
            int runStart = -1;
            // i runs one past the last cell. At i == nu, mine is false, which closes a run that
            // reaches the row's end.
            for (int i = 0; i <= nu; i++) {
                boolean mine = false;
                if (i < nu) {
                    float sc = (i + 0.5F) / nu;
                    mine = leaf(bilinear(nx, sc, tc), bilinear(ny, sc, tc), t, count) == leaf;
                }
                if (mine && runStart < 0) {
                    runStart = i;
                } else if (!mine && runStart >= 0) {
                    out.cell((float) runStart / nu, t0, (float) i / nu, t1);
                    runStart = -1;
                }
            }
        }
    }

    /** Bilinear interpolation over a mesh in (s, t) = (0..1, 0..1) space. */
    public static float bilinear(float[] corner, float s, float t) {
        // Corner order: 0 at (0,0), 1 at (1,0), 2 at (1,1), 3 at (0,1).
        float bottom = corner[0] + (corner[1] - corner[0]) * s;
        float top = corner[3] + (corner[2] - corner[3]) * s;
        return bottom + (top - bottom) * t;
    }

    private static int divisions(float[] nx, float[] ny, int aStart, int aEnd, int bStart, int bEnd) {
        double len = Math.max(
                Math.hypot(nx[aEnd] - nx[aStart], ny[aEnd] - ny[aStart]),
                Math.hypot(nx[bEnd] - nx[bStart], ny[bEnd] - ny[bStart]));
        // The longer of the two edges, rounded up. A length of 2.3 gives 3 divisions, and a
        // zero-length edge still gets 1.
        return Math.clamp((int) Math.ceil(len), 1, MAX_CELLS);
    }
}

package soldavan.client;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Frames that map positions under a render pose into the space the blend noise is sampled in. */
public final class NoiseFrames {

    private NoiseFrames() {}

    /** Undoes {@code pose}, then scales by 16 and offsets x and y by 8. */
    public static Matrix4f body(Matrix4fc pose) {
        // With the identity pose, x and y in -0.5..0.5 map to 0..16. For example, 0.5 maps to 0.5
        // * 16 + 8 = 16.
        return new Matrix4f().translate(8F, 8F, 0F).scale(16F).mul(invert(pose));
    }

    /** As {@link #body(Matrix4fc) body}, with the y axis flipped. */
    public static Matrix4f item(Matrix4fc pose) {
        // With y flipped, y = 0.5 maps to 0 and y = -0.5 maps to 16.
        return new Matrix4f()
                .translate(8F, 8F, 0F)
                .scale(16F, -16F, 16F)
                .mul(invert(pose));
    }

    /** The inverse of {@code pose}, or the identity when {@code pose} is near singular. */
    private static Matrix4f invert(Matrix4fc pose) {
        Matrix4f m = new Matrix4f(pose);
        // A determinant below 1e-12 falls back to the identity, so the noise is sampled in pose
        // space rather than through a degenerate inverse.
        return Math.abs(m.determinant()) < 1e-12F ? new Matrix4f() : m.invert();
    }
}

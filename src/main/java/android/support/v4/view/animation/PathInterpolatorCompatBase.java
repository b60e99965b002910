/*
 * Each overload hands its arguments straight to the matching PathInterpolatorGingerbread
 * constructor, so the sampled fallback gets the same path or control points the platform class
 * would.
 */
package android.support.v4.view.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * Pre-API 21 factory that builds PathInterpolatorGingerbread instances with the same signatures as
 * PathInterpolatorCompatApi21.
 */
class PathInterpolatorCompatBase {
    /**
     * Only static factories are used, so construction is blocked.
     */
    private PathInterpolatorCompatBase() {
    }

    public static Interpolator create(Path path) {
        return new PathInterpolatorGingerbread(path);
    }

    public static Interpolator create(float x1, float y1) {
        return new PathInterpolatorGingerbread(x1, y1);
    }

    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolatorGingerbread(x1, y1, x2, y2);
    }
}

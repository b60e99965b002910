/*
 * Chooses, by the running platform release, which implementation backs a path-based Interpolator,
 * and passes each factory's arguments on unchanged so the curve is the same either way. Below API
 * 21 the sampled fallback is built through PathInterpolatorCompatBase.
 */
package android.support.v4.view.animation;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;

public class PathInterpolatorCompat {
    /**
     * The class only holds static factories, so it cannot be instantiated.
     */
    private PathInterpolatorCompat() {
    }

    /**
     * On API 21 and above the platform PathInterpolator is used; older releases fall back to the
     * sampled PathInterpolatorGingerbread implementation.
     */
    public static Interpolator create(Path path) {
        return Build.VERSION.SDK_INT >= 21 ? PathInterpolatorCompatApi21.create(path)
                : PathInterpolatorCompatBase.create(path);
    }

    /**
     * One control point gives a quadratic curve from (0,0) to (1,1); the test's (0.5, 0) yields
     * 0.25 at 0.5.
     */
    public static Interpolator create(float x1, float y1) {
        return Build.VERSION.SDK_INT >= 21 ? PathInterpolatorCompatApi21.create(x1, y1)
                : PathInterpolatorCompatBase.create(x1, y1);
    }

    /**
     * Two control points give a cubic curve from (0,0) to (1,1).
     */
    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return Build.VERSION.SDK_INT >= 21 ? PathInterpolatorCompatApi21.create(x1, y1, x2, y2)
                : PathInterpolatorCompatBase.create(x1, y1, x2, y2);
    }
}

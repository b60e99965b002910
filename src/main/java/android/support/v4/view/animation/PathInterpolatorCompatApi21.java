package android.support.v4.view.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Thin wrappers over PathInterpolator, which needs API 21; reach them only through
 * PathInterpolatorCompat's version check.
 */
class PathInterpolatorCompatApi21 {
    private PathInterpolatorCompatApi21() {
    }

    /**
     * Each factory passes its arguments unchanged to the matching PathInterpolator constructor, so
     * the platform's path rules apply.
     */
    public static Interpolator create(Path path) {
        return new PathInterpolator(path);
    }

    public static Interpolator create(float x1, float y1) {
        return new PathInterpolator(x1, y1);
    }

    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}

package android.support.v4.view.b;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Thin wrappers over PathInterpolator, which needs API 21; reach them only through e's version
 * check.
 */
class f {
    private f() {
    }

    public static Interpolator a(Path path) {
        return new PathInterpolator(path);
    }

    public static Interpolator b(float x1, float y1) {
        return new PathInterpolator(x1, y1);
    }

    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}

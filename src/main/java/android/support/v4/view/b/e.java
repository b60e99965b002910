package android.support.v4.view.b;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;

public class e {
    private e() {
    }

    /**
     * On API 21 and above the platform PathInterpolator is used; older releases fall back to the
     * sampled h implementation.
     */
    public static Interpolator a(Path path) {
        return Build.VERSION.SDK_INT >= 21 ? f.a(path) : g.a(path);
    }

    /**
     * A quadratic curve from (0,0) to (1,1) with one control point.
     */
    public static Interpolator b(float x1, float y1) {
        return Build.VERSION.SDK_INT >= 21 ? f.b(x1, y1) : g.b(x1, y1);
    }

    /**
     * A cubic curve from (0,0) to (1,1) with two control points.
     */
    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return Build.VERSION.SDK_INT >= 21 ? f.a(x1, y1, x2, y2) : g.a(x1, y1, x2, y2);
    }
}

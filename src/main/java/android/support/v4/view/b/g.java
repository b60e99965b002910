package android.support.v4.view.b;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * Pre-API 21 factory that builds h instances with the same signatures as f.
 */
class g {
    private g() {
    }

    public static Interpolator a(Path path) {
        return new h(path);
    }

    public static Interpolator b(float x1, float y1) {
        return new h(x1, y1);
    }

    public static Interpolator a(float x1, float y1, float x2, float y2) {
        return new h(x1, y1, x2, y2);
    }
}

/*
 * Robolectric tests of the interpolator factories. Each curve must return exactly 0 at 0 and 1 at
 * 1 and match a known point within 0.01. The sampled PathInterpolatorGingerbread must also track
 * the platform PathInterpolator along a whole cubic curve.
 */
package android.support.v4.view.animation;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatorTest {

    /**
     * The endpoints are compared with zero tolerance; the inner point allows 0.01 for sampling
     * error.
     */
    private static void assertCurve(Interpolator interpolator, float x, float y) {
        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        assertEquals(y, interpolator.getInterpolation(x), 0.01f);
    }

    @Test
    public void factoriesFollowTheirCurves() {
        Path line = new Path();
        // A straight line from (0,0) to (1,1) gives y equal to x, so 0.3 maps to 0.3.
        line.lineTo(1f, 1f);
        assertCurve(PathInterpolatorCompat.create(line), 0.3f, 0.3f);
        // control point (0.5, 0): x = t, y = t * t
        assertCurve(PathInterpolatorCompat.create(0.5f, 0f), 0.5f, 0.25f);
        // control points (1/3, 0) and (2/3, 0): x = t, y = t * t * t
        assertCurve(PathInterpolatorCompat.create(1f / 3, 0f, 2f / 3, 0f), 0.5f, 0.125f);
    }

    @Test
    public void sampledFallbackAgreesWithThePlatform() {
        Interpolator platform = PathInterpolatorCompatApi21.create(0.4f, 0f, 0.2f, 1f);
        Interpolator sampled = new PathInterpolatorGingerbread(0.4f, 0f, 0.2f, 1f);
        // The loop samples ten points, 0.05, 0.15 and so on up to 0.95; the next step, 1.05, ends
        // the loop.
        for (float x = 0.05f; x < 1f; x += 0.1f) {
            assertEquals(platform.getInterpolation(x), sampled.getInterpolation(x), 0.01f);
        }
        // The one-control-point fallback is checked against the same value, 0.25, that the factory
        // test expects.
        assertCurve(new PathInterpolatorGingerbread(0.5f, 0f), 0.5f, 0.25f);
    }
}

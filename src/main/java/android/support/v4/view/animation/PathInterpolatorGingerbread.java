/*
 * Maps an animation fraction to an output value by following a path that starts at (0,0). The
 * constructors either take a path or build a quadratic or cubic curve ending at (1,1), and sample
 * it once into the two arrays. getInterpolation then binary-searches the x samples and blends the
 * two nearest y samples. The arrays are filled only in the constructor and are never written after
 * that.
 */
package android.support.v4.view.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Samples the path into parallel x (mX) and y (mY) arrays, then interpolates linearly between
 * neighbouring samples.
 */
class PathInterpolatorGingerbread implements Interpolator {
    private static final float PRECISION = 0.002f;
    private final float[] mX;
    private final float[] mY;

    public PathInterpolatorGingerbread(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // Takes one sample per PRECISION of arc length, plus one for the end point: a path 1.5
        // long gives 750 + 1 = 751 samples.
        int numPoints = ((int) (length / PRECISION)) + 1;
        this.mX = new float[numPoints];
        this.mY = new float[numPoints];
        float[] pos = new float[2];
        for (int index = 0; index < numPoints; index++) {
            // Samples are spaced evenly by distance along the path, not by x. The last index gives
            // exactly length, so the final sample is the path's end point.
            pathMeasure.getPosTan((index * length) / (numPoints - 1), pos, null);
            this.mX[index] = pos[0];
            this.mY[index] = pos[1];
        }
    }

    public PathInterpolatorGingerbread(float x1, float y1) {
        this(createQuad(x1, y1));
    }

    public PathInterpolatorGingerbread(float x1, float y1, float x2, float y2) {
        this(createCubic(x1, y1, x2, y2));
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0.0f) {
            return 0.0f;
        }
        if (input >= 1.0f) {
            return 1.0f;
        }
        // binary search for the sampled segment that contains input
        int start = 0;
        int end = this.mX.length - 1;
        // Keeps mX[start] <= input < mX[end] until the two indices are adjacent.
        while (end - start > 1) {
            int mid = (start + end) / 2;
            // Relies on mX rising with index, as it does for a curve whose x only increases.
            if (input < this.mX[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }
        float range = this.mX[end] - this.mX[start];
        // Two samples with the same x would make the division below divide by zero, so the start
        // sample's y is returned instead.
        if (range == 0.0f) {
            return this.mY[start];
        }
        // With mX[start]=0.40, mX[end]=0.42 and input 0.41, fraction is 0.5 and the result lies
        // midway between the two y samples.
        float fraction = (input - this.mX[start]) / range;
        return ((this.mY[end] - this.mY[start]) * fraction) + this.mY[start];
    }

    private static Path createQuad(float x1, float y1) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.quadTo(x1, y1, 1.0f, 1.0f);
        return path;
    }

    private static Path createCubic(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(x1, y1, x2, y2, 1.0f, 1.0f);
        return path;
    }
}

package android.support.v4.view.b;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Samples the path into parallel x (qK) and y (qL) arrays, then interpolates linearly between
 * neighbouring samples.
 */
class h implements Interpolator {
    private static final float qJ = 0.002f;
    private final float[] qK;
    private final float[] qL;

    public h(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // One sample per 0.002 of path length; a path of length 1.5 gives 751 points.
        int numPoints = ((int) (length / qJ)) + 1;
        this.qK = new float[numPoints];
        this.qL = new float[numPoints];
        float[] pos = new float[2];
        for (int index = 0; index < numPoints; index++) {
            // Samples are spaced by distance along the path, so x must increase along it for the
            // binary search to work.
            pathMeasure.getPosTan((((float) index) * length) / ((float) (numPoints - 1)), pos, null);
            this.qK[index] = pos[0];
            this.qL[index] = pos[1];
        }
    }

    public h(float x1, float y1) {
        this(c(x1, y1));
    }

    public h(float x1, float y1, float x2, float y2) {
        this(b(x1, y1, x2, y2));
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
        int end = this.qK.length - 1;
        // Keeps qK[start] <= input < qK[end] until the two indices are adjacent.
        while (end - start > 1) {
            int mid = (start + end) / 2;
            if (input < this.qK[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }
        float range = this.qK[end] - this.qK[start];
        // Equal x values would divide by zero, so the start y is returned instead.
        if (range == 0.0f) {
            return this.qL[start];
        }
        float fraction = (input - this.qK[start]) / range;
        return ((this.qL[end] - this.qL[start]) * fraction) + this.qL[start];
    }

    private static Path c(float x1, float y1) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.quadTo(x1, y1, 1.0f, 1.0f);
        return path;
    }

    private static Path b(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(x1, y1, x2, y2, 1.0f, 1.0f);
        return path;
    }
}

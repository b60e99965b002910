package android.support.v4.view.animation;

import android.view.animation.Interpolator;

/**
 * Subclasses supply the sample table. Inputs outside 0..1 return exactly 0 or 1 and are never read
 * from the table.
 */
abstract class LookupTableInterpolator implements Interpolator {
    private final float[] mValues;
    private final float mStepSize;

    /**
     * Values are evenly spaced sample outputs over 0..1; mStepSize is the step between them, so
     * fewer than two values divide by zero.
     */
    public LookupTableInterpolator(float[] values) {
        this.mValues = values;
        this.mStepSize = 1.0f / (this.mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // Clamping to length-2 keeps index+1 in bounds; input 0.999 with 5 values gives index 3,
        // comparing mValues[3] to mValues[4].
        int index = Math.min((int) ((this.mValues.length - 1) * input), this.mValues.length - 2);
        // fraction is the position inside one step, from 0 to 1. With 5 values (step 0.25), input
        // 0.6 gives index 2 and fraction 0.4.
        float fraction = (input - (index * this.mStepSize)) / this.mStepSize;
        return this.mValues[index] + (fraction * (this.mValues[index + 1] - this.mValues[index]));
    }
}

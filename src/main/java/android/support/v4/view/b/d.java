package android.support.v4.view.b;

import android.view.animation.Interpolator;

abstract class d implements Interpolator {
    private final float[] qH;
    private final float qI;

    /**
     * Values are evenly spaced sample outputs over 0..1; qI is the step between them, so fewer
     * than two values divide by zero.
     */
    public d(float[] values) {
        this.qH = values;
        this.qI = 1.0f / (float) (this.qH.length - 1);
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
        // comparing qH[3] to qH[4].
        int index = Math.min((int) (((float) (this.qH.length - 1)) * input), this.qH.length - 2);
        float fraction = (input - (((float) index) * this.qI)) / this.qI;
        return this.qH[index] + (fraction * (this.qH[index + 1] - this.qH[index]));
    }
}

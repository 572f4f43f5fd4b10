package com.jb.launcher.anim;

import android.view.animation.Interpolator;

public final class ViscousFluidInterpolator implements Interpolator
{
    static float normalization;
    
    static {
        // Scale the curve so that it ends at exactly 1.0
        ViscousFluidInterpolator.normalization = 1.0f;
        // viscousFluid multiplies by this field, so it must be 1 (not 0) while the raw end value,
        // about 0.99942, is measured; the factor comes out near 1.0006.
        ViscousFluidInterpolator.normalization = 1.0f / viscousFluid(1.0f);
    }
    
    private static float viscousFluid(final float n) {
        final float x = 8.0f * n;
        float value;
        // Both branches give about 0.3679 at x = 1, so the curve has no jump.
        if (x < 1.0f) {
            value = x - (1.0f - (float)Math.exp(-x));
        }
        else {
            value = 0.36787945f + (1.0f - (float)Math.exp(1.0f - x)) * 0.63212055f;
        }
        return value * ViscousFluidInterpolator.normalization;
    }
    
    @Override
    public final float getInterpolation(final float n) {
        return viscousFluid(n);
    }
}

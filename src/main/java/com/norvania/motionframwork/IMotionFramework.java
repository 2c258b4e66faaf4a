/*
 * Contract with prepare, interpolate and draw-to-Canvas callbacks, plus a four-value interpolation
 * state enum.
 */
package com.norvania.motionframwork;

import android.graphics.Canvas;

public interface IMotionFramework {

    public enum InterpolationState {
        IDLE,
        REQUESTED,
        ACTIVE,
        IMMEDIATE}

    ;

    void onPrepareFrame(boolean forced);

    void onInterpolateFrame(float interpolation, boolean presentation);

    void onDrawFrame(Canvas canvas);


}

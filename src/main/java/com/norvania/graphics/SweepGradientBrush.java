package com.norvania.graphics;

import android.graphics.PointF;

/**
 * Describes a brush that varies color as a function of angle around a center point.
 */
public class SweepGradientBrush extends GradientBrush {
    /**
     * This class has no getShader override of its own, so getShader returns the inherited field.
     */
    private PointF center = new PointF(0.5f,0.5f);
    protected static final String centerPropertyName = "Center";

    /**
     * Sets the center of the gradient.
     * */
    public void setCenter(PointF value) {
        if (this.center != value) {
            PointF oldValue = this.center;
            this.center = value;
            onPropertyUpdate(centerPropertyName, oldValue, value);
        }
    }

    /**
     * <b>See also:</b> setCenter
     * */
    public PointF getCenter() {
        return center;
    }

    @Override
    protected void onPropertyUpdate(String key, Object oldValue, Object newValue) {
        super.onPropertyUpdate(key, oldValue, newValue);

        // Changing the center drops the cached shader and notifies listeners.
        if (key == centerPropertyName) {
            this.shader = null;
            notifyListeners();
        }
    }


}

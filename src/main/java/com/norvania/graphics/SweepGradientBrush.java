package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

/**
 * Describes a brush that varies color as a function of angle around a center point.
 */
public class SweepGradientBrush extends GradientBrush {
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
    public Shader getShader() {
        // The shader is cached until a property change clears it.
        if (shader == null)
            shader = new SweepGradient(center.x, center.y, getColors(), getPositions());

        return shader;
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

/*
 * Adds a center and radius to GradientBrush's colors, positions and tile mode, and builds an
 * Android RadialGradient from them on demand. Each setter acts only on a changed value, then
 * routes through onPropertyUpdate, which lets the parent levels react before dropping the cached
 * shader and notifying listeners. getShader rebuilds only after such a drop.
 */
package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialGradientBrush extends GradientBrush {
    /**
     * Defaults center the gradient in the unit square with a radius reaching its edges.
     */
    private PointF center = new PointF(0.5f,0.5f);
    private float radius = 0.5f;
    protected static final String centerPropertyName = "Center";
    protected static final String radiusPropertyName = "Radius";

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
     * @see #setCenter(PointF)
     * */
    public PointF getCenter() {
        return center;
    }

    /**
     * Sets the length of the gradient's radius.
     * */
    public void setRadius(float value) {
        // A float compared with != stays unequal to NaN, so passing NaN notifies on every call.
        if (this.radius != value) {
            PointF oldValue = this.center;
            this.radius = value;
            onPropertyUpdate(radiusPropertyName, oldValue, value);
        }
    }

    /**
     * @see #setRadius(float)
     * */
    public float getRadius() {
        return radius;
    }

    @Override
    public Shader getShader() {
        // Android's RadialGradient rejects a radius of zero or less, as well as the color and
        // position rules of the linear case, so these must hold when this first runs.
        if (shader == null)
            shader = new RadialGradient(center.x, center.y, radius, getColors(), getPositions(), getTileMode());

        return shader;
    }

    @Override
    protected void onPropertyUpdate(String key, Object oldValue, Object newValue) {
        super.onPropertyUpdate(key, oldValue, newValue);

        if (key == centerPropertyName) {
            this.shader = null;
            notifyListeners();
        }
        if (key == radiusPropertyName) {
            this.shader = null;
            notifyListeners();
        }
    }
}

/*
 * Adds a start and end point to GradientBrush's colors, positions and tile mode, and builds an
 * Android LinearGradient from them on demand. The point setters act only when a different PointF
 * reference is passed, then route through onPropertyUpdate, which lets the parent levels react
 * before dropping the cached shader and notifying listeners. A PointF returned by a getter and
 * changed in place neither clears the cache nor notifies anyone.
 */
package com.norvania.graphics;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

public class LinearGradientBrush extends GradientBrush {
    /**
     * Defaults give a vertical gradient one unit long, from (0,0) to (0,1).
     */
    private PointF startPoint = new PointF(0,0);
    private PointF endPoint = new PointF(0,1);
    protected static final String startPointPropertyName = "StartPoint";
    protected static final String endPointPropertyName = "EndPoint";

    /**
     * Sets the point of origin of the gradient.
     * */
    public void setStartPoint(PointF value) {
        if (this.startPoint != value) {
            PointF oldValue = this.startPoint;
            this.startPoint = value;
            onPropertyUpdate(startPointPropertyName, oldValue, value);
        }
    }

    /**
     * @see #setStartPoint(PointF)
     * */
    public PointF getStartPoint() {
        return startPoint;
    }

    /**
     * Sets the end point of the gradient.
     * */
    public void setEndPoint(PointF value) {
        if (this.endPoint != value) {
            PointF oldValue = this.endPoint;
            this.endPoint = value;
            onPropertyUpdate(endPointPropertyName, oldValue, value);
        }
    }

    /**
     * @see #setEndPoint(PointF)
     * */
    public PointF getEndPoint() {
        return endPoint;
    }

    @Override
    public Shader getShader() {
        // Android's LinearGradient rejects fewer than two colors or a positions array whose length
        // differs from the colors, so those rules must hold before the first call.
        if (shader == null)
            shader = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, getColors(), getPositions(), getTileMode());

        return shader;
    }

    @Override
    protected void onPropertyUpdate(String key, Object oldValue, Object newValue) {
        super.onPropertyUpdate(key, oldValue, newValue);

        if (key == startPointPropertyName) {
            this.shader = null;
            notifyListeners();
        }
        if (key == endPointPropertyName) {
            this.shader = null;
            notifyListeners();
        }
    }
}

package com.norvania.graphics;

import android.graphics.Shader;

/**
 * Describes gradients of color that can be specified in rendering
 */
public class GradientBrush extends Brush {
    /**
     * These arrays are stored by reference. The shader is built from whatever they hold at the
     * time it is created.
     */
    private float[] positions;
    private int[] colors;
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    protected static final String positionsPropertyName = "Positions";
    protected static final String colorsPropertyName = "Colors";
    protected static final String tileModePropertyName = "TileMode";

    /**
     * Sets the relative positions for where the specified colors are rendered in the gradient.
     *
     * This must be an array of floating point values between 0 and 1.
     * The length of this array must be the same as the 'colors' property, and index i of the positions
     * array is the position of index i of the colors array.
     *
     * The value at index i of the positions array must be greater than or equal to the value and index
     * (i-1) of the positions array.
     * */
    public void setPositions(float[] positions) {
        // Only the array reference is compared. Changing the elements of the current array does
        // not reset the shader or notify listeners.
        if (this.positions != positions) {
            float[] oldValue = this.positions;
            this.positions = positions;
            onPropertyUpdate(positionsPropertyName, oldValue, positions);
        }
    }

    /**
     * Gets an array of values for the relative positions of each color within the gradient.
     * This must be an array of floating point values between 0 and 1.
     * The length of this array must be the same as the 'colors' property, and index i of the positions
     * array is the position of index i of the colors array.
     *
     * The value at index i of the positions array must be greater than or equal to the value and index
     * (i-1) of the positions array.
     * */
    public float[] getPositions() {
        return positions;
    }

    /**
     * Sets an array of colors that should be used to render the gradient, where the color will change
     * across the path at the positions defined by the 'positions' property
     * The length of this array must be the same as the 'positions' property, and index i of the colors
     * array is the color appearing at index i of the positions array
     * */
    public void setColors(int[] colors) {
        if (this.colors != colors) {
            int[] oldValue = this.colors;
            this.colors = colors;
            onPropertyUpdate(colorsPropertyName, oldValue, colors);
        }
    }

    /**
     * Gets the gradient's color steps
     * */
    public int[] getColors() {
        return colors;
    }

    /**
     * Sets the behavior of a gradient beyond the range defined by the positions property.
     *
     * For example, a linear gradient that varies from X=0 to X=1, with a mode of CLAMP will render
     * everything on the distal side of X=1 in the same color as the X=1 edge.
     * The default value of this property is CLAMP
     * */
    public void setTileMode(Shader.TileMode tileMode) {
        if (this.tileMode != tileMode) {
            Shader.TileMode oldValue = this.tileMode;
            this.tileMode = tileMode;
            onPropertyUpdate(tileModePropertyName, oldValue, tileMode);
        }
    }

    /**
     * Gets the gradient's tile mode
     * */
    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    /**
     * Any gradient property change drops the cached shader so that the next getShader rebuilds it.
     * Listeners are then notified.
     */
    @Override
    protected void onPropertyUpdate(String key, Object oldValue, Object newValue) {
        // The base class handles Color. Each key matches at most one branch here, so one change
        // sends one notification.
        super.onPropertyUpdate(key, oldValue, newValue);

        if (key == positionsPropertyName) {
            this.shader = null;
            notifyListeners();
        }
        if (key == colorsPropertyName) {
            this.shader = null;
            notifyListeners();
        }
        if (key == tileModePropertyName) {
            this.shader = null;
            notifyListeners();
        }
    }
}

package com.norvania.graphics;

/**
 * Creates a brush with a flat, solid color (as opposed to a gradient)
 */
public class SolidColorBrush extends Brush {
    public SolidColorBrush() { }

    /**
     * This goes through setColor, so the color is compared with the white default before it is
     * set.
     */
    public SolidColorBrush(int color) {
        super();
        setColor(color);
    }
}

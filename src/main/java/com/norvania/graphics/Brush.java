/*
 * Base for brushes that carry a primary color, a list of change listeners and a cached Android
 * Shader, plus static helpers that blend two brushes or two colors. Setters in each subclass
 * funnel into onPropertyUpdate, which each level overrides by calling super first and then
 * clearing the shader and notifying listeners for its own keys. Brush blending dispatches on the
 * runtime types of both arguments to a typed overload that builds a new brush. Every color blend
 * ends in the int overload, which mixes hue, saturation, value and alpha separately.
 */
package com.norvania.graphics;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;

import com.norvania.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies a color that can be used in rendering a graphical Path
 */
public abstract class Brush {
    /**
     * Starts as opaque white and notifies listeners only when setColor stores a different value.
     */
    private int color = Color.WHITE;
    /**
     * Kept in insertion order; addListener keeps entries unique by equals.
     */
    private List<Listener> listeners = new ArrayList<>();
    /**
     * Brush itself never assigns this; gradient subclasses build it lazily in getShader and set it
     * back to null when one of their properties changes, so the next call rebuilds it.
     */
    protected Shader shader;
    /**
     * Keys are compared with ==, so onPropertyUpdate reacts only when callers pass this constant
     * itself, not an equal string built elsewhere.
     */
    protected static final String colorPropertyName = "Color";

    public static interface Listener {
        public void onUpdate();
    }

    /**
     * Each entry interpolates start toward end at i/(numSteps-1), so with numSteps 3 the fractions
     * are 0, 0.5 and 1. With numSteps 1 the one entry is the start itself, at fraction 0.
     */
    public static List<Brush> createPalette(Brush start, Brush end, int numSteps) {
        // A numSteps of zero or less skips the loop and returns an empty list.
        List<Brush> palette = new ArrayList<>();
        for (int i = 0; i < numSteps; i++) {
            palette.add(Brush.fromAHSVInterpolation(start, end, numSteps > 1 ? (float)i / (numSteps-1) : 0));
        }
        return palette;
    }

    protected Brush() {

    }

    /**
     * Adds a listener object that will be notified when the Brush is changed
     * */
    public void addListener(Listener listener) {
        // contains uses equals, so adding the same listener twice still gives one callback per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a previously added listener object.
     * */
    public void removeListener(Listener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    protected void notifyListeners() {
        // Listeners run in the order they were added, on the caller's thread; a copy is walked, so
        // a listener may add or remove listeners while it runs.
        for (Listener l : new ArrayList<>(listeners)) {
            l.onUpdate();
        }
    }

    /**
     * Sets the primary color of the brush.
     */
    public void setColor(int color) {
        if (this.color != color) {
            Integer oldValue = this.color;
            this.color = color;
            // The shader is not cleared here; gradient shaders are built from the colors array
            // rather than this primary color.
            onPropertyUpdate(colorPropertyName, oldValue, color);
        }
    }

    /**
     * Gets the primary color value of the brush.
     */
    public int getColor() {
        return color;
    }

    /**
     * Gets the underlying android.graphics.Shader instance, which will contain the proper logic for
     * rendering graphics
     * */
    public Shader getShader() {
        return shader;
    }

    /**
     * A solid start with a non-solid end is swapped with value flipped, so solid-to-linear at 0.3
     * becomes linear-to-solid at 0.7 and gives the same mix. Pairs with no typed overload, such as
     * linear with radial, are not blended: below 0.5 the first argument itself is returned,
     * otherwise the second.
     */
    public static Brush fromAHSVInterpolation(Brush a, Brush b, float value) {
        if (a instanceof SolidColorBrush) {
            if (b instanceof SolidColorBrush)
                return fromAHSVInterpolation((SolidColorBrush) a, (SolidColorBrush) b, value);
            else
                return fromAHSVInterpolation(b, a, 1 - value);
        }
        if (a instanceof LinearGradientBrush) {
            if (b instanceof LinearGradientBrush)
                return fromAHSVInterpolation((LinearGradientBrush) a, (LinearGradientBrush) b, value);
            else if (b instanceof SolidColorBrush)
                return fromAHSVInterpolation((LinearGradientBrush) a, (SolidColorBrush) b, value);
        }
        if (a instanceof RadialGradientBrush) {
            if (b instanceof RadialGradientBrush)
                return fromAHSVInterpolation((RadialGradientBrush) a, (RadialGradientBrush) b, value);
            else if (b instanceof SolidColorBrush)
                return fromAHSVInterpolation((RadialGradientBrush) a, (SolidColorBrush) b, value);
        }
        if (a instanceof SweepGradientBrush) {
            if (b instanceof SweepGradientBrush)
                return fromAHSVInterpolation((SweepGradientBrush) a, (SweepGradientBrush) b, value);
            else if (b instanceof SolidColorBrush)
                return fromAHSVInterpolation((SweepGradientBrush) a, (SolidColorBrush) b, value);
        }

        return (value < 0.5) ? a : b;
    }

    /**
     * Only the primary color is mixed, into a new brush, so neither input is changed.
     */
    public static Brush fromAHSVInterpolation(SolidColorBrush a, SolidColorBrush b, float value) {
        SolidColorBrush brush = new SolidColorBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        return brush;
    }

    public static Brush fromAHSVInterpolation(LinearGradientBrush a, LinearGradientBrush b, float value) {
        LinearGradientBrush brush = new LinearGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        brush.setColors(interpolateColors(a.getColors(), b.getColors(), value));
        brush.setPositions(interpolatePositions(a.getPositions(), b.getPositions(), value));
        // Points move on a straight line with weight 1-value on a and value on b; start x values 0
        // and 4 at 0.25 give 1.
        brush.setStartPoint(new PointF(a.getStartPoint().x*(1-value) + b.getStartPoint().x*value, a.getStartPoint().y*(1-value) + b.getStartPoint().y*value));
        brush.setEndPoint(new PointF(a.getEndPoint().x * (1 - value) + b.getEndPoint().x * value, a.getEndPoint().y * (1 - value) + b.getEndPoint().y * value));
        return brush;
    }

    public static Brush fromAHSVInterpolation(LinearGradientBrush a, SolidColorBrush b, float value) {
        // At value 1 or more the solid end itself is returned, not a new brush, so later edits to
        // the result change b.
        if (value >= 1)
            return b;
        LinearGradientBrush brush = new LinearGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        // Each gradient stop is pulled toward the one solid color while positions and geometry
        // stay a's, so the result remains a gradient fading toward b.
        brush.setColors(interpolateColors(a.getColors(), b.getColor(), value));
        // Cloned so the new brush does not share a's positions array.
        brush.setPositions(a.getPositions() != null ? a.getPositions().clone() : null);
        brush.setStartPoint(new PointF(a.getStartPoint().x, a.getStartPoint().y));
        brush.setEndPoint(new PointF(a.getEndPoint().x, a.getEndPoint().y));
        return brush;
    }

    public static Brush fromAHSVInterpolation(RadialGradientBrush a, RadialGradientBrush b, float value) {
        RadialGradientBrush brush = new RadialGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        brush.setColors(interpolateColors(a.getColors(), b.getColors(), value));
        brush.setPositions(interpolatePositions(a.getPositions(), b.getPositions(), value));
        brush.setCenter(new PointF(a.getCenter().x * (1 - value) + b.getCenter().x * value, a.getCenter().y * (1 - value) + b.getCenter().y * value));
        // Radius blends linearly: 0.5 and 1.5 at value 0.5 give 1.0.
        brush.setRadius(a.getRadius() * (1 - value) + b.getRadius() * value);
        return brush;
    }

    public static Brush fromAHSVInterpolation(RadialGradientBrush a, SolidColorBrush b, float value) {
        if (value >= 1)
            return b;
        RadialGradientBrush brush = new RadialGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        brush.setColors(interpolateColors(a.getColors(),b.getColor(), value));
        brush.setPositions(a.getPositions() != null ? a.getPositions().clone() : null);
        brush.setCenter(new PointF(a.getCenter().x, a.getCenter().y));
        brush.setRadius(a.getRadius());
        return brush;
    }

    public static Brush fromAHSVInterpolation(SweepGradientBrush a, SweepGradientBrush b, float value) {
        SweepGradientBrush brush = new SweepGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        brush.setColors(interpolateColors(a.getColors(), b.getColors(), value));
        brush.setPositions(interpolatePositions(a.getPositions(), b.getPositions(), value));
        brush.setCenter(new PointF(a.getCenter().x * (1 - value) + b.getCenter().x * value, a.getCenter().y * (1 - value) + b.getCenter().y * value));
        return brush;
    }

    public static Brush fromAHSVInterpolation(SweepGradientBrush a, SolidColorBrush b, float value) {
        if (value >= 1)
            return b;
        SweepGradientBrush brush = new SweepGradientBrush();
        brush.setColor(fromAHSVInterpolation(a.getColor(), b.getColor(), value));
        brush.setColors(interpolateColors(a.getColors(), b.getColor(), value));
        brush.setPositions(a.getPositions() != null ? a.getPositions().clone() : null);
        brush.setCenter(new PointF(a.getCenter().x, a.getCenter().y));
        return brush;
    }

    /**
     * Brings two stop arrays to the longer length. Entries past the shorter array's end blend from
     * its last position, so {0, 1} and {0, 0.5, 1} at 0.5 give {0, 0.75, 1}. A null or empty side
     * counts as length 0 and blends from position 0; both empty yields null.
     */
    private static float[] interpolatePositions(float[] p1, float[] p2, float value) {
        int p1Len = (p1!=null) ? p1.length : 0, p2Len = (p2!=null) ? p2.length : 0;
        if (p1Len == 0 && p2Len == 0)
            return null;
        // Swapping with 1-value keeps each array's weight while making p1 the shorter one, which
        // the loops below assume.
        if (p2Len < p1Len)
            return interpolatePositions(p2, p1, 1-value);
        float[] result = new float[p2Len];
        for (int i = 0; i < p1Len; i++) {
            result[i] = p1[i]*(1-value) + p2[i]*value;
        }
        float lastPos = (p1Len > 0) ? p1[p1Len-1] : 0;
        for (int i = p1Len; i < p2Len; i++) {
            result[i] = lastPos*(1-value) + p2[i]*value;
        }
        return result;
    }

    /**
     * c1 must be non-null because its length is read directly; each stop is blended toward the
     * single color c2.
     */
    private static int[] interpolateColors(int[] c1, int c2, float value) {
        int[] result = new int[c1.length];
        for (int i = 0; i < c1.length; i++) {
            result[i] = fromAHSVInterpolation(c1[i], c2, value);
        }
        return result;
    }

    /**
     * Follows the padding rule of interpolatePositions: stops past the shorter array's end blend
     * from its last color, and an empty side blends from color 0.
     */
    private static int[] interpolateColors(int[] c1, int[] c2, float value) {
        int c1Len = (c1!=null) ? c1.length : 0, c2Len = (c2!=null) ? c2.length : 0;
        if (c1Len == 0 && c2Len == 0)
            return null;
        if (c2Len < c1Len)
            return interpolateColors(c2, c1, 1-value);
        int[] result = new int[c2Len];
        for (int i = 0; i < c1Len; i++) {
            result[i] = fromAHSVInterpolation(c1[i], c2[i], value);
        }
        int lastColor = (c1Len > 0) ? c1[c1Len-1] : 0;
        for (int i = c1Len; i < c2Len; i++) {
            result[i] = fromAHSVInterpolation(lastColor, c2[i], value);
        }
        return result;
    }

    /**
     * Mixes in HSV with weight 1-value on c1 and value on c2, after passing value through
     * MathUtil.clamp with bounds 0 and 1.
     */
    public static int fromAHSVInterpolation(int c1, int c2, float value) {
        value = MathUtil.clamp(value, 0, 1);
        float hsv1Weight = 1-value, hsv2Weight = value;
        float[] hsv1 = new float[3], hsv2 = new float[3];
        Color.colorToHSV(c1, hsv1);
        Color.colorToHSV(c2, hsv2);
        // A color with zero saturation has no meaningful hue, so it borrows the other color's hue;
        // blending blue toward gray then stays at hue 240 instead of drifting around the hue
        // circle.
        float h1 = (hsv1[1]>0)?hsv1[0]:hsv2[0];
        float h2 = (hsv2[1]>0)?hsv2[0]:hsv1[0];
        if (hsv1[1] > 0 && hsv2[1] > 0) {
            float hDiff = Math.abs(h2-h1);
            // Hues more than 180 apart get the smaller one lifted by 360 so the blend takes the
            // short way round: 350 and 10 become 350 and 370, giving 360 at 0.5, which the modulo
            // below turns into 0.
            if (hDiff > 180) {
                if (h2 > h1)
                    h1 += 360;
                else
                    h2 += 360;
            }
        }
        float h = h1*hsv1Weight + h2*hsv2Weight;
        h = h % 360;
        float[] hsv = {
                h,
                hsv1[1]*hsv1Weight + hsv2[1]*hsv2Weight,
                hsv1[2]*hsv1Weight + hsv2[2]*hsv2Weight
        };
        // Alpha blends linearly and is truncated, so 255 and 0 at 0.5 give 127.
        return Color.HSVToColor((int)(Color.alpha(c1)*(1.0-value) + Color.alpha(c2)*value), hsv);
    }

    protected void onPropertyUpdate(String key, Object oldValue, Object newValue) {
        // This level reacts only to the Color key; subclass overrides call this first and then
        // handle their own keys.
        if (key == colorPropertyName)
            notifyListeners();
    }
}

/*
 * A scale maps values to a normalized position and back, derives its bounds from registered
 * scaleables through auto-ranging, tells observers when the bounds move, and picks a brush for a
 * normalized value; Scale holds the shared implementation.
 */
package com.norvania.scales;

import com.norvania.graphics.Brush;

import java.util.List;

public interface IScale {

    public void addScaleable(IScaleable scaleable);

    public void removeScaleable(IScaleable scaleable);

    public void addObserver(Observer observer);

    public void removeObserver(Observer observer);

    public boolean doAutoRange();

    public void invalidateAutoRange();

    public boolean autoRangeValid();

    public float actualMinimumValue();

    public float actualMaximumValue();

    public float scaledValue(float value);

    public float unscaledValue(float value);

    List<Brush> getBrushes();

    void setBrushes(List<Brush> brushes);

    Brush brush(float value);

    public interface Observer {
        /**
         * Scale and its subclasses call this with the scale itself and a null arg after
         * auto-ranging moves the bounds.
         */
        public void update(IScale scale, Object arg);
    }
}

/*
 * Shared base for scales: holds the actual minimum and maximum that subclasses compute in
 * doAutoRange, the registered scaleables and observers, a brush list, and java.beans
 * property-change support. Each change to an actual bound or to the brush list goes through
 * onPropertyUpdate, which subclasses override and which fires a property-change event first.
 * Adding or removing a scaleable only marks the auto range stale; the bounds move only when a
 * caller runs doAutoRange. brush maps a normalized value to a brush, interpolating between list
 * entries and caching the results.
 */
package com.norvania.scales;

import com.norvania.graphics.Brush;
import com.norvania.math.MathUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class Scale implements IScale {

    protected static final String actualMinimumValuePropertyName = "actualMinimumValue";

    protected static final String actualMaximumValuePropertyName = "actualMaximumValue";

    protected static final String brushesPropertyName = "brushes";

    /**
     * Starts at 0 until a subclass writes it through setActualMinimumValue.
     */
    protected float actualMinimumValue;

    protected float actualMaximumValue;

    /**
     * Cleared by invalidateAutoRange and by scaleable changes; subclasses set it again at the
     * start of each doAutoRange.
     */
    protected boolean autoRangeValid = true;

    protected List<IScaleable> scaleables = new ArrayList<IScaleable>();

    protected List<IScale.Observer> observers = new ArrayList<IScale.Observer>();

    private List<Brush> brushes;
    /**
     * Lazily filled cache of brush results indexed by the quantized value, rebuilt in
     * onPropertyUpdate.
     */
    private Brush[] interpolatedBrushes = null;

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void invalidateAutoRange() {
        autoRangeValid = false;
    }

    public abstract boolean doAutoRange();

    public boolean autoRangeValid() {
        return autoRangeValid;
    }

    public void addScaleable(IScaleable scaleable) {

        // Duplicates are ignored, so a scaleable counts once in the union of ranges.
        if (!scaleables.contains(scaleable)) {

            scaleables.add(scaleable);

            invalidateAutoRange();
        }
    }

    public void removeScaleable(IScaleable scaleable) {

        if (scaleables.contains(scaleable)) {

            scaleables.remove(scaleable);

            invalidateAutoRange();
        }
    }

    protected List<IScaleable> scaleables() {
        return scaleables;
    }

    public void addObserver(IScale.Observer observer) {

        // Duplicates are ignored, so each observer is told once per change.
        if (!observers.contains(observer)) {

            observers.add(observer);

        }
    }

    public void removeObserver(IScale.Observer observer) {

        if (observers.contains(observer)) {

            observers.remove(observer);
        }
    }

    protected void notifyObservers(Object arg) {

        // Observers must not add or remove observers from within update, since the ArrayList
        // iterator would then throw ConcurrentModificationException.
        for (IScale.Observer observer : observers) {

            observer.update(this, arg);
        }
    }

    protected void setActualMinimumValue(float actualMinimumValue) {

        // Equal values are skipped so no event fires; the old value is boxed for
        // PropertyChangeSupport.
        if (actualMinimumValue != this.actualMinimumValue) {

            Float oldValue = this.actualMinimumValue;

            this.actualMinimumValue = actualMinimumValue;

            onPropertyUpdate(actualMinimumValuePropertyName, oldValue, actualMinimumValue);
        }

    }

    public float actualMinimumValue() {
        return actualMinimumValue;
    }

    protected void setActualMaximumValue(float actualMaximumValue) {

        // Same rule as the minimum: only a real change fires onPropertyUpdate.
        if (actualMaximumValue != this.actualMaximumValue) {

            Float oldValue = this.actualMaximumValue;

            this.actualMaximumValue = actualMaximumValue;

            onPropertyUpdate(actualMaximumValuePropertyName, oldValue, actualMaximumValue);
        }

    }

    public float actualMaximumValue() {
        return actualMaximumValue;
    }

    @Override
    public abstract float scaledValue(float value);

    @Override
    public abstract float unscaledValue(float value);

    @Override
    public List<Brush> getBrushes() {
        return brushes;
    }

    @Override
    public void setBrushes(List<Brush> brushes) {
        // Reference compare: handing back the same list object does nothing, so edits made inside
        // that list keep the old cached brushes.
        if (this.brushes != brushes) {
            List<Brush> oldValue = this.brushes;
            this.brushes = brushes;
            onPropertyUpdate(brushesPropertyName, oldValue, brushes);
        }
    }

    @Override
    public Brush brush(float value) {

        // Missing brushes or a NaN value give null.
        if ((interpolatedBrushes == null) || (interpolatedBrushes.length <= 0) || Double.isNaN(value)) return null;

        // The clamped value picks one of the slots, e.g. 0.5 of 256 gives floor(127.5) = 127;
        // every value in a slot shares the brush first computed for it.
        int index = (int) Math.floor(MathUtil.clamp(value, 0.0f, 1.0f) * (interpolatedBrushes.length - 1));

        Brush brush = interpolatedBrushes[index];

        if (brush == null) {
            // The last slot, or any slot of a single brush, maps to the last brush, which also
            // keeps baseIndex + 1 within the list.
            if (index == (interpolatedBrushes.length - 1) || brushes.size() == 1) {
                brush = brushes.get(brushes.size() - 1);
            } else {
                // E.g. 3 brushes and value 0.6: 0.6 * 2 = 1.2, so base 1 and local position 0.2
                // blend brushes 1 and 2.
                int baseIndex = (int) Math.floor(MathUtil.clamp(value, 0.0f, 1.0f) * (brushes.size() - 1));

                float localPosition = MathUtil.clamp(value, 0.0f, 1.0f) * (brushes.size() - 1) - baseIndex;

                brush = Brush.fromAHSVInterpolation(brushes.get(baseIndex), brushes.get(baseIndex + 1), localPosition);
            }

            // Stored so later values in the same slot skip the interpolation.
            interpolatedBrushes[index] = brush;
        }

        return brush;
    }

    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {

        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

        // setBrushes assigns the field before this call, so the check below reads the new list.
        if (propertyName == brushesPropertyName) {

            // A cache is only kept while the brush list is non-empty; a new list starts a fresh
            // cache, so no brush of the old list is answered.
            if ((brushes != null) && (brushes.size() != 0)) {
                interpolatedBrushes = new Brush[256];
            } else {
                interpolatedBrushes = null;
            }
        }
    }
}

/*
 * Maps values onto 0..1 by their base-10 logarithm between the actual bounds held in Scale. User
 * bounds must be positive and finite; an unset bound is derived in doAutoRange from the
 * scaleables' ranges and snapped to powers of ten. The log10 of each actual bound is cached in
 * onPropertyUpdate whenever Scale writes that bound, and scaledValue and unscaledValue read only
 * those caches.
 */
package com.norvania.scales;

public class LogarithmicScale extends Scale {

    protected static final String minimumValuePropertyName = "minimumValue";
    protected static final String maximumValuePropertyName = "maximumValue";

    private Float minimumValue = Float.NaN;
    private Float maximumValue = Float.NaN;
    /**
     * NaN until the first actual bounds are written, so scaledValue and unscaledValue return NaN
     * before any auto-ranging.
     */
    private double logActualMinimumValue = Float.NaN;
    private double logActualMaximumValue = Float.NaN;

    public LogarithmicScale() {

        super();
    }

    public float getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(float minimumValue) {

        // NaN needs its own test because NaN <= 0 is false; once set, a bound cannot be cleared
        // back to unset through this setter.
        if ((minimumValue <= 0) || Float.isNaN(minimumValue) || Float.isInfinite(minimumValue)) {
            throw new IllegalArgumentException();
        }

        if (this.minimumValue != minimumValue) {

            Float oldValue = this.minimumValue;

            this.minimumValue = minimumValue;

            onPropertyUpdate(minimumValuePropertyName, oldValue, minimumValue);
        }

    }

    public float getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(float maximumValue) {

        if ((maximumValue <= 0) || Float.isNaN(maximumValue) || Float.isInfinite(maximumValue)) {
            throw new IllegalArgumentException();
        }

        if (this.maximumValue != maximumValue) {

            Float oldValue = this.maximumValue;

            this.maximumValue = maximumValue;

            onPropertyUpdate(maximumValuePropertyName, oldValue, maximumValue);
        }
    }

    @Override
    public float scaledValue(float value) {

        // E.g. actual bounds 1 and 1000 (logs 0 and 3) put 10 at 1/3 and 100 at 2/3.
        double scaledValue = (Math.log10(value) - logActualMinimumValue) / (logActualMaximumValue - logActualMinimumValue);

        return (float) scaledValue;
    }

    @Override
    public float unscaledValue(float value) {

        // Interpolates between the cached logs, e.g. 1/3 between 1 and 1000 gives log 1, which the
        // line below turns into 10.
        double unscaledValue = value * (logActualMaximumValue - logActualMinimumValue) + logActualMinimumValue;

        // the log bounds are base 10, so invert with a power of 10
        return (float) Math.pow(10, unscaledValue);
    }

    @Override
    public boolean doAutoRange() {

        autoRangeValid = true;

        float minimumValue = getMinimumValue();
        float maximumValue = getMaximumValue();

        // With both bounds fixed, no scan is made and they are used as given.
        if (Float.isNaN(minimumValue) || Float.isNaN(maximumValue)) {

            float min = Float.NaN;
            float max = Float.NaN;

            // Union of all non-null scaleable ranges; a NaN seed takes the first value seen.
            for (IScaleable scaleable : scaleables) {
                float[] range = scaleable.range(this);

                if (range != null) {
                    if (Float.isNaN(min)) {
                        min = range[0];
                    } else {
                        min = Math.min(min, range[0]);
                    }

                    if (Float.isNaN(max)) {
                        max = range[1];
                    } else {
                        max = Math.max(max, range[1]);
                    }
                }
            }

            // Minimum fixed: the gap to the data maximum is rounded up to a power of ten, e.g.
            // minimum 2 and data max 50 give log10(48) ≈ 1.68, ceil 2, so maximum 102.
            if (!Float.isNaN(minimumValue)) {
                float range = (float) Math.ceil(Math.log10(max - minimumValue));
                maximumValue = minimumValue + (float) Math.pow(10, range);
            } else if (!Float.isNaN(maximumValue)) {
                // Mirror case, in log space so the minimum stays above zero: the fixed maximum
                // divided by a power of ten, e.g. maximum 100 and data min 5 give minimum 1.
                float range = (float) Math.ceil(Math.log10(maximumValue / min));
                minimumValue = maximumValue / (float) Math.pow(10, range);
            } else {
                // Both free: the data range is widened outward to whole decades, e.g. 3..450
                // becomes 1..1000.
                minimumValue = (float) Math.pow(10, Math.floor(Math.log10(min)));
                maximumValue = (float) Math.pow(10, Math.ceil(Math.log10(max)));
            }
        }

        if ((minimumValue != actualMinimumValue()) || (maximumValue != actualMaximumValue())) {

            // A fixed bound is written as it is, so the log bounds follow it too.
            setActualMinimumValue(minimumValue);

            setActualMaximumValue(maximumValue);

            // Observers hear only of a real move of an actual bound, and the return value reports
            // the same.
            notifyObservers(null);

            return true;
        }

        return false;
    }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {

        super.onPropertyUpdate(propertyName, oldValue, newValue);

        // Identity compare works because callers pass these same constant references; actual-bound
        // updates fall through, so doAutoRange does not call itself again.
        if (propertyName == minimumValuePropertyName || propertyName == maximumValuePropertyName) {
            doAutoRange();
        }

        // These caches are filled while doAutoRange writes the actual bounds and before it
        // notifies observers, so observers already get scaledValue results for the new bounds.
        if (propertyName == actualMinimumValuePropertyName) {
            logActualMinimumValue = Math.log10(actualMinimumValue());
        }

        if (propertyName == actualMaximumValuePropertyName) {
            logActualMaximumValue = Math.log10(actualMaximumValue());
        }
    }
}

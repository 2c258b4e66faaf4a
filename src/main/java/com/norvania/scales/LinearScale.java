/*
 * Maps values linearly onto 0..1 between the actual bounds held in Scale. Each bound can be fixed
 * by the user; an unset (NaN) bound is derived in doAutoRange from the registered scaleables'
 * ranges, rounded through MathUtil.niceNum. Changing either user bound runs doAutoRange at once,
 * which writes the actual bounds and notifies observers when they move.
 */
package com.norvania.scales;

import com.norvania.math.MathUtil;

public class LinearScale extends Scale {

    protected static final String minimumValuePropertyName = "minimumValue";
    protected static final String maximumValuePropertyName = "maximumValue";

    private Float minimumValue = Float.NaN;
    private Float maximumValue = Float.NaN;

    public LinearScale() {

        super();
    }

    public float getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(float minimumValue) {

        // The boxed field is unboxed for this numeric compare; NaN is unequal to itself, so
        // passing NaN always takes this branch and re-runs auto-ranging.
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

        if (this.maximumValue != maximumValue) {

            Float oldValue = this.maximumValue;

            this.maximumValue = maximumValue;

                onPropertyUpdate(maximumValuePropertyName, oldValue, maximumValue);
        }
    }

    @Override
    public float scaledValue(float value) {

        // E.g. actual bounds 10 and 20 map 15 to 0.5; values outside the bounds land outside 0..1.
        return (value - actualMinimumValue) / (actualMaximumValue - actualMinimumValue);

    }

    @Override
    public float unscaledValue(float value) {

        // Inverse of scaledValue: 0.5 between 10 and 20 gives 5 + 10 = 15.
        return actualMinimumValue * (1 - value) + actualMaximumValue * value;

    }

    @Override
    public boolean doAutoRange() {

        autoRangeValid = true;

        float minimumValue = getMinimumValue();
        float maximumValue = getMaximumValue();

        // The data is scanned only when a bound is unset; with both fixed, they are used
        // unchanged.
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

            // A flat range is widened to a unit span around its value, e.g. 3 becomes 2.5..3.5.
            if (max == min) {
                max = min + 0.5f;
                min = max - 1.0f;
            }

            float range;

            if (!Float.isNaN(minimumValue)) {
                maximumValue = minimumValue + MathUtil.niceNum(max - minimumValue, false);
            } else if (!Float.isNaN(maximumValue)) {
                minimumValue = maximumValue - MathUtil.niceNum(maximumValue - min, false);
            } else {
                // Both bounds free: a step comes from a tenth of the span, and the bounds are
                // snapped outward to multiples of it, e.g. a step of 2 turns 3.2..17.5 into 2..18.
                range = MathUtil.niceNum(MathUtil.niceNum(max - min, false) / 10, true);
                minimumValue = (float) Math.floor(min / range) * range;
                maximumValue = range * (float) Math.ceil(max / range);
            }
        }

        // Observers hear only of a real move of an actual bound, and the return value reports the
        // same.
        if ((minimumValue != actualMinimumValue()) || (maximumValue != actualMaximumValue())) {

            // A bound the user fixed is written as it is, an unset one as computed above.
            setActualMinimumValue(minimumValue);

            setActualMaximumValue(maximumValue);

            notifyObservers(null);

            return true;
        }

        return false;
    }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {

        super.onPropertyUpdate(propertyName, oldValue, newValue);

        // Identity compare on strings works because callers pass these same constant references;
        // actual-bound updates fall through here, so doAutoRange does not call itself again.
        if (propertyName == minimumValuePropertyName || propertyName == maximumValuePropertyName) {
            doAutoRange();
        }

    }
}

/*
 * Keeps a running mean of committed values: evaluate records a candidate and returns the mean as
 * if it were included, and push commits that candidate.
 */
package com.norvania.math.sequences;

public class CumulativeMovingAverage implements MovingAverage {

    private float cma = 0;
    private int count = 0;
    private float lastValue = Float.NaN;

    public CumulativeMovingAverage() {
    }

    @Override
    public float evaluate(float value) {

        lastValue = value;

        // Before any push there is no mean, so the candidate itself, possibly NaN, is returned.
        if (count == 0) {
            return lastValue;
        }

        if (!Float.isNaN(value)) {
            return cma + (value - cma) / (count + 1);
        } else {
            return this.cma;
        }

    }

    @Override
    public void push() {

        if (!Float.isNaN(lastValue)) {
            // Incremental mean, e.g. mean 4 over 2 values plus 7 gives 4 + 3/3 = 5; clearing
            // lastValue makes a repeat push a no-op.
            cma += (lastValue - cma) / (count + 1);
            count++;
            lastValue = Float.NaN;
        }

    }
}

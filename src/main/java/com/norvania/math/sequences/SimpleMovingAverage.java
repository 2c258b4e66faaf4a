/*
 * Averages recent values in a ring buffer of size - 1 slots: evaluate returns the mean with a
 * candidate added, and push stores that candidate, overwriting the oldest slot once all slots are
 * filled.
 */
package com.norvania.math.sequences;

public class SimpleMovingAverage implements MovingAverage {

    private final boolean strict;
    private final float[] buffer;
    private int cursor = 0;
    private int count = 0;
    private float sum = 0;
    private float lastValue = Float.NaN;

    public SimpleMovingAverage(int size, boolean strict) {
        this.strict = strict;
        buffer = new float[size - 1];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = Float.NaN;
        }
    }

    @Override
    public float evaluate(float value) {

        this.lastValue = value;

        // Strict mode counts the candidate only once the buffer is full; otherwise, or for a NaN
        // candidate, the stored values alone are averaged, giving NaN (0/0) before any push.
        if (!Float.isNaN(value) && (!strict || count >= buffer.length)) {
            // Divides by the values in the window, e.g. size 3, sum 5 of two values, value 1 gives
            // 6/3 = 2; after a single push the window holds two values.
            return (sum + value) / (count + 1);
        } else {
            return sum / count;
        }
    }

    @Override
    public void push() {
        if (!Float.isNaN(lastValue)) {

            // NaN marks a slot never written, so count grows only while empty slots remain; after
            // that the overwritten value leaves the sum.
            if (Float.isNaN(buffer[cursor])) {
                count = Math.min(count + 1, buffer.length + 1);
            } else {
                sum -= buffer[cursor];
            }

            buffer[cursor] = lastValue;
            cursor = (cursor + 1) % buffer.length;
            sum += lastValue;
            lastValue = Float.NaN;
        }

    }
}

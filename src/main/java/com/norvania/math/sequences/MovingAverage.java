/*
 * Two-step average: evaluate previews a value, push commits the last one.
 */
package com.norvania.math.sequences;

public interface MovingAverage {
    float evaluate(float value);
    void push();
}

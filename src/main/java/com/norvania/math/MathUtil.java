package com.norvania.math;

public class MathUtil {

    /**
     * If minimum exceeds maximum, minimum wins.
     */
    public static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * A "nice" number near value: 1, 2, 5 or 10 times a power of ten. With round false it is the
     * smallest one not below value, e.g. 73 gives 100; with round true the nearest, cut at 1.5, 3
     * and 7, e.g. 42 gives 50.
     */
    public static float niceNum(float value, boolean round) {
        // value must be positive: log10 of zero gives negative infinity and of a negative value
        // NaN. E.g. 0.042 gives exponent -2 and fraction 4.2.
        double exponent = Math.floor(Math.log10(value));
        double fraction = value / Math.pow(10, exponent);
        double niceFraction;

        if (round) {
            if (fraction < 1.5) {
                niceFraction = 1;
            } else if (fraction < 3) {
                niceFraction = 2;
            } else if (fraction < 7) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        } else {
            // A fraction exactly on a step stays there, e.g. 200 gives 200.
            if (fraction <= 1) {
                niceFraction = 1;
            } else if (fraction <= 2) {
                niceFraction = 2;
            } else if (fraction <= 5) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        }
        return (float) (niceFraction * Math.pow(10, exponent));
    }
}

/*
 * Scales read index 0 as the minimum and index 1 as the maximum, and skip a null result.
 */
package com.norvania.scales;

public interface IScaleable {

    public float[] range(IScale scale);

}

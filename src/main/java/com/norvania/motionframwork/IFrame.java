/*
 * Contract for a sized frame that can lerp between two frames and add or remove counted entries at
 * an index.
 */
package com.norvania.motionframwork;

public interface IFrame {

    void lerp(IFrame start, IFrame end, float amount);

    void add(int index, int count);

    void remove(int index, int count);

    int size();
}

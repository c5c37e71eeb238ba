/*
 * Contract for a slide that loads data and cancels pending calls.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

public interface Slides {
    void load();

    void cancelCall();
}

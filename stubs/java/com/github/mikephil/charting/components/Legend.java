/*
 * Stand-in for MPAndroidChart v2.2 (PhilJay), which Maven Central does not serve.
 * Only the members the app calls; it draws the given data plainly.
 */
package com.github.mikephil.charting.components;

/** The legend; the stand-in draws none (the app turns it off). */
public class Legend extends ComponentBase {
}

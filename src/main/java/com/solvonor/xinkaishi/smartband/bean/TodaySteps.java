/*
 * Declares an empty class with no fields or methods.
 */
package com.solvonor.xinkaishi.smartband.bean;

public class TodaySteps {
}

/*
 * Kinds of rows the health-check list can show, one per row layout.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

public enum ViewType {
    Subtitle,
    TrueOrFalse,
    Chart,
    SingleChoose,
    MultipleChoose,
    Input
}

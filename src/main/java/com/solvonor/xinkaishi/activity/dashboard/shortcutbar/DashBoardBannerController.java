/*
 * Declares an empty class with no fields or methods.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar;

public class DashBoardBannerController {
}

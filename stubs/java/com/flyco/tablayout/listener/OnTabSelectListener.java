/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), whose support-library build Maven Central
 * does not serve. The listener of a tab bar.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

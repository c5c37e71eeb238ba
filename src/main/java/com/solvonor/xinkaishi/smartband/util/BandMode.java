/*
 * Integer codes for the band's operating mode.
 */
package com.solvonor.xinkaishi.smartband.util;

public class BandMode {
    public static final int MODE_NOMAL = 0; //普通模式
    public static final  int MODE_OTA = 1;  //OTA模式
}

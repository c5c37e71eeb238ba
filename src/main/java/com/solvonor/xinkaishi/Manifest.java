/*
 * Holds the app's JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.solvonor.xinkaishi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solvonor.xinkaishi.permission.JPUSH_MESSAGE";
    }
}

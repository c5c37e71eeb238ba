/*
 * Stand-in for the AdMaster conversion SDK (com.admaster.square.api), which Maven Central does
 * not serve. Reports nothing.
 */
package com.admaster.square.api;

public class ConvMobiSDK {
    public static void doLoginEvent(String userId, long time) {
    }

    public static void doRegisterEvent(String userId, long time) {
    }
}

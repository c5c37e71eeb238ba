/*
 * Splits the market string read by PackerNg into a market name and a channel key, and caches both
 * in static fields after the first call. getMarketName runs the same parse through getChannelKey.
 */
package com.solvonor.xinkaishi.app;

import android.content.Context;

import com.mcxiaoke.packer.helper.PackerNg;

public class ChannelInfo {


    private static String channelKey;
    private static String marketName;
    private static String marketRaw;

    public static String getChannelKey(Context context) {

        // Null means not yet parsed, since a raw string without a dash still sets channelKey to
        // "".
        if (channelKey == null) {
            String marketRaw = getMarketRaw(context);
            // raw market string has the form "marketName-channelKey"
            if (marketRaw.contains("-")) {
                // Example: "store-abc" gives name "store" and key "abc"; "a-b-c" keeps only "a"
                // and "b".
                String[] marketInfo = marketRaw.split("-");
                marketName = marketInfo[0];
                channelKey = marketInfo[1];
            } else {
                marketName = marketRaw;
                channelKey = "";
            }

        }

        return channelKey;
    }

    private static String getMarketRaw(Context context) {
        return marketRaw == null ? PackerNg.getMarket(context) : marketRaw;

    }

    public static String getMarketName(Context context) {
        getChannelKey(context);
        return marketName;
    }

}

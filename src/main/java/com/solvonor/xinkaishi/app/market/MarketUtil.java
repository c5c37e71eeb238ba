/*
 * Opens the MarketDialog activity and then stores the notify time, which starts a new five-day
 * quiet period in MarketPreferences.
 */
package com.solvonor.xinkaishi.app.market;

import android.content.Context;
import android.content.Intent;

import com.solvonor.xinkaishi.activity.base.MarketDialog;

public class MarketUtil
{
    public static void startMarketDialog(Context context){
        Intent intent = new Intent(context, MarketDialog.class);
        context.startActivity(intent);
        MarketPreferences.setNotifyTime();
    }
}

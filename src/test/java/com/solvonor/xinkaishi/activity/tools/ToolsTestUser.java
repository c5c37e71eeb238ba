package com.solvonor.xinkaishi.activity.tools;

import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import apphost.StartSession;

/** Signs a phone in and makes its user pregnant in the given week, through the app's own calls. */
final class ToolsTestUser {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private ToolsTestUser() {
    }

    static User pregnantAtWeek(String phone, int week) throws Exception {
        // The server must be up before the phone signs in.
        StartSession.server();
        User me = StartSession.signIn(phone);
        // 280 days to term. For week 12 the due date is 280 - 84 - 3 = 193 days ahead, which puts
        // today 3 days into week 12, clear of a week boundary.
        me.getUserInfo().setDueDate(System.currentTimeMillis() + (280 - week * 7 - 3) * DAY);
        me.procreateStatus = ProcreateStatus.pregnant;
        Global.setMe(KaishiApp.getApiService().updateProfile(me).execute().body());
        // Read back what the server now holds, rather than keeping the update call's reply.
        Global.setMe(KaishiApp.getApiService().me().execute().body());
        return Global.getMe();
    }
}

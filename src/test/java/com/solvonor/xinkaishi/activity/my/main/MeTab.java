package com.solvonor.xinkaishi.activity.my.main;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apphost.StartSession;

/** Test helper: signs a phone in and opens MainActivity, then its Me tab (nav id 5). */
public final class MeTab {

    /** The controller of the last MainActivity openMain started (to stop and restart it). */
    public static ActivityController<MainActivity> controller;

    private MeTab() {
    }

    /** The user leaves MainActivity for another screen and comes back to it. */
    public static void returnTo() {
        // A full trip from resumed through restart back to resumed, as when the user comes back.
        // It needs openMain to have run first, since controller is only set there.
        controller.pause().stop().restart().start().resume();
    }

    /** MainActivity as a Mall push opens it (ActionDomain's mapping with the action item). */
    public static MainActivity openMain(String phone) throws Exception {
        StartSession.server();
        StartSession.signIn(phone);
        ActionItem item = new ActionItem();
        item.setType(ActionTypeEnum.Mall);
        Intent intent = KaishiApp.getActionMapping(item).putExtra("action_item", item);
        // Kept in the static field so returnTo drives this same activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Lets start-up requests finish before callers inspect the screen.
        StartSession.settle();
        return main;
    }

    public static ProfileFragment open(final MainActivity main) throws Exception {
        main.findViewById(R.id.nav_profile).performClick();
        // The fragment swap is asynchronous, and getView stays null until the view is created, so
        // both are awaited.
        StartSession.waitFor(() -> current(main) instanceof ProfileFragment && current(main).getView() != null);
        StartSession.settle();
        return (ProfileFragment) current(main);
    }

    public static Fragment current(MainActivity main) {
        // The fragment now in the main container, or null if there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }
}

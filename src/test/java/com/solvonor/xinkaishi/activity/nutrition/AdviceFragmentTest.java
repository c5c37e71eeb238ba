/*
 * Opens the expert advice screen for a pregnant user at week 20 and walks through it. The first
 * category page lists three items. Restarting the activity keeps the tab count. The second page
 * lists two items with their written date, and tapping the first opens its details with the full
 * advice text. Fragment transactions are flushed with idleMainLooper before fragments are looked
 * up by tag, and loaded content is awaited through StartSession.waitFor.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdviceFragmentTest {

    @Test
    public void anAdviceCategoryListsItsAdviceAndOneOpens() throws Exception {
        NutritionFragmentTest.pregnantAtWeek("13800001221", 20);
        // A controller is kept rather than only the activity, so the lifecycle can be driven
        // through a restart below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        // "more" of an advice detail page opens the expert advice lists
        main.showAdviceList();
        // Runs the pending fragment transaction so that findFragmentByTag can see the advice
        // fragment.
        ShadowLooper.idleMainLooper();
        final AdviceFragment advice = (AdviceFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AdviceFragment.class.getSimpleName());
        // the first page ("热门精华") lists every category; the second is 饮食
        StartSession.waitFor(() -> list(advice) != null && list(advice).getAdapter() != null
                && list(advice).getAdapter().getItemCount() == 3);
        // leaving the screen and coming back keeps one tab per category, not a second set
        TabLayout tabs = (TabLayout) advice.getView().findViewById(R.id.categories_tab_layout);
        int categories = tabs.getTabCount();
        // The tab count is taken before the stop and restart and compared after resume, so tabs
        // added again on return would make the counts differ.
        controller.pause().stop().restart().start().resume();
        StartSession.settle();
        assertEquals(categories, tabs.getTabCount());
        ((android.support.v4.view.ViewPager) advice.getView().findViewById(R.id.advice_view_pager)).setCurrentItem(1);
        StartSession.waitFor(() -> list(advice) != null && list(advice).getAdapter() != null
                && list(advice).getAdapter().getItemCount() == 2);
        RecyclerView items = list(advice);
        NutritionFragmentTest.layout(items);
        List<String> shown = NutritionFragmentTest.texts(items);
        assertTrue(shown.toString(), shown.contains("孕期可以喝咖啡吗？"));
        assertFalse(shown.contains("孕期睡姿"));
        // dated when it was written (3 days ago), not 1970
        String written = new java.text.SimpleDateFormat("yyyy年M月dd日", java.util.Locale.CHINA)
                .format(new java.util.Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000));
        // Three days before now, formatted with yyyy年M月dd日 in Locale.CHINA: the month is not
        // padded, the day is padded to two digits. The result must equal one shown text exactly.
        assertTrue(shown.toString(), shown.contains(written));

        View first = items.getChildAt(0);
        first.findViewById(R.id.advice_article_container).performClick();
        ShadowLooper.idleMainLooper();
        final AdviceDetailsFragment details = (AdviceDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AdviceDetailsFragment.class.getSimpleName());
        // Each poll lays the details view out again, because its text arrives after loading.
        StartSession.waitFor(() -> {
            NutritionFragmentTest.layout(details.getView());
            return NutritionFragmentTest.texts(details.getView()).contains("每天咖啡因摄入不超过200毫克，大约一杯咖啡。");
        });
    }

    /** The advice list of the category page on screen. */
    private static RecyclerView list(AdviceFragment advice) {
        // Returns the list of the child fragment that is an AdviceListFragment, has a view and has
        // its user-visible hint set, which marks the pager page on screen. Returns null until such
        // a page exists, which the waits above check first.
        for (Fragment f : advice.getChildFragmentManager().getFragments()) {
            if (f instanceof AdviceListFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.advice_list);
            }
        }
        return null;
    }
}

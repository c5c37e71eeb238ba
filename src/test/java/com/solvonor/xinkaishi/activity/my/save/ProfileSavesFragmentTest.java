/*
 * Tests the saves screen under the Me tab. Each test signs in with its own number through
 * MeTab.openMain, saves items directly through the API service, opens saves with the profile_saves
 * click and polls with StartSession.waitFor. The first shows one saved thread with its title,
 * deletes it from the row and checks both the server and the adapter. The second steps the main
 * looper one task at a time, detaches and reattaches both pages before the first fetch answers are
 * handled, and checks that both lists still fill and hide their status views.
 */
package com.solvonor.xinkaishi.activity.my.save;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.app.KaishiApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → saves: a saved thread listed, then unsaved from the list and on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSavesFragmentTest {

    /**
     * Runs getSavedThreads synchronously with execute() and counts the items; each call is a new
     * request, so it can serve as a polling condition. Only threads are counted, not recipes.
     */
    private static int savedOnServer() throws Exception {
        return KaishiApp.getApiService().getSavedThreads().execute().body().getItems().size();
    }

    @Test
    public void savedThreadUnsaved() throws Exception {
        final MainActivity main = MeTab.openMain("13800017009");
        // saved earlier from the thread page (its save button calls saveThread)
        assertTrue(KaishiApp.getApiService().saveThread("th1").execute().isSuccessful());
        // Exactly one requires the account to start with no saved threads.
        assertEquals(1, savedOnServer());

        MeTab.open(main).getView().findViewById(R.id.profile_saves).performClick();
        // getView() is null until the fragment's view exists, so the swap alone is not enough to
        // read the list.
        StartSession.waitFor(() -> MeTab.current(main) instanceof ProfileSavesFragment && MeTab.current(main).getView() != null);
        final RecyclerView list = MeTab.current(main).getView().findViewById(R.id.profile_saves_threads_list);
        StartSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list gets a fixed 1080×1920 size and is laid out by hand; without this
        // findViewByPosition(0) has no laid-out row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("孕20周，终于感觉到胎动了", ((TextView) row.findViewById(R.id.community_thread_title)).getText().toString());

        row.findViewById(R.id.delete).performClick();
        // The adapter is checked only once the server reports zero, with no further wait.
        StartSession.waitFor(() -> savedOnServer() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void savedItemsShowWhenTheListsLeaveAndReturnBeforeTheirAnswers() throws Exception {
        final MainActivity main = MeTab.openMain("13800017019");
        assertTrue(KaishiApp.getApiService().saveThread("th1").execute().isSuccessful());
        assertTrue(KaishiApp.getApiService().saveRecipe("r1").execute().isSuccessful());

        // Each pass runs a single queued task and stops as soon as the recipes page is attached,
        // so the fetches' answers are still queued; 1000 tasks is a cap that fails the test
        // instead of looping forever.
        MeTab.open(main).getView().findViewById(R.id.profile_saves).performClick();
        // one task at a time, so the pages are taken off the screen and put back while the looper
        // still holds the first fetches' answers
        for (int task = 0; !(MeTab.current(main) instanceof ProfileSavesFragment)
                || !((ProfileSavesFragment) MeTab.current(main)).profileSavesRecipesView.isAttachedToWindow(); task++) {
            assertTrue(task < 1000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ProfileSavesFragment saves = (ProfileSavesFragment) MeTab.current(main);
        ViewGroup pager = (ViewGroup) saves.profileSavesThreadsView.getParent();
        // Removing every child takes both pages off the window and re-adding puts them back,
        // threads first, all before the queued answers run.
        pager.removeAllViews();
        pager.addView(saves.profileSavesThreadsView);
        pager.addView(saves.profileSavesRecipesView);

        final RecyclerView threads = saves.profileSavesThreadsView.findViewById(R.id.profile_saves_threads_list);
        final RecyclerView recipes = saves.profileSavesRecipesView.findViewById(R.id.profile_saves_recipes_list);
        // Both lists must still get their single item after the pages left and returned.
        StartSession.waitFor(() -> threads.getAdapter().getItemCount() == 1 && recipes.getAdapter().getItemCount() == 1);
        // GONE status views show the lists ended in their filled state.
        assertEquals(View.GONE, saves.profileSavesThreadsView.findViewById(R.id.profile_saves_threads_status).getVisibility());
        assertEquals(View.GONE, saves.profileSavesRecipesView.findViewById(R.id.profile_saves_recipes_status).getVisibility());
    }
}

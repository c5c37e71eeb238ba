/*
 * Tests the nutrition tab: the week's recommendations, nutrient pages with their recipes and
 * ingredient chips, search, and per-ingredient eating advice. pregnantAtWeek sets up a pregnant
 * user through the API, and openNutrition starts MainActivity on one page of the nutrition pager.
 * tab() finds a page fragment in that pager. The tests wait for lists to load, force a layout with
 * layout() and compare what texts() collects. These helpers are package-visible and are also used
 * by AdviceFragmentTest.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NutritionFragmentTest {

    /**
     * One day in milliseconds; the long literal keeps the due-date product from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Signs in with the phone, saves a due date and the pregnant status through updateProfile, and
     * stores the result in Global. It then fetches the user again with me() and stores that over
     * it, so Global ends up with the server's full record.
     */
    static void pregnantAtWeek(String phone, int week) throws Exception {
        // Called before signIn; its return value is not used.
        StartSession.server();
        User me = StartSession.signIn(phone);
        // The due date lies 280 − 7·week − 3 days ahead. Week 8 gives 221 days and week 20 gives
        // 137, so the user is 7·week + 3 days into a 280-day term.
        me.getUserInfo().setDueDate(System.currentTimeMillis() + (280 - week * 7 - 3) * DAY);
        me.procreateStatus = ProcreateStatus.pregnant;
        Global.setMe(KaishiApp.getApiService().updateProfile(me).execute().body());
        Global.setMe(KaishiApp.getApiService().me().execute().body());
    }

    /** The main screen opened on the nutrition tab, as a "nutrition" push or the baby menu does. */
    static MainActivity openNutrition(int tab) {
        // The two extras select the nutrition screen and which page of its pager to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_screen_name", "nutrition").putExtra("tab_pos", tab);
        // a first-time user: the tab's first-use tips show too (MainActivity pushes the tab twice: from the
        // intent and again when the profile arrives)
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Measures and lays out at exactly 480 by 4000 pixels. The tall height gives a RecyclerView
     * room to bind its rows so texts() can reach them.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** Every text shown under a view. */
    static List<String> texts(View v) {
        // Walks the tree depth first, parent before children, and collects each TextView whose own
        // visibility is VISIBLE. A hidden parent does not stop its children from being read. Works
        // on any view, including a single row.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void showsTheRecommendationsOfTheUsersWeek() throws Exception {
        pregnantAtWeek("13800001201", 8);
        MainActivity main = openNutrition(NutritionFragment.TAB_RECOMMENDATIONS);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recipe_list);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() > 1);
        layout(list);
        List<String> shown = texts(list);
        // week 8: the spinach soup (weeks 0-40), not the beef stew (from week 12) nor the after-birth porridge
        assertTrue(shown.contains("菠菜猪肝汤"));
        assertFalse(shown.contains("番茄炖牛腩"));
        assertFalse(shown.contains("牛奶燕麦粥"));
    }

    @Test
    public void aNutrientOpensWithItsRecipesAndFirstUseTips() throws Exception {
        pregnantAtWeek("13800001204", 20);
        MainActivity main = openNutrition(NutritionFragment.TAB_NUTRIENTS);
        // tab() returns null if the pager has not created this page, which would end the test
        // here.
        final RecyclerView list = (RecyclerView) tab(main, NutritionNutrientFragment.class).getView().findViewById(R.id.nutrients_list);
        StartSession.waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        View folate = null;
        // Keeps the last row whose texts include 叶酸. If no row has it, folate stays null and the
        // click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("叶酸")) folate = list.getChildAt(i);
        }
        folate.findViewById(R.id.nutrient_container).performClick();

        // a first visit: the page's tips point at the header row once the list has laid it out
        NutrientDetailActivity details = Robolectric.buildActivity(NutrientDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView recipes = (RecyclerView) details.findViewById(R.id.recipe_list);
        final ViewGroup content = (ViewGroup) details.findViewById(android.R.id.content);
        // Two children under the content frame means the tips overlay has been added next to the
        // page's own layout.
        StartSession.waitFor(() -> content.getChildCount() == 2);
        // Layout is redone on each poll because the recipes arrive after the page opens.
        StartSession.waitFor(() -> {
            layout(recipes);
            return texts(recipes).contains("菠菜猪肝汤");
        });
    }

    /** The page of the nutrition tab's pager of that class. */
    static android.support.v4.app.Fragment tab(MainActivity main, Class<?> page) {
        // Expects the nutrition fragment in main's container. Returns the first child fragment of
        // the requested class, or null if there is none.
        NutritionFragment nutrition = (NutritionFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        for (android.support.v4.app.Fragment f : nutrition.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f;
        }
        return null;
    }

    /** The search page, opened from the search button of the nutrition tab's title bar. */
    private static NutritionSearchFragment openSearch(MainActivity main) {
        NutritionFragment nutrition = (NutritionFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // The search button is header_left_section, looked up within the nutrition fragment's
        // layout_header.
        nutrition.getView().findViewById(R.id.layout_header).findViewById(R.id.header_left_section).performClick();
        // Commits the fragment transaction the click started, so the search fragment can be found
        // by its simple class name.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (NutritionSearchFragment) main.getSupportFragmentManager().findFragmentByTag(NutritionSearchFragment.class.getSimpleName());
    }

    @Test
    public void searchFindsAnIngredientOrNothing() throws Exception {
        pregnantAtWeek("13800001202", 20);
        MainActivity main = openNutrition(NutritionFragment.TAB_RECOMMENDATIONS);
        NutritionSearchFragment search = openSearch(main);
        final View page = search.getView();
        final RecyclerView results = (RecyclerView) page.findViewById(R.id.nutrition_search_recyclerview);

        ((android.widget.EditText) page.findViewById(R.id.search_edit)).setText("菠菜");
        // Setting the text alone starts the search, with no submit; the wait ends as soon as any
        // result arrives.
        StartSession.waitFor(() -> results.getAdapter().getItemCount() > 0);
        layout(results);
        List<String> shown = texts(results);
        assertTrue(shown.toString(), shown.contains("菠菜"));
        assertTrue(shown.toString(), shown.contains("菠菜猪肝汤"));
        // 牛肉 must not appear, because the results are limited to matches for 菠菜.
        assertFalse(shown.contains("牛肉"));
        assertTrue(page.findViewById(R.id.nutrition_search_empty_view).getVisibility() != View.VISIBLE);

        ((android.widget.EditText) page.findViewById(R.id.search_edit)).setText("榴莲");
        // A query with no match shows the empty view.
        StartSession.waitFor(() -> page.findViewById(R.id.nutrition_search_empty_view).getVisibility() == View.VISIBLE);
        // clearing the text goes back to the default layout, without the "nothing found" view
        ((android.widget.EditText) page.findViewById(R.id.search_edit)).setText("");
        // There is no condition to wait for here, so pending work is settled before the empty view
        // is checked.
        StartSession.settle();
        assertTrue(page.findViewById(R.id.nutrition_search_empty_view).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aNutrientsRecipesNarrowedByAnIngredient() throws Exception {
        pregnantAtWeek("13800001205", 20);
        MainActivity main = openNutrition(NutritionFragment.TAB_NUTRIENTS);
        final RecyclerView nutrients = (RecyclerView) tab(main, NutritionNutrientFragment.class).getView().findViewById(R.id.nutrients_list);
        // Three nutrients are expected on this page before the iron row is searched for.
        StartSession.waitFor(() -> nutrients.getAdapter().getItemCount() == 3);
        layout(nutrients);
        View iron = null;
        for (int i = 0; i < nutrients.getChildCount(); i++) {
            if (texts(nutrients.getChildAt(i)).contains("铁")) iron = nutrients.getChildAt(i);
        }
        iron.findViewById(R.id.nutrient_container).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        // a user who has seen the page's first-use tip before
        Global.setShownTutorial(NutrientDetailActivity.class.getSimpleName(), true);
        ActivityController<NutrientDetailActivity> controller = Robolectric.buildActivity(NutrientDetailActivity.class, next).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recipe_list);
        // iron: the spinach soup and the beef stew, with both ingredients as chips
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("菠菜猪肝汤", "番茄炖牛腩", "菠菜", "牛肉")));

        assertNarrowedBySpinach(list);

        // the user leaves the page and opens iron again: no ingredient is chosen, and a tap narrows
        controller.get().findViewById(R.id.header_left_image).performClick();
        // Back is pressed and the old activity is then destroyed, so the next open starts a new
        // activity with no chip carried over.
        controller.pause().stop().destroy();
        // The iron row from the nutrients list is still attached to main, so clicking it again
        // records a fresh intent.
        iron.findViewById(R.id.nutrient_container).performClick();
        final RecyclerView again = Robolectric.buildActivity(NutrientDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.recipe_list);
        StartSession.waitFor(() -> again.getAdapter().getItemCount() == 3);
        layout(again);
        ViewGroup chips = again.getChildAt(0).findViewById(R.id.ingredients_layout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // No chip may be selected on the new page before the narrowing is repeated.
            assertFalse(chips.getChildAt(i).isSelected());
        }
        assertNarrowedBySpinach(again);
    }

    /** Taps the spinach chip: only the spinach soup is left, with both chips still shown. */
    private static void assertNarrowedBySpinach(final RecyclerView list) throws Exception {
        // Clicks each chip in the header row whose texts include 菠菜. Afterwards two items are
        // expected, the header and the spinach soup, and both chip names are still shown.
        ViewGroup chips = list.getChildAt(0).findViewById(R.id.ingredients_layout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (texts(chips.getChildAt(i)).contains("菠菜")) chips.getChildAt(i).performClick();
        }
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("菠菜猪肝汤", "菠菜", "牛肉")));
        assertFalse(shown.contains("番茄炖牛腩"));
    }

    @Test
    public void anIngredientTellsWhetherItCanBeEaten() throws Exception {
        pregnantAtWeek("13800001203", 20);
        MainActivity main = openNutrition(NutritionFragment.TAB_ADVICE);
        final RecyclerView list = (RecyclerView) tab(main, NutritionAdviceFragment.class).getView().findViewById(R.id.recycler_view);
        // Four ingredient advice entries are expected for week 20.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(list);
        View crab = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("螃蟹")) crab = list.getChildAt(i);
        }
        crab.findViewById(R.id.ingredient_advice_container).performClick();
        // Commits the transaction that shows the details fragment before it is looked up by tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        final NutritionAdviceDetailsFragment details = (NutritionAdviceDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(NutritionAdviceDetailsFragment.class.getSimpleName());
        // Polls until the eating advice text appears in the details view. This check calls no
        // layout() first.
        StartSession.waitFor(() -> texts(details.getView()).contains("少量食用，过敏者禁食"));
        List<String> shown = texts(details.getView());
        assertTrue(shown.toString(), shown.contains("螃蟹"));
    }
}

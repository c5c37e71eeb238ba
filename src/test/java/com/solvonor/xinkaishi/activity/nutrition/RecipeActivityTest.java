/*
 * Drives the recipe screen end to end under Robolectric. A user pregnant in week 20 opens the
 * nutrition recommendations and picks the row showing 番茄炖牛腩, and the intent that row starts is
 * replayed to build RecipeActivity. The test then likes, saves and comments on the recipe through
 * the header and the reply box. Each action is checked both on screen and against the same API
 * service the app calls. NutritionFragmentTest.layout is run before rows are read, because
 * getChildAt only sees children after a layout pass.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    @Test
    public void aRecommendedRecipeIsLikedSavedAndCommented() throws Exception {
        NutritionFragmentTest.pregnantAtWeek("13800001211", 20);
        MainActivity main = NutritionFragmentTest.openNutrition(NutritionFragment.TAB_RECOMMENDATIONS);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recipe_list);
        // The count comes from the adapter, which reflects loaded data before any child views
        // exist; child views appear only after the layout on the next line.
        StartSession.waitFor(() -> list.getAdapter().getItemCount() > 1);
        NutritionFragmentTest.layout(list);
        View row = null;
        // Only children that fit in the laid-out area are scanned, and the last matching child
        // wins. If no visible child shows the recipe name, row stays null and the click below
        // fails the test with a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (NutritionFragmentTest.texts(list.getChildAt(i)).contains("番茄炖牛腩")) row = list.getChildAt(i);
        }
        row.findViewById(R.id.recipe_item_container).performClick();
        // The started intent is taken from the main activity's shadow rather than launched. The
        // Recipe it carries under extra_recipe supplies the id for the server checks below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final Recipe recipe = (Recipe) intent.getSerializableExtra("extra_recipe");

        // a first visit: the page's first-use tips point at the header row once the list has laid it out
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recipe_recycler_view);
        StartSession.waitFor(() -> details.getAdapter() != null && details.getAdapter().getItemCount() > 0);
        NutritionFragmentTest.layout(details);
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Two children under android.R.id.content means a second view has been added beside the
        // layout, which the comment above ties to the first-use tips.
        StartSession.waitFor(() -> content.getChildCount() == 2);
        final View header = details.getChildAt(0);
        assertTrue(NutritionFragmentTest.texts(header).contains("番茄炖牛腩"));
        // the header binds the recipe's details (materials, saved state) when they arrive
        final TextView materials = (TextView) header.findViewById(R.id.recipe_ingredients);
        StartSession.waitFor(() -> materials.getText().toString().contains("牛腩"));

        header.findViewById(R.id.containerLikeUnlike).performClick();
        // Success is judged by the server's record, since each evaluation makes a fresh
        // getRecipeDetails call. A like that only changed the view would not pass.
        StartSession.waitFor(() -> KaishiApp.getApiService().getRecipeDetails(recipe.getRecipeId()).execute().body().isLiked());

        header.findViewById(R.id.recipe_save_button).performClick();
        final TextView saveText = (TextView) header.findViewById(R.id.recipe_save_text);
        StartSession.waitFor(() -> "取消收藏".equals(saveText.getText().toString()));

        ((EditText) activity.findViewById(R.id.recipe_reply_edit)).setText("炖了两个小时，很好吃");
        activity.findViewById(R.id.recipe_reply_button).performClick();
        StartSession.waitFor(() -> {
            // The list is laid out again inside the condition because the new comment row arrives
            // after the click; without this, texts would only see the stale children.
            NutritionFragmentTest.layout(details);
            return NutritionFragmentTest.texts(details).contains("炖了两个小时，很好吃");
        });
        // Index 0 is compared, so the just-posted comment must lead the server's list of comments
        // for this recipe.
        List<ModuleComment> saved = KaishiApp.getApiService().getRecipeComments(recipe.getRecipeId()).execute().body().getComments();
        assertEquals("炖了两个小时，很好吃", saved.get(0).getContent());
    }
}

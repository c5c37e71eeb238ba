/*
 * Hosts a single recipe detail fragment, relays that fragment's callbacks, and hands an updated
 * recipe back to the caller when the user leaves. onCreate reads the recipe and the saved flag
 * from the launching intent and adds the fragment under its class simple name; every later lookup
 * uses that same tag. onModuleUpdated stores the latest comment and like figures. onBackPressed
 * copies them into the recipe and sets it as the result, together with the fragment's saved state.
 * The reply and delete callbacks go straight back to the same fragment when it is attached.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;

public class RecipeActivity extends KaishiActivity implements RecipeDetailsFragment.OnFragmentInteractionListener {

    /**
     * Overwritten in onCreate by the intent's recipe; onBackPressed mutates and returns this same
     * object.
     */
    private Recipe mRecipe = new Recipe();
    /**
     * Null until onModuleUpdated runs; it is only checked as the flag that the next three fields
     * hold values to copy.
     */
    private String updatedRecipeId;
    private int updatedCommentCount;
    private int updatedLikeCount;
    private boolean updateduserLiked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);

        mRecipe = (Recipe) getIntent().getSerializableExtra("extra_recipe");
        boolean mIsSaved = getIntent().getBooleanExtra("extra_is_saved", false);

        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.recipe_fragment_container,
                        RecipeDetailsFragment.newInstance(mRecipe, mIsSaved),
                        RecipeDetailsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        // The result is set only while the fragment is attached; otherwise the back press goes
        // ahead without result data.
        if (fragment != null && fragment.isAdded()) {
            // If the fragment reported, say, 5 comments, 12 likes and liked=true, the returned
            // recipe carries those values instead of the ones it arrived with.
            if (updatedRecipeId != null) {
                mRecipe.setCommentsCount(updatedCommentCount);
                mRecipe.setLikesCount(updatedLikeCount);
                mRecipe.setLiked(updateduserLiked);
            }
            // RESULT_CANCELED is sent even though data is attached, so a caller that wants the
            // extras cannot rely on RESULT_OK to find them.
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("extra_recipe", mRecipe)
                    .putExtra("extra_recipe_save", fragment.isSaved()));
        }
        // setResult has to come before this call, which by default finishes the activity and
        // delivers the result.
        super.onBackPressed();
    }

    @Override
    public void onShareClicked(ShareType type, String title, String description, String imgUrl, String shareUrl) {
        // The fourth ShareBean argument is fixed at 0, and the URL and image are passed in the
        // opposite order from this method's parameters.
        ShareBean shareBean = new ShareBean(type, title, description, 0, shareUrl, imgUrl);
        ShareActivity.startMe(this, shareBean);
    }

    @Override
    public void onModuleUpdated(String moduleId, int commentsCount, int likesCount, boolean userliked) {
        // Values are only stored here and reach the recipe on back press; each call overwrites the
        // last, and moduleId is not compared with the recipe.
        this.updatedRecipeId = moduleId;
        this.updatedCommentCount = commentsCount;
        this.updatedLikeCount = likesCount;
        this.updateduserLiked = userliked;
    }

    @Override
    public void onTopicReplyClicked() {
        // Like the other forwarding callbacks, this finds the fragment by tag and silently drops
        // the event when it is missing or detached.
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.onTopicReplyClicked();
        }
    }

    @Override
    public void onCommentReplyClicked(ModuleComment comment) {
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.onCommentReplyClicked(comment);
        }
    }

    @Override
    public void onCommentDeleted(ModuleComment comment) {
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.onCommentDeleted(comment);
        }
    }

    @Override
    public void onReplyDeleted(ModuleComment comment) {
        RecipeDetailsFragment fragment = (RecipeDetailsFragment) getSupportFragmentManager().findFragmentByTag(RecipeDetailsFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.onReplyDeleted(comment);
        }
    }
}

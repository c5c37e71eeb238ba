/*
 * Shows one recommended recipe as a list row with an image, a name and a description, and reports
 * a tap on the row to the fragment's listener. The child views are looked up once in
 * onFinishInflate, so init only works on an instance inflated from the layout that the nested
 * Provider names. Each init call rebinds the same row to a new recipe.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.nutrition.NutritionRecommendationFragment;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.squareup.picasso.Picasso;

public class AdviceRecipeListItem extends RelativeLayout {
    private ImageView recipeImage;
    private TextView recipeName;
    private TextView recipeDesc;

    public AdviceRecipeListItem(Context context) {
        super(context);
    }

    public AdviceRecipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdviceRecipeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookups happen here rather than in the constructors because the children exist only
        // after the XML is inflated; calling init before this point would reach null fields.
        recipeImage = (ImageView) findViewById(R.id.recipe_image);
        recipeName = (TextView) findViewById(R.id.recipe_name);
        recipeDesc = (TextView) findViewById(R.id.recipe_desc);
    }

    /**
     * Returns this so a caller can inflate and bind in one expression. The listener is only called
     * on tap, so it must be non-null by then.
     */
    public AdviceRecipeListItem init(final Recipe recipe,
            final NutritionRecommendationFragment.OnFragmentInteractionListener mListener) {
        Picasso
                .with(getContext())
                .load(recipe.getImgUrl())
                .resize(80, 80)
                .centerCrop()
                .into(recipeImage);

        recipeName.setText(recipe.getRecipeName());
        recipeDesc.setText(recipe.getRecipeDesc());

        // Replaces any earlier click listener, so a reused row reports only the recipe from its
        // latest init. The second argument is always false.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRecipeClicked(recipe, false);
            }
        });
        return this;
    }

    public static class Provider extends ViewProvider<AdviceRecipeListItem> {
        public Provider(Context context) {
            super(R.layout.listitem_advice_recipe, context);
        }
    }
}

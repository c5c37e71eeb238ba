/*
 * Shows one recipe as a dashboard card. Once the layout is inflated, the child views are looked
 * up, and init fills them with the recipe's name, description and image. init also wires taps on
 * the card to the fragment listener. Instances come from the nested Provider, which inflates the
 * recipe module layout.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.fragment.DashboardFragment;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.view.ViewProvider;
import com.squareup.picasso.Picasso;

/**
 * Guice obtains instances through the nested Provider rather than by calling a constructor
 * directly.
 */
@ProvidedBy(RecipeModule.Provider.class)
public class RecipeModule extends RelativeLayout {

    private View container;
    private ImageView recipeImage;
    private TextView recipeTitle, recipeContent;

    public RecipeModule(Context context) {
        super(context);
    }

    public RecipeModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run only after the inflated children exist; init dereferences all four
        // fields, so it must be called after inflation.
        container = findViewById(R.id.module_recipe_container);
        recipeImage = (ImageView) findViewById(R.id.module_recipe_bg);
        recipeTitle = (TextView) findViewById(R.id.module_recipe_content_title);
        recipeContent = (TextView) findViewById(R.id.module_recipe_content_text);
    }

    public RecipeModule init (final Recipe recipe, final DashboardFragment.OnFragmentInteractionListener mListener) {
        recipeTitle.setText(recipe.getRecipeName());
        recipeContent.setText(recipe.getRecipeDesc());
        // Picasso loads the image asynchronously and sets it on the background view when it
        // arrives.
        Picasso.with(getContext()).load(recipe.getImgUrl()).into(recipeImage);
        // One listener serves both the container and the description text, so a tap on either
        // reports the same recipe, with false as the second argument.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onRecipeClicked(recipe, false);
                recipeContent.clearFocus();
            }
        };

        container.setOnClickListener(onClickListener);
        recipeContent.setOnClickListener(onClickListener);
        return this;
    }

    public static class Provider extends ViewProvider<RecipeModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<RecipeModule> inflater) {
            super(R.layout.module_recipe, inflater);
        }
    }
}

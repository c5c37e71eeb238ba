/*
 * Binds one ingredient to a view showing a circular image and a name. The child views are found in
 * onFinishInflate, so instances should come from the layout that the nested Provider names. init
 * can be called again to rebind the same view.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

public class IngredientView extends RelativeLayout {
    protected View container;
    protected ImageView ingredientImage;
    protected TextView ingredientName;

	public IngredientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up after inflation because the children do not exist before it; calling init
        // before this point would reach null fields.
        container = findViewById(R.id.ingredient_item_container);
        ingredientImage = (ImageView) findViewById(R.id.ingredient_image);
        ingredientName = (TextView) findViewById(R.id.ingredient_name);
    }

    public IngredientView init(final IngredientDetails item) {
        // An empty URL skips loading, so the image view keeps whatever it showed last.
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            // The image is cropped to a 250 px square and then cut to a circle by CircleTransform.
            Picasso
                    .with(getContext())
                    .load(item.getImgUrl())
                    .resize(250, 250)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(ingredientImage);
        }
        ingredientName.setText(item.getName());
        return this;
    }

    public static class Provider extends ViewProvider<IngredientView> {
        public Provider(Context context) {
            super(R.layout.listitem_nutrition_ingredient, context);
        }
    }
}

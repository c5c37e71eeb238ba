/*
 * A row view filled from a NutrientInfo. init writes the nutrient's name into the first child and
 * its amount into the second, both cast to TextView, and returns the view for chaining. Provider
 * ties the class to the view_nutrient layout through ViewProvider.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.nutrition.NutrientInfo;

public class NutrientView extends LinearLayout {

    public NutrientView(Context context) {
        super(context);
    }

    public NutrientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NutrientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are matched by position, so reordering the layout's first two TextViews swaps the
     * name and amount.
     */
    public NutrientView init(NutrientInfo nutrientInfo) {
        ((TextView)getChildAt(0)).setText(nutrientInfo.getNutrientName());
        ((TextView)getChildAt(1)).setText(nutrientInfo.getNutrientAmount());
        return this;
    }

    public static class Provider extends ViewProvider<NutrientView> {
        public Provider(Context context) {
            super(R.layout.view_nutrient, context);
        }
    }
}

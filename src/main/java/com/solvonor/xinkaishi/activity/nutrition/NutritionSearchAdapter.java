/*
 * Drives a single RecyclerView list of nutrition search results, which has five row kinds: group
 * headers, load-more rows, recipes, ingredient advice and nutrients. getItemViewType maps each
 * item in dataSet to a number, onCreateViewHolder turns that number into a layout and holder, and
 * onBindViewHolder hands the item to that holder's init. Taps are forwarded to four host
 * listeners. The three list-size fields are the shared paging state: load-more rows read them to
 * ask for larger limits, and the search fragment writes the accepted limits back through the
 * setters before rebuilding the list.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.bean.nutrition.NutritionSearchImpl;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NutritionSearchAdapter extends KaishiRecyclerAdapter<NutritionSearchImpl> {

  /**
   * Each listener is stored as given and null-checked inside its click handler, so any of them may
   * be null; taps for that row kind are then ignored.
   */
  private NutritionSearchFragment.OnFragmentInteractionListener mLoadMoreListener;
  private NutritionRecommendationFragment.OnFragmentInteractionListener mRecipeListener;
  private NutritionAdviceFragment.OnFragmentInteractionListener mRecipeAdviceListener;
  private NutritionNutrientFragment.OnFragmentInteractionListener mNutrientListener;

  /**
   * These are the current row limits per result group. A load-more tap asks for the current value
   * plus 10, and the fragment stores the new limit back here, so these values must stay in step
   * with the list the fragment last built.
   */
  private int recipeListSize;
  private int nutrientListSize;
  private int ingredientListSize;


  /**
   * The list is assigned directly to the inherited dataSet field rather than copied, so rows are
   * read from the very list the caller passes in.
   */
  public NutritionSearchAdapter(List<NutritionSearchImpl> dataSet, int recipeListSize, int nutrientListSize, int ingredientListSize,
                                NutritionSearchFragment.OnFragmentInteractionListener loadMoreListener,
                                NutritionRecommendationFragment.OnFragmentInteractionListener recipeListener,
                                NutritionAdviceFragment.OnFragmentInteractionListener recipeAdviceListener,
                                NutritionNutrientFragment.OnFragmentInteractionListener nutrientListener) {
    this.dataSet = dataSet;
    this.recipeListSize = recipeListSize;
    this.nutrientListSize = nutrientListSize;
    this.ingredientListSize = ingredientListSize;
    this.mLoadMoreListener = loadMoreListener;
    this.mRecipeListener = recipeListener;
    this.mRecipeAdviceListener = recipeAdviceListener;
    this.mNutrientListener = nutrientListener;
  }

  public int getRecipeListSize() {
    return recipeListSize;
  }

  public int getNutrientListSize() {
    return nutrientListSize;
  }

  public int getIngredientListSize() {
    return ingredientListSize;
  }

  public void setRecipeListSize(int recipeListSize) {
    this.recipeListSize = recipeListSize;
  }

  public void setNutrientListSize(int nutrientListSize) {
    this.nutrientListSize = nutrientListSize;
  }

  public void setIngredientListSize(int ingredientListSize) {
    this.ingredientListSize = ingredientListSize;
  }

  /**
   * Each number from getItemViewType picks one layout and holder. Any value other than 0 to 3
   * falls through to the nutrient layout, which covers the 4 that getItemViewType returns for all
   * remaining items.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    View v;
    if (viewType == 0) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_search_header, parent, false);
      holder = new ViewHolderHeader(v);
    } else if (viewType == 1) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_search_load_more, parent, false);
      holder = new ViewHolderLoadMore(v, parent.getContext());
    } else if (viewType == 2) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_search_recipe, parent, false);
      holder = new ViewHolderRecipe(v, parent.getContext());
    } else if (viewType == 3) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_search_advice, parent, false);
      holder = new ViewHolderAdvice(v, parent.getContext());
    } else {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nutrition_search_nutrient, parent, false);
      holder = new ViewHolderNutrient(v);
    }
    return holder;
  }

  /**
   * Dispatch goes by holder class, not by position. Each init starts with resetAll because
   * RecyclerView reuses holders, and a reused row would otherwise keep the previous item's text or
   * image.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolderLoadMore) {
      ((ViewHolderLoadMore) holder).init(dataSet.get(position));
    } else if (holder instanceof ViewHolderHeader) {
      ((ViewHolderHeader) holder).init(dataSet.get(position));
    } else if (holder instanceof ViewHolderRecipe) {
      ((ViewHolderRecipe) holder).init(dataSet.get(position));
    } else if (holder instanceof ViewHolderAdvice) {
      ((ViewHolderAdvice) holder).init(dataSet.get(position));
    } else if (holder instanceof ViewHolderNutrient) {
      ((ViewHolderNutrient) holder).init(dataSet.get(position));
    }
  }

  /**
   * The checks run in order: the header flag wins over load-more, and load-more wins over result
   * type. An item flagged as both header and load-more therefore renders as a header. A RECIPE
   * item gives 2, ADVICE gives 3, and every other result type gives 4.
   */
  @Override
  public int getItemViewType(int position) {
    return dataSet.get(position).isHeaderType() ? 0 :
            dataSet.get(position).isLoadMore() ? 1 :
                    dataSet.get(position).getResultType() == NutritionUtil.NutritionSearchResultType.RECIPE ? 2 :
                            dataSet.get(position).getResultType() == NutritionUtil.NutritionSearchResultType.ADVICE ? 3 : 4;
  }

  /**
   * A group title row with text only and no click handling.
   */
  private class ViewHolderHeader extends RecyclerView.ViewHolder {
    protected TextView headerText;

    public ViewHolderHeader(View view) {
      super(view);

      this.headerText = (TextView) view.findViewById(R.id.header_text);
    }

    public void init(NutritionSearchImpl item) {
      resetAll();

      headerText.setText(item.getHeaderName());
    }

    private void resetAll() {
      headerText.setText("");
    }
  }

  /**
   * A load-more row; its arrow icon is set again and tinted through ColorUtil.highlightDefault on
   * every bind.
   */
  private class ViewHolderLoadMore extends RecyclerView.ViewHolder {
    private final Context context;

    protected View container;
    protected ImageView loadMoreImage;

    public ViewHolderLoadMore(View view, Context context) {
      super(view);
      this.context = context;

      this.container = view.findViewById(R.id.recipe_group_header_container);
      this.loadMoreImage = (ImageView) view.findViewById(R.id.img_more_recipes);
    }

    /**
     * The click listener is replaced on each bind, so the captured item always matches the
     * position currently shown.
     */
    public void init (final NutritionSearchImpl item) {
      resetAll();

      loadMoreImage.setImageResource(R.drawable.icon_downward_arrow);

      ColorUtil.highlightDefault(loadMoreImage.getDrawable(), context);

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mLoadMoreListener != null) {
            // The item's load-more type picks which group grows. With recipeListSize at 2, a tap
            // on a RECIPES row calls onRecipeLoadMoreSelected(12). An ADVICE row grows the
            // ingredient limit, because advice rows display ingredient details.
            switch (item.getLoadMoreType()) {
              case RECIPES:
                mLoadMoreListener.onRecipeLoadMoreSelected(recipeListSize+10);
                break;
              case NUTRIENTS:
                mLoadMoreListener.onNutrientLoadMoreSelected(nutrientListSize+10);
                break;
              case ADVICE:
                mLoadMoreListener.onIngredientLoadMoreSelected(ingredientListSize+10);
              default:
                break;
            }
          }
        }
      });
    }

    private void resetAll() {
      loadMoreImage.setImageDrawable(null);
    }
  }

  /**
   * A recipe row showing image, name and description; a tap opens the recipe through
   * mRecipeListener.
   */
  private class ViewHolderRecipe extends RecyclerView.ViewHolder {
    private final Context context;
    protected RelativeLayout parent;
    protected ImageView recipeImage;
    protected TextView recipeName;
    protected TextView recipeDescription;

    public ViewHolderRecipe(View view, Context context) {
      super(view);
      this.context = context;
      this.parent = (RelativeLayout) view.findViewById(R.id.recipe_item_container);
      this.recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
      this.recipeName = (TextView) view.findViewById(R.id.recipe_name);
      this.recipeDescription = (TextView) view.findViewById(R.id.recipe_desc);
    }

    public void init(final NutritionSearchImpl item) {
      resetAll();

      // With no image URL nothing is loaded, and the image stays cleared from resetAll, so a
      // recycled row does not show an earlier recipe's picture.
      if (!TextUtils.isEmpty(item.getRecipe().getImgUrl())) {
        // Picasso fetches the image asynchronously, scales it to 80 by 80 and center-crops it to
        // fill that box.
        Picasso.with(context).load(item.getRecipe().getImgUrl())
                .resize(80,80)
                .centerCrop()
                .into(recipeImage);
      }

      recipeName.setText(item.getRecipe().getRecipeName());
      recipeDescription.setText(item.getRecipe().getRecipeDesc());

      parent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mRecipeListener != null) {
            // This row always passes false as the second argument.
            mRecipeListener.onRecipeClicked(item.getRecipe(), false);
          }
        }
      });
    }

    private void resetAll () {
      recipeImage.setImageDrawable(null);
      recipeName.setText("");
      recipeDescription.setText("");
    }
  }

  /**
   * An ingredient advice row: image, name, and one edibility icon for each of four stages
   * (pregnancy, breastfeeding, confinement, infancy).
   */
  private class ViewHolderAdvice extends RecyclerView.ViewHolder {
    private final Context context;
    protected RelativeLayout parent;
    protected ImageView ingredientImage;
    protected TextView ingredientName;
    protected ImageView pregnancyStageImage;
    protected ImageView breastFeedingStageImage;
    protected ImageView confinementStageImage;
    protected ImageView infancyStageImage;

    public ViewHolderAdvice(View view, Context context) {
      super(view);
      this.context = context;
      this.parent = (RelativeLayout) view.findViewById(R.id.ingredient_advice_container);
      this.ingredientImage = (ImageView) view.findViewById(R.id.ingredient_image);
      this.ingredientName = (TextView) view.findViewById(R.id.ingredient_name);
      this.pregnancyStageImage = (ImageView) view.findViewById(R.id.pregancy_image);
      this.breastFeedingStageImage = (ImageView) view.findViewById(R.id.breastfeeding_image);
      this.confinementStageImage = (ImageView) view.findViewById(R.id.confinement_image);
      this.infancyStageImage = (ImageView) view.findViewById(R.id.infant_image);
    }

    public void init(final NutritionSearchImpl item) {
      resetAll();

      if (!TextUtils.isEmpty(item.getIngredientDetails().getImgUrl())) {
        Picasso.with(context).load(item.getIngredientDetails().getImgUrl())
                .resize(80, 80)
                .centerCrop()
                .into(ingredientImage);
      } else {
        // The dark grey color resource stands in when there is no URL. resetAll does not clear
        // ingredientImage, so this branch is what replaces a recycled row's old picture.
        ingredientImage.setImageResource(R.color.dark_grey);
      }

      ingredientName.setText(item.getIngredientDetails().getName());
      // Each stage's edibility value is turned into an icon resource by
      // NutritionUtil.getIngredientEatableResourceId. All four icons follow the same mapping.
      pregnancyStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getPregnantEdible()));
      breastFeedingStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getBreastFeedingEdible()));
      confinementStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getConfinementEdible()));
      infancyStageImage.setImageResource(NutritionUtil.getIngredientEatableResourceId(item.getIngredientDetails().getBabyEdible()));

      parent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mRecipeAdviceListener != null) {
            mRecipeAdviceListener.onAdviceSelected(item.getIngredientDetails());
          }
        }
      });
    }

    private void resetAll() {
      ingredientName.setText("");
      pregnancyStageImage.setImageDrawable(null);
      breastFeedingStageImage.setImageDrawable(null);
      confinementStageImage.setImageDrawable(null);
      infancyStageImage.setImageDrawable(null);
    }
  }


  /**
   * A nutrient row. Unlike the other holders, it takes the Picasso context from its parent view
   * instead of keeping a stored context.
   */
  private class ViewHolderNutrient extends RecyclerView.ViewHolder {
    protected RelativeLayout parent;
    protected ImageView nutrientImage;
    protected TextView nutrientName;

    public ViewHolderNutrient(View view) {
      super(view);
      this.parent = (RelativeLayout) view.findViewById(R.id.nutrient_container);
      this.nutrientImage = (ImageView) view.findViewById(R.id.nutrient_image);
      this.nutrientName = (TextView) view.findViewById(R.id.nutrient_name);
    }

    public void init(final NutritionSearchImpl item) {
      resetAll();
      if (!TextUtils.isEmpty(item.getNutrient().getImgUrl())) {
        // The image is resized to 80 by 80 with no centerCrop, unlike the recipe and advice rows.
        Picasso.with(parent.getContext()).load(item.getNutrient().getImgUrl())
                .resize(80, 80)
                .into(nutrientImage);
      }
      nutrientName.setText(item.getNutrient().getName());
      parent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mNutrientListener != null) {
            mNutrientListener.onNutrientSelected(item.getNutrient());
          }
        }
      });
    }

    private void resetAll() {
      nutrientImage.setImageDrawable(null);
      nutrientName.setText("");
    }
  }

}

/*
 * Shows the details of one ingredient. newInstance stores an IngredientDetails in the arguments.
 * onViewCreated binds the views, reads that ingredient (or an empty one) and requests its full
 * details by id. On success the callback fills the header, image, description, four life-stage
 * advice rows, a two-column nutrient grid and a recipe list. A failed call swaps the scroll view
 * for the empty view, and onDestroyView cancels the pending call so the callback leaves the views
 * alone. The host context must implement
 * NutritionRecommendationFragment.OnFragmentInteractionListener, which is handed to every recipe
 * row.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.AdviceRecipeListItem;
import com.solvonor.xinkaishi.activity.base.view.NutrientView;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientInfo;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.NutritionUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Fragment} that displays the nutrition advice details of an ingredient.
 * <p/>
 * Use the {@link NutritionAdviceDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NutritionAdviceDetailsFragment extends Fragment {

  private static final String TAG = "NutritionAdviceDetailsFragment";

  /**
   * Argument key under which newInstance stores the serialized ingredient and onViewCreated reads
   * it back.
   */
  private static final String KEY_RECIPE_GROUP_DETAILS = "key_recipe_group_details";

  /**
   * Pending details request, kept so onDestroyView can cancel it.
   */
  private Call<IngredientDetails> getIngredientDetailsCall;

  /**
   * Set in onAttach and cleared in onDetach; recipe rows get whatever value it holds when the
   * response is bound.
   */
  private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;

  private ImageView headerLeftImage;
  private TextView headerLeftText;
  private TextView headerTitle;
  private ImageView headerRightImage;
  private TextView headerRightText;

  private ImageView ingredientImage;
  private TextView ingredientDesc;

  private TextView pregnancyStageAdviceText;
  private ImageView pregnancyStageAdviceImg;
  private TextView pregnancyStageAdviceDesc;

  private TextView breastfeedingStageAdviceText;
  private ImageView breastfeedingStageAdviceImg;
  private TextView breastfeedingStageAdviceDesc;

  private TextView confinementStageAdviceText;
  private ImageView confinementStageAdviceImg;
  private TextView confinementStageAdviceDesc;

  private TextView infancyStageAdviceText;
  private ImageView infancyStageAdviceImg;
  private TextView infancyStageAdviceDesc;

  private View recipesLayout;
  private LinearLayout recipesContainer;

  private View recipeNutrientsLayout;
  private GridLayout recipeNutrientsTable;

  private ScrollView mScrollView;
  private EmptyView mEmptyView;

  /**
   * Holds the argument ingredient until a successful response replaces it with the response body.
   * Before that, only its id and name are read.
   */
  private IngredientDetails mIngredient;

  /**
   * Created in onViewCreated; they build the nutrient grid cells and the recipe rows.
   */
  private NutrientView.Provider nutrientViewProvider;
  private AdviceRecipeListItem.Provider recipeItemProvider;

  public NutritionAdviceDetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment NutritionAdviceDetailsFragment.
   */
  public static NutritionAdviceDetailsFragment newInstance(IngredientDetails ingredient) {
    NutritionAdviceDetailsFragment fragment = new NutritionAdviceDetailsFragment();
    Bundle args = new Bundle();
    // Storing the ingredient in the arguments, not in a field, keeps it available when the system
    // re-creates the fragment through the empty constructor.
    args.putSerializable(KEY_RECIPE_GROUP_DETAILS, ingredient);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_nutrition_advice_details, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A host that does not implement the listener fails at attach time with a ClassCastException
      // naming the context, not later at first use.
      mListener = (NutritionRecommendationFragment.OnFragmentInteractionListener) context;
    } catch (Exception e) {
      throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Must run first, because every line below uses the view fields it assigns.
    findViews(view);

    nutrientViewProvider = new NutrientView.Provider(getContext());
    recipeItemProvider = new AdviceRecipeListItem.Provider(getContext());

    headerLeftImage.setVisibility(View.VISIBLE);
    headerLeftText.setVisibility(View.GONE);

    // INVISIBLE keeps the right image's layout space, while GONE removes the right text entirely.
    headerRightImage.setVisibility(View.INVISIBLE);
    headerRightText.setVisibility(View.GONE);

    headerLeftImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });

    // If the arguments or the stored value are missing, the code falls back to an empty
    // IngredientDetails. This way getId and getName below still have an object to call, and that
    // bean's id is what gets requested.
    if (getArguments() != null) {
      mIngredient = (IngredientDetails) getArguments().getSerializable(KEY_RECIPE_GROUP_DETAILS);
    }

    if (mIngredient == null) {
      mIngredient = new IngredientDetails();
    }

    Logging.d(TAG, "id = " + mIngredient.getId());

    // The callbacks below run later, after the view has been set up. Retrofit on Android delivers
    // them on the main thread, so they may touch views.
    getIngredientDetailsCall = KaishiApp.getApiService().getIngredientDetails(mIngredient.getId());
    getIngredientDetailsCall.enqueue(new Callback<IngredientDetails>() {
      @Override
      public void onResponse(Call<IngredientDetails> call, Response<IngredientDetails> response) {
        // Runs for both successful and HTTP-error responses, so the scroll view is shown in either
        // case.
        showEmptyView(false);

        if (response.isSuccessful()) {
          mIngredient = response.body();

          // The image is loaded only when a URL is present; otherwise ingredientImage keeps what
          // the layout gives it. Picasso resizes to 360x360 pixels and center-crops to fill that
          // square.
          if (!TextUtils.isEmpty(mIngredient.getImgUrl())) {
            KaishiApp.getPicasso().load(mIngredient.getImgUrl()).centerCrop()
                .resize(360, 360).into(ingredientImage);
          }

          headerTitle.setText(mIngredient.getName());
          ingredientDesc.setText(mIngredient.getDescription());

          // Each of the four stages follows the same pattern. The reason text is shown as is, and
          // the stage's edible value is mapped by NutritionUtil to an icon, a label string and a
          // label color.
          pregnancyStageAdviceDesc.setText(mIngredient.getPregnantEdibleReason());
          pregnancyStageAdviceImg.setImageResource(NutritionUtil
              .getIngredientEatableResourceId(mIngredient.getPregnantEdible()));
          pregnancyStageAdviceText.setText(NutritionUtil
              .getIngredientEatableStringResourceId(mIngredient.getPregnantEdible()));
          pregnancyStageAdviceText.setTextColor(NutritionUtil
              .getIngredientEatableColorResourceId(getActivity(), mIngredient.getPregnantEdible()));

          breastfeedingStageAdviceDesc.setText(mIngredient.getBreastFeedingEdibleReason());
          breastfeedingStageAdviceImg.setImageResource(NutritionUtil
              .getIngredientEatableResourceId(mIngredient.getBreastFeedingEdible()));
          breastfeedingStageAdviceText.setText(NutritionUtil
              .getIngredientEatableStringResourceId(mIngredient.getBreastFeedingEdible()));
          breastfeedingStageAdviceText.setTextColor(NutritionUtil
              .getIngredientEatableColorResourceId(getActivity(), mIngredient.getBreastFeedingEdible()));

          confinementStageAdviceDesc.setText(mIngredient.getConfinementEdibleReason());
          confinementStageAdviceImg.setImageResource(NutritionUtil
              .getIngredientEatableResourceId(mIngredient.getConfinementEdible()));
          confinementStageAdviceText.setText(NutritionUtil
              .getIngredientEatableStringResourceId(mIngredient.getConfinementEdible()));
          confinementStageAdviceText.setTextColor(NutritionUtil
              .getIngredientEatableColorResourceId(getActivity(), mIngredient.getConfinementEdible()));

          infancyStageAdviceDesc.setText(mIngredient.getBabyEdibleReason());
          infancyStageAdviceImg.setImageResource(NutritionUtil
              .getIngredientEatableResourceId(mIngredient.getBabyEdible()));
          infancyStageAdviceText.setText(NutritionUtil
              .getIngredientEatableStringResourceId(mIngredient.getBabyEdible()));
          infancyStageAdviceText.setTextColor(NutritionUtil
              .getIngredientEatableColorResourceId(getActivity(), mIngredient.getBabyEdible()));

          // If the list is empty, the whole nutrient section is hidden. Otherwise one cell per
          // nutrient is appended in list order.
          List<NutrientInfo> nutrientInfos = mIngredient.getNutritionInfoWrapper().getNutrientInfoList();

          if (nutrientInfos.isEmpty()) {
            recipeNutrientsLayout.setVisibility(View.GONE);
          } else {
            for (NutrientInfo nutrientInfo : nutrientInfos) {
              recipeNutrientsTable.addView(nutrientViewProvider.get(recipeNutrientsTable).init(nutrientInfo));
            }

            // Pad the two-column table with an empty cell
            if (nutrientInfos.size() % 2 != 0) {
              // A blank name and amount make an empty cell. For example, five nutrients get a
              // sixth blank cell so the last row has two cells, while four nutrients get none.
              recipeNutrientsTable.addView(
                  nutrientViewProvider.get(recipeNutrientsTable).init(new NutrientInfo().setNutrientName("").setNutrientAmount("")));
            }
          }

          // The recipe section is shown only when there is at least one recipe. Each row receives
          // mListener so its clicks reach the host.
          List<Recipe> recipes = mIngredient.getRecipes();
          if (!recipes.isEmpty()) {
            for (Recipe recipe : recipes) {
              recipesContainer.addView(recipeItemProvider.get().init(recipe, mListener));
            }

            recipesLayout.setVisibility(View.VISIBLE);
          } else {
            recipesLayout.setVisibility(View.GONE);
          }
        } else {
          // On an HTTP error the title falls back to the generic nutrition string, and ApiGateway
          // reports the error using the given message resource.
          headerTitle.setText(R.string.nutrition);
          ApiGateway.handleError(getActivity(), response.raw(), R.string.error_fetching_ingredient_details);
        }
      }

      @Override
      public void onFailure(Call<IngredientDetails> call, Throwable t) {
        // Cancelling the call in onDestroyView also lands here. This check keeps the callback from
        // touching views after they are destroyed.
        if (!call.isCanceled()) {
          headerTitle.setText(R.string.nutrition);
          showEmptyView(true);
        }
      }
    });

    // These events run right after enqueue, before any response, so they carry the id and name
    // from the arguments, not from the server.
    HashMap<String, Object> eventProps = new HashMap<>();
    eventProps.put("ingredientId", mIngredient.getId());
    eventProps.put("name", mIngredient.getName());
    KaishiApp.getEventTracker().trackEvent("nutritionIngredientsDetailView", eventProps);

    KaishiApp.trackUserDomain.trackCanCannotEatDetailView(mIngredient.getName());
  }

  /**
   * Each cast must match the view type that the layout declares for that id.
   */
  private void findViews(View layout) {
    headerLeftImage = (ImageView) layout.findViewById(R.id.header_left_image);
    headerLeftText = (TextView) layout.findViewById(R.id.header_left_text);
    headerTitle = (TextView) layout.findViewById(R.id.main_title);
    headerRightImage = (ImageView) layout.findViewById(R.id.header_right_image);
    headerRightText = (TextView) layout.findViewById(R.id.header_right_text);

    ingredientImage = (ImageView) layout.findViewById(R.id.ingredient_image);
    ingredientDesc = (TextView) layout.findViewById(R.id.ingredient_desc);

    pregnancyStageAdviceText = (TextView) layout.findViewById(R.id.pregnancy_stage_advice_text);
    pregnancyStageAdviceImg = (ImageView) layout.findViewById(R.id.pregnancy_stage_image);
    pregnancyStageAdviceDesc = (TextView) layout.findViewById(R.id.pregnancy_stage_advice_desc);

    breastfeedingStageAdviceText = (TextView) layout.findViewById(R.id.breastfeeding_stage_advice_text);
    breastfeedingStageAdviceImg = (ImageView) layout.findViewById(R.id.breastfeeding_stage_image);
    breastfeedingStageAdviceDesc = (TextView) layout.findViewById(R.id.breastfeeding_stage_advice_desc);

    confinementStageAdviceText = (TextView) layout.findViewById(R.id.confinement_stage_advice_text);
    confinementStageAdviceImg = (ImageView) layout.findViewById(R.id.confinement_stage_image);
    confinementStageAdviceDesc = (TextView) layout.findViewById(R.id.confinement_stage_advice_desc);

    infancyStageAdviceText = (TextView) layout.findViewById(R.id.infancy_stage_advice_text);
    infancyStageAdviceImg = (ImageView) layout.findViewById(R.id.infancy_stage_image);
    infancyStageAdviceDesc = (TextView) layout.findViewById(R.id.infancy_stage_advice_desc);

    recipesLayout = layout.findViewById(R.id.recipes_layout);
    recipesContainer = (LinearLayout) layout.findViewById(R.id.recipes_container);

    recipeNutrientsLayout = layout.findViewById(R.id.nutrients_layout);
    recipeNutrientsTable = (GridLayout) layout.findViewById(R.id.recipe_nutrients_table);

    mScrollView = (ScrollView) layout.findViewById(R.id.main_scroll_view);
    mEmptyView = (EmptyView) layout.findViewById(R.id.empty_view);
  }

  /**
   * Shows exactly one of the empty view and the scroll view.
   */
  private void showEmptyView(boolean show) {
    Util.displayView(mEmptyView, show);
    Util.displayView(mScrollView, !show);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (getIngredientDetailsCall != null) {
      // Cancelling makes onFailure see isCanceled() as true, so it skips its view updates.
      getIngredientDetailsCall.cancel();
    }
  }
}

/*
 * Drives a RecyclerView that shows one recipe's detail header followed by its comments. Each
 * ModuleComment in dataSet is drawn either as the header, when isHeader() is true, or as a comment
 * row. The owner builds the adapter and must call setUp before binding, because both holders read
 * the fragment, recipe, saved flag and listener from adapter fields. The header first fills its
 * views from the recipe it already has, then fetches full details and replaces the shared recipe
 * field; it also sends save/unsave and like/unlike requests. Calls the header enqueues go into
 * callsList for cancelCallback, and count changes reach the owner through onModuleUpdated.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.ModuleCommentReplyListItem;
import com.solvonor.xinkaishi.activity.base.view.NutrientView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.nutrition.NutrientInfo;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.NetWorkUtil;
import com.solvonor.xinkaishi.util.StringUtil;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeDetailsRecyclerAdapter extends KaishiRecyclerAdapter<ModuleComment> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    /**
     * Calls enqueued by the header, kept so cancelCallback can cancel them. Entries are only added
     * here, so the list covers every such call since the adapter was built.
     */
    private List<Call> callsList = new ArrayList<>();

    private Fragment fragment;
    private Recipe recipe;
    /**
     * Local saved state. setUp seeds it, the fetched recipe's isSaved() overwrites it, and
     * successful save or unsave requests flip it. It drives the star icon and the save label.
     */
    private boolean isSaved;
    private RecipeDetailsFragment.OnFragmentInteractionListener mListener;
    /**
     * Builds the NutrientView cells for the nutrition grid, using the context given to the
     * constructor.
     */
    private NutrientView.Provider nutrientViewProvider;

    /**
     * Only the nutrient provider is created here. fragment, recipe and mListener stay null until
     * setUp runs, so binding must not happen before setUp.
     */
    public RecipeDetailsRecyclerAdapter(Context context) {
        nutrientViewProvider = new NutrientView.Provider(context);
    }

    public void setUp(Fragment fragment, Recipe recipe, boolean isSaved, RecipeDetailsFragment.OnFragmentInteractionListener mListener) {
        this.fragment = fragment;
        this.recipe = recipe;
        this.isSaved = isSaved;
        this.mListener = mListener;
    }

    /**
     * Calls cancel on each call collected so far. The list is not cleared afterwards.
     */
    public void cancelCallback() {
        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * notifyDataSetChanged rebinds the header so its comment label shows the new count. That
     * rebind runs the header's init again, which also re-requests the recipe details. The owner is
     * then sent the updated counts together with the unchanged like values.
     */
    public void incrementCommentCount() {
        recipe.setCommentsCount(recipe.getCommentsCount() + 1);
        notifyDataSetChanged();
        mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), recipe.isLiked());
    }

    public void decrementCommentCount(int childCount) {
        // Removes the deleted comment and all its replies from the count. Deleting a comment with
        // 3 replies from a count of 10 leaves 10 - (3 + 1) = 6.
        recipe.setCommentsCount(recipe.getCommentsCount() - (childCount + 1));
        notifyDataSetChanged();
        mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), recipe.isLiked());
    }

    /**
     * Returns the current local flag, including changes made by save taps and by the details
     * fetch, not only the value passed to setUp.
     */
    public boolean isSaved() {
        return isSaved;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        // The header inflates the recipe layout and comment entries inflate the comment layout.
        // Both holders get the parent's context for string formatting and image loading.
        if (viewType == TYPE_HEADER) {
            View commentsHeaderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_recipe, viewGroup, false);
            holder = new ViewHolderHeader(commentsHeaderView, viewGroup.getContext());
        } else if (viewType == TYPE_ITEM) {
            View commentsItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_module_comment, viewGroup, false);
            holder = new ViewHolderItem(commentsItemView, viewGroup.getContext());
        } else {
            throw new RuntimeException("No matching type for: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header gets no data item because it reads the adapter's recipe field. Comment rows
        // get their dataSet entry.
        if (viewHolder instanceof ViewHolderHeader) {
            ((ViewHolderHeader) viewHolder).init(mListener);
        } else if (viewHolder instanceof ViewHolderItem) {
            ((ViewHolderItem) viewHolder).init(dataSet.get(position), mListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map straight into dataSet, so the header must itself be an entry in dataSet,
        // flagged by isHeader().
        ModuleComment commentItem = dataSet.get(position);
        return commentItem.isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    protected void sortItems() {
        // Sorts ascending by creation value, so older entries come first. The header entry is
        // sorted by its own created value like any other entry.
        Collections.sort(dataSet, new Comparator<ModuleComment>() {
            @Override
            public int compare(ModuleComment lhs, ModuleComment rhs) {
                // Compares with > and < rather than subtracting, so large created values cannot
                // overflow the int result. Example: created 5 vs 9 gives -1, which places 5 first.
                return lhs.getCreated() > rhs.getCreated() ? 1 : (lhs.getCreated() < rhs.getCreated() ? -1 : 0);
            }
        });
    }

    /**
     * Holder for the recipe header. Its views show the adapter's recipe field, and its listeners
     * change that recipe, isSaved and callsList.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        private final Context context;

        protected ImageView recipeImage;
        protected TextView recipeName;
        protected ImageView recipeNutrient1;
        protected ImageView recipeNutrient2;
        protected TextView recipeDescription;
        protected View recipeSaveButton;
        protected TextView recipeSaveText;
        protected ImageView recipeSaveStar;
        protected TextView recipeAmountText;
        protected TextView recipeCookTimeText;
        protected TextView recipePrepTimeText;
        protected TextView recipeIngredients;
        protected TextView recipeSteps;
        protected View recipeNutritionLayout;
        protected GridLayout recipeNutritionTable;
        protected TextView commentsCount;
        protected TextView likesCount;
        protected View replyButton;
        protected ImageView likeUnlikeIcon;
        protected View likeUnlikeContainer;

        /**
         * Looks up every view once when the holder is created, so init does not repeat the lookups
         * on each bind.
         */
        public ViewHolderHeader(View itemView, Context context) {
            super(itemView);
            this.context = context;
            recipeImage = (ImageView) itemView.findViewById(R.id.recipe_image);
            recipeName = (TextView) itemView.findViewById(R.id.recipe_name);
            recipeNutrient1 = (ImageView) itemView.findViewById(R.id.recipe_nutrient_1);
            recipeNutrient2 = (ImageView) itemView.findViewById(R.id.recipe_nutrient_2);
            recipeDescription = (TextView) itemView.findViewById(R.id.recipe_description);
            recipeSaveButton = itemView.findViewById(R.id.recipe_save_button);
            recipeSaveText = (TextView) itemView.findViewById(R.id.recipe_save_text);
            recipeSaveStar = (ImageView) itemView.findViewById(R.id.recipe_save_star);
            recipeAmountText = (TextView) itemView.findViewById(R.id.recipe_amount_text);
            recipeCookTimeText = (TextView) itemView.findViewById(R.id.recipe_cook_time_text);
            recipePrepTimeText = (TextView) itemView.findViewById(R.id.recipe_prep_time_text);
            recipeIngredients = (TextView) itemView.findViewById(R.id.recipe_ingredients);
            recipeSteps = (TextView) itemView.findViewById(R.id.recipe_steps);
            recipeNutritionLayout = itemView.findViewById(R.id.recipe_nutrition_layout);
            recipeNutritionTable = (GridLayout) itemView.findViewById(R.id.recipe_nutrition_table);
            commentsCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
            likesCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            replyButton = itemView.findViewById(R.id.btnReply);
            likeUnlikeIcon = (ImageView) itemView.findViewById(R.id.imgLikeUnlike);
            likeUnlikeContainer = itemView.findViewById(R.id.containerLikeUnlike);
        }

        /**
         * Binds in two passes. First it fills the views synchronously from the recipe it has. Then
         * the details response refills them and attaches the save handler. Counts, the reply
         * button and the like toggle are bound from the recipe as it is before the response
         * arrives.
         */
        public void init(final RecipeDetailsFragment.OnFragmentInteractionListener mListener) {
            recipeName.setText(recipe.getRecipeName());
            recipeDescription.setText(recipe.getRecipeDesc());
            // Nutrient icons: two or more entries show the first two, one entry shows only the
            // first and hides the second, and none hides both. Entries past the second are not
            // shown.
            if (recipe.getNutrientsList().size() >= 2) {
                Picasso.with(context).load(recipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50).into(recipeNutrient1);
                Picasso.with(context).load(recipe.getNutrientsList().get(1).getImgUrl()).resize(50, 50).into(recipeNutrient2);

                recipeNutrient1.setVisibility(View.VISIBLE);
                recipeNutrient2.setVisibility(View.VISIBLE);
            } else if (!recipe.getNutrientsList().isEmpty()) {
                Picasso.with(context).load(recipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50).into(recipeNutrient1);

                recipeNutrient1.setVisibility(View.VISIBLE);
                recipeNutrient2.setVisibility(View.GONE);
            } else {
                recipeNutrient1.setVisibility(View.GONE);
                recipeNutrient2.setVisibility(View.GONE);
            }
            // The servings and minute values are passed as format arguments to the localized
            // strings.
            recipeAmountText.setText(context.getString(R.string.x_people, recipe.getServings()));
            recipeCookTimeText.setText(context.getString(R.string.x_minutes, recipe.getCookingMinutes()));
            recipePrepTimeText.setText(context.getString(R.string.x_minutes, recipe.getPrepareMinutes()));
            // Uses the adapter's isSaved value until the details response replaces it with the
            // server's value.
            recipeSaveStar.setImageResource(isSaved ? R.drawable.icon_recipe_selected : R.drawable.icon_recipe_unselected);
            recipeSaveText.setText(isSaved ? R.string.unsave_content : R.string.save_content);

            // The response body replaces the adapter's recipe field. Comment rows use that same
            // field for the recipe id when deleting comments or binding replies.
            Call<Recipe> getRecipeDetailsCall = KaishiApp.getApiService().getRecipeDetails(recipe.getRecipeId());
            getRecipeDetailsCall.enqueue(new Callback<Recipe>() {
                @Override
                public void onResponse(Call<Recipe> call, Response<Recipe> response) {
                    if (response.isSuccessful()) {
                        // From here on, every reader of recipe, including later header binds and
                        // comment rows, sees the fetched object.
                        recipe = response.body();

                        // The main image loads only when a URL is present. Otherwise recipeImage
                        // keeps whatever it already shows.
                        if (!TextUtils.isEmpty(recipe.getImgUrl())) {
                            KaishiApp.getPicasso()
                                    .load(NetWorkUtil.getImagePath(recipe.getImgUrl()))
                                    .centerCrop()
                                    .resize(360, 360)
                                    .into(recipeImage);
                        }

                        recipeName.setText(recipe.getRecipeName());
                        recipeDescription.setText(recipe.getRecipeDesc());

                        // Applies the same one/two/none nutrient-icon rules as above, this time to
                        // the fetched nutrient list.
                        if (recipe.getNutrientsList().size() >= 2) {
                            Picasso.with(context).load(recipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50).into(recipeNutrient1);
                            Picasso.with(context).load(recipe.getNutrientsList().get(1).getImgUrl()).resize(50, 50).into(recipeNutrient2);

                            recipeNutrient1.setVisibility(View.VISIBLE);
                            recipeNutrient2.setVisibility(View.VISIBLE);
                        } else if (!recipe.getNutrientsList().isEmpty()) {
                            Picasso.with(context).load(recipe.getNutrientsList().get(0).getImgUrl()).resize(50, 50).into(recipeNutrient1);

                            recipeNutrient1.setVisibility(View.VISIBLE);
                            recipeNutrient2.setVisibility(View.GONE);
                        } else {
                            recipeNutrient1.setVisibility(View.GONE);
                            recipeNutrient2.setVisibility(View.GONE);
                        }

                        // The save listener is attached only here. Until a details response
                        // succeeds, the button has no listener from this bind.
                        recipeSaveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picks save or unsave from the current flag. The flag, star and
                                // label change only on a successful response, so a failed request
                                // leaves them as they were.
                                if (!isSaved) {
                                    // The save is tracked before the request is sent, whatever its
                                    // result turns out to be.
                                    KaishiApp.trackUserDomain.trackRecipeSave(recipe.getRecipeName());
                                    Call<EmptyEntity> saveRecipeCall = KaishiApp.getApiService().saveRecipe(recipe.getRecipeId());
                                    saveRecipeCall.enqueue(new Callback<EmptyEntity>() {
                                        @Override
                                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                            if (response.isSuccessful()) {
                                                isSaved = true;
                                                recipeSaveStar.setImageResource(R.drawable.icon_recipe_selected);
                                                recipeSaveText.setText(R.string.unsave_content);

                                                ToastUtil.showShort(fragment.getActivity(), R.string.recipe_saved);
                                            } else {
                                                ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_saving_recipe);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                            ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_saving_recipe);
                                        }
                                    });
                                    // Stored so cancelCallback can cancel it.
                                    callsList.add(saveRecipeCall);
                                } else {
                                    Call<EmptyEntity> removeFavoriteCall = KaishiApp.getApiService().removeFavorite(recipe.getRecipeId());
                                    removeFavoriteCall.enqueue(new Callback<EmptyEntity>() {
                                        @Override
                                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                            if (response.isSuccessful()) {
                                                isSaved = false;
                                                recipeSaveStar.setImageResource(R.drawable.icon_recipe_unselected);
                                                recipeSaveText.setText(R.string.save_content);

                                                ToastUtil.showShort(fragment.getActivity(), R.string.recipe_unsaved);
                                            } else {
                                                ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_unsaving_recipe);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                            ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_unsaving_recipe);
                                        }
                                    });
                                    // Stored so cancelCallback can cancel it.
                                    callsList.add(removeFavoriteCall);
                                }
                            }
                        });
                        recipeAmountText.setText(context.getString(R.string.x_people, recipe.getServings()));
                        recipeCookTimeText.setText(context.getString(R.string.x_minutes, recipe.getCookingMinutes()));
                        recipePrepTimeText.setText(context.getString(R.string.x_minutes, recipe.getPrepareMinutes()));
                        // The material strings are joined with the full-width comma, and that
                        // result is joined with the seasoning using the same separator.
                        recipeIngredients.setText(StringUtil.join("，", StringUtil.join("，", recipe.getMaterialStrings()), recipe.getSeasoning()));

                        // Numbers the steps from 1. Steps "Wash" and "Boil" build "1. Wash\n2.
                        // Boil\n", and trim drops the final newline. With no steps the text is
                        // empty.
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 0; i < recipe.getSteps().size(); i++) {
                            sb.append(i + 1).append(". ").append(recipe.getSteps().get(i).getDescription()).append("\n");
                        }
                        recipeSteps.setText(sb.toString().trim());

                        List<NutrientInfo> nutrientInfoList = recipe.getNutritionInfoWrapper()
                                        .getNutrientInfoList();
                        // An empty nutrient list hides the whole nutrition section rather than
                        // showing an empty grid.
                        if (nutrientInfoList.isEmpty()) {
                            recipeNutritionLayout.setVisibility(View.GONE);
                        } else {
                            // Clears the cells first. Each header bind fetches and fills again, so
                            // without this the grid would append a second copy.
                            resetNutritionTable();

                            for (NutrientInfo nutrient : nutrientInfoList) {
                                recipeNutritionTable.addView(nutrientViewProvider.get(recipeNutritionTable).init(nutrient));
                            }
                            // pad the two-column grid with an empty cell
                            if (nutrientInfoList.size() % 2 != 0) {
                                // Example: 5 nutrients give 5 % 2 = 1, so a sixth cell built from
                                // a NutrientInfo with an empty name and amount completes the last
                                // row.
                                recipeNutritionTable.addView(nutrientViewProvider.get(recipeNutritionTable).init(
                                        new NutrientInfo().setNutrientName("").setNutrientAmount("")));
                            }
                        }

                        // The server's saved state overrides the value from setUp. The star, the
                        // label and isSaved all follow recipe.isSaved().
                        recipeSaveStar.setImageResource(recipe.isSaved() ? R.drawable.icon_recipe_selected : R.drawable.icon_recipe_unselected);
                        recipeSaveText.setText(recipe.isSaved() ? R.string.unsave_content : R.string.save_content);
                        isSaved = recipe.isSaved();
                    } else {
                        // On an error response the views keep the values from the first pass, and
                        // the save button gets no listener from this bind.
                        ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_fetching_recipe_details);
                    }
                }

                @Override
                public void onFailure(Call<Recipe> call, Throwable t) {
                    ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_fetching_recipe_details);
                }
            });
            // Stored so cancelCallback can cancel it. The request is already running when this
            // line is reached.
            callsList.add(getRecipeDetailsCall);

            // A view event is sent on every header bind. It carries the id and name of the recipe
            // held before the asynchronous response replaces it.
            HashMap<String, Object> data = new HashMap<>();
            data.put("recipeId", recipe.getRecipeId());
            data.put("name", recipe.getRecipeName());
            KaishiApp.getEventTracker().trackEvent("nutritionRecipeView", data);

            // The comment count, like count and like icon come from the recipe field at bind time.
            // The details response does not refresh them.
            commentsCount.setText(context.getString(R.string.lbl_comments, recipe.getCommentsCount()));
            likesCount.setText(String.valueOf(recipe.getLikesCount()));
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replies to the recipe itself. Comment rows use onCommentReplyClicked
                    // instead.
                    mListener.onTopicReplyClicked();
                }
            });
            if (recipe.isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
            } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
            }
            // Liking is optimistic. The request is chosen from the state before the tap, the
            // recipe and views are flipped at once, and the callback flips them back if the
            // request fails.
            likeUnlikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // on error, toggle back the optimistic like state
                    Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                            // The revert flips whatever state is current. Example: unliked with 4
                            // likes, a tap makes it liked with 5; if the server rejects it,
                            // isLiked() is true, so the recipe goes back to unliked with 4 and the
                            // owner is told.
                            if (!response.isSuccessful()) {
                                if (recipe.isLiked()) {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                    recipe.setLiked(false);
                                    recipe.setLikesCount(recipe.getLikesCount() - 1);
                                    likesCount.setText(String.valueOf(recipe.getLikesCount()));
                                    mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), false);
                                } else {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                    recipe.setLiked(true);
                                    recipe.setLikesCount(recipe.getLikesCount() + 1);
                                    likesCount.setText(String.valueOf(recipe.getLikesCount()));
                                    mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {
                            // A network failure triggers the same revert as an error response.
                            if (recipe.isLiked()) {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                recipe.setLiked(false);
                                recipe.setLikesCount(recipe.getLikesCount() - 1);
                                likesCount.setText(String.valueOf(recipe.getLikesCount()));
                                mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), false);
                            } else {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                recipe.setLiked(true);
                                recipe.setLikesCount(recipe.getLikesCount() + 1);
                                likesCount.setText(String.valueOf(recipe.getLikesCount()));
                                mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), true);
                            }
                        }
                    };
                    // Still reads the pre-tap state, so tapping a liked recipe sends unlike and
                    // tapping an unliked one sends like.
                    if (recipe.isLiked()) {
                        Call<EmptyEntity> unlikeRecipeCall = KaishiApp.getApiService().unlikeRecipe(recipe.getRecipeId());
                        unlikeRecipeCall.enqueue(callback);

                        callsList.add(unlikeRecipeCall);
                    } else {
                        // The like event is sent only for likes, not unlikes, and before the
                        // request result is known.
                        HashMap eventParams = MPHashMap.buildHashMap(new MPEntry<>("Title", "Recipe"));
                        KaishiApp.TrackerAllMixpanelEvent("Global: Like", eventParams, "Global: Like", eventParams);

                        Call<EmptyEntity> likeRecipeCall = KaishiApp.getApiService().likeRecipe(recipe.getRecipeId());
                        likeRecipeCall.enqueue(callback);

                        callsList.add(likeRecipeCall);
                    }
                    // The flip has to come after the request choice above, which needs the old
                    // state. The callback runs later, so it sees the flipped state and can reverse
                    // it.
                    if (recipe.isLiked()) {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                        recipe.setLiked(false);
                        recipe.setLikesCount(recipe.getLikesCount() - 1);
                        likesCount.setText(String.valueOf(recipe.getLikesCount()));
                        mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), false);
                    } else {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                        recipe.setLiked(true);
                        recipe.setLikesCount(recipe.getLikesCount() + 1);
                        likesCount.setText(String.valueOf(recipe.getLikesCount()));
                        mListener.onModuleUpdated(recipe.getRecipeId(), recipe.getCommentsCount(), recipe.getLikesCount(), true);
                    }
                }
            });
        }

        /**
         * Removes every cell, including any padding cell from an odd-sized list.
         */
        private void resetNutritionTable() {
            recipeNutritionTable.removeAllViews();
        }
    }

    /**
     * Holder for one comment row. It shows the author, text and time, offers reply and, for
     * permitted users, delete, and lists nested replies.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        private final Context context;

        protected View commentContainer;
        protected ImageView commentAuthorImage;
        protected TextView commentAuthorName;
        protected TextView commentTime;
        protected TextView commentContent;
        protected View commentReply;
        protected View commentDelete;
        protected LinearLayout commentRepliesContainer;

        public ViewHolderItem(View itemView, Context context) {
            super(itemView);
            this.context = context;
            commentContainer = itemView.findViewById(R.id.module_comment_container);
            commentAuthorImage = (ImageView) itemView.findViewById(R.id.module_comment_author_image);
            commentAuthorName = (TextView) itemView.findViewById(R.id.module_comment_author_name);
            commentTime = (TextView) itemView.findViewById(R.id.module_comment_timestamp);
            commentContent = (TextView) itemView.findViewById(R.id.module_comment_content);
            commentReply = itemView.findViewById(R.id.module_comment_reply_button);
            commentDelete = itemView.findViewById(R.id.module_comment_delete_button);
            commentRepliesContainer = (LinearLayout) itemView.findViewById(R.id.module_comment_replies_container);
        }

        /**
         * Holders are recycled, so resetAll first returns every view to an empty, hidden state.
         * The steps below then re-show only what applies to this comment.
         */
        private void init(final ModuleComment item, final RecipeDetailsFragment.OnFragmentInteractionListener mListener) {
            resetAll();

            commentAuthorName.setText(item.getUserInfo().getNickname());

            commentAuthorImage.setVisibility(View.VISIBLE);
            String imgUrl = item.getUserInfo().getImgUrl();
            // With no avatar URL, the default profile icon set by resetAll stays in place.
            if (!TextUtils.isEmpty(imgUrl)) {
                Picasso.with(context).load(imgUrl).resize(50, 50).placeholder(R.drawable.icon_default_profile).centerCrop().into(commentAuthorImage);
            }

            commentContent.setVisibility(View.VISIBLE);
            commentContent.setText(item.getContent());

            commentReply.setVisibility(View.VISIBLE);
            commentReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null here, so reply taps do nothing in that case.
                    if (mListener != null) {
                        mListener.onCommentReplyClicked(item);
                    }
                }
            });
            // Delete is offered only when the comment's user id matches the current user or the
            // current user is a superuser. Otherwise the button stays hidden from resetAll.
            if (item.getUserId().equals(Global.getMe().getId()) || Global.getMe().isSuperUser()) {
                commentDelete.setVisibility(View.VISIBLE);
                commentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Asks for confirmation before any request. The negative button only
                        // closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.delete_comment_message))
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    // Hides the soft keyboard using the tapped view's window token
                                    // before sending the delete.
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .hideSoftInputFromWindow(view.getWindowToken(), 0);

                                        // Uses the adapter's current recipe id. This call is not
                                        // stored in callsList, so cancelCallback does not reach
                                        // it.
                                        KaishiApp.getApiService().deleteRecipeComment(recipe.getRecipeId(), item.getId()).enqueue(new Callback<EmptyEntity>() {
                                            @Override
                                            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                                                if (response.isSuccessful()) {
                                                    if (mListener != null) {
                                                        // Removing the row and adjusting counts is left to
                                                        // the listener. This code only reports the deleted
                                                        // item.
                                                        mListener.onCommentDeleted(item);
                                                    }
                                                } else {
                                                    ApiGateway.handleError(fragment.getActivity(), response.raw(), R.string.error_message_comment_deletion);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                                                ApiGateway.handleFailure(fragment.getActivity(), t, R.string.error_message_comment_deletion);

                                            }
                                        });
                                        // Dismisses right after the request is queued, without
                                        // waiting for its result.
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
            // DateUtil formats the comment's created value for display with the row's context.
            commentTime.setText(DateUtil.formatTime(context, item.getCreated()));

            List<ModuleComment> replies = item.getReplies();
            // Replies are inflated again on each bind. resetAll emptied the container beforehand,
            // so they are not duplicated.
            if (!replies.isEmpty()) {
                commentRepliesContainer.setVisibility(View.VISIBLE);

                for (ModuleComment communityCommentDetails : replies) {
                    ModuleCommentReplyListItem replyView = (ModuleCommentReplyListItem) LayoutInflater
                            .from(context)
                            .inflate(R.layout.listitem_module_comment_reply, commentRepliesContainer, false);
                    // Passes the recipe id, the reply's index found by indexOf and the total
                    // count, with the listener the reply view uses.
                    replyView.init(recipe.getRecipeId(), communityCommentDetails, replies.indexOf(communityCommentDetails), replies.size(), mListener);
                    commentRepliesContainer.addView(replyView);
                }
            }
        }

        /**
         * Leaves author image, content, reply, delete and the replies container hidden, text empty
         * and the avatar set to the default icon. init re-shows each part it fills.
         */
        private void resetAll() {
            commentAuthorImage.setImageResource(R.drawable.icon_default_profile);
            commentAuthorImage.setVisibility(View.GONE);
            commentAuthorName.setText("");
            commentTime.setText("");
            commentContent.setText("");
            commentContent.setVisibility(View.GONE);
            commentReply.setVisibility(View.GONE);
            commentDelete.setVisibility(View.GONE);
            commentRepliesContainer.removeAllViews();
            commentRepliesContainer.setVisibility(View.GONE);
        }
    }
}

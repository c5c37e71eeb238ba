/*
 * Binds one week of nutrition recommendations to a RecyclerView. Position 0 is always a week
 * header row showing the week label and the weekly description, and every later position is a
 * recipe card, with sticky category headers grouped by the category's hash. The constructor and
 * replace() both load the week, description and recipe list from the same wrapper. A like tap
 * flips the card at once and sends a like or unlike request, whose callback undoes the flip if the
 * request fails. Every request is kept in callsList so that cancelCallback() can cancel them
 * together.
 */
package com.solvonor.xinkaishi.activity.nutrition;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.WeeklyRecommendationsResponseWrapper;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter for Nutrition recommendations
 * Shows sticky headers based on Recipe.category.
 */
public class RecipesAdapter extends KaishiRecyclerAdapter<Recipe> implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds every like or unlike request made from any card. Entries are added on each tap and
     * never removed here, so cancelCallback() reaches all of them.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Week number from the wrapper; the position-0 header shows it less one, clamped at zero, when
     * the user has had the baby.
     */
    private int week;
    private String description; //weekly description

    /**
     * May be null; recipe clicks are dropped in that case.
     */
    private NutritionRecommendationFragment.OnFragmentInteractionListener mListener;


    /**
     * Holds the sticky category header, which is separate from the week header row at position 0.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView headerText;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(R.id.header_text);
        }
    }

    public RecipesAdapter(final WeeklyRecommendationsResponseWrapper dataSet, NutritionRecommendationFragment.OnFragmentInteractionListener listener) {
        this.week = dataSet.getWeek();
        this.description = dataSet.getDescription();
        // The recipe list is used as given, so dataSet index 0 must be a placeholder for the week
        // header row; the header row never reads that item.
        this.dataSet = dataSet.getRecipeList();

        mListener = listener;
    }

    /**
     * Swaps in a new week the same way the constructor does, then redraws every row because the
     * list may differ entirely.
     */
    public void replace(WeeklyRecommendationsResponseWrapper dataSet) {
        this.week = dataSet.getWeek();
        this.description = dataSet.getDescription();
        this.dataSet = dataSet.getRecipeList();
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(final int position) {
        // Recipes with the same category string get the same id and so share one sticky header.
        // Items flagged as header views return -1 so they get no sticky header. Any other item
        // must have a non-null category, or hashCode() throws.
        return dataSet.get(position).isHeaderView() ? -1 : dataSet.get(position).getCategory().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_nutrition_recommendations, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TextView textView = ((HeaderViewHolder)viewHolder).headerText;

        // A failure here, such as an out-of-range position, only prints the stack trace, so the
        // header keeps whatever text it last showed.
        try {
            textView.setText(dataSet.get(position).getCategory());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 comes only from position 0 (see getItemViewType), so exactly one week header row
        // is ever created per binding at the top.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_nutrition_header, parent, false);
            holder = new ViewHolderHeader(v, parent.getContext());
        }
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_nutrition_recipe, parent, false);
            holder = new ViewHolder(v, parent.getContext());
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Picks the bind by holder class rather than by view type. The header row ignores
        // dataSet.get(position) and reads the adapter's week and description fields instead.
        if (holder instanceof ViewHolder) {
            ((ViewHolder)holder).init(dataSet.get(position));
        } else if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader)holder).init();
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Only the first position gets type 0 (week header); for example positions 1, 2, 3 all
        // return 1 and use the recipe layout.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Cancels every tracked request, including ones that have already completed.
     */
    public void cancelCallback() {
        for (final Call call : callsList) {
            call.cancel();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        protected View container;
        protected ImageView recipeImage;
        protected TextView recipeName;
        protected TextView recipeDescription;
        protected ImageView nutrientImage1;
        protected ImageView nutrientImage2;
        protected ImageView stopWatch;
        protected TextView recipeDuration;

        protected TextView commentsCount;

        protected TextView likesCount;

        protected ImageView likeUnlikeIcon;
        protected View likeUnlikeContainer;

        public ViewHolder(final View view, final Context context) {
            super(view);

            this.context = context;

            container = view.findViewById(R.id.recipe_item_container);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_image);
            recipeName = (TextView) view.findViewById(R.id.recipe_name);
            recipeDescription = (TextView) view.findViewById(R.id.recipe_desc);
            nutrientImage1 = (ImageView) view.findViewById(R.id.nutrient_1);
            nutrientImage2 = (ImageView) view.findViewById(R.id.nutrient_2);
            stopWatch = (ImageView) view.findViewById(R.id.prep_time);
            recipeDuration = (TextView) view.findViewById(R.id.recipe_duration);

            commentsCount = (TextView)itemView.findViewById(R.id.txtCommentCount);

            likesCount = (TextView)itemView.findViewById(R.id.txtLikeCount);

            likeUnlikeIcon = (ImageView)itemView.findViewById(R.id.imgLikeUnlike);
            likeUnlikeContainer = itemView.findViewById(R.id.containerLikeUnlike);
        }

        public void init(final Recipe item) {
            // Recycled holders may still carry an earlier recipe's pending image loads and text,
            // so these are cleared before anything new is bound.
            resetAll();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mListener != null) {
                        mListener.onRecipeClicked(item, false);
                    }
                }
            });

            // With no image URL the picture stays empty, because resetAll() has already cleared
            // it.
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                Picasso.with(context).load(item.getImgUrl())
                        .centerCrop()
                        .resize(360, 360)
                        .into(recipeImage);
            }

            recipeName.setText(item.getRecipeName());

            recipeDescription.setText(item.getRecipeDesc());

            final List<NutrientDetails> nutrients = item.getNutrientsList();

            // At most two nutrient icons are shown. With three or more nutrients, only the first
            // two are used. With exactly one, the second icon stays blank from resetAll().
            if (nutrients != null && !nutrients.isEmpty()) {
                if (nutrients.size() > 1) {
                    if (!TextUtils.isEmpty(nutrients.get(0).getImgUrl())) {
                        Picasso.with(context).load(nutrients.get(0).getImgUrl())
                                .resize(50, 50)
                                .into(nutrientImage1);
                    }
                    if (!TextUtils.isEmpty(nutrients.get(1).getImgUrl())) {
                        Picasso.with(context).load(nutrients.get(1).getImgUrl())
                                .resize(50, 50)
                                .into(nutrientImage2);
                    }
                } else {
                    if (!TextUtils.isEmpty(nutrients.get(0).getImgUrl())) {
                        Picasso.with(context).load(nutrients.get(0).getImgUrl())
                                .resize(50, 50)
                                .into(nutrientImage1);
                    }
                }
            } else {
                nutrientImage1.setImageDrawable(null);
                nutrientImage2.setImageDrawable(null);
            }

            // Duration, comment count and like count are always rewritten, so resetAll() does not
            // need to clear them.
            recipeDuration.setText(context.getString(R.string.x_minutes, item.getCookingDuration()));

            commentsCount.setText(context.getString(R.string.lbl_comments, item.getCommentsCount()));

            likesCount.setText(String.valueOf(item.getLikesCount()));

            if (item.isLiked()) {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
            } else {
                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
            }

            likeUnlikeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This callback runs after the optimistic flip below has already been applied,
                    // so it reads the flipped state and reverses it. Example: liked=false, count
                    // 5; a tap sends a like request and shows liked=true, 6; if the request fails,
                    // isLiked() is true, so the card goes back to liked=false, 5.
                    final Callback<EmptyEntity> callback = new Callback<EmptyEntity>() {
                        @Override
                        public void onResponse(final Call<EmptyEntity> call, final Response<EmptyEntity> response) {
                            // A completed but non-2xx response is treated like a network failure;
                            // a successful response leaves the optimistic state in place.
                            if (!response.isSuccessful()) {
                                if (item.isLiked()) {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                    item.setLiked(false);
                                    item.setLikesCount(item.getLikesCount() - 1);

                                    likesCount.setText(String.valueOf(item.getLikesCount()));
                                } else {
                                    likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                    item.setLiked(true);
                                    item.setLikesCount(item.getLikesCount() + 1);

                                    likesCount.setText(String.valueOf(item.getLikesCount()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<EmptyEntity> call, final Throwable t) {
                            if (item.isLiked()) {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                                item.setLiked(false);
                                item.setLikesCount(item.getLikesCount() - 1);

                                likesCount.setText(String.valueOf(item.getLikesCount()));
                            } else {
                                likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                                item.setLiked(true);
                                item.setLikesCount(item.getLikesCount() + 1);

                                likesCount.setText(String.valueOf(item.getLikesCount()));
                            }
                        }
                    };

                    // The request type is chosen from the state before the flip: an already liked
                    // recipe sends unlike, any other sends like.
                    if (item.isLiked()) {
                        final Call<EmptyEntity> unlikeRecipeCall = KaishiApp.getApiService().unlikeRecipe(item.getRecipeId());
                        unlikeRecipeCall.enqueue(callback);

                        callsList.add(unlikeRecipeCall);
                    } else {
                        final Call<EmptyEntity> likeRecipeCall = KaishiApp.getApiService().likeRecipe(item.getRecipeId());
                        likeRecipeCall.enqueue(callback);

                        callsList.add(likeRecipeCall);
                    }

                    // The card and item are updated right away without waiting for the server.
                    // This must come after the request is chosen above, since it inverts the state
                    // that choice reads.
                    if (item.isLiked()) {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_off);
                        item.setLiked(false);
                        item.setLikesCount(item.getLikesCount() - 1);

                        likesCount.setText(String.valueOf(item.getLikesCount()));
                    } else {
                        likeUnlikeIcon.setImageResource(R.drawable.button_like_on);
                        item.setLiked(true);
                        item.setLikesCount(item.getLikesCount() + 1);

                        likesCount.setText(String.valueOf(item.getLikesCount()));
                    }
                }
            });
        }

        /**
         * Cancelling Picasso requests on each view keeps a late download for a previous recipe
         * from landing in this recycled view.
         */
        private void resetAll() {
            Picasso.with(context).cancelRequest(recipeImage);
            Picasso.with(context).cancelRequest(nutrientImage1);
            Picasso.with(context).cancelRequest(nutrientImage2);
            recipeImage.setImageDrawable(null);

            recipeName.setText("");

            recipeDescription.setText("");

            nutrientImage1.setImageDrawable(null);
            nutrientImage2.setImageDrawable(null);

            recipeDuration.setText("");
        }
    }


    /**
     * Week header row at position 0, filled from the adapter's current week and description rather
     * than from a recipe.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        private final Context context;

        protected TextView recipeGroupName;
        protected TextView recipeGroupDescription;

        public ViewHolderHeader(View view, Context context) {
            super(view);

            this.context = context;

            this.recipeGroupName = (TextView) view.findViewById(R.id.recipe_group_header_name);

            this.recipeGroupDescription = (TextView) view.findViewById(R.id.recipe_group_header_desc);
        }

        public void init() {
            resetAll();

            // Both branches below set the final title. The week shown is one less than the source
            // week and never below 0, e.g. 12 shows as 11 and 0 or 1 shows as 0.
            recipeGroupName.setText(context.getString(R.string.recommendations_for, Math.max(0, week - 1)));

            // After birth, the adapter's week field is used with the post-pregnancy wording.
            if (Global.getHadBaby(System.currentTimeMillis())) {
                recipeGroupName.setText(context.getString(R.string.recommendations_for_post_preg, Math.max(0, week - 1)));
            } else {
                // Before birth, the adapter field is shadowed by a local week taken from the
                // gestational age one day ahead of now, so this label follows the clock rather
                // than the loaded data.
                int week = DateUtil.getGestationalAge(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
                recipeGroupName.setText(context.getString(R.string.recommendations_for, Math.max(0, week - 1)));
            }

            // Set on every bind, so replace() with a new description shows up once the header row
            // is rebound.
            recipeGroupDescription.setText(description);
        }

        private void resetAll() {
            recipeGroupName.setText("");
            recipeGroupDescription.setText("");
        }
    }
}

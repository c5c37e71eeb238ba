/*
 * Shows a list of Baby items in swipeable rows, each with a round photo, the name and age, and a
 * state icon that is marked when the baby equals the global user's current baby. Swiping a row
 * open shows a delete button. It calls the API to delete that baby, then removes the row and
 * reports the id to itemActionListener. Tapping the state icon sends a profile update that
 * replaces the current baby; on success the returned user is stored globally and every row is
 * rebound. The latest call of each kind is kept in a field so cancelCallback can cancel it.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.SwipeRecyclerViewAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.ItemActionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyRecyclerAdapter extends SwipeRecyclerViewAdapter<Baby> {
    private ProfileBabyFragment.OnFragmentInteractionListener listener;
    private ItemActionListener itemActionListener;
    /**
     * Only the most recent call of each kind is held; a new request replaces the reference, so
     * cancelCallback reaches just the latest one.
     */
    private Call<User> updateProfileCall;
    private Call<EmptyEntity> deleteBabyCall;

    /**
     * The list is kept by reference, so rows deleted through deleteBaby are also removed from the
     * caller's list; either listener may be null, and both are null-checked before use.
     */
    public BabyRecyclerAdapter(List<Baby> dataSet, ProfileBabyFragment.OnFragmentInteractionListener listener,
                               ItemActionListener itemActionListener) {

        this.listener = listener;
        this.dataSet = dataSet;
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position returns the same id, the one the ViewHolder looks up as its SwipeLayout.
        return R.id.swipe;
    }

    /**
     * The baby is read before the request, so the callback works on that object even if the list
     * changes meanwhile. The dialog cannot be cancelled, so it blocks input until a response or
     * failure dismisses it. A non-2xx response and a network failure both end with the same toast.
     */
    private void deleteBaby(Context context, final int position) {
        final Baby baby = dataSet.get(position);

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.lbl_deleting));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        deleteBabyCall = KaishiApp.getApiService().deleteBaby(baby.getId());
        deleteBabyCall.enqueue(new Callback<EmptyEntity>() {
            @Override
            public void onResponse(Call<EmptyEntity> call, Response<EmptyEntity> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    // If the deleted baby was the current one, the global user is replaced with
                    // its current baby cleared, so no row is marked for it later.
                    if (baby.equals(Global.getMe().getCurrentBaby())) {
                        Global.setMe(Global.getMe().setCurrentBaby(null));
                    }
                    dataSet.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one rebind, so each row's click handlers use its new
                    // index; removing index 1 of 4 makes the former index 3 rebind as 2.
                    notifyItemRangeChanged(position, dataSet.size());
                    mItemManger.closeAllItems();
                    if (itemActionListener != null) {
                        itemActionListener.onItemDelete(baby.getId());
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(KaishiApp.context, R.string.deletion_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EmptyEntity> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(KaishiApp.context, R.string.deletion_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success the server's user becomes the global user, and notifyDataSetChanged makes every
     * row recompute its state icon against the new current baby. On an error response or failure
     * the dialog just closes and the global user is left as it was.
     */
    private void updateActiveBabyDetails(Context context, final Baby baby) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.lbl_updating));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // setCurrentBaby is called on a copy of the global user, so the local value changes only
        // with the server's user on success.
        updateProfileCall = KaishiApp.getApiService().updateProfile(new Gson().fromJson(new Gson().toJson(Global.getMe()), User.class).setCurrentBaby(baby));
        updateProfileCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    Global.setMe(response.body());
                    notifyDataSetChanged();
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each field stays null until its first request, hence the checks.
     */
    public void cancelCallback() {
        if (updateProfileCall != null)
            updateProfileCall.cancel();
        if (deleteBabyCall != null)
            deleteBabyCall.cancel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_baby, parent, false),
                parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).init(dataSet.get(position), position);
    }

    /**
     * Inner class, so its handlers reach the adapter's dataSet, listeners and mItemManger; the
     * parent's context is kept for Picasso and the dialogs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        protected View container;
        protected SwipeLayout swipeLayout;
        protected ImageView babyImage;
        protected TextView babyName;
        protected ImageView buttonDelete;
        protected ImageView babyState;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            container = view.findViewById(R.id.baby_container);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            babyImage = (ImageView) view.findViewById(R.id.baby_image);
            babyName = (TextView) view.findViewById(R.id.baby_name);
            buttonDelete = (ImageView) view.findViewById(R.id.delete);
            babyState = (ImageView) view.findViewById(R.id.baby_state);
        }

        /**
         * The position passed here is captured by the delete and state click handlers, so they act
         * on whatever index this row had when last bound.
         */
        public void init(final Baby baby, final int position) {
            // Cancelling the pending Picasso request stops an image meant for an earlier row from
            // arriving late in a recycled view.
            resetAll();
            if (baby.equals(Global.getMe().getCurrentBaby())) {
                babyState.setImageResource(R.drawable.icon_recipe_selected);
            } else {
                babyState.setImageResource(R.drawable.icon_recipe_unselected);
            }
            // On a load error Picasso shows the error drawable, and onError passes whatever
            // drawable babyImage then holds to ColorUtil.highlightDefault.
            Picasso.with(context)
                    .load(baby.getImgUrl())
                    .centerCrop()
                    .resize(80, 80)
                    .transform(new CircleTransform())
                    .error(R.drawable.icon_default_baby)
                    .into(babyImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            ColorUtil.highlightDefault(babyImage.getDrawable(), context);
                        }
                    });

            // The text reads as the name, a bullet, then DateUtil's age text for the birth date.
            babyName.setText(baby.getName() + " \u2022 " + DateUtil.formatAge(baby.getBirthDate()));

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBabyItemClicked(baby);
                    }
                }
            });

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(layout.findViewById(R.id.delete));
                }
            });
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout is dropped from the item manager's shown layouts before deleting,
                    // then deleteBaby closes all items once the server confirms.
                    mItemManger.removeShownLayouts(swipeLayout);
                    deleteBaby(context, position);
                }
            });

            babyState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The baby is read from the list at click time by index. Tapping the current
                    // baby sends a new empty Baby in its place; tapping any other baby makes that
                    // one current.
                    Baby mBaby = dataSet.get(position);
                    if (mBaby.equals(Global.getMe().getCurrentBaby())) {
                        updateActiveBabyDetails(context, new Baby());
                    } else {
                        updateActiveBabyDetails(context, mBaby);
                    }
                }
            });

            // Registers this row's swipe layout with the item manager for this position.
            mItemManger.bindView(itemView, position);
        }

        private void resetAll() {
            Picasso.with(context)
                    .cancelRequest(babyImage);
            babyImage.setImageResource(R.drawable.icon_my_baby);
            babyName.setText("");
        }
    }
}

/*
 * Adapter behind MultiPhotoActivity's grid. Each path becomes one tile: the "camera" sentinel is
 * drawn as a camera button, and every other path as a thumbnail with a selection badge. Its
 * selection list is the activity's own path list, taken in the constructor, so tapping a badge
 * edits what the activity returns, and each tap calls updateCount on the activity. Selection is
 * capped at MAX_ALLOWED_PHOTOS, and tapping a thumbnail opens it full screen through the activity.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiPhotoGridAdapter extends KaishiAdapter<String> {

    /**
     * Compared with == against the list size. With nine selected, tapping an unselected badge
     * shows a dialog and adds nothing, while tapping a selected one still deselects it.
     */
    private static final int MAX_ALLOWED_PHOTOS = 9;
    /**
     * Replaced in the constructor by the activity's list, so this initial empty list is not used
     * afterwards.
     */
    public List<String> selectedPhotoPaths = new ArrayList<>();

    /**
     * Number of photos already selected when the adapter was built.
     */
    public int mCurrentCount;
    public MultiPhotoActivity mActivity;

    public MultiPhotoGridAdapter(MultiPhotoActivity mContext) {

        super(mContext);
        mActivity = mContext;
        // The same list object as the activity's mPhotoPaths, so each side sees every change the
        // other makes.
        selectedPhotoPaths = mContext.getPhotoPaths();
        mCurrentCount = mContext.getPhotoPaths().size();
    }


    public void add(int location, String object) {

        // Inserts at the given index, shifting later items along, and redraws the grid.
        mItems.add(location, object);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // A row is inflated only when there is no view to recycle, and its holder is stored in the
        // view's tag for reuse.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.grid_item_selectable_image, parent, false);
            setViewHolder(view);
        } else {
            view = convertView;
        }

        init(getItem(position), view);
        return view;
    }

    private void init(final String photoPath, View view) {

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Recycled views keep the previous tile's image and badge. Resetting first stops those
        // from showing while the new image loads.
        resetAll(viewHolder);

        if (photoPath.equals("camera")) {

            // Cancels any pending thumbnail load on a recycled view, so it cannot replace the
            // camera icon later.
            Picasso.with(mContext).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageResource(R.drawable.camera);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.takePhoto();
                }
            });
            viewHolder.imageSelection.setVisibility(View.GONE);

        } else {
            // The thumbnail is decoded from the file at 250x250 and centre-cropped, with a
            // placeholder while loading and an error image if the file cannot be read.
            Picasso.with(mContext)
                    .load(new File(photoPath))
                    .resize(250, 250)
                    .centerCrop()
                    .placeholder(R.drawable.pic_holder)
                    .error(R.drawable.icon_no_image)
                    .into(viewHolder.imageView);

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.pushImageFragment(photoPath);
                }
            });

            viewHolder.imageSelection.setVisibility(View.VISIBLE);
            // Overrides the line above: the badge is hidden in preview mode.
            viewHolder.imageSelection.setVisibility(mActivity.getPreviewMode() ? View.GONE : View.VISIBLE);

            // The badge reflects membership in the shared selection list, so it stays correct
            // through recycling and scrolling.
            viewHolder.imageSelection.setImageResource(selectedPhotoPaths.contains(photoPath) ? R.drawable.button_journal_photo_select : R.drawable.button_journal_photo_deselect);
            viewHolder.imageSelection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Toggles membership: a selected path is removed, a new one is added only
                    // while below the cap, and the footer is refreshed in every case.
                    if (selectedPhotoPaths.contains(photoPath)) {

                        viewHolder.imageSelection.setImageResource(R.drawable.button_journal_photo_deselect);

                        selectedPhotoPaths.remove(photoPath);

                    } else if (selectedPhotoPaths.size() == MAX_ALLOWED_PHOTOS) {

                        new AlertDialog.Builder(mActivity)
                                .setMessage(mActivity.getString(R.string.max_photos_reached, MAX_ALLOWED_PHOTOS))
                                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();

                    } else {

                        viewHolder.imageSelection.setImageResource(R.drawable.button_journal_photo_select);

                        selectedPhotoPaths.add(photoPath);
                    }
                    mActivity.updateCount();
                }
            });
        }
    }

    private void resetAll(ViewHolder viewHolder) {

        viewHolder.imageView.setImageDrawable(null);
        viewHolder.imageSelection.setImageResource(R.drawable.button_journal_photo_deselect);
    }

    private class ViewHolder {

        ImageView imageView;
        ImageView imageSelection;
    }

    private void setViewHolder(View view) {

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.grid_image_view);
        viewHolder.imageSelection = (ImageView) view.findViewById(R.id.grid_image_selection);

        view.setTag(viewHolder);
    }
}

/*
 * Lays out a thread's pictures in up to three horizontal rows inside a recycled list row. Each
 * bind first empties and hides all three rows, then adds an ImageView for every non-empty URL.
 * Each image is placed by its index in the list, and the row it lands in is shown. Tapping an
 * image hands the whole list and that image's index to the listener.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.NetWorkUtil;
import com.solvonor.xinkaishi.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ViewPicturesObj extends ViewObject<List<String>> {
    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener mListener;

    public ViewPicturesObj(CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, List<String> raw) {
        super(ViewType.pictures, raw);
        this.mListener = listener;
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_thread_pictures, null);
            viewHolder = new ViewHolder();
            viewHolder.findViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Clearing comes first because a recycled row still holds the ImageViews of the item it
        // showed before.
        viewHolder.threadImagesTop3.setVisibility(View.GONE);
        viewHolder.threadImagesTop3.removeAllViews();
        viewHolder.threadImagesMedium3.setVisibility(View.GONE);
        viewHolder.threadImagesMedium3.removeAllViews();
        viewHolder.threadImagesBottom3.setVisibility(View.GONE);
        viewHolder.threadImagesBottom3.removeAllViews();
        // 9 dp is converted to pixels for the screen density and used as the left and right
        // padding of each image.
        int marginLeftAndRight = (int) Util.getPixelFromDp(context, 9);
        for (int i = 0; i < raw.size(); i++) {
            final String mediaUrl = raw.get(i);
            if (!TextUtils.isEmpty(mediaUrl)) {
                ImageView imageView = new ImageView(context);
                // Width 0 with weight 1 makes the images in a row share its width equally, so
                // three images each take a third.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                imageView.setPadding(marginLeftAndRight, 0, marginLeftAndRight, 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The cast requires raw to be an ArrayList at runtime. indexOf gives
                            // the first position of this URL, so a URL listed twice opens at its
                            // first occurrence.
                            mListener.onImageClicked((ArrayList<String>) raw, raw.indexOf(mediaUrl), false);
                        }
                    }
                });

                KaishiApp.getPicasso().load(NetWorkUtil.getImagePath(mediaUrl))
                        .resize(250, 250)
                        .centerCrop()
                        .placeholder(R.drawable.pic_holder)
                        .error(R.drawable.icon_no_image)
                        .into(imageView);

                // The index also counts skipped empty URLs. If index 2 is empty, indices 0 and 1
                // go to the top row and index 3 starts the middle row. Every index from 6 up goes
                // to the bottom row, so ten pictures put four there.
                if (i < 3) {
                    viewHolder.threadImagesTop3.setVisibility(View.VISIBLE);
                    viewHolder.threadImagesTop3.addView(imageView);
                } else if (i < 6) {
                    viewHolder.threadImagesMedium3.setVisibility(View.VISIBLE);
                    viewHolder.threadImagesMedium3.addView(imageView);
                } else {
                    viewHolder.threadImagesBottom3.setVisibility(View.VISIBLE);
                    viewHolder.threadImagesBottom3.addView(imageView);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout threadImagesTop3;
        LinearLayout threadImagesMedium3;
        LinearLayout threadImagesBottom3;


        public void findViews(View view) {
            threadImagesTop3 = (LinearLayout) view.findViewById(R.id.thread_picture_preview_top_3);
            threadImagesMedium3 = (LinearLayout) view.findViewById(R.id.thread_picture_preview_medium_3);
            threadImagesBottom3 = (LinearLayout) view.findViewById(R.id.thread_picture_preview_bottom_3);
        }
    }
}

/*
 * Adapter for PhotoActivity's grid that draws each path as a bare ImageView: the "camera" sentinel
 * as a fixed icon and every other path as a thumbnail loaded by Picasso. Clicks are handled by the
 * activity's item listener, not here.
 */
package com.solvonor.xinkaishi.activity.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoGridAdapter extends KaishiAdapter<String> {

    public PhotoGridAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String photoPath = mItems.get(position);
        ImageView thumbnail;

        // Cells are plain ImageViews built in code. A recycled view is reused as it is, since
        // every cell has the same type.
        if (convertView == null) {

            thumbnail = new ImageView(mContext);
            thumbnail.setBackgroundResource(R.color.transparent_black);
            thumbnail.setAdjustViewBounds(true);

        } else {

            thumbnail = (ImageView) convertView;
        }

        if (photoPath.equals("camera")) {

            // A load still pending on a recycled view is cancelled so it cannot overwrite this
            // icon.
            Picasso.with(mContext).cancelRequest(thumbnail);
            thumbnail.setImageResource(R.drawable.camera);
        } else {

            // Loaded from the file at 250x250 and centre-cropped, with a placeholder while loading
            // and an error image if the file cannot be decoded.
            Picasso.with(mContext)
                    .load(new File(photoPath))
                    .resize(250, 250)
                    .centerCrop()
                    .placeholder(R.drawable.pic_holder)
                    .error(R.drawable.icon_no_image)
                    .into(thumbnail);
        }

        return thumbnail;
    }
}

/*
 * Shows local photo files as 200 by 200 centre-cropped thumbnails in a grid, except that an item
 * whose path is exactly "camera" is drawn as the camera icon. A passed-in convertView ImageView is
 * reused; only new ones get the translucent background and bounds setting.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoGridAdapter extends KaishiAdapter<String> {

    public PhotoGridAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String path = mItems.get(position);

        ImageView imageView = null;

        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.color.transparent_black);
            imageView.setAdjustViewBounds(true);
        } else {
            imageView = (ImageView) convertView;
        }

        // Cancelling first stops a file load still pending for this reused view from later
        // replacing the camera icon.
        if (path.equals("camera")) {
            Picasso.with(mContext).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.camera);
        } else {
            Picasso.with(mContext)
                    .load(new File(path))
                    .resize(200, 200)
                    .centerCrop()
                    .into(imageView);
        }

        return imageView;
    }
}

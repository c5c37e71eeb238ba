/*
 * Shows each Video in a GridView as a square image: the "video" placeholder gets a camera icon,
 * and every other entry gets a thumbnail decoded off the UI thread. Views are recycled through
 * convertView. Each view's tag holds the path it currently shows, so thumbnails that arrive after
 * the view was reused are dropped.
 */
package com.solvonor.xinkaishi.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiAdapter;
import com.solvonor.xinkaishi.activity.base.view.SquareImageView;
import com.solvonor.xinkaishi.bean.Video;

public class VideoGridAdapter extends KaishiAdapter<Video> {

    public VideoGridAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = mItems.get(position).getVideoPath();
        SquareImageView imageView;
        // New views get their background and bounds setting once; recycled views keep those and
        // are only re-bound in init.
        if (convertView == null) {
            imageView = new SquareImageView(mContext);
            imageView.setBackgroundResource(R.color.transparent_black);
            imageView.setAdjustViewBounds(true);
        } else {
            imageView = (SquareImageView) convertView;
        }
        init(imageView, path);
        return imageView;
    }

    private void init(final SquareImageView imageView, final String path) {
        // Clearing the old image first stops a recycled view from showing the previous item's
        // thumbnail while the new one loads.
        imageView.setImageDrawable(null);
        imageView.setTag(path);

        if (path.equals("video")) {
            imageView.setImageResource(R.drawable.vidcamera);
        } else {
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // createVideoThumbnail can return null for a file it cannot decode;
                    // setImageBitmap(null) then just leaves the view empty.
                    return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // If the view was reused for another item during decoding, its tag now holds a
                    // different path and this bitmap is discarded.
                    if (!path.equals(imageView.getTag())) {
                        return;
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                }

            }.execute((Void) null);
        }
    }
}

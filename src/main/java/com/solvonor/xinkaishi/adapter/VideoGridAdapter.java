/*
 * Fills a grid with square thumbnails of video files whose paths are in the inherited item list.
 * getView reuses the given SquareImageView or creates one, then init either shows a camera icon
 * for the "video" entry or starts an AsyncTask that builds a small thumbnail in the background.
 * The view's tag holds the path it is bound to, and a finished task only sets its bitmap if the
 * tag still matches.
 */
package com.solvonor.xinkaishi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvonor.xinkaishi.R;

public class VideoGridAdapter extends KaishiAdapter<String> {

    public VideoGridAdapter(Context context) {
        super(context);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String path = mItems.get(position);
        SquareImageView imageView;

        // A reused cell is cast to SquareImageView, which holds as long as every cell comes from
        // this method.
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



    private void init(SquareImageView imageView, final String path) {
        // Clearing first keeps a recycled cell from showing the previous thumbnail while the new
        // one loads.
        imageView.setImageDrawable(null);
        imageView.setTag(path);
        // The literal "video" entry shows the camera drawable, and no task runs for it.
        if (path.equals("video")) {
            imageView.setImageResource(R.drawable.vidcamera);
        } else {
            // Tasks are never cancelled and can finish in any order, so a result is only shown
            // if the view is still bound to the same path.
            final SquareImageView x = imageView;

            // Builds the video thumbnail off the UI thread.
            final AsyncTask<Void, Integer, Bitmap> loader = new AsyncTask<Void, Integer, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // MICRO_KIND asks for the smallest thumbnail size that the platform offers.
                    return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                }



                @Override
                protected void onPostExecute(Bitmap result) {
                    if (path.equals(x.getTag())) {
                        x.setImageBitmap(result);
                    }
                }
            };

            loader.execute();
        }
    }




    /**
     * Draws only square cells, so each grid column holds images of one fixed height.
     */
    class SquareImageView extends ImageView {

        public SquareImageView(Context context) {
            super(context);
        }

        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is used for both dimensions to keep the view square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}

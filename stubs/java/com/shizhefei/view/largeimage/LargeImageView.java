/*
 * Stand-in for LargeImageView (com.shizhefei.view.largeimage), which Maven Central does not serve.
 * It decodes the whole image, scaled down to the view, instead of tiles.
 */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

/** Shows one image fitted to its width (centred when shorter than the view). */
public class LargeImageView extends View {
    private Drawable mDrawable;
    private BitmapDecoderFactory mFactory;
    private Bitmap mBitmap;
    private int[] mImageSize;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(int resId) {
        setImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setImage(Drawable drawable) {
        clear();
        mDrawable = drawable;
        invalidate();
    }

    public void setImage(BitmapDecoderFactory factory) {
        clear();
        mFactory = factory;
        mImageSize = factory.getImageInfo();
        requestLayout();
        invalidate();
    }

    private void clear() {
        mDrawable = null;
        mFactory = null;
        mImageSize = null;
        mBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mDrawable != null) {
            int dw = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : w;
            int dh = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : h;
            int left = getPaddingLeft() + (w - dw) / 2;
            int top = getPaddingTop() + (h - dh) / 2;
            mDrawable.setBounds(left, top, left + dw, top + dh);
            mDrawable.draw(canvas);
            return;
        }
        if (mImageSize == null || mImageSize[0] <= 0 || mImageSize[1] <= 0) {
            return;
        }
        if (mBitmap == null && mFactory != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (mImageSize[0] / (options.inSampleSize * 2) >= w) {
                options.inSampleSize *= 2;
            }
            mBitmap = mFactory.decode(options);
        }
        if (mBitmap == null) {
            return;
        }
        // An image taller than the view runs past its bottom edge and is cut off, because this
        // stub has no scrolling or zoom, unlike the library's LargeImageView, which lets the user
        // scroll and zoom the image.
        float scale = (float) w / mImageSize[0];
        float dh = mImageSize[1] * scale;
        float top = getPaddingTop() + Math.max(0f, (h - dh) / 2f);
        canvas.drawBitmap(mBitmap, null, new RectF(getPaddingLeft(), top, getPaddingLeft() + w, top + dh), null);
    }
}

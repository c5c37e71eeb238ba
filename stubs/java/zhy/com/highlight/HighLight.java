/*
 * Stand-in for the HighLight library (zhy.com.highlight), which Maven Central does not serve.
 * Masks the screen except around the given views and places a tip layout beside each.
 */
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {

    /** Where a tip layout goes, as margins inside the masked area. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /** One highlighted view: its place, its tip layout and how both are drawn. */
    public static class ViewPosInfo {
        public int layoutId = -1;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Draws the clear (lit) area of one view into the light bitmap. */
    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    private final Context mContext;
    private final List<ViewPosInfo> mViewRects = new ArrayList<>();
    private int mMaskColor = 0xCC000000;
    private boolean mAutoRemove = true;
    private OnClickCallback mClickCallback;
    private View mAnchor;
    private MaskView mMaskView;

    public HighLight(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            mAnchor = ((Activity) context).findViewById(android.R.id.content);
        }
    }

    public HighLight anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        ViewPosInfo info = new ViewPosInfo();
        info.layoutId = decorLayoutId;
        info.view = view;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        mViewRects.add(info);
        return this;
    }

    public HighLight maskColor(int maskColor) {
        mMaskColor = maskColor;
        return this;
    }

    /** Whether a tap on the mask removes it (default true). */
    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight setClickCallback(OnClickCallback callback) {
        mClickCallback = callback;
        return this;
    }

    public boolean isShowing() {
        return mMaskView != null;
    }

    public HighLight show() {
        if (mMaskView != null || !(mAnchor instanceof ViewGroup)) {
            return this;
        }
        mMaskView = new MaskView(mContext);
        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
                if (mAutoRemove) {
                    remove();
                }
            }
        });
        ((ViewGroup) mAnchor).addView(mMaskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void remove() {
        if (mMaskView != null && mMaskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        }
        mMaskView = null;
    }

    /** Places each view's rectangle (in anchor coordinates) and its tip margins. */
    private void computePositions() {
        int[] anchorLoc = new int[2];
        int[] loc = new int[2];
        mAnchor.getLocationInWindow(anchorLoc);
        for (ViewPosInfo info : mViewRects) {
            info.view.getLocationInWindow(loc);
            float left = loc[0] - anchorLoc[0];
            float top = loc[1] - anchorLoc[1];
            info.rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
            info.marginInfo = new MarginInfo();
            info.onPosCallback.getPos(mAnchor.getWidth() - info.rectF.right,
                    mAnchor.getHeight() - info.rectF.bottom, info.rectF, info.marginInfo);
        }
    }

    /** The mask: the colour everywhere but the lit shapes, and the tip layouts on top. */
    private class MaskView extends FrameLayout {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap mMask;

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w == 0 || h == 0) {
                return;
            }
            computePositions();
            Bitmap light = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (ViewPosInfo info : mViewRects) {
                // A null lightShape leaves this view's area fully masked in this stub, unlike the
                // library, which uses a rectangular light shape when none is given.
                if (info.lightShape != null) {
                    info.lightShape.shape(light, info);
                }
            }
            mMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mMask);
            canvas.drawColor(mMaskColor);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(light, 0, 0, mPaint);
            mPaint.setXfermode(null);
            light.recycle();
            addTips();
        }

        private void addTips() {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (ViewPosInfo info : mViewRects) {
                if (info.layoutId == -1) {
                    continue;
                }
                View tip = inflater.inflate(info.layoutId, this, false);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                MarginInfo m = info.marginInfo;
                lp.leftMargin = (int) m.leftMargin;
                lp.topMargin = (int) m.topMargin;
                lp.rightMargin = (int) m.rightMargin;
                lp.bottomMargin = (int) m.bottomMargin;
                lp.gravity = (m.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                        | (m.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
                addView(tip, lp);
                // added while the mask is laid out: measured now, so this layout pass places it
                tip.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mMask != null) {
                canvas.drawBitmap(mMask, 0, 0, null);
            }
        }
    }
}

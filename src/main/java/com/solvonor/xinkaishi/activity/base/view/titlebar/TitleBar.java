/*
 * Builds a reusable title bar that inflates a layout of left, center and right text and image
 * views and configures them from XML attributes when it is constructed. The constructor inflates
 * the layout, then setupUI looks up every child view and applies the attributes, then bindEvent
 * runs. Every setter and getter depends on the fields setupUI fills in. The shared transparency
 * flag drives setTransparency, which switches the container background alpha, the text colors, the
 * icon tints, the divider and the text shadows together, either at once or animated through
 * ValueAnimator.
 */
package com.solvonor.xinkaishi.activity.base.view.titlebar;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.ImageUtil;
import com.solvonor.xinkaishi.util.Util;

/**
 * FrameLayout host whose only direct child is the inflated title bar layout; callers change its
 * parts through the setters and getters below.
 */
public class TitleBar extends FrameLayout {

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true adds the layout under this view and returns this view, so
     * setupUI searches the whole inflated tree from here.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        setupUI(context, view, attrs);
        bindEvent();
    }

    /**
     * Called from the constructor, so a subclass override supplies a different layout; that layout
     * must still contain every id setupUI casts, or the casts and later setter calls fail.
     */
    @LayoutRes
    public int getLayoutId() {
        return R.layout.title_bar_main;
    }

    private TextView mLeftTextView;
    private TextView mRightTextView;
    private TextView mCenterTextView;
    private ImageView mLeftImageView;
    private ImageView mLeftImageView2;
    private ImageView mRightImageView;
    private ImageView mRightImageView2;
    private ImageView mRightImageView3;
    private View mLeftImageDivider;
    private View mDivider;
    private View mContainer;
    private View mLeftSection;
    private LinearLayout mRightSection;
    /**
     * Starts false, and setTransparency only acts when the requested state differs from this
     * value.
     */
    private boolean transparency;

    /**
     * Reads the TitleBar styleable by index rather than by generated constant, so the order of
     * attributes in the styleable declaration must match the numbers used here.
     */
    public void setupUI(Context context, View view, AttributeSet attrs) {
        mLeftTextView = ((TextView) view.findViewById(R.id.header_left_text2));
        mLeftImageView = ((ImageView) view.findViewById(R.id.header_left_image));
        mLeftImageDivider = view.findViewById(R.id.header_left_image_divider);
        mLeftImageView2 = ((ImageView) view.findViewById(R.id.header_left_image2));
        mRightTextView = ((TextView) view.findViewById(R.id.header_right_text));
        mRightImageView = ((ImageView) view.findViewById(R.id.header_right_image));
        mRightImageView2 = ((ImageView) view.findViewById(R.id.header_right_image2));
        mRightImageView3 = ((ImageView) view.findViewById(R.id.header_right_image3));
        mCenterTextView = ((TextView) view.findViewById(R.id.header_center_text));
        mLeftSection = view.findViewById(R.id.header_left_section);
        mRightSection = ((LinearLayout)view.findViewById(R.id.header_right_section));
        mDivider = view.findViewById(R.id.header_divider_view);
        mContainer = view.findViewById(R.id.layout_container);
        // Uses no default style attribute or resource, so only values set directly in XML or by
        // the theme reach this array; it is recycled in finally even if a lookup throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        try {
            // This color is a sentinel: any color attribute that resolves to exactly this value
            // counts as unset. For example, an absent background attribute makes getColor return
            // colordefault, so the container keeps its layout background. A caller therefore
            // cannot explicitly request this exact color.
            int colordefault = getResources().getColor(R.color.title_bar_none_color);
            int color = typedArray.getColor(0, colordefault);
            if (color != colordefault) {
                mContainer.setBackgroundColor(color);
            }
            Drawable leftImage = typedArray.getDrawable(1);
            if (leftImage != null) {
                mLeftImageView.setImageDrawable(leftImage);
                mLeftImageView.setVisibility(VISIBLE);
            }

            int leftImageColor = typedArray.getColor(3, colordefault);
            if (leftImageColor != colordefault) {
                // Tints whatever drawable the left image holds at this point, which is the
                // attribute image if one was given and otherwise the one from the layout.
                ImageUtil.tintDrawable(mLeftImageView.getDrawable(), leftImageColor);
            }

            Drawable leftImage2 = typedArray.getDrawable(2);
            if (leftImage2 != null) {
                mLeftImageView2.setImageDrawable(leftImage2);
                mLeftImageView2.setVisibility(VISIBLE);
            }

            int leftImage2Color = typedArray.getColor(4, colordefault);
            if (leftImage2Color != colordefault) {
                ImageUtil.tintDrawable(mLeftImageView2.getDrawable(), leftImage2Color);
            }

            String leftString = typedArray.getString(5);


            // A missing or empty string hides the text. The left images, by contrast, are only
            // ever made visible here and keep their layout visibility when no drawable is given.
            if (TextUtils.isEmpty(leftString)) {
                mLeftTextView.setVisibility(GONE);
            } else {
                mLeftTextView.setVisibility(VISIBLE);
                mLeftTextView.setText(leftString);
            }

            Drawable rightImage = typedArray.getDrawable(6);
            if (rightImage != null) {
                mRightImageView.setImageDrawable(rightImage);
                mRightImageView.setVisibility(VISIBLE);
            } else {
                mRightImageView.setVisibility(GONE);
            }

            Drawable rightImage2 = typedArray.getDrawable(8);
            if (rightImage2 != null) {
                mRightImageView2.setImageDrawable(rightImage2);
                mRightImageView2.setVisibility(VISIBLE);
            } else {
                mRightImageView2.setVisibility(GONE);
            }
            // A single color attribute tints both right images, and it is applied after both
            // drawables have been set.
            int rightImgColor = typedArray.getColor(7, colordefault);
            if (rightImgColor != colordefault) {
                ImageUtil.tintDrawable(mRightImageView.getDrawable(), rightImgColor);
                ImageUtil.tintDrawable(mRightImageView2.getDrawable(), rightImgColor);

            }


            int rightTextColor = typedArray.getColor(10, colordefault);
            if (rightTextColor != colordefault) {
                mRightTextView.setTextColor(rightTextColor);
            }
            String rightString = typedArray.getString(9);

            if (TextUtils.isEmpty(rightString)) {
                mRightTextView.setVisibility(GONE);
            } else {
                mRightTextView.setVisibility(VISIBLE);
                mRightTextView.setText(rightString);
            }

            int centerTextColor = typedArray.getColor(12, colordefault);
            if (centerTextColor != colordefault) {
                mCenterTextView.setTextColor(centerTextColor);
            }
            String centerString = typedArray.getString(11);
            if (TextUtils.isEmpty(centerString)) {
                mCenterTextView.setVisibility(GONE);
            } else {
                mCenterTextView.setVisibility(VISIBLE);
                mCenterTextView.setText(centerString);
            }

            // Applied without animation. Because the field starts false, a false attribute leaves
            // the views exactly as laid out, and only true runs the transparent branch.
            boolean isTransparency = typedArray.getBoolean(13, false);
            setTransparency(isTransparency,false);

            // The divider is shown by default and hidden only when the attribute is explicitly
            // false.
            boolean isDiliverShow = typedArray.getBoolean(14, true);
            if(!isDiliverShow){
                mDivider.setVisibility(GONE);
            }

            // Runs after the tint colors and the transparency setup, so it removes any tint they
            // applied to the right images and the first left image; the second left image keeps
            // its tint.
            boolean disableTint = typedArray.getBoolean(15, false);
            if(disableTint){
                clearColorFilter(mRightImageView);
                clearColorFilter(mRightImageView2);
                clearColorFilter(mLeftImageView);
            }

        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Does nothing when the view has no drawable. On API 21 exactly it drops the view's tint list;
     * on every other level it swaps in the drawable returned by ImageUtil.clearTintDrawable.
     */
    private void clearTint(ImageView imageView) {
        if(imageView.getDrawable() !=null) {
            if(Build.VERSION.SDK_INT ==21) {
                imageView.setImageTintList(null);
            } else {
                imageView.setImageDrawable(ImageUtil.clearTintDrawable(imageView.getDrawable()));
            }
        }
    }


    private void bindEvent() {
    }

    public void setLeftText(@StringRes int stringId) {
        mLeftTextView.setText(stringId);
        mLeftTextView.setVisibility(VISIBLE);
    }

    public void setRightText(@StringRes int stringId) {
        mRightTextView.setText(stringId);
        mRightTextView.setVisibility(VISIBLE);
    }

    /**
     * Takes a color resource id, not a color int, and resolves it through Resources.getColor.
     */
    public void setLeftTextColor(@ColorRes int color) {
        mLeftTextView.setTextColor(getContext().getResources().getColor(color));
    }

    public void setLeftText(String text) {
        mLeftTextView.setText(text);
        mLeftTextView.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        mRightTextView.setText(text);
        mRightTextView.setVisibility(VISIBLE);
    }

    public void hideRightText() {
        mRightTextView.setVisibility(GONE);
    }

    public void setLeftImage(@DrawableRes int imgId) {
        mLeftImageView.setImageResource(imgId);
        mLeftImageView.setVisibility(VISIBLE);
    }

    public void setRightImage(@DrawableRes int imgId) {
        mRightImageView.setImageResource(imgId);
        mRightImageView.setVisibility(VISIBLE);
    }

    /**
     * A null listener is ignored, so this method cannot remove a listener that is already set.
     */
    public void setLeftSectionOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mLeftSection.setOnClickListener(onClickListener);
        }
    }

    public void setCenterText(String text) {
        // Text passes through Util.formatTextMaxLineEnd before display, whereas the resource-id
        // overload sets the string unchanged.
        mCenterTextView.setText(Util.formatTextMaxLineEnd(text));
        mCenterTextView.setVisibility(VISIBLE);
    }


    /**
     * Like the left section, a null listener is ignored; the listener goes on the whole right
     * LinearLayout, not on a single image.
     */
    public void setRightSectionOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            mRightSection.setOnClickListener(onClickListener);
        }
    }

    private void addChangedView(View view) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    public void setCenterText(@StringRes int textId) {
        mCenterTextView.setText(textId);
        mCenterTextView.setVisibility(View.VISIBLE);
    }


    public View getLeftSection() {
        return mLeftSection;
    }

    public CharSequence getCenterText() {
        return mCenterTextView.getText();
    }

    public TextView getCenterTextView() {
        return mCenterTextView;
    }

    /**
     * Returns immediately when the state is unchanged, which prevents restarting animations or
     * re-tinting icons on repeated calls. The transparent state fades the background alpha from
     * 255 to 0, changes the texts to white, clears the icon filters and enables shadows. The
     * opaque state does the reverse and tints the icons with title_bar_icon.
     */
    public void setTransparency(boolean transparency, boolean isAnimate) {
        if (this.transparency != transparency) {
            this.transparency = transparency;
            // Changes the alpha of the container's existing background drawable, so the container
            // must have a background.
            TitleBarAnimatorUpdateListener updateContainerListener = new TitleBarAnimatorUpdateListener() {
                @Override
                public void animateUpdate(int value) {
                    mContainer.getBackground().setAlpha(value);
                }
            };


            TitleBarAnimatorUpdateListener updateTextViewsListener = new TitleBarAnimatorUpdateListener() {
                @Override
                public void animateUpdate(int textColor) {
                    mLeftTextView.setTextColor(textColor);
                    mRightTextView.setTextColor(textColor);
                    mCenterTextView.setTextColor(textColor);
                }
            };
            boolean enableTextShadow;
            if (transparency) {

                if (isAnimate) {
                    animateInt(255, 0, updateContainerListener);
                    animateColor(R.color.title_bar_text, R.color.white, updateTextViewsListener);
                } else {
                    // Without animation both listeners are called once with the end values, so the
                    // view ends up in the same state as it would after the animation.
                    updateContainerListener.animateUpdate(0);
                    updateTextViewsListener.animateUpdate(ContextCompat.getColor(getContext(), R.color.white));
                }

                clearColorFilter(mLeftImageView);
                clearColorFilter(mRightImageView);
                clearColorFilter(mRightImageView2);
                enableTextShadow = true;
            } else {
                if (isAnimate) {
                    animateInt(0, 255, updateContainerListener);

                    animateColor(R.color.white, R.color.title_bar_text, updateTextViewsListener);
                } else {
                    updateContainerListener.animateUpdate(255);
                    updateTextViewsListener.animateUpdate(ContextCompat.getColor(getContext(), R.color.title_bar_text));
                }
                // Only the first left image and the first two right images are re-tinted; the
                // second left image and the third right image keep their current filters.
                int tintColor = R.color.title_bar_icon;
                changeColorFilter(mLeftImageView, tintColor);
                changeColorFilter(mRightImageView, tintColor);
                changeColorFilter(mRightImageView2, tintColor);
                enableTextShadow = false;
            }
            // The divider is visible only in the opaque state.
            Util.displayView(mDivider, !transparency);
            setTextShadow(enableTextShadow);
        }
    }

    /**
     * Skipped when there is no drawable. Otherwise it removes the ImageView's color filter first
     * and then the tint, because changeColorFilter may have applied both.
     */
    private void clearColorFilter(ImageView imageView) {
        Drawable  drawable =  imageView.getDrawable();
        if(drawable!=null) {
            imageView.clearColorFilter();
            clearTint(imageView);
        }
    }

    public void setTransparencyWithAnim(boolean transparency) {
        setTransparency(transparency,true);

    }


    /**
     * Resolves both resource ids to ARGB ints before handing them to the shared integer animator.
     */
    private void animateColor(@ColorRes int from, @ColorRes int to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        int colorFrom = ContextCompat.getColor(getContext(), from);
        int colorTo = ContextCompat.getColor(getContext(), to);
        animateInt(colorFrom, colorTo, animatorUpdateListener);
    }

    /**
     * Starts a 500 ms animation and returns without keeping a reference to it. ArgbEvaluator
     * interpolates each of the four bytes separately. A run from 255 to 0 changes only the lowest
     * byte, so the alpha values still move linearly, for example reaching 127 or 128 halfway.
     */
    private void animateInt(int from, int to, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        ValueAnimator anim = new ValueAnimator();
        anim.setIntValues(from, to);
        anim.setEvaluator(new ArgbEvaluator());
        anim.addUpdateListener(animatorUpdateListener);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Applies the color as the ImageView color filter and also replaces the drawable with a tinted
     * copy from ImageUtil. The color is resolved even when there is no drawable, but nothing
     * changes in that case.
     */
    private void changeColorFilter(ImageView imageView, @ColorRes int tintColor) {
        Drawable drawable = imageView.getDrawable();
        int _tintColor = ContextCompat.getColor(imageView.getContext(), tintColor);
        if (drawable != null) {
            imageView.setColorFilter(_tintColor);
            imageView.setImageDrawable(ImageUtil.tintDrawable(drawable, _tintColor));
        }
    }


    public boolean isTransparency() {
        return transparency;
    }

    public void showCenterText(boolean visible) {
        Util.displayView(mCenterTextView,visible);

    }

    /**
     * Applies the same shadow setting to all three text views; setTransparency calls this with
     * true when transparent and false when opaque.
     */
    public  void setTextShadow(boolean enable) {
        Util.setTextShadow(mLeftTextView,enable);
        Util.setTextShadow(mRightTextView,enable);
        Util.setTextShadow(mCenterTextView,enable);
    }

    public ImageView getRightImageView() {
        return mRightImageView;
    }

    public ImageView getRightImageView2() {
        return mRightImageView2;
    }


    public ImageView getLeftImageView() {
        return mLeftImageView;
    }

    public ImageView getLeftImageView2() {
        return mLeftImageView2;
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }


    /**
     * The second left image and its divider are shown or hidden together, so the divider never
     * appears on its own.
     */
    public void showLeftImageView2(boolean show) {
        Util.displayView(mLeftImageView2,show);
        Util.displayView(mLeftImageDivider,show);
    }

    /**
     * Replaces only the field reference. The view in the inflated layout is unchanged, and every
     * later left-image call, such as tinting or setLeftImage, acts on the view passed in.
     */
    public void setLeftImageView(ImageView mLeftImageView) {
        this.mLeftImageView = mLeftImageView;
    }

    /**
     * Clears existing filters before applying the new color so that tints do not stack; the third
     * right image is left out.
     */
    public void setIconTintColor(@ColorRes int color) {
        clearColorFilter(mLeftImageView);
        clearColorFilter(mLeftImageView2);
        clearColorFilter(mRightImageView);
        clearColorFilter(mRightImageView2);

        changeColorFilter(mLeftImageView,color);
        changeColorFilter(mLeftImageView2,color);
        changeColorFilter(mRightImageView,color);
        changeColorFilter(mRightImageView2,color);
    }

    /**
     * Non-static inner class, so its instances hold this TitleBar, which keeps the bar referenced
     * for as long as a running animation does.
     */
    public abstract  class  TitleBarAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        /**
         * The cast to Integer holds because every animator here is built with setIntValues; the
         * value is unboxed and forwarded as a plain int.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animateUpdate((Integer) animation.getAnimatedValue());
        }

        public abstract void animateUpdate(@ColorInt int value);
    }

    public LinearLayout getRightSection() {
        return mRightSection;
    }

    public ImageView getRightImageView3() {
        return mRightImageView3;
    }

    public View getBackGroundLayout() {
        return mContainer;
    }
}

/*
 * A compound button that inflates its own layout into itself and exposes the inner label and
 * unread-indicator views. It reads an optional top drawable from the ActionBtn styleable. Because
 * it intercepts every touch, its children never receive touch events, and the frame's own
 * onTouchEvent handles them.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class ActionBtn extends FrameLayout {

  private TextView mText;
  private View mUnRead;

  public ActionBtn(Context context) {
    this(context, null);
  }

  public ActionBtn(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ActionBtn(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.dashboard_action_btn, this, true);
    mText = (TextView) findViewById(R.id.text);
    mUnRead = findViewById(R.id.unread);
    TypedArray arr = context.getTheme()
        .obtainStyledAttributes(attrs, R.styleable.ActionBtn, 0, 0);
    try {
      // Index 0 is the first attribute of the ActionBtn styleable. A null result means no drawable
      // was set, so the label keeps no icon.
      Drawable img = arr.getDrawable(0);
      if (img != null) {
        mText.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
      }
    } finally {
      // Recycling in finally returns the TypedArray even if reading the drawable throws.
      arr.recycle();
    }
  }

  public TextView getTextView() {
    return mText;
  }

  public View getUnRead() {
    return mUnRead;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return true;
  }
}

/*
 * Adds copy-by-selection to an existing TextView, built through Builder. The selection is the pair
 * mStart and mEnd, and select is the only place that sets it. select highlights the range with one
 * reused background span, positions both CursorHandle popups under its ends and shows the copy
 * bubble. Dragging a handle calls select again with a new start or end. clearSelection removes the
 * span and dismisses all three popups, and it runs after a tap or a copy.
 */
package com.solvonor.xinkaishi.activity.base.view.selectabletext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lets the user select and copy part of a TextView's text. A long press selects the whole text;
 * two round handles at the ends of the selection can be dragged to change it, and a "复制" bubble
 * above the text copies the selected part. A tap on the text clears the selection.
 * The TextView is switched to a Spannable buffer so the selection can be highlighted.
 */
public class SelectableTextHelper {

    private final TextView mTextView;
    private final int mSelectedColor;
    private final int mCursorHandleColor;
    private final int mCursorHandleSize;
    private final BackgroundColorSpan mSpan;
    /**
     * Both are -1 while nothing is selected. After a successful select, start is always less than
     * end.
     */
    private int mStart = -1;
    private int mEnd = -1;
    private CursorHandle mStartHandle;
    private CursorHandle mEndHandle;
    private PopupWindow mCopyWindow;

    private SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        // Converts the dp size to whole pixels, rounding to nearest: 24dp at density 2.0 gives
        // 48.5, which becomes 48.
        mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp
                * mTextView.getResources().getDisplayMetrics().density + 0.5f);
        mSpan = new BackgroundColorSpan(mSelectedColor);
        init();
    }

    private void init() {
        // Re-setting the same text as SPANNABLE is what lets select add its span. select returns
        // doing nothing whenever the text is not Spannable.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        // These listeners replace any long-click or click listener already set on the TextView.
        // Returning true from the long click keeps the following click from clearing the new
        // selection.
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                select(0, mTextView.getText().length());
                return true;
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });
    }

    private void select(int start, int end) {
        // An empty or reversed range is ignored, and the previous selection stays as it was.
        if (start >= end || !(mTextView.getText() instanceof Spannable)) {
            return;
        }
        mStart = start;
        mEnd = end;
        Spannable text = (Spannable) mTextView.getText();
        // The single span object is moved rather than added again, so only one range is ever
        // highlighted.
        text.removeSpan(mSpan);
        text.setSpan(mSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The two handles are created together, so checking one of them is enough.
        if (mStartHandle == null) {
            mStartHandle = new CursorHandle(true);
            mEndHandle = new CursorHandle(false);
        }
        mStartHandle.show();
        mEndHandle.show();
        showCopyWindow();
    }

    public void clearSelection() {
        if (mTextView.getText() instanceof Spannable) {
            ((Spannable) mTextView.getText()).removeSpan(mSpan);
        }
        // Resetting to -1 marks that nothing is selected. The handles and the bubble are kept for
        // reuse, only hidden.
        mStart = mEnd = -1;
        if (mStartHandle != null) {
            mStartHandle.dismiss();
            mEndHandle.dismiss();
        }
        if (mCopyWindow != null) {
            mCopyWindow.dismiss();
        }
    }

    private void showCopyWindow() {
        if (mCopyWindow == null) {
            TextView copy = new TextView(mTextView.getContext());
            copy.setText("复制");
            copy.setTextColor(Color.WHITE);
            copy.setBackgroundColor(0xCC000000);
            int padding = mCursorHandleSize / 2;
            copy.setPadding(padding * 2, padding, padding * 2, padding);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the range at click time, so it copies whatever the handles last
                    // selected.
                    CharSequence selected = mTextView.getText().subSequence(mStart, mEnd);
                    ClipboardManager clipboard = (ClipboardManager) mTextView.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(selected, selected));
                    Toast.makeText(mTextView.getContext(), "已复制", Toast.LENGTH_SHORT).show();
                    clearSelection();
                }
            });
            // The bubble is built once, on the first selection, and resized to wrap its text.
            mCopyWindow = new PopupWindow(copy, View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mCopyWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mCopyWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A TextView that is not attached to a window has no token to show a popup against, so the
        // bubble is skipped.
        if (mTextView.getWindowToken() != null) {
            int[] location = new int[2];
            mTextView.getLocationInWindow(location);
            // Placed at the text's left edge, two handle sizes above its top, and held at 0 so it
            // cannot go above the window.
            mCopyWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, location[0],
                    Math.max(0, location[1] - mCursorHandleSize * 2));
        }
    }

    /**
     * Round handle under one end of the selection; dragging it moves that end.
     */
    private class CursorHandle extends View {

        private final boolean mIsStart;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final PopupWindow mWindow;

        CursorHandle(boolean isStart) {
            super(mTextView.getContext());
            mIsStart = isStart;
            mPaint.setColor(mCursorHandleColor);
            // Disabling clipping lets a handle be placed partly outside the screen edges.
            mWindow = new PopupWindow(this, mCursorHandleSize, mCursorHandleSize);
            mWindow.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = mCursorHandleSize / 2f;
            canvas.drawCircle(r, r, r, mPaint);
        }

        void show() {
            if (mTextView.getWindowToken() == null) {
                return;
            }
            // The start handle follows mStart and the end handle follows mEnd.
            int[] pos = positionOf(mIsStart ? mStart : mEnd);
            if (mWindow.isShowing()) {
                // -1 for width and height keeps the current size and only moves the popup.
                mWindow.update(pos[0], pos[1], -1, -1);
            } else {
                mWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, pos[0], pos[1]);
            }
        }

        void dismiss() {
            mWindow.dismiss();
        }

        /** Window position of the handle for this text offset: just under the character. */
        private int[] positionOf(int offset) {
            Layout layout = mTextView.getLayout();
            int[] location = new int[2];
            mTextView.getLocationInWindow(location);
            if (layout == null) {
                // Before layout, the handle falls back to the TextView's own top-left corner.
                return location;
            }
            int line = layout.getLineForOffset(offset);
            // The x offset is shifted by half the handle size so the circle is centred under the
            // character boundary; y is the bottom of that line.
            int x = (int) layout.getPrimaryHorizontal(offset) + mTextView.getPaddingLeft() + location[0]
                    - mCursorHandleSize / 2;
            int y = layout.getLineBottom(line) + mTextView.getPaddingTop() + location[1];
            return new int[]{x, y};
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                Layout layout = mTextView.getLayout();
                if (layout == null) {
                    return true;
                }
                int[] location = new int[2];
                mTextView.getLocationOnScreen(location);
                int x = (int) event.getRawX() - location[0] - mTextView.getPaddingLeft();
                // The handle hangs below the text, so its height is subtracted to map the finger
                // to the line just above it.
                int y = (int) event.getRawY() - location[1] - mTextView.getPaddingTop() - mCursorHandleSize;
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // A handle may not cross the other end. Offsets that would empty or reverse the
                // range are ignored, so the selection always keeps at least one character.
                if (mIsStart && offset < mEnd) {
                    select(offset, mEnd);
                } else if (!mIsStart && offset > mStart) {
                    select(mStart, offset);
                }
            }
            // Every event is consumed so the drag is not passed to the TextView under the handle.
            return true;
        }
    }

    public static class Builder {
        private final TextView mTextView;
        /**
         * Default handle colour, highlight colour and 24dp handle size; each setter overrides one
         * of them and returns the builder for chaining.
         */
        private int mCursorHandleColor = 0xFF1379D6;
        private int mSelectedColor = 0xFFAFE1F4;
        private float mCursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setSelectedColor(int selectedBgColor) {
            mSelectedColor = selectedBgColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}

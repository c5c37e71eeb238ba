package com.solvonor.xinkaishi.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable part of a text (a name in a comment) drawn in the given colour, without the
 * underline links get.
 */
public abstract class ForegroundClickSpan extends ClickableSpan {

    private final int color;

    public ForegroundClickSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default drawing, which uses the link colour and an underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}

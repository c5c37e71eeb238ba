/*
 * Turns the first occurrence of a substring in a TextView's text into a colored, non-underlined
 * clickable span that forwards taps to the supplied listener.
 */
package com.solvonor.xinkaishi.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class HighlightLink {
    //设置某个字符串高亮跳转的方法
    public static void highLight(TextView view, String linkText, final int color, final View.OnClickListener linkClickListener) {
        String text = view.getText().toString();
        // Only the first match is styled; if linkText does not occur, the view is left unchanged.
        int start = text.indexOf(linkText);
        if (start < 0) {
            return;
        }
        // Built from the plain string, so any spans already on the view's text are dropped.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (linkClickListener != null)
                    linkClickListener.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, start + linkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Taps reach onClick only if the view has a movement method such as LinkMovementMethod.
        view.setText(builder);
    }
}

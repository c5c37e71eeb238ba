/*
 * Provides a password field with a checkbox that switches the text between masked and plain. The
 * field starts masked, and every change of the checkbox goes through switchPsdVisible, which swaps
 * the input type while keeping the text, the cursor at the end and the normal typeface.
 */
package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class TextInputWifiPwd extends FrameLayout {
    private final EditText mInput;
    private final CheckBox mRightBtn;

    public TextInputWifiPwd(Context context) {
        this(context, null);
    }

    public TextInputWifiPwd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputWifiPwd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.view_camera_wifi_pwd_input, this, true);
        mInput = (EditText) view.findViewById(R.id.text_input);
        mRightBtn = (CheckBox) view.findViewById(R.id.pwd_visible);

        mRightBtn.setVisibility(View.VISIBLE);
        mInput.setHint(R.string.password_hint);
        // Starts masked, matching the checkbox's unchecked state.
        switchPsdVisible(false);

        mRightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchPsdVisible(isChecked);
            }
        });
    }

    /**
     * Checked shows plain text and unchecked masks it. Changing the input type can move the
     * cursor, so each branch puts it back after the last character. The normal typeface is set in
     * both branches so the font stays the same when the text switches to password mode.
     */
    private void switchPsdVisible(boolean checked) {
        if (checked) {
            String hiddenTxt = mInput.getText().toString();
            mInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // Writes the captured text back after the type change, so the shown text matches what
            // was typed.
            mInput.setText(hiddenTxt);
            mInput.setSelection(mInput.getText().length());
            mInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            // Combines the text class with the password variation to mask the characters.
            mInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mInput.setSelection(mInput.getText().length());
            mInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public TextView getInput() {
        return mInput;
    }

    public Editable getText() {
        return mInput.getText();
    }
}

/*
 * Reuses the clear-button layout as a password field whose right-hand image toggles between masked
 * and plain text instead of clearing. mPasswordVisible holds the current mode and starts false, so
 * the field starts masked. Each click flips it, and switchPsdVisible applies the matching input
 * type, icon, cursor position and typeface.
 */
package com.solvonor.xinkaishi.activity.login.textinput;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

/**
 * Text Input View for Password
 */
public class TextInputPsd extends FrameLayout{
  private final EditText mInput;
  private final ImageView mRightBtn;
  private boolean mPasswordVisible;

  public TextInputPsd(Context context) {
    this(context, null);
  }

  public TextInputPsd(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextInputPsd(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    View view = LayoutInflater.from(context).inflate(R.layout.text_input_clear_btn, this, true);
    mInput = (EditText) view.findViewById(R.id.text_input);
    mRightBtn = (ImageView) view.findViewById(R.id.clear_btn);
    // The button stays visible at all times here because it toggles the mode rather than depending
    // on the field's text.
    mRightBtn.setVisibility(View.VISIBLE);

    mInput.setHint(R.string.password_hint);
    // Applies the masked input type and the closed-eye icon before any user interaction.
    switchPsdVisible(false);

    mRightBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        mPasswordVisible = !mPasswordVisible;
        switchPsdVisible(mPasswordVisible);
      }
    });
  }

  private void switchPsdVisible(boolean visible) {
    if (visible) {
      // The text is read before the input type changes and then set back. Afterwards the selection
      // is moved to the end, so typing continues after the existing characters.
      String hiddenTxt = mInput.getText().toString();
      mInput.setInputType(InputType.TYPE_CLASS_TEXT);
      mRightBtn.setImageResource(R.drawable.psd_visible);
      mInput.setText(hiddenTxt);
      mInput.setSelection(mInput.getText().length());
      // restore the default typeface after changing the input type
      mInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    } else {
      // TYPE_TEXT_VARIATION_PASSWORD masks the characters. In this branch the text is not re-set;
      // only the cursor is moved to the end.
      mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      mInput.setSelection(mInput.getText().length());
      mRightBtn.setImageResource(R.drawable.psd_invisible);
      mInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
  }

  /**
   * The field is exposed as a TextView, so callers see only the TextView API.
   */
  public TextView getInput(){
    return mInput;
  }

  /**
   * Returns the field's live Editable, so edits made through it change the input directly.
   */
  public Editable getText(){
    return mInput.getText();
  }

}

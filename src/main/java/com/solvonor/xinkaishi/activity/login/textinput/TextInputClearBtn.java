/*
 * Wraps an EditText and a clear button inflated from one layout, and shows the button only while
 * the field holds text. The text watcher updates the button on each edit, and the click handler
 * empties the field with the watcher detached. The focus listener hides the button when focus
 * leaves and shows it again when focus returns to non-empty text.
 */
package com.solvonor.xinkaishi.activity.login.textinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomTextWatcher;

/**
 * Text Input View with a clear Btn
 */
public class TextInputClearBtn extends FrameLayout{
  private final EditText mInput;
  private final View mClearBtn;

  public TextInputClearBtn(Context context) {
    this(context, null);
  }

  public TextInputClearBtn(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextInputClearBtn(final Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // With attachToRoot true, inflate returns this view, so the lookups below search the freshly
    // attached children.
    View view = LayoutInflater.from(context).inflate(R.layout.text_input_clear_btn, this, true);
    mInput = (EditText) view.findViewById(R.id.text_input);
    mClearBtn = view.findViewById(R.id.clear_btn);

    // mTextWatcher is a field initializer, which runs right after super() and before this line, so
    // it is already non-null here.
    mInput.addTextChangedListener(mTextWatcher);

    mClearBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The watcher is detached so that setText("") does not fire afterTextChanged; the button
        // is hidden directly instead, and the watcher is re-attached for later typing.
        mInput.removeTextChangedListener(mTextWatcher);
        mInput.setText("");
        mClearBtn.setVisibility(View.GONE);
        mInput.addTextChangedListener(mTextWatcher);
      }
    });
    mInput.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean getFocus) {
        // Losing focus hides a visible button. Gaining focus with text, for example "abc", shows
        // it, while gaining focus on an empty field leaves it hidden.
        if (!getFocus && mClearBtn.getVisibility() == View.VISIBLE) {
          mClearBtn.setVisibility(View.GONE);
        } else if(getFocus && mInput.getText().length() > 0) {
          mClearBtn.setVisibility(View.VISIBLE);
        }
      }
    });
  }


  private TextWatcher mTextWatcher = new CustomTextWatcher() {
    @Override
    public void afterTextChanged(Editable editable) {
      // Deleting the last character gives length 0, which hides the button.
      if (editable.toString().length() > 0) {
        mClearBtn.setVisibility(View.VISIBLE);
      } else {
        mClearBtn.setVisibility(View.GONE);
      }
    }
  };

  public EditText getInput(){
    return mInput;
  }

  public String getTextStr(){
    return mInput.getText().toString();
  }

}

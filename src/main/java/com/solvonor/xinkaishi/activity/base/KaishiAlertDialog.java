/*
 * Alert dialog whose constructors inflate a body-and-button layout into the window, after which
 * chained setters fill the body text and wire an OK button. A button click runs the caller's
 * listener first, then cancels the dialog unless told not to.
 */
package com.solvonor.xinkaishi.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

public class KaishiAlertDialog extends Dialog {

  private View mContentView;

  private TextView mBody;

  private TextView mBtOk;

  public KaishiAlertDialog( Context context ) {

    super( context );
    findViews();
  }

  public KaishiAlertDialog( Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener ) {

    super( context, cancelable, cancelListener );
    findViews();
  }

  public KaishiAlertDialog( Context context, int themeResId ) {

    super( context, themeResId );
    findViews();
  }

  protected void findViews() {
    // Inflated with no parent and added in every constructor, so the views exist before any setter
    // runs.
    mContentView = ( (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.dialog_alert_layout, null );
    addContentView( mContentView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
    
    mBody = (TextView)findViewById( R.id.dialog_body );
    mBtOk = (TextView)mContentView.findViewById( R.id.dialog_ok );
  }

  public KaishiAlertDialog setPositiveButton( int textRes, View.OnClickListener listener ) {

    // Defaults to closing the dialog after the click.
    return setPositiveButton( textRes, listener, true );
  }

  public static class Builder {

    private Context context;

    public Builder( Context context ) {

      this.context = context;
    }

    public KaishiAlertDialog create() {

      // Only the theme differs from the plain constructor; body and button are set afterwards
      // through the chained setters.
      KaishiAlertDialog dialog = new KaishiAlertDialog( context, R.style.RoleDialog );
      return dialog;
    }
  }

  public KaishiAlertDialog setPositiveButton( int textRes, View.OnClickListener listener, final boolean cancelDialog ) {

    mBtOk.setText( textRes );
    // The button is made visible only here, so a dialog without setPositiveButton keeps whatever
    // visibility the layout gives it.
    mBtOk.setVisibility( View.VISIBLE );

    mBtOk.setOnClickListener( new KaishiOnclickListener( listener ) {

      @Override
      public void afterOnClick() {

        if ( cancelDialog ) {
          // cancel runs any cancel listener before the dialog is dismissed.
          KaishiAlertDialog.this.cancel();
        }
      }

    } );

    return this;
  }

  /**
   * Inner class so afterOnClick can reach this dialog; a null listener is allowed and afterOnClick
   * still runs.
   */
  public abstract class KaishiOnclickListener implements View.OnClickListener {

    public View.OnClickListener listener;

    public KaishiOnclickListener( View.OnClickListener listener ) {

      this.listener = listener;
    }

    @Override
    public void onClick( View v ) {

      if ( listener != null ) {
        listener.onClick( v );
      }

      afterOnClick();
    }

    public abstract void afterOnClick();
  }

  public KaishiAlertDialog setBody( int bodyRes ) {

    mBody.setText( bodyRes );
    return this;
  }

}

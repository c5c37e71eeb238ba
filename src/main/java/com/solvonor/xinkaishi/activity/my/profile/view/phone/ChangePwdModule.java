/*
 * Reuses the phone verification form for a number that is already known. The constructor hides the
 * country picker and phone field and enables the code button at once. getPhoneNum then sends
 * whatever number PhoneNumInterface supplies, without adding a country code.
 */
package com.solvonor.xinkaishi.activity.my.profile.view.phone;

import android.content.Context;
import android.util.AttributeSet;

import com.solvonor.xinkaishi.bean.PhoneNumber;

public class ChangePwdModule extends PhoneVerifyFormModule {

  private PhoneNumInterface mPhoneNumInterface;

  public ChangePwdModule(final Context context) {
    this(context, null);
  }

  public ChangePwdModule(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ChangePwdModule(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mCountryDropDown.setVisibility(GONE);
    mPhoneInput.setVisibility(GONE);
    mGetVerificationCodeBtn.setEnabled(true);
  }

  public void setPhoneNumInterface(final PhoneNumInterface phoneNumInterface) {
    mPhoneNumInterface = phoneNumInterface;
  }

  @Override
  protected PhoneNumber getPhoneNum() {
    PhoneNumber phoneNumber = new PhoneNumber();
    // Without an interface, the request carries a PhoneNumber with no phone set.
    if (mPhoneNumInterface != null) {
      phoneNumber.setPhone(mPhoneNumInterface.getPhoneNum());
    }
    return phoneNumber;
  }

  public interface PhoneNumInterface {
    String getPhoneNum();
  }
}

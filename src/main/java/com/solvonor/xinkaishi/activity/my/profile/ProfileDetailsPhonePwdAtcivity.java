/*
 * Places one of three fragments in the single container, chosen by an int extra in the launching
 * intent. KEY_FRAGMENT selects the phone number change, the password change or the WeChat
 * registration phone check, and the phone number change is used when the extra is missing. The
 * title resource id from KEY_TITLE goes to the chosen fragment, with the change-phone-number title
 * as the default. Only the WeChat variant also reads the openid and access token extras and passes
 * them on.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.login.WeixinRegistePhoneValidateFragment;

public class ProfileDetailsPhonePwdAtcivity extends KaishiActivity{
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_FRAGMENT = "key_fragment";
    public static final String KEY_OPENID = "key_openid";
    public static final String KEY_ACCESSTOKEN = "key_AccessToken";
    public static final int KEY_CHANGE_AND_VALIDATE_PHONE_NUM_FRAGMENT = 1;
    public static final int KEY_CHANGE_PASSOWRD_FRAGMENT = 2;
    public static final int KEY_CHANGE_WEIXIN_REGISTER_FRAGMENT = 3;
    /**
     * This default applies only when the intent has no KEY_FRAGMENT extra.
     */
    private int current_fragment = KEY_CHANGE_AND_VALIDATE_PHONE_NUM_FRAGMENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_phone_pwd);
        int titleId = getIntent().getIntExtra(KEY_TITLE, R.string.title_change_phone_num);
        current_fragment = getIntent().getIntExtra(KEY_FRAGMENT, current_fragment);
        // A value other than 1, 2 or 3 matches no branch, which leaves the container empty.
        if(current_fragment == KEY_CHANGE_AND_VALIDATE_PHONE_NUM_FRAGMENT){
            // replace is tagged with the fragment's simple class name, so it can be found by that
            // tag later.
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.profile_phone_pwd_fragment_container,
                            ChangePhoneNumFragment.newInstance(titleId),
                            ChangePhoneNumFragment.class.getSimpleName())
                    .commit();
        }else if(current_fragment == KEY_CHANGE_PASSOWRD_FRAGMENT){
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.profile_phone_pwd_fragment_container,
                            ChangePasswordFragment.newInstance(titleId),
                            ChangePasswordFragment.class.getSimpleName())
                    .commit();
        }else if(current_fragment == KEY_CHANGE_WEIXIN_REGISTER_FRAGMENT){
            // Either extra may be null if the caller left it out; it is passed through unchecked.
            String mOpenId = getIntent().getStringExtra(KEY_OPENID);
            String mAccessToken = getIntent().getStringExtra(KEY_ACCESSTOKEN);
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.profile_phone_pwd_fragment_container,
                            WeixinRegistePhoneValidateFragment.newInstance(titleId, mOpenId, mAccessToken),
                            WeixinRegistePhoneValidateFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

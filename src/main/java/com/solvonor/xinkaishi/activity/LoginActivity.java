/*
 * Runs the sign-in flow inside a single fragment container. It starts on the login screen, and as
 * each fragment reports an event through its listener interface, it swaps in the registration,
 * password-reset or agreements screens, pushing each onto the back stack so Back returns to the
 * previous step. Login, registration and password change each open MainActivity in a cleared task
 * and finish this activity. On creation it also asks the API for the current app version and may
 * prompt an update; that callback is kept so onDestroy can cancel it.
 */
package com.solvonor.xinkaishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.AppData;
import com.solvonor.xinkaishi.bean.User;
import com.solvonor.xinkaishi.fragment.AgreementsFragment;
import com.solvonor.xinkaishi.fragment.LoginFragment;
import com.solvonor.xinkaishi.fragment.NewPasswordFragment;
import com.solvonor.xinkaishi.fragment.RegistrationFragment;
import com.solvonor.xinkaishi.fragment.ValidatePasswordFragment;
import com.solvonor.xinkaishi.fragment.ValidateRegisterFragment;
import com.solvonor.xinkaishi.fragment.WebFragment;
import com.solvonor.xinkaishi.net.CancelableCallback;

import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends KaishiActivity implements LoginFragment.OnFragmentInteractionListener,
        ValidateRegisterFragment.OnFragmentInteractionListener,
        RegistrationFragment.OnFragmentInteractionListener,
        ValidatePasswordFragment.OnFragmentInteractionListener,
        NewPasswordFragment.OnFragmentInteractionListener {

    /**
     * Collects the callbacks of requests started here so that onDestroy can cancel each of them.
     */
    private List<CancelableCallback> callbacksList = Lists.newArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Pink);
        getEventTracker().trackEvent("loginView");
        // The login fragment is the root screen, so it replaces the container without a back-stack
        // entry; pressing Back on it leaves the activity.
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, LoginFragment.newInstance(), LoginFragment.class.getSimpleName()).
                commit();

        // Offer an update when the server reports a newer version code than the installed one
        final CancelableCallback<AppData> versionCallback =
                new CancelableCallback<AppData>(new Callback<AppData>() {
                    @Override
                    public void success(final AppData appData, Response response) {
                       try {
                           // Looking up this app's own package info throws the checked
                           // NameNotFoundException; if it does, the catch below only logs it and
                           // no dialog is shown.
                           int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            // The comparison is strictly greater, so a server code of 12 against
                            // an installed 11 shows the dialog, while 12 against 12 shows nothing.
                            if (appData.getAndroidData().getVersionCode() > versionCode) {
                                AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
                                        .setMessage(appData.getAndroidData().getMessage())
                                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // ACTION_VIEW on the update URL; resolveActivity
                                                // returns null when no installed app can handle it,
                                                // which leads to the in-app WebFragment branch.
                                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appData.getAndroidData().getUpdateUrl()));
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    startActivity(intent);
                                                } else {
                                                    // No app can open the link, so show it in-app
                                                    getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                            .add(R.id.login_fragment_container, WebFragment.newInstance(appData.getAndroidData().getUpdateUrl()), WebFragment.class.getSimpleName())
                                                            .addToBackStack(null)
                                                            .commit();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                dialog.show();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed version check is ignored, so login continues with no message to the
                    // user.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
        // The request is sent and its callback registered in the same onCreate call, so the loop
        // in onDestroy always covers it.
        getApiService().checkVersion(versionCallback);
        callbacksList.add(versionCallback);
    }

    /**
     * Registration begins by validating a phone number; the back-stack entry lets Back return to
     * the login screen.
     */
    @Override
    public void onRegisterNewAccountClicked() {
        getEventTracker().trackEvent("registerValidationView");
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, ValidateRegisterFragment.newInstance(), ValidateRegisterFragment.class.getSimpleName()).
                addToBackStack(null).
                commit();
    }

    /**
     * Password reset begins with the same kind of phone validation as registration, in its own
     * fragment.
     */
    @Override
    public void onForgotPasswordClicked() {
        getEventTracker().trackEvent("passwordValidationView");
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, ValidatePasswordFragment.newInstance(), ValidatePasswordFragment.class.getSimpleName()).
                addToBackStack(null).
                commit();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK clears everything already in
     * the task, so Back from MainActivity cannot return to login. finish() then ends this
     * activity, and overridePendingTransition swaps the default animation for a fade.
     */
    @Override
    public void onLoginSuccess() {
        getEventTracker().trackEvent("loginOrganic");
        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Only starts the timer for the loginViaWeChat event; the screen does not change.
     */
    @Override
    public void onLoginViaWechatStart() {
        getEventTracker().timeEvent("loginViaWeChat");
    }

    @Override
    public void onTermsAndConditionClicked() {
        getEventTracker().trackEvent("termsView");
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, AgreementsFragment.newInstance(), AgreementsFragment.class.getSimpleName()).
                addToBackStack(null).
                commit();
    }

    /**
     * The validated phone number is passed on to NewPasswordFragment. The passwordChanged timer
     * started here is closed when onNewPasswordConfirmed tracks that event.
     */
    @Override
    public void onValidatePasswordSuccess(String phone) {
        getEventTracker().trackEvent("passwordView");
        getEventTracker().timeEvent("passwordChanged");
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, NewPasswordFragment.newInstance(phone), NewPasswordFragment.class.getSimpleName()).
                addToBackStack(null).
                commit();
    }

    /**
     * The registerSuccess timer started here pairs with the trackEvent call in
     * onRegistrationComplete, and the phone number goes to RegistrationFragment.
     */
    @Override
    public void onValidateRegisterSuccess(String phone) {
        getEventTracker().trackEvent("registerView");
        getEventTracker().timeEvent("registerSuccess");
        getSupportFragmentManager().beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                replace(R.id.login_fragment_container, RegistrationFragment.newInstance(phone), RegistrationFragment.class.getSimpleName()).
                addToBackStack(null).
                commit();
    }

    /**
     * The new user is handed to the tracker before registerSuccess is sent, and the sign-up method
     * travels with the event under the key "method". It then leaves for MainActivity in the same
     * way as onLoginSuccess.
     */
    @Override
    public void onRegistrationComplete(User user, String signUpMethod) {
        getEventTracker().addUser(user);
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", signUpMethod);
        getEventTracker().trackEvent("registerSuccess", map);
        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Ends the reset flow by tracking passwordChanged and leaving for MainActivity in the same way
     * as a login.
     */
    @Override
    public void onNewPasswordConfirmed() {
        getEventTracker().trackEvent("passwordChanged");
        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Cancels every registered callback after the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for ( CancelableCallback callback : callbacksList) {
            callback.cancel();
        }
    }

}

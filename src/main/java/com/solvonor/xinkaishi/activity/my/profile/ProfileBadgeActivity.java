/*
 * Shows the user's badges in a vertical list and lets the user switch the display of each earned
 * badge on or off. onCreate logs an analytics event, sets up the back header and the adapter, then
 * requests the badge list; a non-null response body replaces the adapter's data. Each row's
 * ViewHolder picks the earned or the unused icon depending on whether a userBadge record exists,
 * and only rows with such a record get a visible switch. Tapping the switch flips the record's
 * display value in place, sends the record to the server, and flips it back if the call fails.
 * Calls are added to the base activity's mCallList.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.score.UserBadge;
import com.solvonor.xinkaishi.bean.score.UserBadgeBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileBadgeActivity extends KaishiActivity {


    private RecyclerView badge_recycleview;
    private BadgeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_badge);
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Badge", "Profile: My Badge");
        // Views and the adapter must exist before getDatas runs, because the success callback
        // writes straight into adapter.
        findViews();
        getDatas();
    }

    private void findViews() {
        ViewGroup leftback = (ViewGroup) findViewById(R.id.header_left_section);
        leftback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        badge_recycleview = (RecyclerView) findViewById(R.id.badge_recycleview);
        adapter = new BadgeAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        badge_recycleview.setLayoutManager(mLayoutManager);
        badge_recycleview.setAdapter(adapter);
    }

    private void getDatas(){
        Call<List<UserBadgeBean>> call = KaishiApp.getApiService().getUserBadge();
        // dismissProgress is left empty, so nothing is hidden when the call ends.
        call.enqueue(new KaishiCallback<List<UserBadgeBean>>(mCallList, this) {
            @Override
            protected void dismissProgress() {
            }

            @Override
            protected void success(Response<List<UserBadgeBean>> response) {
                List<UserBadgeBean> list = response.body();
                // A null body leaves the current list untouched, which on the first load means an
                // empty list.
                if(list != null){
                    adapter.replaceAll(list);
                }
            }
        });
        // The same mCallList is also passed to the callback above, so the call is registered with
        // the base activity both ways.
        mCallList.add(call);
    }

    /**
     * Binds each position of the base adapter's dataSet to a ViewHolder; the rows come only from
     * replaceAll in getDatas.
     */
    private class BadgeAdapter extends KaishiRecyclerAdapter<UserBadgeBean> {

        private Context context;

        public BadgeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the holder gets
            // the parent's context rather than the adapter's stored one.
            return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_badge_detail,
                    parent, false)), parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).init(dataSet.get(position));
        }
    }

    /**
     * This is an inner, non-static class so its click handler can reach the activity's mCallList.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView body;
        private final SwitchButton switchButton;
        private final Context context;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            image = (ImageView) view.findViewById(R.id.badge_img);
            title = (TextView) view.findViewById(R.id.badge_title);
            body = (TextView) view.findViewById(R.id.badge_body);
            switchButton = (SwitchButton) view.findViewById(R.id.badge_switch);
        }

        public void init(final UserBadgeBean item) {
            if(item != null){
                if(item.badge != null){
                    if(item.userBadge != null){
                        // A present userBadge marks the badge as earned and selects iconPath;
                        // without it unusedIconPath is shown, so an unearned badge gets its unused
                        // icon.
                        KaishiApp.getPicasso().load(item.badge.iconPath).into(image);
                    }else {
                        KaishiApp.getPicasso().load(item.badge.unusedIconPath).into(image);
                    }
                    title.setText(item.badge.name);
                    body.setText(item.badge.condition);
                }
                if(item.userBadge != null){
                    // The switch state is set from the stored value before the listeners are
                    // attached, e.g. display "ON" shows as checked.
                    setChecked(item.userBadge.display);
                    switchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logged state is the value after the tap: display "on" gives isOn
                            // true, so "state" is false.
                            HashMap mixpanelMap = MPHashMap.buildHashMap(new MPEntry<String, Object>("state", !isOn(item.userBadge.display)));
                            KaishiApp.TrackerAllMixpanelEvent("Profile: My Badge Switch", mixpanelMap, "Profile: My Badge Switch", mixpanelMap);
                            // getopposite changes item.userBadge itself and returns the same
                            // object, so the model already holds the new value, e.g. "off" after
                            // "on", before the server answers.
                            Call call = KaishiApp.getApiService().selectUserBadge(getopposite(item.userBadge));
                            call.enqueue(new KaishiCallback(mCallList, context) {
                                @Override
                                protected void dismissProgress() {

                                }

                                @Override
                                protected void success(Response response) {
                                }

                                // Calling getopposite on the already flipped record brings it
                                // back, so "off" becomes "on" again, and setChecked redraws the
                                // switch to match.
                                @Override
                                public void failed() {
                                    // flip the display state back and restore the switch
                                    setChecked(getopposite(item.userBadge).display);
                                }
                            });
                            mCallList.add(call);
                        }
                    });
                    // An empty listener, so changing the checked state does nothing beyond what
                    // the click handler does.
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        }
                    });
                }
                // INVISIBLE rather than GONE keeps the row layout the same for earned and unearned
                // badges.
                switchButton.setVisibility(item.userBadge == null ? View.INVISIBLE : View.VISIBLE);
            }
        }

        private void setChecked(String display) {
            // Only "on", in any letter case, checks the switch; null, empty, "off" and any other
            // value uncheck it.
            if(isOn(display)){
                switchButton.setChecked(true);
            }else {
                switchButton.setChecked(false);
            }
        }

        private void reset(){
        }

        private void setenable(final boolean enable){
        }

        private boolean isOn(String ison) {
            // The emptiness check covers null before equalsIgnoreCase is called.
            return !TextUtils.isEmpty(ison) && ison.equalsIgnoreCase("on");
        }

        private UserBadge getopposite(UserBadge userBadge) {
            // Only "on" and "off" are swapped, ignoring case; a null record, an empty value or any
            // other text is returned unchanged.
            if(userBadge != null && !TextUtils.isEmpty(userBadge.display)){
                if(userBadge.display.equalsIgnoreCase("on")){
                    userBadge.display = "off";
                }else if(userBadge.display.equalsIgnoreCase("off")){
                    userBadge.display = "on";
                }
            }
            return userBadge;
        }
    }
}

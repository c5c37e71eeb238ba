/*
 * Shows a fan or follow list screen. Each static factory builds an Intent carrying a
 * FollowDetails: a title string, the user whose list is shown, the list type and an empty-list
 * string. onCreate reads that extra back and hands it to a FollowFragment. The activity also acts
 * as the fragment's listener: a tapped row opens that user's profile page, and a successful follow
 * may show a score prompt.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.FollowDetails;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.util.Global;

public class FollowActvity extends KaishiActivity implements FollowFragment.OnFragmentInteractionListener {
    public static final String TAG = FollowActvity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key is FollowFragment.KEY_TYPE, the same key the fragment uses for its
        // argument, so one constant ties the Intent, the Bundle and saved state together.
        FollowDetails followType = (FollowDetails) getIntent().getSerializableExtra(FollowFragment.KEY_TYPE);
        setContentView(R.layout.activity_follow);
        // replace runs on every onCreate, including recreation, so the container always ends up
        // holding a fresh fragment built from the same Intent extra, found by its class-name tag.
        getSupportFragmentManager().beginTransaction().setTransitionStyle(4097)
                .replace(R.id.follow_fragment_container, FollowFragment.newInstance(followType), FollowFragment.class.getSimpleName()).commit();

    }

    /**
     * The "my" factories read Global.getMe() when the Intent is built. The "other" factories use
     * the User passed in.
     */
    public static Intent getMyFollows(Context context){
        Intent intent = new Intent(context, FollowActvity.class);
        intent.putExtra(FollowFragment.KEY_TYPE, new FollowDetails(R.string.fragment_follow_title_my_follows, Global.getMe(), FollowDetails.FollowType.MyFollows, R.string.fragment_follow_empty_my_follows));
        return intent;
    }

    public static Intent getMyFans(Context context){
        Intent intent = new Intent(context, FollowActvity.class);
        intent.putExtra(FollowFragment.KEY_TYPE, new FollowDetails(R.string.fragment_follow_title_my_fans, Global.getMe(), FollowDetails.FollowType.MyFans, R.string.fragment_follow_empty_my_fans));
        return intent;
    }

    public static Intent getOtherFollows(Context context, User user){
        Intent intent = new Intent(context, FollowActvity.class);
        intent.putExtra(FollowFragment.KEY_TYPE, new FollowDetails(R.string.fragment_follow_title_other_follows, user, FollowDetails.FollowType.OtherFollows, R.string.fragment_follow_empty_other_follows));
        return intent;
    }

    public static Intent getOtherFans(Context context, User user){
        Intent intent = new Intent(context, FollowActvity.class);
        intent.putExtra(FollowFragment.KEY_TYPE, new FollowDetails(R.string.fragment_follow_title_other_fans, user, FollowDetails.FollowType.OtherFans, R.string.fragment_follow_empty_other_fans));
        return intent;
    }

    @Override
    public void onItemClick(UserDetails details) {
        Intent intent = new Intent(this, PeopleHomepageActivity.class);
        intent.putExtra("extra_user_detail", details);
        startActivity(intent);
    }

    @Override
    public void showToast(BindFollowBean bean){
        // bean must be non-null. A prompt appears only when the response carries data with a
        // non-empty rule name and a positive score. For example, rule "Follow" with scoreEarned 3
        // formats score_update_success with "Follow" and "3".
        if(bean.data != null && !TextUtils.isEmpty(bean.data.scoreRuleName) && bean.data.scoreEarned > 0){
            String message = getString(R.string.score_update_success, bean.data.scoreRuleName, String.valueOf(bean.data.scoreEarned));
            this.showPrompt(message,null);
        }
    }

}

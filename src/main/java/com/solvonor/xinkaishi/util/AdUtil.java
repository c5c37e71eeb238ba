/*
 * Turns an advertisement's ActivityInfo into an Intent that opens the matching screen, chosen by
 * its type: a web view for link ads, a thread or topic screen for community content, or
 * MainActivity carrying an ActionItem that names the section to show. The caller gets null when
 * nothing applies and must then skip starting an activity.
 */
package com.solvonor.xinkaishi.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.community.thread.detail.ThreadActivity;
import com.solvonor.xinkaishi.activity.community.topic.main.TopicMainActivity;
import com.solvonor.xinkaishi.activity.webview.AdWebViewActivity;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfo;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;

public class AdUtil {
    private static final String TAG = "AdUtil";

    @Nullable
    public static Intent getAdIntent(Activity activity, ActivityInfo activityInfo) {
        Intent intent = null;
        if (activityInfo != null) {
            Logging.d(TAG, "activityInfo.type = " + activityInfo.type);
            Logging.d(TAG, "activityInfo.objId = " + activityInfo.objId);
            // The type must be non-null here, because a switch on a null enum value throws
            // NullPointerException.
            switch (activityInfo.type) {
                case URL:
                    // TextUtils.isEmpty treats both null and "" as empty, so a URL ad without a
                    // link leaves intent null.
                    if (!TextUtils.isEmpty(activityInfo.activityLinkUrl)) {
                        intent = new Intent(activity, AdWebViewActivity.class);
                        intent.putExtra("url_extra", activityInfo.activityLinkUrl);
                        intent.putExtra("center_text", activityInfo.description);
                        // The description becomes the header's centre text, and the Product branch
                        // below sets no centre text.
                        intent.putExtra("extra_is_enable_header", true);
                    }
                    break;

                case CommunityThread:
                    intent = new Intent(activity, ThreadActivity.class);
                    intent.putExtra("extra_thread_id", activityInfo.objId);
                    break;

                case EatOrNot:
                    // Only the ActionItem's type is set, and MainActivity receives the whole
                    // object through the "action_item" extra to pick the section.
                    intent = new Intent(activity, MainActivity.class);
                    ActionItem eatOrNotActionItem = new ActionItem();
                    eatOrNotActionItem.setType(ActionTypeEnum.EatOrNot);
                    intent.putExtra("action_item", eatOrNotActionItem);
                    break;

                case Product:
                    if (!TextUtils.isEmpty(activityInfo.activityLinkUrl)) {
                        Intent productIntent = new Intent(activity, AdWebViewActivity.class);
                        productIntent.putExtra("url_extra", activityInfo.activityLinkUrl);
                        productIntent.putExtra("extra_is_enable_header", true);
                        intent = productIntent;
                        break;
                    }
                    // product ads without a link open the mall
                case Mall:
                    // Product ads without a link reach this point through the missing break, so
                    // they open the same MainActivity Mall section as Mall ads.
                    intent = new Intent(activity, MainActivity.class);
                    ActionItem mallActionItem = new ActionItem();
                    mallActionItem.setType(ActionTypeEnum.Mall);
                    intent.putExtra("action_item", mallActionItem);
                    break;

                case Community:
                    intent = new Intent(activity, MainActivity.class);
                    ActionItem communityActionItem = new ActionItem();
                    communityActionItem.setType(ActionTypeEnum.Community);
                    intent.putExtra("action_item", communityActionItem);
                    break;

                case Topic:
                    // The fresh Topic carries only the id copied from objId when it is handed to
                    // TopicMainActivity through "extra_topic".
                    Topic topic = new Topic();
                    topic.id = activityInfo.objId;
                    intent = new Intent(activity, TopicMainActivity.class);
                    intent.putExtra("extra_topic", topic);
                    break;

                default:
                    break;
            }
        }

        return intent;
    }
}

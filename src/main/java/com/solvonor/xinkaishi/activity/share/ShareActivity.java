/*
 * Shows a share dialog over a translucent background. It fills in defaults for the ShareBean
 * passed in the intent, hides the WeChat and QQ targets when those apps are missing, and on a tap
 * builds a request for QQ, Qzone, a WeChat chat, WeChat Moments, Weibo or the system chooser. The
 * QQ, Qzone, WeChat and Weibo targets each have two modes: a link share (title, description, URL,
 * icon) and a single-image share, used when the four-argument startMe set the static
 * onlyShowBitmap and qqShareImagePath. For ShareType.APP, texts come from appBean's per-platform
 * entries, falling back to its acquiesce entry. Most handlers close the dialog through
 * shareComplete right after handing the request to the SDK.
 */
package com.solvonor.xinkaishi.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.listener.CustomAnimationListener;
import com.solvonor.xinkaishi.activity.login.wbapi.AccessTokenKeeper;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.ShareAppAcquiesceBean;
import com.solvonor.xinkaishi.bean.ShareAppBean;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.util.AnimationUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A dialog activity shows you the sharing targets, current support {@link #DEPENDENCY_PACKAGE_NAMES}
 */
public class ShareActivity extends KaishiActivity {

    /**
     * Upper bound on description length, in chars, applied by getShareContent through
     * getValidDescription before texts go to QQ, Qzone and WeChat.
     */
    private static final int LIMIT_DESC = 100;

    /**
     * Package names checked through Util.isPackageInstalled; only the QQ entry (index 0 of
     * DEPENDENCY_PACKAGE_NAMES) decides visibility in initView.
     */
    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_NAME_QQ_ZONE = "com.qzone";
    /**
     * Weibo send modes. WEIBO_SHARE_CLIENT sends straight to the installed client after an
     * API-level check. WEIBO_SHARE_ALL_IN_ONE sends with AuthInfo and a stored token. Every caller
     * in this class passes WEIBO_SHARE_ALL_IN_ONE.
     */
    public static final int WEIBO_SHARE_CLIENT = 1;
    public static final int WEIBO_SHARE_ALL_IN_ONE = 2;
    /**
     * Order matters: initView reads index 0 as the QQ package.
     */
    public static final String[] DEPENDENCY_PACKAGE_NAMES = new String[]{
            PACKAGE_NAME_QQ, PACKAGE_NAME_QQ_ZONE, PACKAGE_NAME_WECHAT
    };

    /**
     * Way labels do two jobs: trackingEvents sends them as the tracked "type", and
     * getShareTiTle/getShareContent switch on them to pick an appBean entry. A literal passed
     * instead must match exactly, as "Weibo", "QQ" and "WeChat" do.
     */
    private static final String WAY_weibo="Weibo";
    private static final String WAY_wechat="WeChat";
    private static final String WAY_timeline="WeChat Moments";
    private static final String WAY_QQ="QQ";
    private static final String WAY_QQzone="QQ Spaces";
    private static final String WAY_OTHER="Other";


    /**
     * Container that is animated in on create and out in onCancel; it is assigned only when the
     * share extra exists.
     */
    private View mShareContainer;

    /**
     * Copy of the incoming ShareBean with defaults filled in by initComponents, so type, title,
     * description and shareUrl are never empty afterwards.
     */
    private ShareBean mShareObj;


    /**
     * if you share a image the bitmap will be filled in this
     */
    private static Bitmap onlyShowBitmap = null;
    /**
     * qq client share a image must be file path
     */
    private static String qqShareImagePath;

    //导向appBean
    private ShareAppBean appBean=null;

    /**
     * created lazily in onWeiboClicked()
     */
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * keeps the pending icon target reachable while Picasso loads it
     */
    private Target mIconTarget;

    /**
     * Finishes at once without the share extra. Otherwise initComponents must run before initView
     * and tracking, because both read mShareObj.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent_black_70)));
        setContentView(getLayout());
        if (!getIntent().hasExtra("extra_share_obj")) {
            Logging.w("Do you forgot to pass the share obj?");
            finish();
        } else {
            initComponents();
            initView();
            mShareContainer = findViewById(R.id.share_container);
            mShareContainer.startAnimation(AnimationUtil.getTranslateAnimation(1, 0));
            KaishiApp.trackUserDomain.trackShare(mShareObj);
        }
    }

    /**
     * Receives the score intent from showEarnedScore when it is delivered to an existing instance,
     * and shows the prompt only if the extra is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logging.d("get intent to show score update");
        findViewById(R.id.share_score_update);
        UserScoreDetail userScoreDetail = (UserScoreDetail) intent.getSerializableExtra("extra_user_score");
        if (userScoreDetail != null) {
            showScorePrompt(userScoreDetail, null);
        }
    }

    @LayoutRes
    public int getLayout() {
        return R.layout.activity_share;
    }

    /**
     * Defaults: a null type becomes OTHER, an empty title or description becomes the app name, and
     * an empty URL becomes the endpoint string. imgId and imgUrl are copied unchanged, and
     * getShareIcon and getShareImg fall back from them later. appBean is loaded only for APP, and
     * it is read only on the APP branches.
     */
    protected void initComponents() {
        ShareBean _shareBean = (ShareBean) getIntent().getSerializableExtra("extra_share_obj");
        ShareType shareType;
        if (_shareBean.type == null) {
            shareType = ShareType.OTHER;
        } else shareType = _shareBean.type;
        String title;
        if (TextUtils.isEmpty(_shareBean.title)) {
            title = getString(R.string.app_name);
        } else title = _shareBean.title;

        String description;
        if (TextUtils.isEmpty(_shareBean.description)) {
            description = getString(R.string.app_name);
        } else description = _shareBean.description;

        String shareUrl;
        if (TextUtils.isEmpty(_shareBean.shareUrl)) {
            shareUrl = getString(R.string.kaishi_share_endpoint_aliyun);
        } else shareUrl = _shareBean.shareUrl;

        mShareObj = new ShareBean(shareType, title, description, _shareBean.imgId, shareUrl,_shareBean.imgUrl);

        if(_shareBean.type==ShareType.APP){
            appBean= Global.getShareAppBean();
        }
    }

    /**
     * Uses the WeChat API's own install check for both WeChat targets, and the package list for
     * both QQ targets.
     */
    protected void initView() {
        List<String> packageInstalled = Util.isPackageInstalled(DEPENDENCY_PACKAGE_NAMES);
        if (!KaishiApp.getWXApi().isWXAppInstalled()) {
            Util.displayView(findViewById(R.id.wechat), false);
            Util.displayView(findViewById(R.id.wechat_moments), false);
        }
        if (!packageInstalled.contains(DEPENDENCY_PACKAGE_NAMES[0])) {
            Util.displayView(findViewById(R.id.qq), false);
            Util.displayView(findViewById(R.id.qq_space), false);
        }
    }

    /**
     * Shared close path for the cancel button, back and shareComplete, so v may be null. The
     * activity finishes only when the exit animation ends, and the zero transition stops a second
     * system animation from playing after it.
     */
    public void onCancel(View v) {
        TranslateAnimation translateAnimation = AnimationUtil.getTranslateAnimation(0, 1);
        translateAnimation.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Util.displayView(mShareContainer, false);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        mShareContainer.startAnimation(translateAnimation);
    }

    /**
     * Link mode sends req_type 1 with a network image URL (getShareImg). Image mode sends req_type
     * 5 with the local file path, since QQ needs a file for an image share. In both modes the
     * dialog closes right after the SDK call, not when a listener fires.
     */
    public void onQQClicked(View v) {
        trackingEvents(WAY_QQ);
        if (onlyShowBitmap == null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", getShareTiTle("QQ"));
            params.putString("summary",  getShareContent(WAY_QQ));
            final String k = getShareImg();
            params.putString("imageUrl", k);//qq 网络地址
            params.putString("targetUrl", mShareObj.shareUrl);
            params.putString("appName", getString(R.string.app_name));
            KaishiApp.getTencent().shareToQQ(this, params, new IUiListener() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object response) {
                }

                @Override
                public void onError(UiError e) {
                }
            });
            shareComplete();
        } else {
            Bundle params = new Bundle();
            //local path
            params.putString("imageLocalUrl", qqShareImagePath);
            params.putInt("req_type", 5);
            params.putString("appName", getString(R.string.app_name));
            KaishiApp.getTencent().shareToQQ(this, params, new IUiListener() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object response) {

                }

                @Override
                public void onError(UiError e) {

                }
            });
            shareComplete();
        }
    }

    /**
     * The "heartshare" event fires only for HEARTBEAT shares; trackShareJump is sent for every tap
     * on every target.
     */
    private void trackingEvents(@NonNull String way) {
        //只有HEARTBEAT类型做了这个统计
        if (mShareObj.type != null && mShareObj.type == ShareType.HEARTBEAT) {
            HashMap<String, Object> eventParam = new HashMap<>();
            eventParam.put("type", way);
            KaishiApp.getEventTracker().trackEvent("heartshare", eventParam);
        }
            KaishiApp.trackUserDomain.trackShareJump(way,mShareObj);
    }

    /**
     * Chat and Moments differ only in the WeChat scene passed to shareToWechat.
     */
    public void onWeChatClicked(View v) {
        trackingEvents(WAY_wechat);
        shareToWechat(SendMessageToWX.Req.WXSceneSession);
    }

    public void onWeChatMomentsClicked(View v) {
        trackingEvents(WAY_timeline);
        shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * The API is created and registered at most once per activity instance, then reused. In link
     * mode the icon may load asynchronously; the dialog closes in the Picasso callback, and on a
     * failed load it closes without sharing.
     */
    public void onWeiboClicked(View v) {
        trackingEvents(WAY_weibo);
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();
        }
        if (onlyShowBitmap == null) {
            getShareIcon(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ShareActivity.this.shareToWeibo(WEIBO_SHARE_ALL_IN_ONE, bitmap);
                    shareComplete();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Logging.w("load icon failed when share weibo");
                    shareComplete();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else {
            ShareActivity.this.shareToWeibo(WEIBO_SHARE_ALL_IN_ONE, onlyShowBitmap);
            shareComplete();
        }


    }

    /**
     * Sends only a web page object, the fallback for clients below the multi-message API level
     * checked in shareToWeibo. The transaction is the current time in millis.
     */
    private void sendSingleMessage(final Bitmap icon) {
        // create a message
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj(icon);
        // set request object
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        // send message
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * Title and description are left empty; the visible text comes from defaultText, which is the
     * Weibo title, and the bitmap serves as thumbnail.
     */
    private WebpageObject getWebpageObj(Bitmap iconOrImage) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "";
        mediaObject.description = "";
        mediaObject.setThumbImage(iconOrImage);
        mediaObject.actionUrl = mShareObj.shareUrl;
        mediaObject.defaultText = getShareTiTle("Weibo");
        return mediaObject;
    }

    /**
     * In client mode, a client whose API level is below the checked threshold gets a single web
     * page message. A client that does not support the API at all gets only a toast.
     */
    private void shareToWeibo(int weiBoType, Bitmap icon) {
        if (weiBoType == WEIBO_SHARE_CLIENT) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) { // 判断客户端是否支持微博分享接口
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                if (supportApi >= 10351) {
                    //支持多消息
                    sendMultiMessage(icon, weiBoType);
                } else {
                    //仅分享webpage即可
                    sendSingleMessage(icon);
                }
            } else {
                ToastUtil.showShort(KaishiApp.context, "not support api");
            }
        } else if (weiBoType == WEIBO_SHARE_ALL_IN_ONE) {
            //分享 图片／news(webpage)／text
            sendMultiMessage(icon, weiBoType);
        }
    }

    /**
     * Packs text (the Weibo title), the image and the web page into one message. In all-in-one
     * mode a missing stored token is sent as an empty string. A new token from a successful auth
     * is parsed from the result bundle and saved for later shares.
     */
    private void sendMultiMessage(Bitmap icon, int weiBoType) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getShareTiTle(WAY_weibo);
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = getImageObj(icon);
        weiboMessage.mediaObject = getWebpageObj(icon);

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博
        if (weiBoType == WEIBO_SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(this, request);
        } else if (weiBoType == WEIBO_SHARE_ALL_IN_ONE) {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            String token = "";
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(this,request , authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {

                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * The main image is the icon or the picked bitmap. In image mode a thumbnail decoded from
     * qqShareImagePath at 1/16 scale is added as well.
     */
    private ImageObject getImageObj(Bitmap iconOrImage) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(iconOrImage);
        //     当分享的是单图时，不是icon
        if (onlyShowBitmap != null) {
            imageObject.setThumbImage(compressBitmap(qqShareImagePath));
        }
        return imageObject;
    }

    /**
     * Link mode uses shareToQzone with a one-element list of network image URLs. Image mode uses
     * publishToQzone, req_type 3, with the local path, and sends no title, URL or app name.
     */
    public void onQQSpaceClicked(View v) {
        trackingEvents(WAY_QQzone);
        if (onlyShowBitmap == null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", getShareTiTle(WAY_QQzone));
            params.putString("summary", getShareContent(WAY_QQzone));
            final ArrayList<String> imageUrls = new ArrayList<>(1);
            imageUrls.add(getShareImg());//qq 网络地址
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("targetUrl", mShareObj.shareUrl);
            params.putString("appName", getString(R.string.app_name));
            KaishiApp.getTencent().shareToQzone(this, params, new IUiListener() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object response) {
                }

                @Override
                public void onError(UiError e) {
                }
            });
            shareComplete();
        } else {
            Bundle params = new Bundle();
            //local path
            params.putInt("req_type", 3);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(qqShareImagePath);
            params.putStringArrayList("imageUrl", imageUrls);
            KaishiApp.getTencent().publishToQzone(this, params, new IUiListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object response) {

                }

                @Override
                public void onError(UiError e) {

                }
            });
            shareComplete();
        }

    }

    /**
     * Closes the dialog with the exit animation; it does not wait for any SDK result.
     */
    public void shareComplete() {
        onCancel(null);
    }


    /**
     * Sends plain text through the system chooser. The text is a fixed pretext for RECIPE and
     * THREAD, otherwise the description. For example, description "Hi" and URL "u" give "Hi\n\nu
     * ". No image mode applies here.
     */
    public void onOtherClicked(View v) {

        trackingEvents(WAY_OTHER);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareContent = "";
        if (mShareObj.type == ShareType.RECIPE) {
            shareContent = getString(R.string.recipe_share_pretext);
        } else if (mShareObj.type == ShareType.THREAD) {
            shareContent = getString(R.string.community_share_pretext);
        } else {
            shareContent = mShareObj.description;
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n\n" + mShareObj.shareUrl + " ");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        shareComplete();

    }

    /**
     * Network image for QQ targets; falls back to the app icon link string when imgUrl is empty.
     */
    private String getShareImg() {
        return TextUtils.isEmpty(mShareObj.imgUrl) ? getString(R.string.app_icon_link) : mShareObj.imgUrl;
    }

    /**
     * Routes back through the animated close instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        onCancel(null);
    }

    /**
     * Link mode waits for the icon, then shares and closes; a failed load closes without sharing.
     * Image mode passes the static bitmap directly.
     */
    private void shareToWechat(final int wxScene) {
        if (onlyShowBitmap == null) {
            getShareIcon(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    shareToWechat(wxScene, bitmap);
                    shareComplete();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Logging.w("load share icon failed");
                    shareComplete();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else {
            shareToWechat(wxScene, onlyShowBitmap);
        }
    }

    /**
     * Link mode sends a web page. Moments uses the title only for the four types accepted by
     * shouldShowTitle, otherwise it uses the WeChat content as the title. Chat always uses the
     * title. Image mode ignores shareIcon and sends onlyShowBitmap with PNG thumb bytes made from
     * the 1/16-scale decode of qqShareImagePath.
     */
    private void shareToWechat(final int wxScene, Bitmap shareIcon) {
        if (onlyShowBitmap == null) {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mShareObj.shareUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            if (wxScene == SendMessageToWX.Req.WXSceneTimeline) {
                msg.title = shouldShowTitle() ? getShareTiTle(WAY_timeline) : getShareWeChatContent();
                msg.description = getShareContent(WAY_timeline);
            } else {
                msg.title = getShareTiTle("WeChat");
                msg.description = getShareContent(WAY_wechat);
            }
            msg.setThumbImage(shareIcon);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = wxScene;
            KaishiApp.getWXApi().sendReq(req);
        } else {
            WXImageObject imgObj = new WXImageObject(onlyShowBitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            //单图分享到朋友圈或者微信好友出现的icon是用户刚选择的图片
            msg.thumbData = Bitmap2Bytes(compressBitmap(qqShareImagePath));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = wxScene;
            KaishiApp.getWXApi().sendReq(req);
        }
    }

    /**
     * With no imgUrl, decodes a drawable synchronously (imgId 0 means the default logo) and calls
     * onBitmapLoaded at once with a null source. Otherwise Picasso loads the URL, center-cropped
     * to 80x80, into the target stored in mIconTarget.
     */
    private void getShareIcon(Target iconTarget) {
        if (TextUtils.isEmpty(mShareObj.imgUrl)) {
            Bitmap shareIcon;
            if (mShareObj.imgId == 0) {
                shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.kaishi_logo_white);
            } else {
                shareIcon = BitmapFactory.decodeResource(getResources(), mShareObj.imgId);
            }
            iconTarget.onBitmapLoaded(shareIcon, null);
        } else {
            mIconTarget = iconTarget;
            KaishiApp.getPicasso().load(mShareObj.imgUrl).resize(80, 80).centerCrop().into(mIconTarget);
        }
    }

    /**
     * Prefixes the current millis with the type, e.g. "img" at 1234 ms gives "img1234"; a null
     * type gives just the millis.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Types whose Moments share shows the real title; other types use getShareWeChatContent as the
     * Moments title.
     */
    private boolean shouldShowTitle() {
        return mShareObj.type == ShareType.THREAD ||
                mShareObj.type == ShareType.RECIPE ||
                mShareObj.type == ShareType.Topic ||
                mShareObj.type == ShareType.Common;
    }


    /**
     * Link-mode entry point. Clearing the static onlyShowBitmap is required because it is shared
     * by all instances and a previous image launch would otherwise force image mode. The static is
     * read only when a target is tapped, so assigning it after startActivity still takes effect.
     * qqShareImagePath is not cleared, but it is read only in image mode.
     */
    public static void startMe(Activity activity, ShareBean shareBean) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.putExtra("extra_share_obj", shareBean);
        activity.startActivity(shareIntent);
        activity.overridePendingTransition(0, 0);
        onlyShowBitmap = null;
    }

    /**
     * Image-mode entry point. The bitmap is shared as is, and imagePath must name a decodable
     * file, because QQ, Qzone and the WeChat and Weibo thumbnails all read that path.
     */
    public static void startMe(Activity activity, ShareBean shareBean, Bitmap bitmap, String imagePath) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.putExtra("extra_share_obj", shareBean);
        activity.startActivity(shareIntent);
        activity.overridePendingTransition(0, 0);
        onlyShowBitmap = bitmap;
        qqShareImagePath = imagePath;
    }

    /**
     * Carries only the score extra. A fresh instance started by this intent has no extra_share_obj
     * and finishes in onCreate, so the prompt appears only through onNewIntent.
     */
    public static void showEarnedScore(Activity activity, UserScoreDetail userScoreDetail) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("extra_user_score", userScoreDetail);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(shareIntent);
    }

    /**
     * Null or empty descriptions and those of at most maxCharCount chars are returned unchanged.
     * Longer ones keep the first maxCharCount chars plus the string_end suffix; with 100 and a
     * 150-char text, chars 0 to 99 are kept.
     */
    private String getValidDescription(ShareBean shareBean, int maxCharCount) {
        String validDescription;
        if (TextUtils.isEmpty(shareBean.description) || shareBean.description.length() <= maxCharCount) {
            validDescription = shareBean.description;
        } else {
            validDescription = shareBean.description.substring(0, maxCharCount) + getString(R.string.string_end);
        }
        return validDescription;
    }
    /**
     * Same truncation rule as above, applied to a plain string such as an appBean content.
     */
    private String getValidDescription(String shareStr, int maxCharCount) {
        String validDescription;
        if (TextUtils.isEmpty(shareStr) || shareStr.length() <= maxCharCount) {
            validDescription = shareStr;
        } else {
            validDescription = shareStr.substring(0, maxCharCount) + getString(R.string.string_end);
        }
        return validDescription;
    }
    /**
     * For APP, the way's own entry wins when its title is non-empty; otherwise the acquiesce title
     * is used, including for ways with no case such as "Other". Every other type returns
     * mShareObj.title.
     */
    private String getShareTiTle(String mWay){
        if(mShareObj.type== ShareType.APP){
            //默认取自acquiesce
            //第一步取自way
            ShareAppAcquiesceBean bean = null;
            switch(mWay){
                case WAY_weibo:
                    bean=appBean.weibo;
                    break;
                case WAY_wechat:
                    bean=appBean.wechat;
                    break;
                case WAY_QQ:
                    bean=appBean.qq;
                    break;
                case WAY_QQzone:
                    bean=appBean.qzone;
                    break;
                case WAY_timeline:
                    bean=appBean.moments;
                    break;
            }
            if((bean==null) || TextUtils.isEmpty(bean.title)){
                return appBean.acquiesce.title;
            }else{
               return bean.title;
            }
        }
        return mShareObj.title;
    }
    /**
     * Moments-specific content for APP, falling back to acquiesce; unlike getShareContent the
     * result is not truncated.
     */
    private String getShareWeChatContent(){
        if(mShareObj.type== ShareType.APP){
            ShareAppAcquiesceBean bean = null;
            bean=appBean.moments;
            if((bean==null) || TextUtils.isEmpty(bean.content)){
                return appBean.acquiesce.content;
            }else{
                return bean.content;
            }
        }
        return mShareObj.description;

    }
    /**
     * Same entry choice as getShareTiTle but for content, always cut to LIMIT_DESC through
     * getValidDescription.
     */
    private String getShareContent(String mWay){
        if(mShareObj.type== ShareType.APP){
            //默认取自acquiesce
            //第一步取自way
            ShareAppAcquiesceBean bean = null;
            switch(mWay){
                case WAY_weibo:
                    bean=appBean.weibo;
                    break;
                case WAY_wechat:
                    bean=appBean.wechat;
                    break;
                case WAY_QQ:
                    bean=appBean.qq;
                    break;
                case WAY_QQzone:
                    bean=appBean.qzone;
                    break;
                case WAY_timeline:
                    bean=appBean.moments;
                    break;
            }
            if((bean==null) || TextUtils.isEmpty(bean.content)){
               return getValidDescription(appBean.acquiesce.content,LIMIT_DESC);
            }else{
                return getValidDescription(bean.content,LIMIT_DESC);
            }
        }
        return getValidDescription(mShareObj,LIMIT_DESC);
    }
   /**
    * PNG is lossless, so the quality argument 100 has no effect on the output.
    */
   public static byte[] Bitmap2Bytes(Bitmap bm) {
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
       return baos.toByteArray();
   }
    /**
     * Scales each axis on its own, so the aspect ratio can change: 400x200 resized to 100x100 uses
     * factors 0.25 and 0.5.
     */
    public Bitmap resizeImage(Bitmap bitmap,int w, int h)
    {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }
    /**
     * inSampleSize 16 decodes every 16th pixel per axis, so a 3200x2400 file becomes 200x150, and
     * RGB_565 uses 2 bytes per pixel with no alpha. decodeFile returns null when the path cannot
     * be decoded.
     */
    private Bitmap compressBitmap(String picPath){
        BitmapFactory.Options options = new BitmapFactory.Options();// 新建个BitmapFactory.Options来设置解析参数
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 16;// 缩放比
        Bitmap bitMap = BitmapFactory.decodeFile(picPath, options);// 生成位图
        return bitMap;
    }
}

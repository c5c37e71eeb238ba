/*
 * Holds analytics event names as string constants, grouped into nested interfaces by app screen or
 * feature. Every field is implicitly public, static and final, and each nested interface is
 * implicitly public and static, so callers write KSEvntDef.Group.Name without any instance. Values
 * follow a colon-separated path: screen first, then an action, then an optional sub-step, as in
 * "Community: New Post: Publish Success". The same field name, such as View or Start, recurs
 * across groups with different values, so the group qualifier decides which string is used.
 * Because these are compile-time constants, their values are copied into the code that uses them,
 * and that code must be recompiled after a value changes.
 */
package com.solvonor.xinkaishi.app.analytics;

public interface KSEvntDef {
    /**
     * Events not bound to one screen; a third segment marks a follow-up step, as CommentSuccess
     * extends Comment's value and ShareJump extends Share's.
     */
    interface Global{
        String ContentItem="Global: Content Item";
        String Ad="Global: Ad";
        String NotificationReceived="Global: Notification Received";
        String NotificationOpened="Global: Notification Opened";
        String AppOpened="Global: App Opened";
        String FirstTime="Global: First Time";
        String Like="Global: Like";
        String Comment="Global: Comment";
        String CommentSuccess="Global: Comment: Success";
        String Share="Global: Share";
        String ShareJump="Global: Share: Jump";
    }
    interface Homepage{
        String HomePageView="HomePage: View";
    }
    /**
     * Sign-in and registration share the prefix "Sign-in + Reg. :", which has a space before its
     * colon, unlike most other groups.
     */
    interface Login {
        String View ="Sign-in + Reg. : View";
        String SignIn ="Sign-in + Reg. : Signed In";
        String Register ="Sign-in + Reg. : Register Success";
    }
    /**
     * Submit's value extends DOWNS's value with ": Submit", so DOWNS sits between View and Submit
     * in the path.
     */
    interface BoyOrGirl{
        String View = "Boy Or Girl: View";
        String DOWNS = "Boy Or Girl: DOWNS";
        String Submit="Boy Or Girl: DOWNS: Submit";
    }

    /**
     * Journal, Heartbeat and KickTracker here carry the "Baby Button:" prefix, so their values
     * differ from those in the Journal, Heartbeat and KickerTracker groups below.
     */
    interface BabyButton {

        String BabyButtonView = "Baby Button: View";

        String BabyButtonToolItem = "Baby Button: ToolItem Click";

        String Journal = "Baby Button: Journal";

        String Heartbeat = "Baby Button: Heartbeat";

        String KickTracker = "Baby Button: Kick Tracker";

    }

    /**
     * Each value adds a page section after "Mall: View", so all six share that leading text.
     */
    interface Mall{
        String MallView="Mall: View";
        String MallViewBanner="Mall: View Banner";
        String MallViewGoodsCategorie="Mall: View GoodsCategorie";
        String MallViewPopularGoods="Mall: View PopularGoods";
        String MallViewMyShoppingCart="Mall: View MyShoppingCart";
        String MallViewMyScore="Mall: View MyScore";
    }

    /**
     * Thread actions (Reply, Follow, Like, Collect) nest under "Community: View Thread";
     * ThreadLike and ThreadCollect keep that path even though their field names drop the
     * ViewThread part.
     */
    interface Community {
        String View = "Community: View";

        String Search = "Community: Search";

        String SearchResults = "Community: Search: Results";

        String FilterTopic = "Community: Filter Topic";

        String ViewThread = "Community: View Thread";

        String ViewThreadReply = "Community: View Thread: Reply";

        String ViewThreadFollow = "Community: View Thread: Follow";

        String ThreadLike ="Community: View Thread: Like";

        String ThreadCollect = "Community: View Thread: Collect";

        String NewPost = "Community: New Post";

        String NewPostPublishSuccess = "Community: New Post: Publish Success";

        String ViewTopic = "Community: View Topic";

        /**
         * The value has no colon between "View Topic" and "Follow", so it is not a sub-step of
         * ViewTopic in the way that thread actions are sub-steps of ViewThread.
         */
        String HotTopicFollow = "Community: View Topic Follow";
        //热门话题点击
        String HotTopicClick = "Community: HotTopicItem Click";
        String HotTopicMoreClick = "Community: HotTopicMore Click";
        String HotFollowRecommend = "Community: HotFollowRecommend Click";
    }

    /**
     * Post's value uses "New Post", and NewPostPublishSuccess extends it, the same pattern as
     * Community.NewPost and its success event.
     */
    interface Journal {

        String View = "Journal: View";

        String Post = "Journal: New Post";

        String NewPostPublishSuccess = "Journal: New Post: Publish Success";

        String Edit = "Journal: Edit";

        String Delete = "Journal: Delete";

    }

    /**
     * Heartbeat session events; Start, End, Log and Tutorial share field names with KickerTracker
     * but have different values, so only the qualifier tells them apart.
     */
    interface Heartbeat {

        String Start = "Heartbeat: Start";

        String Popup="Heartbeat: Popup";

        String Deviceconnected="Heartbeat: Device Connected";

        String End="Heartbeat: End";

        String Log="Heartbeat: Log";

        String Playback="Heartbeat: Playback";

        String Tutorial="Heartbeat: Tutorial";

        String BuyNow="Heartbeat: Buy Now";

    }

    interface PregnantCheckup {
        String View = "Pregnant Check-up: View";

        String ClickAlarmTime = "Pregnant Check-up: Alarm Time";

        String ClickCheckDate="Pregnant Check-up: Check Date";

        String ViewDetail="Pregnant Check-up: View Detail Page";
    }

    interface OutdoorActivityScore{
        String ClickItem = "Outdoor Activity Score: Item Click";
    }

    interface Contraction {
        String View = "Contraction: View";

        String Start = "Contraction: Start";
    }

    /**
     * The interface name reads KickerTracker, while each value uses the "Kick Tracker:" prefix;
     * references must use the interface name exactly as written.
     */
    interface KickerTracker {
        String View = "Kick Tracker: View";

        String Start="Kick Tracker: Start";

        String Log="Kick Tracker: Log";

        String End="Kick Tracker: End";

        String Tutorial="Kick Tracker: Tutorial";
    }

    /**
     * Report and Stats each have child values: ReportPost under Report, and Lifestyle, Bio and
     * Emotion under Stats.
     */
    interface HealthTracker {

        String View = "Health Tracker: View";

        String Save = "Health Tracker: Save";

        String Report = "Health Tracker: Report";

        String ReportPost = "Health Tracker: Report: Post";

        String Stats = "Health Tracker: Stats";

        String StatsLifestyle = "Health Tracker: Stats: Lifestyle";

        String StatsBio = "Health Tracker: Stats: Bio";

        String StatsEmotion = "Health Tracker: Stats: Emotion";
    }

    /**
     * Search, Nutrients, CanCannotEat and Recipe each have deeper values that extend their
     * parent's string; NutrientsDetailFilter is three levels below "Nutrition:".
     */
    interface Nutrition {
        String Search="Nutrition: Search";
        String SearchResults="Nutrition: Search: Results";
        String Nutrients="Nutrition: Nutrients";
        String NutrientsDetail="Nutrition: Nutrients: Detail";
        String NutrientsDetailFilter="Nutrition: Nutrients: Detail: Filter";
        String CanCannotEat="Nutrition: Can Cannot Eat";
        String CanCannotEatDetail="Nutrition: Can Cannot Eat: Detail";
        String Recipe="Nutrition: Recipe";
        String RecipeSave="Nutrition: Recipe: Save";
        String Recommendations="Nutrition: Recommendations";
    }

    interface Profile {
        String View = "Profile: View";

        String ShareApp="Profile: ShareApp";

        String AppEvaluate="Profile: AppEvaluate";

        String MyBadge="Profile: My Badge";

        String MyBadgeSwitch="Profile: My Badge Switch";

        String DailyCheckIn="Profile: Daily Check-in";
        //跳转Order订单
        String MyOrder="Profile: My Order";
        //优惠券
        String MyCoupon="Profile: My Coupon";
        //Me页面跳转购买去购物
        String MyCouponGoBuy="Profile: My Coupon GoBuy";

        String Customer = "Profile: Customer";

        String Settings = "Profile: Settings";

        String SettingsLogOut="Profile: Settings: Log Out";

        String MyBabiesAdd = "Profile: My Babies: Add";

        String MyBabiesAddSuccess = "Profile: My Babies: Add Success";

        /**
         * The value nests under MyInformation's value as a sub-step, although it is declared
         * before that field.
         */
        String MyInfoMyState = "Profile: My Information: My State";

        String Mybabies = "Profile: My Babies";

        String MyInformation = "Profile: My Information";

        String MyPosts = "Profile: My Posts";

        String MyHearts = "Profile: My Hearts";

        String MySaves = "Profile: My Saves";

        String Following = "Profile: Following";

        String Followers = "Profile: Followers";

        /**
         * The value does not start with "Profile:" even though it lives in this group, so its path
         * is not under the Profile screen like its neighbours.
         */
        String InviteUser = "Invate User: Invate Button";

        String Review = "Profile: Review";
        String ReviewSuccess ="Profile: Review: Success";
    }

    /**
     * Navigation events from the dashboard mostly use "Dashboard: To ..." values; ToPlusCalendar,
     * ToMinusCalendar, ToScanQrCode and ToScanQrCodeBuy leave "To" out of their values.
     */
    interface Dashboard {
        String View = "Dashboard: View";

        String ModifyToolbarItem = "Dashboard: ModifyToolbarItem";

        String BindHardware="Dashboard: BindHardware";

        String BackToToday = "Dashboard: BackToToday";

        String ToPlusCalendar = "Dashboard: PlusCalendar";

        String ToMinusCalendar = "Dashboard: MinusCalendar";

        String Inbox = "Dashboard: Inbox";
        String InboxMessage = "Dashboard: Inbox: Message";
        String HotPost = "Dashboard: HotPost";
        String TodayAdvice = "Dashboard: Today Advice: Click";
        String ToBabyHealthTracker = "Dashboard: To Baby Health Tracker";

        String ToCheckIn = "Dashboard: To Check-in";

        String ToHealthTracker = "Dashboard: To Health Tracker";

        String ToKickTracker = "Dashboard: To Kick Tracker";

        String ToHeartbeat = "Dashboard: To Heartbeat";

        String ToCanAndCannotEat = "Dashboard: To Can And Cannot Eat";

        @Deprecated
        String ToPregnantTool = "Dashboard: To Pregnant Tools";

        String ToOutdoorActivity = "Dashboard: To Outdoor Activity Score";

        String ToolItemClick = "Dashboard: ToolItem Click";

        String ToScanQrCode="Dashboard: ScanQrCode";

        String ToScanQrCodeBuy="Dashboard: ScanQrCode Buy";
    }

    /**
     * BindHardWareView and BindHardWareViewItem use a "BindHardWare:" prefix rather than
     * "ToolBar:", even though they are declared in this group.
     */
    interface Toolbar {

        String ToolBarView = "ToolBar: View";

        String ToolBarViewReset = "ToolBar: View Reset";

        String ToolBarViewSave = "ToolBar: View Save";

        String ToolBarViewDrag = "ToolBar: View Drag";

        String BindHardWareView = "BindHardWare: View";

        String BindHardWareViewItem = "BindHardWare: View Item";

    }

    interface DifferentiateRoles {

        String SelectGender="Differentiate Roles: Gender";

        String SelectBabyBirthday="Differentiate Roles: Child Birthday";

        String PregnancyState="Differentiate Roles: Pregnancy State";

        String PregnancyDate="Differentiate Roles: Pregnancy Date";

    }

    interface BScanReportAnalysis {

        String View = "B-Scan Report Analysis: View";

    }

    /**
     * Band paths mix separators: SleepDetailView and HeartRateDetailView end in ": View", while
     * StepDetailView ends in " View" with no colon.
     */
    interface Band {
        String  View = "Band: View";
        String  Settings = "Band: Settings";
        String  Bundled = "Band: Bundled";
        String  BundledResult = "Band: Bundled Result";
        String  BandSettingsUnbundled = "Band: Settings Unbundled";
        String  SettingsUnbundledSure = "Band: Settings Unbundled Sure";
        String  BandSettingsBandUpgrade="Band: Settings BandUpgrade";
        String  BandSettingsBandUpgradeSure="Band: Settings BandUpgrade Sure";
        String  BandSettingsBandUpgradeResult="Band: Settings BandUpgrade Result";

        String  SyncData = "Band: SyncData";
        /**
         * The escape is a no-break space (U+00A0), so this string is not equal to "Band: Step
         * Detail" typed with an ordinary space.
         */
        String  StepDetail = "Band: Step\u00a0Detail";

        String  StepTarget = "Band: StepTarget";
        String  StepTargetSuccess = "Band: StepTarget: Success";
        String  SleepTarget = "Band: SleepTarget";
        String  SleepTargetSuccess = "Band: SleepTarget: Success";
        String  SleepDetail = "Band: Sleep Detail";
        String  HeartRateDetail = "Band: HeartRate Detail";
        String  SleepDetailView = "Band: Sleep Detail: View";

        String  HeartRateDetailView = "Band: HeartRate Detail: View";
        String  HeartRateSwitch = "Band: HeartRate Switch";


        String  HeartRateTest = "Band: HeartRate Test";
        String  HeartRateTestFail = "Band: HeartRate Test fail";
        
        String  StepDetailView = "Band: Step Detail View";

        /**
         * This value starts with "Baby Button:" rather than "Band:", so it falls under the baby
         * button path despite its group.
         */
        String  Band = "Baby Button: Band";

        String  BandBuy = "Band: Buy";
        String  BandRunView = "Band: Run View";
        String  BandRunStart = "Band: Run Start";
        String  BandRunPause = "Band: Run Pause";
        String  BandRunContinue = "Band: Run Continue";
        String  BandRunFinish = "Band: Run Finish";
        String  BandActivityClick = "Band: Activity Click";
        String  BandRunHistoryView = "Band: RunHistory View";
        String  BandRunHistoryDetailView = "Band: RunHistory Detail View";
        String  StepDonate = "Band: Step Donate";


        /**
         * Setting sub-events: the take-picture flow has View, Gallery View and Success steps, and
         * the remaining toggles end in "Switch".
         */
        String  BandSettingTakePictureView = "Band: Setting TakePicture View";
        String  BandSettingTakePictureGalleryView = "Band: Setting TakePicture Gallery View";
        String  BandSettingTakePictureSuccess = "Band: Setting TakePicture Success";
        String  BandSettingTargetSwitch = "Band: Setting Target Switch";
        String  BandSettingWearHabitHandSwitch = "Band: Setting WearHabitHand Switch";
        String  BandSettingCallSwitch = "Band: Setting Call Switch";
        String  BandSettingSmsSwitch = "Band: Setting Sms Switch";
        String  BandSettingFindPhoneSwitch = "Band: Setting FindPhone Switch";
        String BandSettingNotificationSwitch = "Band: Setting Notification Switch";
        String  BandSettingSitNotificationSwitch = "Band: Setting SitNotification Switch";

    }
}

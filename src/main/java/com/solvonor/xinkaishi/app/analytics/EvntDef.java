/*
 * Defines analytics event-name constants as String fields of nested interfaces, one interface per
 * app area, plus a nested enum of kick-tracker states. Interface fields are implicitly public
 * static final, so callers write EvntDef.Login.View. Names such as View repeat across groups,
 * which makes the qualifier necessary. Each value follows an "Area: Action" shape, with extra ": "
 * segments for sub-steps. Because these are compile-time constants, Java inlines them into the
 * classes that use them, so changing a value means recompiling those classes.
 */
package com.solvonor.xinkaishi.app.analytics;

public interface EvntDef {
    /**
     * App-wide events; every value uses the "Global: " prefix, and ShareJump and CommentSuccess
     * add a third segment under Share and Comment.
     */
    interface Global{
            String  AppOpened="Global: App Opened";
            String NotificationReceived ="Global: Notification Received";
            String  NotificationOpened="Global: Notification Opened";
            String  FirstTime="Global: First Time";
            String Ad="Global: Ad";
            String ContentItem="Global: Content Item";
            String Like="Global: Like";
            String Share="Global: Share";
        String ShareJump="Global: Share: Jump";
            String Comment="Global: Comment";
            String CommentSuccess="Global: Comment: Success";
    }
    /**
     * Sign-in and registration events; the values share the "Sign-in + Reg. : " prefix, which has
     * a space before the colon, unlike the other groups.
     */
    interface Login{
        String View="Sign-in + Reg. : View";
        String SignIn="Sign-in + Reg. : Signed In";
        String Register="Sign-in + Reg. : Register Success";
    }
    /**
     * Role-selection events; field names differ from the value text, for example
     * SelectBabyBirthday holds "Differentiate Roles: Child Birthday".
     */
    interface DifferentiateRoles{
        String PregnancyState="Differentiate Roles: Pregnancy State";
        String SelectGender="Differentiate Roles: Gender";
        String PregnancyDate="Differentiate Roles: Pregnancy Date";
        String SelectBabyBirthday="Differentiate Roles: Child Birthday";
    }
    /**
     * Health tracker events; the Stats* values and ReportPost nest under Stats and Report with a
     * third ": " segment.
     */
    interface HealthTracker{
        String View="Health Tracker: View";
        String Save="Health Tracker: Save";
        String Stats="Health Tracker: Stats";
        String StatsBio="Health Tracker: Stats: Bio";
        String StatsLifestyle="Health Tracker: Stats: Lifestyle";
        String StatsEmotion="Health Tracker: Stats: Emotion";
        String Report="Health Tracker: Report";
        String ReportPost="Health Tracker: Report: Post";
    }
    /**
     * Dashboard events, the largest group; most To* fields hold "Dashboard: To ..." values, but
     * ToPlusCalendar, ToMinusCalendar and the ToScanQrCode pair drop the "To" in their text.
     */
    interface Dashboard{
        String View="Dashboard: View";
        String TodayAdvice="Dashboard: Today Advice: Click";
        String BindHardware="Dashboard: BindHardware";
        String ToolItemClick="Dashboard: ToolItem Click";
        String HotPost="Dashboard: HotPost";
        String Inbox="Dashboard: Inbox";
        String InboxMessage="Dashboard: Inbox: Message";
        @Deprecated
        String ToPregnantTool="Dashboard: To Pregnant Tools";
        String ToCheckIn="Dashboard: To Check-in";
        String ToKickTracker="Dashboard: To Kick Tracker";
        String ToHealthTracker="Dashboard: To Health Tracker";

        String ToHeartbeat="Dashboard: To Heartbeat";
        String ToCanAndCannotEat="Dashboard: To Can And Cannot Eat";
        String ToOutdoorActivity="Dashboard: To Outdoor Activity Score";
        String ToBabyHealthTracker="Dashboard: To Baby Health Tracker";
        String ToPlusCalendar="Dashboard: PlusCalendar";
        String ToMinusCalendar="Dashboard: MinusCalendar";
        String BackToToday="Dashboard: BackToToday";
        String ModifyToolbarItem="Dashboard: ModifyToolbarItem";
        String ToScanQrCode="Dashboard: ScanQrCode";
        String ToScanQrCodeBuy="Dashboard: ScanQrCode Buy";
    }
    /**
     * Boy-or-girl events; Submit nests under DOWNS, giving "Boy Or Girl: DOWNS: Submit".
     */
    interface BoyOrGirl{
        String View="Boy Or Girl: View";
        String DOWNS="Boy Or Girl: DOWNS";
        String Submit="Boy Or Girl: DOWNS: Submit";
    }
    /**
     * Single-event group holding only the view event for the B-Scan report analysis screen.
     */
    interface BScanReportAnalysis{
        String View="B-Scan Report Analysis: View";
    }
    /**
     * Pregnancy check-up events; every value uses the "Pregnant Check-up: " prefix.
     */
    interface PregnantCheckup{
        String View="Pregnant Check-up: View";
        String ClickAlarmTime="Pregnant Check-up: Alarm Time";
        String ViewDetail="Pregnant Check-up: View Detail Page";
        String ClickCheckDate="Pregnant Check-up: Check Date";
    }
    /**
     * Kick tracker events; the interface name KickerTracker differs from the "Kick Tracker: "
     * prefix in its values, so search by value text when tracing these events.
     */
    interface KickerTracker{
        String View="Kick Tracker: View";
        String Log="Kick Tracker: Log";
        String Start="Kick Tracker: Start";
        String End="Kick Tracker: End";
        String Tutorial="Kick Tracker: Tutorial";

        /**
         * Nested enums in an interface are implicitly static, so this is
         * EvntDef.KickerTracker.Status, with four constants whose ordinals run from 0 for Normal
         * to 3 for Canceled; reordering them changes ordinal() and compareTo results.
         */
        enum Status {
            Normal,
            Timer,
            Bottom,
            Canceled
        }
    }
    /**
     * Heartbeat events; the field Deviceconnected holds "Heartbeat: Device Connected", so field
     * casing and value text differ.
     */
    interface Heartbeat{
        String Log="Heartbeat: Log";
        String Start="Heartbeat: Start";
        String Deviceconnected="Heartbeat: Device Connected";
        String End="Heartbeat: End";
        String Playback="Heartbeat: Playback";
        String Tutorial="Heartbeat: Tutorial";
        String Popup="Heartbeat: Popup";
        String BuyNow="Heartbeat: Buy Now";
    }
    /**
     * Contraction events; only a view value and a start value are defined.
     */
    interface Contraction{
        String View="Contraction: View";
        String Start="Contraction: Start";
    }
    /**
     * Band events, grouped by blank lines into pairing, heart rate, steps, sleep, settings,
     * running and per-setting switches; every value except Band.Band starts with "Band: ".
     */
    interface Band{
        /**
         * The field Band repeats its interface's name, and its value uses the "Baby Button: "
         * prefix, so by text it sorts with the BabyButton values rather than the Band ones.
         */
        String Band = "Baby Button: Band";
        String View="Band: View";
        String SyncData="Band: SyncData";
        String Bundled="Band: Bundled";
        String BundledResult="Band: Bundled Result";


        String HeartRateDetailView="Band: HeartRate Detail: View";
        String HeartRateDetail="Band: HeartRate Detail";
        String HeartRateTest="Band: HeartRate Test";
        String HeartRateTestFail="Band: HeartRate Test fail";
        String HeartRateSwitch = "Band: HeartRate Switch";

        String StepDetailView="Band: Step Detail View";
        String StepDetail="Band: Step Detail";
        String StepTarget="Band: StepTarget";
        String StepTargetSuccess="Band: StepTarget: Success";
        String StepDonate="Band: Step Donate";

        String SleepDetail="Band: Sleep Detail";
        String SleepDetailView="Band: Sleep Detail: View";
        String SleepTarget="Band: SleepTarget";
        String SleepTargetSuccess="Band: SleepTarget: Success";

        String Settings="Band: Settings";
        String BandSettingsBandUpgradeSure="Band: Settings BandUpgrade Sure";
        String BandSettingsBandUpgradeResult="Band: Settings BandUpgrade Result";
        String SettingsUnbundledSure="Band: Settings Unbundled Sure";
        String BandSettingsBandUpgrade="Band: Settings BandUpgrade";
        String BandSettingsUnbundled="Band: Settings Unbundled";
        String BandActivityClick="Band: Activity Click";

        String BandRunView = "Band: Run View";
        String BandRunStart = "Band: Run Start";
        String BandRunContinue = "Band: Run Continue";
        String BandRunFinish = "Band: Run Finish";
        String BandRunHistoryView = "Band: RunHistory View";
        String BandRunHistoryDetailView = "Band: RunHistory Detail View";
        String BandRunPause = "Band: Run Pause";

        String BandSettingNotificationSwitch = "Band: Setting Notification Switch";
        String BandSettingSmsSwitch = "Band: Setting Sms Switch";
        String BandSettingCallSwitch = "Band: Setting Call Switch";
        String BandSettingFindPhoneSwitch = "Band: Setting FindPhone Switch";
        String BandSettingTakePictureView = "Band: Setting TakePicture View";
        String BandSettingTakePictureGalleryView = "Band: Setting TakePicture Gallery View";
        String BandSettingTakePictureSuccess = "Band: Setting TakePicture Success";
        String BandSettingWearHabitHandSwitch = "Band: Setting WearHabitHand Switch";
        String BandSettingSitNotificationSwitch = "Band: Setting SitNotification Switch";
        String BandSettingTargetSwitch = "Band: Setting Target Switch";
        String BandBuy = "Band: Buy";

    }
    /**
     * Baby button events; the KickTracker, Journal and Heartbeat fields share names with other
     * nested interfaces but hold distinct "Baby Button: " values.
     */
    interface BabyButton{
            String BabyButtonView="Baby Button: View";
            String KickTracker="Baby Button: Kick Tracker";
            String Journal="Baby Button: Journal";
            String Heartbeat="Baby Button: Heartbeat";
    }
    /**
     * Journal events; NewPostPublishSuccess nests under the New Post value with a third segment.
     */
    interface Journal{
            String View="Journal: View";
            String Edit="Journal: Edit";
            String Post="Journal: New Post";
            String Delete="Journal: Delete";
            String NewPostPublishSuccess="Journal: New Post: Publish Success";
    }
    /**
     * Community events covering topic, thread, post and search actions, with sub-actions such as
     * ViewThreadReply nesting under their parent value.
     */
    interface Community{
        String View = "Community: View";
        String ViewTopic = "Community: View Topic";
        String HotTopicClick="Community: HotTopicItem Click";
        String HotTopicFollow="Community: View Topic Follow";
        String HotTopicMoreClick="Community: HotTopicMore Click";
        String ViewThread="Community: View Thread";
        String ViewThreadReply="Community: View Thread: Reply";
        String ViewThreadFollow="Community: View Thread: Follow";
        String ThreadLike="Community: View Thread: Like";
        String ThreadCollect="Community: View Thread: Collect";
        String HotFollowRecommend="Community: HotFollowRecommend Click";
        String NewPost="Community: New Post";
        String NewPostPublishSuccess="Community: New Post: Publish Success";
        String FilterTopic="Community: Filter Topic";
        String Search="Community: Search";
        String SearchResults="Community: Search: Results";
    }
    /**
     * Nutrition events; the Detail, Filter, Save and Results values nest one or two levels below
     * their parent, e.g. NutrientsDetailFilter has four segments.
     */
    interface Nutrition{
            String Recommendations="Nutrition: Recommendations";
            String CanCannotEat="Nutrition: Can Cannot Eat";
            String CanCannotEatDetail="Nutrition: Can Cannot Eat: Detail";
            String Nutrients="Nutrition: Nutrients";
            String NutrientsDetail="Nutrition: Nutrients: Detail";
            String NutrientsDetailFilter="Nutrition: Nutrients: Detail: Filter";
            String Recipe="Nutrition: Recipe";
            String RecipeSave="Nutrition: Recipe: Save";
            String Search="Nutrition: Search";
            String SearchResults="Nutrition: Search: Results";

    }
    /**
     * Profile events covering babies, personal info, posts, orders, badges, coupons, settings and
     * reviews.
     */
    interface Profile{
        String MyBabiesAdd="Profile: My Babies: Add";
        String MyBabiesAddSuccess="Profile: My Babies: Add Success";
        String View="Profile: View";
        String Mybabies="Profile: My Babies";
        String MyHearts="Profile: My Hearts";
        String MyInformation="Profile: My Information";
        String MyInfoMyState="Profile: My Information: My State";
        String MyPosts="Profile: My Posts";
        String MySaves="Profile: My Saves";
        String MyOrder="Profile: My Order";
        String ShareApp="Profile: ShareApp";
        /**
         * InviteUser is the one Profile value without the "Profile: " prefix, so filters on that
         * prefix miss it.
         */
        String InviteUser="Invate User: Invate Button";
        String Followers="Profile: Followers";
        String Following="Profile: Following";
        String DailyCheckIn="Profile: Daily Check-in";
        String MyBadge="Profile: My Badge";
        String MyBadgeSwitch="Profile: My Badge Switch";
        String MyCoupon="Profile: My Coupon";
        String MyCouponGoBuy="Profile: My Coupon GoBuy";
        String Settings="Profile: Settings";
        String SettingsLogOut="Profile: Settings: Log Out";
        String Customer="Profile: Customer";
        String Review="Profile: Review";
        String ReviewSuccess="Profile: Review: Success";
        String AppEvaluate="Profile: AppEvaluate";
    }
    /**
     * Shopping mall events; every value starts with "Mall: View".
     */
    interface Mall{
        String MallView = "Mall: View";
        String MallViewBanner="Mall: View Banner";
        String MallViewGoodsCategorie="Mall: View GoodsCategorie";
        String MallViewPopularGoods="Mall: View PopularGoods";
        String MallViewMyShoppingCart="Mall: View MyShoppingCart";
        String MallViewMyScore="Mall: View MyScore";
    }
    /**
     * Single home page view event.
     */
    interface Homepage{
        String HomePageView = "HomePage: View";
    }

    /**
     * Toolbar events; the BindHardWare values carry their own prefix instead of "ToolBar: ".
     */
    interface Toolbar{
        String BindHardWareView="BindHardWare: View";
        String BindHardWareViewItem="BindHardWare: View Item";
        String ToolBarViewDrag="ToolBar: View Drag";
        String ToolBarView="ToolBar: View";
        String ToolBarViewSave="ToolBar: View Save";
        String ToolBarViewReset="ToolBar: View Reset";
    }

    /**
     * Holds one event for tapping an item in the outdoor activity score screen.
     */
    interface OutdoorActivityScore {
        String ClickItem = "Outdoor Activity Score: Item Click";
    }
}

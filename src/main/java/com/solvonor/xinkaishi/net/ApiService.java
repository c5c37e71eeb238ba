/*
 * Declares the app's HTTP endpoints for Retrofit, with one request per method. The annotation
 * gives the verb and the path, and the parameters fill path segments, the query string, a
 * converted body or multipart parts. A Retrofit instance builds the implementation with create(),
 * and each method returns an unexecuted Call that the caller must execute or enqueue; a Call runs
 * once and must be cloned to repeat it. Request bodies and typed responses go through the
 * converter registered on that Retrofit instance. Paths starting with '/' resolve against the host
 * root of the base URL, while the others are appended to the base URL's own path, and each zuul/
 * path takes a multipart body.
 */
package com.solvonor.xinkaishi.net;

import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.activity.my.coupon.bean.CouponDetail;
import com.solvonor.xinkaishi.bean.AboutUs;
import com.solvonor.xinkaishi.bean.AdviceList;
import com.solvonor.xinkaishi.bean.AndroidData;
import com.solvonor.xinkaishi.bean.AnswerSubmission;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BabyListResponse;
import com.solvonor.xinkaishi.bean.BaseEmptyResult;
import com.solvonor.xinkaishi.bean.BindFollowBean;
import com.solvonor.xinkaishi.bean.BindingDeviceBean;
import com.solvonor.xinkaishi.bean.Contraction;
import com.solvonor.xinkaishi.bean.CouponBindReq;
import com.solvonor.xinkaishi.bean.CouponGroupResult;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.EmptyPostBody;
import com.solvonor.xinkaishi.bean.HeartbeatDetails;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.bean.HeartbeatSessions;
import com.solvonor.xinkaishi.bean.InboxMessageList;
import com.solvonor.xinkaishi.bean.InviteMsg;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.JournalEntryList;
import com.solvonor.xinkaishi.bean.KickSession;
import com.solvonor.xinkaishi.bean.KickSessions;
import com.solvonor.xinkaishi.bean.LinkDetails;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.MallHomeBean;
import com.solvonor.xinkaishi.bean.MallHomeDataHotProductBean;
import com.solvonor.xinkaishi.bean.MallUserDataBean;
import com.solvonor.xinkaishi.bean.ModifyPhone;
import com.solvonor.xinkaishi.bean.ModuleComment;
import com.solvonor.xinkaishi.bean.PasswordRequest;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.bean.RegistrationRequest;
import com.solvonor.xinkaishi.bean.RetBean;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.RunInfoBean;
import com.solvonor.xinkaishi.bean.SavedRecipesList;
import com.solvonor.xinkaishi.bean.SavedThreadsList;
import com.solvonor.xinkaishi.bean.ScoreIncreaseRequest;
import com.solvonor.xinkaishi.bean.ShareAppBean;
import com.solvonor.xinkaishi.bean.UserFetalHeartBean;
import com.solvonor.xinkaishi.bean.WeatherResponse;
import com.solvonor.xinkaishi.bean.WechatRegisterUserBean;
import com.solvonor.xinkaishi.bean.WeeklyNotificationResponse;
import com.solvonor.xinkaishi.bean.WristStrapActivity;
import com.solvonor.xinkaishi.bean.WristStrapActivitys;
import com.solvonor.xinkaishi.bean.activate.ActivateAppRequest;
import com.solvonor.xinkaishi.bean.activate.ActivateAppResponse;
import com.solvonor.xinkaishi.bean.admin.UserFeedbackReq;
import com.solvonor.xinkaishi.bean.advertisement.ActivityInfoList;
import com.solvonor.xinkaishi.bean.community.CommunityCategoryList;
import com.solvonor.xinkaishi.bean.community.CommunityComment;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadWithComments;
import com.solvonor.xinkaishi.bean.community.CommunityThreadsList;
import com.solvonor.xinkaishi.bean.community.IdolPostDetailsList;
import com.solvonor.xinkaishi.bean.community.LikeDetail;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.bean.community.topic.TopicDetails;
import com.solvonor.xinkaishi.bean.community.topic.TopicUser;
import com.solvonor.xinkaishi.bean.dashboard.BannerView;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2Extras;
import com.solvonor.xinkaishi.bean.dashboard.DashboardResponseWrapperV2;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryInfo;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyEachDateBean;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyMonthDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyRecordBean;
import com.solvonor.xinkaishi.bean.nutrition.IngredientDetails;
import com.solvonor.xinkaishi.bean.nutrition.IngredientsResponseWrapper;
import com.solvonor.xinkaishi.bean.nutrition.NutrientDetails;
import com.solvonor.xinkaishi.bean.nutrition.NutrientsResponseWrapper;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;
import com.solvonor.xinkaishi.bean.nutrition.SearchDataSet;
import com.solvonor.xinkaishi.bean.nutrition.WeeklyRecommendationsResponseWrapper;
import com.solvonor.xinkaishi.bean.score.UserBadge;
import com.solvonor.xinkaishi.bean.score.UserBadgeBean;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummary;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetail;
import com.solvonor.xinkaishi.bean.score.UserScoreSummaryAndDetailRequest;
import com.solvonor.xinkaishi.bean.tools.bpd.BParametersInfo;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrenatalExaminationInfo;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.bean.user.UserDetailsList;
import com.solvonor.xinkaishi.smartband.bean.BandBg;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.bean.BraceLetSyncData;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.OtaFile;
import com.solvonor.xinkaishi.smartband.bean.OtaFileResult;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SleepInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.SportInfoDetail;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.smartband.bean.SyncHistory;
import com.solvonor.xinkaishi.smartband.bean.WristStrapDetail;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Shared result marker that callers can read as ApiService.SUCCESS. As an interface field it
     * is implicitly public, static and final, so it is a compile-time constant and takes no part
     * in any request.
     */
    public static final String SUCCESS = "success";

    //------------------------------------------- Dashboard -------------------------------------------

    @GET("dashboard/{day}")
    Call<DashboardResponseWrapperV2> getDashboardModules(@Path("day") int day, @Query("today") boolean today,
                                                         @Query("born") boolean born, @Query("version") int version,
                                                         @Query("os") String os, @Query("appVersion") String appVersion,
                                                         @Query("currentDate") long currentDate,
                                                         @Query("targetType") int targetType);

    /**
     * Retrofit percent-encodes the city into a single path segment, so a space becomes %20 and a
     * '/' is encoded rather than adding a new segment.
     */
    @GET("dashboard/weather/{city}")
    Call<WeatherResponse> weather(@Path("city") String city);

    /**
     * The leading slash makes this resolve from the host root, so any path prefix in the base URL
     * is dropped; the same applies to every other path here that starts with '/'.
     */
    @GET("/dashboard/toolbar/get-toolbar")
    Call<ToolbarInfo> getToolbar();

    /**
     * The ToolbarInfo is written as the request body by the configured converter; the response is
     * read as EmptyEntity, so only success or failure matters to callers.
     */
    @POST("/dashboard/toolbar/save-user-toolbar")
    Call<EmptyEntity> saveUserToolbar(@Body ToolbarInfo info);

    /**
     * The response is converted into a plain list of Long ids rather than a wrapper bean, so the
     * converter must accept a top-level array.
     */
    @GET("/dashboard/toolbar/get-device-toolbar")
    Call<List<Long>> getDeviceToolbar();

    //------------------------------------------- Baby -------------------------------------------

    @GET("user/babies")
    Call<BabyListResponse> getBabies();

    @GET("user/babies/{babyId}")
    Call<Baby> getBaby(@Path("babyId") String babyId);


    /**
     * The multipart form has a file part, which Retrofit leaves out entirely when it is null, and
     * a part named json holding the Baby as written by the converter. The update flag goes in the
     * query string as true or false.
     */
    @Multipart
    @POST("zuul/user/babies")
    Call<Baby> addBaby(@Part MultipartBody.Part file, @Part("json") Baby aBean, @Query("update") boolean update);

    /**
     * Takes the same form as addBaby but posts it to a root-relative path and reads the reply as
     * the full UserDetails instead of a single Baby.
     */
    @Multipart
    @POST("/user/add-babies")
    Call<UserDetails> addBabyV2(@Part MultipartBody.Part file, @Part("json") Baby aBean, @Query("update") boolean update);


    /**
     * Same multipart layout as addBaby, with the target baby's id placed in the path; a null file
     * part is omitted, so an update can send only the json part.
     */
    @Multipart
    @POST("zuul/user/babies/{babyId}")
    Call<Baby> updateBaby(@Path("babyId") String babyId, @Part MultipartBody.Part file,
                          @Part("json") Baby aBean, @Query("update") boolean update);

    /**
     * Sent as an HTTP DELETE with no body; the reply is read as EmptyEntity.
     */
    @DELETE("user/babies/{babyId}")
    Call<EmptyEntity> deleteBaby(@Path("babyId") String babyId);

    //------------------------------------------- User -------------------------------------------

    @POST("user/modify-phone")
    Call<WechatRegisterUserBean> modifyPhone(@Body ModifyPhone user);

    /**
     * Takes the same ModifyPhone body and returns the same type as modifyPhone, but targets a
     * separate endpoint, so callers choose between the two by path only.
     */
    @POST("user/modify-phone2")
    Call<WechatRegisterUserBean> modifyPhone2(@Body ModifyPhone user);

    @POST("user/modify-wechat")
    Call<WechatRegisterUserBean> modifyWechat(@Body LoginRequest user);

    @POST("user/modify-wechat2")
    Call<WechatRegisterUserBean> modifyWechat2(@Body LoginRequest user);


    @GET("user/me")
    Call<UserDetails> me();

    /**
     * Looks up any user by id, while me() takes no id and relies on whatever identifies the
     * session on the request.
     */
    @GET("user/details/{userId}")
    Call<UserDetails> getUserDetails(@Path("userId") String userId);

    @GET("/trade/mall/home")
    Call<MallHomeBean> getMallHome();


    @GET("/trade/mall/user-data")
    Call<MallUserDataBean> getMallUserData();


    @GET("/trade/mall/bracelet/config")
    Call<BandBg> getBandBg();


    /**
     * Overloads the no-argument getMallHome. Retrofit keys each method separately, so both can
     * coexist even though they hit different paths and return different types. Note that size is a
     * long here.
     */
    @GET("trade/mall/home/hot-product")
    Call<List<MallHomeDataHotProductBean>> getMallHome(@Query("offset") int offset, @Query("size") long size);

    @POST("user/wechat-register")
    Call<WechatRegisterUserBean> registerByWechat(@Body LoginRequest request);

    @POST("user/wechat-register2")
    Call<WechatRegisterUserBean> registerByWechat2(@Body LoginRequest request);

    @POST("user/qq-register")
    Call<User> registerByQQ(@Body LoginRequest request);

    @POST("user/weibo-register")
    Call<User> registerByWeibo(@Body LoginRequest request);

    @POST("user/send-phone-validation")
    Call<EmptyEntity> requestPhoneValidation(@Body PhoneNumber number);


    @POST("user/register-by-phone")
    Call<User> registerByPhone(@Body RegistrationRequest request);

    @POST("user/login")
    Call<User> login(@Body LoginRequest loginRequest);

    /**
     * A GET with no parameters; the answer comes back in a RetBean.
     */
    @GET("user/device-changed")
    Call<RetBean> isDeviceChange();

    /**
     * The EmptyPostBody argument is converted like any other body, so the POST carries whatever
     * the converter writes for it rather than a zero-length body.
     */
    @POST("user/logout")
    Call<EmptyEntity> logout(@Body EmptyPostBody emptyPostBody);

    @POST("user/change-password-with-validation-code")
    Call<User> resetPassword(@Body PasswordRequest request);

    /**
     * Takes no parameters, so the server can only tell whose binding to remove from what the
     * request itself carries.
     */
    @DELETE("user/unbinding-wechat")
    Call<BaseEmptyResult> unbindingWechat();


    @POST("user/update")
    Call<User> updateProfile(@Body User user);


    /**
     * Sends a single file part with no json part and returns the updated User.
     */
    @Multipart
    @POST("zuul/user/upload-image")
    Call<User> uploadImage(@Part MultipartBody.Part file);

    // ------------------------------------------- Inbox -------------------------------------------------

    @GET("inbox/{userId}/list")
    Call<InboxMessageList> getInboxMessages(@Path("userId") String userId);

    /**
     * Paged overload: type is a path segment, while offset and size are primitives and so are
     * always present in the query string.
     */
    @GET("inbox/{userId}/list/{type}")
    Call<InboxMessageList> getInboxMessages(@Path("userId") String userId, @Path("type") int type,
                                            @Query("offset") int offset, @Query("size") int size);

    @POST("inbox/{inboxId}/read")
    Call<EmptyEntity> markAsRead(@Path("inboxId") String inboxId);

    /**
     * The message id goes in the path of an HTTP DELETE, unlike journal removal, which uses a
     * POST.
     */
    @DELETE("inbox/{messageId}")
    Call<EmptyEntity> deleteInboxMessage(@Path("messageId") String messageId);


    //------------------------------------------- Journal -------------------------------------------

    @GET("journal/list")
    Call<JournalEntryList> getJournalEntries(@Query("offset") int offset, @Query("size") int size);

    /**
     * Removal is a POST to .../remove/{id} with an empty body rather than an HTTP DELETE.
     */
    @POST("journal/remove/{journalId}")
    Call<EmptyEntity> deleteEntry(@Path("journalId") String journalId);

    /**
     * A POST with an empty body, keyed only by the journal id in the path.
     */
    @POST("journal/{journalId}/share")
    Call<EmptyEntity> shareJournal(@Path("journalId") String journalId);

    // TODO no need to specify json part in the signature MultipartBody should directly follow @POST
    @Multipart
    @POST("zuul/journal/create")
    Call<JournalEntry> uploadEntry(@Part("json") JournalEntry aBean,
                                   @Part MultipartBody.Part cover,@Part MultipartBody.Part video);

    @POST("zuul/journal/create")
    Call<JournalEntry> uploadEntry(@Body MultipartBody uBody);

    @POST("zuul/journal/update")
    Call<JournalEntry> updateEntry(@Body MultipartBody uBody);



    //------------------------------------------- Dashboard Moudles -------------------------------------------
    //----------------------------------------------nutrition，advice，About Baby

    @GET("dashboard/{contentType}/{contentId}/notes")
    Call<DashboardItemV2Extras> getModuleComments(@Path("contentType") String contentType, @Path("contentId") String contentId);


    /**
     * The AnswerSubmission is converted to the body, and the server returns the refreshed
     * DashboardItemV2 for the answered module.
     */
    @POST("dashboard/answer")
    Call<DashboardItemV2> submitAnswer(@Body AnswerSubmission answers);

    /**
     * Like/Unlike Module
     */
    @POST("dashboard/{contentType}/{contentId}/like")
    Call<EmptyEntity> likeModulePost(@Path("contentType") String contentType, @Path("contentId") String contentId);

    /**
     * Counterpart of likeModulePost: same path shape, with both ids required in the path and an
     * empty POST body.
     */
    @POST("dashboard/{contentType}/{contentId}/unlike")
    Call<EmptyEntity> unlikeModulePost(@Path("contentType") String contentType, @Path("contentId") String contentId);

    /**
     * Advice
     */
    @GET("dashboard/advice/categories")
    Call<CommunityCategoryList> getAdviceCategories();

    /**
     * Offset and size are always sent; for example, offset 20 and size 10 give ?offset=20&size=10
     * under dashboard/advice/{categoryId}/list.
     */
    @GET("dashboard/advice/{categoryId}/list")
    Call<AdviceList> getAdviceForCategory(@Path("categoryId") String categoryId, @Query("offset") int offset,
                                          @Query("size") int size);


    /**
     * The response type is String, so the converter stack must be able to produce a String from
     * the reply.
     */
    @POST("dashboard/insert-banner-view")
    Call<String> insertBannerView(@Body BannerView bannerView);

    /**
     * A parameterless GET; the reply is converted into an ActivityInfoList.
     */
    @GET("admin/get-activity-kv")
    Call<ActivityInfoList> getActivityKv();

    // ------------------------------------------------Baby Healthy--------------------------------------------------


    @GET("media/download/{heartbeatUrl}")
    Call<String> getHeartbeatAudio(@Path("heartbeatUrl") String url);

    //-------------------------------  Notification -----------------------
    @GET("dashboard/{day}/tidbit")
    Call<WeeklyNotificationResponse> getWeeklyNotification(@Path("day") int day);

    // nutrition
    @GET("nutrition/search?size=1000")
    Call<SearchDataSet> searchNutritionData(@Query("keyword") String keyword);

    /**
     * The request header lets an OkHttp response cache, if one is configured, serve a stored copy
     * up to 43200 seconds (12 hours) old instead of going to the network.
     */
    @Headers("Cache-Control: max-age=43200")
    @GET("nutrition/recipe/{recipeId}")
    Call<Recipe> getRecipeDetails(@Path("recipeId") String recipeId);

    /**
     * Same 12-hour cache allowance as recipe details, applied per ingredient id.
     */
    @Headers("Cache-Control: max-age=43200")
    @GET("nutrition/ingredient/{ingredientId}")
    Call<IngredientDetails> getIngredientDetails(@Path("ingredientId") String ingredientId);

    @GET("nutrition/ingredients")
    @Headers("Cache-Control: max-age=302400")
    Call<IngredientsResponseWrapper> getAllIngredients();

    /**
     * Uses the same 84-hour cache allowance as the ingredient list.
     */
    @GET("nutrition/nutrients")
    @Headers("Cache-Control: max-age=302400")
    Call<NutrientsResponseWrapper> getAllNutrients();

    /**
     * A null ingredientId is left out of the query, so the request then filters by nutrient id
     * alone. A cached copy up to 12 hours old may be reused.
     */
    @GET("nutrition/nutrient/{nutrientId}")
    @Headers("Cache-Control: max-age=43200")
    Call<NutrientDetails> getNutrientRecipes(@Path("nutrientId") String nutrientId,
                                             @Query("ingredientId") String ingredientId);

    /**
     * week is sent as a number and born as true or false; for example, week 12 before birth gives
     * ?week=12&born=false.
     */
    @GET("nutrition/weekly-recommendation")
    @Headers("Cache-Control: max-age=43200")
    Call<WeeklyRecommendationsResponseWrapper> getWeeklyRecommendation(@Query("week") int week, @Query("born") boolean born);

    /**
     * Saves by id alone, with an empty body.
     */
    @POST("nutrition/favorite/{recipeId}")
    Call<EmptyEntity> saveRecipe(@Path("recipeId") String recipeId);

    // recipe comments
    @GET("nutrition/recipe/{recipeId}/notes")
    Call<DashboardItemV2Extras> getRecipeComments(@Path("recipeId") String recipeId);

    /**
     * A RequestBody part is sent as-is without conversion, so the caller fixes its media type and
     * content; the part is named json.
     */
    @Multipart
    @POST("zuul/nutrition/recipe/{recipeId}/note")
    Call<ModuleComment> addRecipeComment(@Path("recipeId") String recipeId,
                                         @Part("json") RequestBody json);

    /**
     * Both the recipe id and the note id are required path segments.
     */
    @DELETE("nutrition/recipe/{recipeId}/note/{noteId}")
    Call<EmptyEntity> deleteRecipeComment(@Path("recipeId") String recipeId, @Path("noteId") String noteId);

    //likes
    @POST("nutrition/recipe/{recipeId}/like")
    Call<EmptyEntity> likeRecipe(@Path("recipeId") String recipeId);

    /**
     * Counterpart of likeRecipe, with the same empty-body POST keyed by recipe id.
     */
    @POST("nutrition/recipe/{recipeId}/unlike")
    Call<EmptyEntity> unlikeRecipe(@Path("recipeId") String recipeId);

    // module comments
    @Multipart
    @POST("zuul/dashboard/{contentType}/{contentId}/note")
    Call<ModuleComment> addModuleComment(@Path("contentType") String contentType, @Path("contentId") String contentId,
                                         @Part("json") RequestBody json);

    /**
     * Needs all three ids; a null in any of them fails when the request is built.
     */
    @DELETE("dashboard/{contentType}/{contentId}/note/{noteId}")
    Call<EmptyEntity> deleteModuleComment(@Path("contentType") String contentType,
                                          @Path("contentId") String contentId, @Path("noteId") String noteId);

    //share and save
    @POST("nutrition/recipe/{recipeId}/share")
    Call<EmptyEntity> shareRecipe(@Path("recipeId") String recipeId);


    //---------------------------------------------  community  -----------------------------------------

    @GET("community/list")
    Call<CommunityThreadsList> getCommunityThreads(@Query("keywords") String keywords,
                                                   @Query("categoryId") String categoryId, @Query("latitude") Double latitude,
                                                   @Query("longitude") Double longitude, @Query("dueDate") Long dueDate,
                                                   @Query("offset") int offset, @Query("size") int size);

    /**
     * Both flags are primitives, so they are always sent as true or false. In getCommunityThreads,
     * by contrast, the boxed latitude, longitude and dueDate, and any null keywords or categoryId,
     * are dropped from the query when null.
     */
    @GET("community/thread/{postId}")
    Call<CommunityThreadWithComments> getCommunityThreadComments(@Path("postId") String postId,
                                                                 @Query("originalPosterOnly") boolean originalPosterOnly,
                                                                 @Query("hasImage") boolean hasImage);

    /**
     * The caller supplies the complete MultipartBody, and its boundary sets the content type.
     */
    @POST("zuul/community/post")
    Call<CommunityThread> postThread(@Body MultipartBody form);

    /**
     * The list of string maps is converted as one body, so with a JSON converter it goes out as an
     * array of objects whose keys come from each map.
     */
    @POST("community/save-categories")
    Call<EmptyEntity> saveCategories(@Body ArrayList<HashMap<String, String>> arrayList);

    @GET("community/categories")
    Call<CommunityCategoryList> getCommunityCategories();

    /**
     * The json part is a caller-built RequestBody, and a null cover part is omitted from the form.
     */
    @Multipart
    @POST("zuul/community/comment")
    Call<CommunityComment> replyToThread(@Part("json") RequestBody json, @Part MultipartBody.Part cover);

    @POST("community/favorite/{postId}")
    Call<EmptyEntity> saveThread(@Path("postId") String postId);

    /**
     * Favorites are added through module-specific paths (community/favorite and
     * nutrition/favorite), but this one user-level DELETE takes only an object id.
     */
    @DELETE("user/favorite/remove/{objectId}")
    Call<EmptyEntity> removeFavorite(@Path("objectId") String objectId);

    @GET("community/favorites")
    Call<SavedThreadsList> getSavedThreads();

    @GET("nutrition/favorites")
    Call<SavedRecipesList> getSavedRecipes();

    /**
     * The same LikeDetail type is both the request body and the converted response.
     */
    @POST("community/like")
    Call<LikeDetail> like(@Body LikeDetail likeDetail);

    /**
     * One endpoint for both posts and comments; only the id in the path tells them apart.
     */
    @POST("community/flag/{postOrCommentId}")
    Call<EmptyEntity> flagThreadOrComment(@Path("postOrCommentId") String postOrCommentId);

    /**
     * Deletion is a POST with an empty body, and the id may name either a thread or a comment.
     */
    @POST("community/remove/{id}")
    Call<EmptyEntity> deleteThreadOrComment(@Path("id") String id);

    @POST("community/thread/{postId}/share")
    Call<EmptyEntity> sharePost(@Path("postId") String postId);

    /**
     * Takes the same body type and returns the same type as dashboard/answer, but posts under
     * community/.
     */
    @POST("community/answer")
    Call<DashboardItemV2> submitCommunityAnswer(@Body AnswerSubmission answers);


    // Bluetooth Brace Let
    @POST("dashboard/wristStrap/save-data")
    Call<WristStrapDetail> saveData(@Body BraceLetSyncData brs);

    /**
     * The SettingInfo is converted to the body; the reply is only an EmptyEntity.
     */
    @POST("dashboard/wristStrap/set-setting")
    Call<EmptyEntity> setSetting(@Body SettingInfo settingInfo);

    /**
     * A parameterless GET; the reply is converted into a WristStrapInfo.
     */
    @GET("dashboard/wristStrap/get-wrist-strap-info")
    Call<WristStrapInfo> getWristStrapInfo();

    /**
     * Root-relative path, so it ignores any prefix in the base URL path.
     */
    @GET("/dashboard/wristStrap/get-6month-data")
    Call<SyncHistory> getSixMonthData();

    /**
     * time is a primitive long and is always sent.
     */
    @GET("dashboard/wristStrap/get-sport-info-time")
    Call<SportInfoDetail> getSportInfoTime(@Query("time") long time);

    /**
     * The date, week and month variants share the same time query and list-of-days response and
     * differ only in path.
     */
    @GET("dashboard/wristStrap/get-sport-info-date")
    Call<List<SportInfoEachDay>> getSportInfoDate(@Query("time") long time);

    @GET("dashboard/wristStrap/get-sport-info-week")
    Call<List<SportInfoEachDay>> getSportInfoWeek(@Query("time") long time);

    @GET("dashboard/wristStrap/get-sport-info-month")
    Call<List<SportInfoEachDay>> getSportInfoMonth(@Query("time") long time);

    /**
     * rateType is a path segment, while time and pageNum go in the query; all three are
     * primitives.
     */
    @GET("dashboard/wristStrap/get-heart-rate/{rateType}")
    Call<List<HeartRate>> getHeartRate(@Path("rateType") int rateType, @Query("time") long time, @Query("pageNum") int pageNum);

    /**
     * The sleep queries follow the same date, week and month pattern as the sport queries.
     */
    @GET("dashboard/wristStrap/get-sleep-info-date")
    Call<List<SleepInfoEachDay>> getSleepInfoDate(@Query("time") long time);

    @GET("dashboard/wristStrap/get-sleep-info-week")
    Call<List<SleepInfoEachDay>> getSleepInfoWeek(@Query("time") long time);

    @GET("dashboard/wristStrap/get-sleep-info-month")
    Call<List<SleepInfoEachDay>> getSleepInfoMonth(@Query("time") long time);


    // Communication related.
    @GET("community/list-by-userid")
    Call<CommunityThreadsList> getHisThreads(@Query("userId") String userId, @Query("offset") int offset, @Query("size") int size);

    /**
     * Pages only by offset and size, with no user id in the request.
     */
    @GET("community/get-idols-posts")
    Call<IdolPostDetailsList> getIdolsPosts(@Query("offset") int offset, @Query("size") int size);

    /**
     * The TopicUser is both the converted request body and the response type.
     */
    @POST("community/follow-topic")
    Call<TopicUser> followTopic(@Body TopicUser user);

    /**
     * Following returns a BindFollowBean, while unfan returns only an EmptyEntity.
     */
    @POST("user/fan/{userId}")
    Call<BindFollowBean> fan(@Path("userId") String userId);

    @POST("user/unfan/{userId}")
    Call<EmptyEntity> unfan(@Path("userId") String userId);

    /**
     * A null userId leaves the parameter out, and paging is always sent.
     */
    @GET("user/fans")
    Call<UserDetailsList> getFans(@Query("userId") String userId, @Query("offset") int offset, @Query("size") int size);

    /**
     * Reads user/idols, the list of accounts the given user follows.
     */
    @GET("user/idols")
    Call<UserDetailsList> getFollows(@Query("userId") String userId, @Query("offset") int offset, @Query("size") int size);

    @GET("community/get-topic-details")
    Call<TopicDetails> getTopicDetails(@Query("topicId") String topicId, @Query("offset") int offset, @Query("size") int size);

    @GET("community/get-follow-topic")
    Call<List<Topic>> getFollowTopic(@Query("offset") int offset, @Query("size") int size);

    @GET("community/list-hot-topic")
    Call<List<Topic>> listHotTopics(@Query("offset") int offset, @Query("size") int size);


    /**
     * Root-relative path, and size is a long as in the hot-product overload.
     */
    @GET("/dashboard/run/get-run-info-total")
    Call<RunInfoBean> getRunInfoBean(@Query("offset") int offset, @Query("size") long size);

    /**
     * The whole list is converted as one body, so with a JSON converter several runs upload in one
     * array.
     */
    @POST("/dashboard/run/save-run-data")
    Call<RetBean> saveRunData(@Body List<RunInfo> runInfos);


    @GET("dashboard/b-parameters/{week}")
    Call<BParametersInfo> bParametersByWeeks(@Path("week") int bParametersWeeks);

    @GET("dashboard/prenatal/list")
    Call<List<PrexInfo>> prexList();

    /**
     * This endpoint and the next two each take and return a PrenatalExaminationInfo, and each
     * targets a different change path.
     */
    @POST("dashboard/prenatal/change-prex-date")
    Call<PrenatalExaminationInfo> changePrexDate(@Body PrenatalExaminationInfo info);

    @POST("dashboard/prenatal/change-prex-remind")
    Call<PrenatalExaminationInfo> changePrexRemind(@Body PrenatalExaminationInfo info);

    @POST("dashboard/prenatal/change-status")
    Call<PrenatalExaminationInfo> changeStatus(@Body PrenatalExaminationInfo info);

    @GET("admin/about-us")
    Call<AboutUs> getAboutUs();

    /**
     * Root-relative path; the reply is converted into a ShareAppBean.
     */
    @GET("/admin/share/get-share-kv")
    Call<ShareAppBean> getShareMap();

    @POST("userscore/get-user-score-summary-and-detail")
    Call<UserScoreSummaryAndDetail> getUserScoreSummaryAndDetail(@Body UserScoreSummaryAndDetailRequest request);
    @POST("userscore/increase-score")
    Call<UserScoreDetail> increaseScore(@Body ScoreIncreaseRequest request);
    /**
     * Uses the same ScoreIncreaseRequest body as increaseScore, but for a read.
     */
    @POST("userscore/get-user-score-by-type")
    Call<UserScoreSummary> getUserScoreByType(@Body ScoreIncreaseRequest request);

    @GET("userscore/get-invite-msg")
    Call<InviteMsg> getInviteMsg();

    //砍价
    @GET("/trade/coupon")
    Call<List<CouponDetail>> getCoupons(@Query("used") Boolean used, @Query("expired") Boolean expired,
                                        @Query("invalid") Boolean invalid, @Query("offset") int offset,
                                        @Query("size") int size);
    /**
     * Root-relative path; the CouponBindReq is converted to the body.
     */
    @POST("/trade/coupon-bind")
    Call<CouponGroupResult> couponBind(@Body CouponBindReq couponBindData);

    /**
     * The posted Contraction is echoed back as the converted response.
     */
    @POST("dashboard/insert-contraction")
    Call<Contraction> insertContraction(@Body Contraction contraction);

    /**
     * All four query values are primitives and always sent; for example, state 1, startTime 0,
     * endTime 100 and pageNum 2 give ?state=1&startTime=0&endTime=100&pageNum=2.
     */
    @GET("dashboard/get-contraction")
    Call<List<Contraction>> getContraction(@Query("state") int state, @Query("startTime") long startTime, @Query("endTime") long endTime, @Query("pageNum") int pageNum);

    /**
     * The pipeline string fills a single encoded path segment.
     */
    @GET("admin/supported-versions/{pipeline}")
    Call<AndroidData> checkVersion(@Path("pipeline")String pipeline);




    @GET("/admin/get-ota-version")
    Call<List<OtaFile>> getOtaVersion();

    /**
     * The high and low variants each return one OtaFileResult, while getOtaVersion returns the
     * full list of OtaFile.
     */
    @GET("/admin/get-ota-version/high")
    Call<OtaFileResult> getOtaVersionHigh();

    @GET("/admin/get-ota-version/low")
    Call<OtaFileResult> getOtaVersionLow();


    /**
     * The selected UserBadge is converted to the body.
     */
    @POST("userscore/badge/select-user-badge")
    Call<EmptyEntity> selectUserBadge(@Body UserBadge badge);


    @GET("userscore/badge/list-user-badge")
    Call<List<UserBadgeBean>> getUserBadge();

    @POST("user/activate-app")
    Call<ActivateAppResponse> activateApp(@Body ActivateAppRequest request);
    /**
     * The HashSet is converted as the body; HashSet iteration order is unspecified, so the array
     * order can vary between calls.
     */
    @POST("dashboard/babyhealthy/answer/{targetType}")
    Call<HealthyEachDateBean> saveHealthyAnswer(@Path("targetType") int targetType, @Body HashSet<HealthyDetail> hashSet);

    @GET("dashboard/babyhealthy/question/{targetType}")
    Call<HealthyRecordBean> healthyQuestion(@Path("targetType") int targetType);

    /**
     * date is a primitive long and always sent, whereas getHealthyMonthInfo takes a boxed Long,
     * and a null there drops the date parameter.
     */
    @GET("dashboard/babyhealthy/healthy-date/{targetType}")
    Call <HealthyEachDateBean> getHealthyDateInfo(@Path("targetType") int targetType, @Query("date")long  date);

    @GET("dashboard/babyhealthy/healthy-month/{targetType}")
    Call <List<HealthyBriefly>> getHealthyMonthInfo(@Path("targetType") int targetType,@Query("date") Long date);

    @GET("dashboard/babyhealthy/healthy-category-list/{targetType}")
    Call <HealthyCategoryInfo> getHealthyCategoryList(@Path("targetType") int targetType, @Query("date") long date);

    /**
     * categoryId is a primitive long and is always present in the query.
     */
    @GET("dashboard/babyhealthy/healthy-category-detail/{targetType}")
    Call <List<HealthyMonthDetail>> getHealthyCategoryDetail(@Path("targetType") int targetType, @Query("date") long date, @Query("categoryId") long categoryId);

    /**
     * Returns a single WristStrapActivity from a root-relative path, while getWristStrapActivitys
     * returns the plural wrapper.
     */
    @GET("/dashboard/allianzRun/get-ws-activity")
    Call<WristStrapActivity> getWristStrapActivity();

    @GET("/dashboard/wristStrap/get-ws-activity")
    Call<WristStrapActivitys> getWristStrapActivitys();

    /**
     * Takes the same BindingDevice body as bindingBand, but posts to the unbinding path.
     */
    @POST("dashboard/wristStrap/unbinding")
    Call<EmptyEntity> unBinding(@Body BindingDevice device);

    /**
     * The UserFeedbackReq is converted to the body.
     */
    @POST("admin/user-feedback")
    Call<EmptyEntity> userFeedback(@Body UserFeedbackReq req);

    @POST("dashboard/wristStrap/binding")
    Call<BindingDeviceBean> bindingBand(@Body BindingDevice device);

    /**
     * The UserFetalHeartBean is converted to the request body.
     */
    @POST("heartbeat/bind-fetal-heart")
    Call<EmptyEntity> bindFetalHeart(@Body UserFetalHeartBean id);

    @GET("heartbeat/{heartbeatId}")
    Call<HeartbeatDetails> getHeartbeatDetails(@Path("heartbeatId") String heartbeatId);


    /**
     * An HTTP DELETE keyed by the heartbeat id.
     */
    @DELETE("heartbeat/{heartbeatId}")
    Call<EmptyEntity> deleteHeartbeatSession(@Path("heartbeatId") String heartbeatId);

    /**
     * The saved KickSession is returned as the converted response.
     */
    @POST("kick/save")
    Call<KickSession> saveKickSession(@Body KickSession session);
    @GET("kick/list")
    Call<KickSessions> getKickSessions();

    /**
     * Deletes a kick session by id with an HTTP DELETE.
     */
    @DELETE("kick/{kickId}")
    Call<EmptyEntity> deleteKickSession(@Path("kickId") String kickId);

    /**
     * The two file parts are added unnamed as built by the caller, and null ones are left out. The
     * int rate is run through the converter into a part named rate.
     */
    @Multipart
    @POST("zuul/heartbeat/save")
    Call<HeartbeatSession> saveHeartbeat(@Part MultipartBody.Part file, @Part MultipartBody.Part cover,
                                         @Part("rate") int rate);

    /**
     * The page address is a query value, so Retrofit percent-encodes its '?', '&' and '=' instead
     * of letting them split this request's query string.
     */
    @GET("html-parser")
    Call<LinkDetails> getLinkDetails(@Query("url") String url);

    /**
     * A parameterless GET; the reply is converted into a HeartbeatSessions.
     */
    @GET("heartbeat/list")
    Call<HeartbeatSessions> getHeartbeatSessions();

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}

/*
 * Static helpers that hold no state of their own apart from the IS_LOGGING_HEARTBEAT flag: view
 * and keyboard tweaks, picker styling through public API or reflection, phone number checks, file
 * and package lookups, logout, and local reminders. A reminder's Notification is built at
 * scheduling time, packed into a broadcast Intent for NotificationPublisher, and set as a wake-up
 * alarm whose PendingIntent request code is the reminder id. cancelNotification finds that same
 * PendingIntent by id. Because the id is both the request code and the notification id, scheduling
 * again under one id replaces only that reminder.
 */
package com.solvonor.xinkaishi.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.NotificationPublisher;
import com.solvonor.xinkaishi.bean.PhoneNumber;
import com.solvonor.xinkaishi.bean.WeeklyNotificationResponse;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.action.NotificationActionListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Static helpers: views and keyboard, pickers, phone numbers, files, and the local reminders
 * (scheduled with AlarmManager, posted by the NotificationPublisher receiver).
 *
 * Reminder ids: 101 heartbeat, 202 weekly, 303 and 404 community, 505 journal, 606 nutrition,
 * 707 pregnancy week.
 */
public class Util {

    private static final String TAG = "Util";

    /** Heartbeat debug logs (HeartbeatActivity) are written only when this is true. */
    public static boolean IS_LOGGING_HEARTBEAT = false;
    /** Log file names under the app's external files dir. */
    public static final String CALLBACKS = "heartbeat_callbacks.csv";
    public static final String PROCESS_SHORT = "heartbeat_process_short.csv";
    public static final String PROCESS_LONG = "heartbeat_process_long.csv";

    /**
     * Each id is the PendingIntent request code and the notification id; clearEverything uses 202,
     * 303 and 404 as literals.
     */
    private static final int NOTIFICATION_ID_HEARTBEAT = 101;
    private static final int NOTIFICATION_ID_JOURNAL = 505;
    private static final int NOTIFICATION_ID_NUTRITION = 606;
    private static final int NOTIFICATION_ID_PREGNANCY = 707;


    /**
     * Compared against the country code with non-digits stripped, so "+86" and "86" both count as
     * mainland.
     */
    private static final String CHINA_COUNTRY_CODE = "86";

    /** Community reminders come on their weekday at this hour. */
    private static final int COMMUNITY_REMINDER_HOUR = 20;

    // ---------------------------------------------------------------- views

    public static void displayView(View view, boolean show) {
        if (view == null) return;
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static float getPixelFromDp(Context context, float dp) {
        // Returns an unrounded float: 16dp at density 2 gives 32.0, unlike DisplayUtil.dpToPixel,
        // which rounds.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getPixelFromSp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font size setting, so the same pixels give fewer sp
        // when fonts are enlarged.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Top of the view relative to its window's root view.
     */
    public static int getRelativeTop(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        // Adds each ancestor's top, which is relative to its own parent, until reaching the root:
        // a view at 10 inside a parent at 50 gives 60.
        while (parent instanceof View && parent != view.getRootView()) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return top;
    }

    /**
     * The row view of an adapter position, whether or not it is on screen.
     */
    public static View getViewByPosition(int position, ListView listView) {
        final int firstPosition = listView.getFirstVisiblePosition();
        // Example: first visible position 5 with 4 children makes 8 the last; position 7 returns
        // child 2.
        final int lastPosition = firstPosition + listView.getChildCount() - 1;
        if (position < firstPosition || position > lastPosition) {
            // Off-screen rows are built fresh by the adapter without a convertView, so the
            // returned view is not attached to the list.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - firstPosition);
    }

    public static void setTextShadow(TextView textView, boolean enable) {
        if (textView == null) return;
        if (enable) {
            // Blur radius 4, shifted 1px down, in black at 0x66 alpha; clearing sets radius 0 with
            // a transparent colour.
            textView.setShadowLayer(4f, 0f, 1f, 0x66000000);
        } else {
            textView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }

    /**
     * Puts the whole text on one logical line (line breaks become spaces), so a TextView with
     * maxLines and ellipsize=end cuts it at the end of its last line.
     */
    public static String formatTextMaxLineEnd(String text) {
        if (text == null) return "";
        // Trims the ends, then replaces every run of line breaks, with the whitespace around it,
        // by one space: "a \n\n b" becomes "a b".
        return text.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }

    /**
     * Sets the font from assets on every tab's text.
     */
    public static void changeTabFont(TabLayout tabLayout, String fontPath) {
        if (tabLayout == null || tabLayout.getChildCount() == 0) return;
        Typeface typeface = TypefaceUtils.load(tabLayout.getContext().getAssets(), fontPath);
        // A font that cannot be loaded leaves the tabs unchanged.
        if (typeface == null) return;
        // TabLayout's first child is the strip holding one view per tab; only TextViews directly
        // inside each tab view are changed.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof ViewGroup) {
                ViewGroup tabView = (ViewGroup) tab;
                for (int j = 0; j < tabView.getChildCount(); j++) {
                    View child = tabView.getChildAt(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTypeface(typeface);
                    }
                }
            }
        }
    }

    public static boolean checkDialogFragmentIsShowing(DialogFragment dialogFragment) {
        // False when there is no fragment or its dialog has not been created.
        return dialogFragment != null && dialogFragment.getDialog() != null
                && dialogFragment.getDialog().isShowing();
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token picks which window's keyboard to hide.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput toggles, so calling this while the keyboard is up can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    // ---------------------------------------------------------------- pickers

    /**
     * Midnight of the picked day, local time.
     */
    public static long getTimestampFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so the result is exact midnight;
        // getMonth is zero-based like Calendar.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public static void setDatePickerDividerColor(DatePicker datePicker, int colorResId, int heightDimenResId) {
        List<NumberPicker> pickers = new ArrayList<>();
        // Collects every NumberPicker nested anywhere in the DatePicker; if there are none,
        // nothing is styled.
        findNumberPickers(datePicker, pickers);
        for (NumberPicker picker : pickers) {
            setNumberPickerDividerColor(picker, colorResId);
            setNumberPickerDividerHeight(picker, heightDimenResId);
        }
    }

    private static void findNumberPickers(ViewGroup group, List<NumberPicker> result) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                result.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                // Searches depth-first, so pickers come out in layout order.
                findNumberPickers((ViewGroup) child, result);
            }
        }
    }

    public static void setNumberPickerDividerColor(NumberPicker picker, int colorResId) {
        // Resolves the colour resource against the picker's own context.
        setupNumberPickerDividerColor(picker, ContextCompat.getColor(picker.getContext(), colorResId));
    }

    public static void setNumberPickerDividerHeight(NumberPicker picker, int heightDimenResId) {
        // The dimension is converted to whole pixels before it is applied.
        setupNumberPickerDividerHeight(picker, picker.getResources().getDimensionPixelSize(heightDimenResId));
    }

    /**
     * The picker's selection divider drawable (a private field before Android 10).
     */
    public static void setupNumberPickerDividerColor(NumberPicker picker, int color) {
        setPickerField(picker, "mSelectionDivider", new ColorDrawable(color));
        picker.invalidate();
    }

    public static void setupNumberPickerDividerHeight(NumberPicker picker, int heightPx) {
        // From Android 10 the height has a public setter; earlier releases only have the private
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setSelectionDividerHeight(heightPx);
        } else {
            setPickerField(picker, "mSelectionDividerHeight", heightPx);
        }
        picker.invalidate();
    }

    private static void setPickerField(NumberPicker picker, String name, Object value) {
        try {
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(picker, value);
        } catch (Exception e) {
            // Any failure, such as a renamed field or denied access, is only logged and leaves the
            // picker as it was.
            Log.w(TAG, "NumberPicker." + name + ": " + e.getMessage());
        }
    }

    /**
     * Values are chosen by scrolling only: no keyboard, no editing of the middle value.
     */
    public static void setupNumberPicker(NumberPicker picker) {
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard; without wrapping, scrolling stops at the min and max values.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
    }

    // ---------------------------------------------------------------- phone numbers

    private static String digits(String text) {
        // Null gives "", and "+86" gives "86".
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * Mainland numbers (the China country code) are 11 digits starting with 1; other countries
     * take 5 to 15 digits.
     */
    public static boolean isValidPhoneNumber(String phone, Context context, String countryCode) {
        if (TextUtils.isEmpty(phone)) return false;
        String number = phone.trim();
        // Only outer spaces are trimmed, so a number with inner spaces or dashes fails here.
        if (!number.matches("[0-9]+")) return false;
        // An empty country code is treated as mainland: "13800000000" with "+86" passes, while
        // "23800000000" fails.
        if (TextUtils.isEmpty(countryCode) || digits(countryCode).equals(CHINA_COUNTRY_CODE)) {
            return number.matches("1[0-9]{10}");
        }
        // Elsewhere only the length counts: "12345" with "+44" passes.
        return number.length() >= 5 && number.length() <= 15;
    }

    /**
     * The number as the server keeps it: "+" country code digits, then the number, e.g.
     * "+8613800000000". Without a country code the number is returned as typed.
     */
    public static String getFormalPhoneNumberStr(String countryCode, String phone) {
        // Separators inside the number are kept as typed; only the country code is reduced to
        // digits.
        String number = phone == null ? "" : phone.trim();
        String code = digits(countryCode);
        if (TextUtils.isEmpty(code)) return number;
        return "+" + code + number;
    }

    public static PhoneNumber getFormalPhoneNumber(String countryCode, String phone) {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setPhone(getFormalPhoneNumberStr(countryCode, phone));
        return phoneNumber;
    }

    // ---------------------------------------------------------------- files and packages

    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String lower = path.toLowerCase(Locale.US);
        int query = lower.indexOf('?');
        // The query is cut before testing, and Locale.US lowercasing keeps the comparison
        // independent of the device language, so "a.GIF?x=1" counts as a gif.
        if (query >= 0) lower = lower.substring(0, query);
        return lower.endsWith(".gif");
    }

    /**
     * A new empty jpg file for the camera, in the app's pictures dir.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // A directory that cannot be created is reported as an IOException instead of failing
        // later in createTempFile.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("cannot create " + storageDir);
        }
        // createTempFile adds its own unique part to the name, so two calls in the same second
        // still give different files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    public static boolean isGPSEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // False when the location service is unavailable.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            KaishiApp.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The given packages that are installed, in the given order.
     */
    public static List<String> isPackageInstalled(String[] packageNames) {
        List<String> installed = new ArrayList<>();
        // A null array gives an empty list.
        if (packageNames == null) return installed;
        for (String packageName : packageNames) {
            if (isPackageInstalled(packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    /**
     * Appends the parts as one record to a log file in the app's external files dir.
     */
    public static void appendLogs(String fileName, String... parts) {
        File dir = KaishiApp.context.getExternalFilesDir(null);
        if (dir == null) dir = KaishiApp.context.getFilesDir();
        FileWriter writer = null;
        try {
            // Opens in append mode, and the parts are written back to back with no separator, so
            // callers supply their own commas and line breaks.
            writer = new FileWriter(new File(dir, fileName), true);
            for (String part : parts) {
                writer.write(part);
            }
        } catch (IOException e) {
            // Write errors are only logged; the record is dropped.
            Log.w(TAG, "appendLogs: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Logs out on this device: the session, the stored user and that user's own settings go, and
     * the pending reminders are cancelled. Settings of the device (intro seen, device id, ...) stay.
     */
    public static void clearEverything(Context context) {
        // The id is read before the stored user is replaced below, because the user's settings
        // file is named by it.
        String userId = Global.getMe().getId();
        cancelNotification(context, NOTIFICATION_ID_HEARTBEAT);
        cancelNotification(context, 202);
        cancelNotification(context, 303);
        cancelNotification(context, 404);
        cancelNotification(context, NOTIFICATION_ID_JOURNAL);
        cancelNotification(context, NOTIFICATION_ID_NUTRITION);
        // Together with the calls above, this cancels every reminder id listed in the class
        // comment.
        cancelPregnancy(context);
        // With no user id there is no per-user settings file to clear.
        if (!TextUtils.isEmpty(userId)) {
            context.getSharedPreferences(userId, Context.MODE_PRIVATE).edit().clear().apply();
        }
        Global.clearOAuthToken();
        Global.clearUcnCookie();
        // An empty user replaces the cached user and wrapper, then the stored user is removed.
        Global.setMe(new UserDetails());
        // Runs after setMe so the empty user, not the old one, is what stays cached.
        Global.deleteMe();
    }

    // ---------------------------------------------------------------- reminders

    /**
     * Milliseconds from now to the next given weekday (Calendar.SUNDAY = 1 ... SATURDAY = 7) at
     * 20:00; a time already past today counts from next week.
     */
    public static long calculateTimeDifference(int dayOfWeek) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves within the current week, which can land in the past; the loop
        // below then moves forward.
        target.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        target.set(Calendar.HOUR_OF_DAY, COMMUNITY_REMINDER_HOUR);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // Example: on a Wednesday at 21:00, asking for Wednesday gives today at 20:00, which has
        // passed, so one week is added and the result is 167 hours.
        while (!target.after(now)) {
            target.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return target.getTimeInMillis() - now.getTimeInMillis();
    }

    public static void scheduleCommunityNotification(Context context, long delay, int notificationId) {
        // The caller chooses the id, so the two community reminders (303 and 404) can be pending
        // at once.
        schedule(context, delay, notificationId,
                context.getString(R.string.core_notification_community), ActionTypeEnum.Community);
    }

    public static void scheduleJournalNotification(Context context, long delay) {
        scheduleJournalNotification(context, delay, NOTIFICATION_ID_JOURNAL);
    }

    public static void scheduleJournalNotification(Context context, long delay, int notificationId) {
        schedule(context, delay, notificationId,
                context.getString(R.string.core_notification_journal), ActionTypeEnum.Journal);
    }

    public static void scheduleNutritionNotification(Context context, long delay) {
        scheduleNutritionNotification(context, delay, NOTIFICATION_ID_NUTRITION);
    }

    public static void scheduleNutritionNotification(Context context, long delay, int notificationId) {
        schedule(context, delay, notificationId,
                context.getString(R.string.core_notification_nutrition), ActionTypeEnum.RecipeRecommend);
    }

    public static void scheduleHeartbeatNotification(Context context, long delay, int notificationId) {
        schedule(context, delay, notificationId,
                context.getString(R.string.core_notification_heartbeat), ActionTypeEnum.Heartbeat);
    }

    /**
     * The server's weekly message, opening the screen its action names.
     */
    public static void scheduleWeeklyNotification(Context context, long delay, String content,
                                                  WeeklyNotificationResponse.NotificationAction action,
                                                  int notificationId) {
        // Empty content schedules nothing and leaves any earlier reminder under this id in place.
        if (TextUtils.isEmpty(content)) return;
        schedule(context, delay, notificationId, content, getActionType(action));
    }

    private static ActionTypeEnum getActionType(WeeklyNotificationResponse.NotificationAction action) {
        // A null action, or one not listed, gives no type, so the reminder opens the inbox.
        if (action == null) return null;
        switch (action) {
            case community:
            case product_community:
                return ActionTypeEnum.Community;
            case journal:
                return ActionTypeEnum.Journal;
            case nutrition:
                return ActionTypeEnum.RecipeRecommend;
            case heartbeat:
            case device:
                return ActionTypeEnum.Heartbeat;
            case invite:
                return ActionTypeEnum.Invite;
            case pregnancy:
                return ActionTypeEnum.ToHomeFirstMenu;
            default:
                return null;
        }
    }

    /**
     * The message for the coming gestational week, at the start of that week; nothing when the
     * week has no message or there is no pregnancy.
     */
    public static void schedulePregnancyNotification(Context context) {
        // Nothing is scheduled when there is no user info or no due date.
        if (Global.getMe().getUserInfo() == null || Global.getMe().getUserInfo().getDueDate() <= 0) return;
        long now = System.currentTimeMillis();
        int nextWeek = DateUtil.getGestationalAge(now) + 1;
        // The array is indexed by nextWeek - 1, the current gestational age: age 10 gives nextWeek
        // 11 and index 10.
        int index = nextWeek - 1;
        if (index < 0 || index >= NotificationUtil.NOTIFICATION_WEEKLY_PREGNANCY_RES.length) return;
        int resId = NotificationUtil.NOTIFICATION_WEEKLY_PREGNANCY_RES[index];
        // Entries of -1 mark weeks with no message.
        if (resId == -1) return;
        // With nextWeek 11 this is the start date DateUtil gives plus 70 days.
        long weekStart = DateUtil.getStartDate() + (nextWeek - 1) * 7L * AlarmManager.INTERVAL_DAY;
        long delay = weekStart - now;
        // A moment already past is skipped rather than shown late.
        if (delay < 0) return;
        schedule(context, delay, NOTIFICATION_ID_PREGNANCY, context.getString(resId), ActionTypeEnum.ToHomeFirstMenu);
    }

    public static void cancelPregnancy(Context context) {
        cancelNotification(context, NOTIFICATION_ID_PREGNANCY);
    }

    /**
     * Cancels the pending alarm of this reminder and removes it if it is showing.
     */
    public static void cancelNotification(Context context, int notificationId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; matching ignores
        // extras, so the bare publisher intent with the same request code finds the one schedule
        // set.
        PendingIntent pending = PendingIntent.getBroadcast(context, notificationId, publisherIntent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null && alarmManager != null) {
            alarmManager.cancel(pending);
            // Cancelling the PendingIntent itself means a later FLAG_NO_CREATE lookup under this
            // id finds nothing.
            pending.cancel();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes the reminder if it is already showing.
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * The alarm goes to NotificationPublisher, which posts the Notification it carries.
     */
    private static Intent publisherIntent(Context context) {
        return new Intent(context, NotificationPublisher.class);
    }

    private static void schedule(Context context, long delay, int notificationId, String text, ActionTypeEnum type) {
        // The notification is built now and carried in the intent, so its text is fixed when it is
        // scheduled.
        Notification notification = buildNotification(context, notificationId, text, type);
        Intent intent = publisherIntent(context);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent under this id, and
        // setting an alarm with it replaces that id's earlier alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // A negative delay is clamped to 0, so the alarm fires at once; alarms set this way
            // may be delivered late to save power.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(0, delay), pending);
        }
    }

    /**
     * Tapping it goes through NotificationActionListener, which opens the screen of the type (the
     * inbox when there is none).
     */
    private static Notification buildNotification(Context context, int notificationId, String text, ActionTypeEnum type) {
        // The tap goes to a broadcast receiver rather than straight to an activity; the action
        // item carries only the type.
        Intent click = new Intent(context, NotificationActionListener.class);
        if (type != null) {
            ActionItem item = new ActionItem();
            item.setType(type);
            click.putExtra("action_item", item);
        }
        // Using the reminder id as the request code keeps each reminder's action item separate; a
        // shared code would overwrite the others' extras.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, notificationId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to a platform icon when the app has none; auto-cancel removes the
        // notification when tapped, and the big text style shows the whole text when expanded.
        return new NotificationCompat.Builder(context, NotificationPublisher.getChannelId(context))
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(clickIntent)
                .setAutoCancel(true)
                .build();
    }
}

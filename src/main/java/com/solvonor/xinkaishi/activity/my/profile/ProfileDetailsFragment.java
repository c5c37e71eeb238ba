/*
 * Shows the signed-in user's profile as an editable form and saves the edits to the server.
 * onViewCreated looks up the views, and initView fills them from the user held in Global and wires
 * clicks that open other screens; those screens are started on the host activity, so their results
 * arrive there, and public methods such as updateProfileImage, updateDueDate and updateStatus let
 * the caller push new values back in. DataChangedListener objects record which labels differ from
 * their starting text, and getDataChangedStatus combines them with the avatar flag. Saving uploads
 * a newly picked avatar first, when there is one, and then posts the whole profile. Every enqueued
 * call is kept in callsList so onDestroyView can cancel it, and a separate chain of dialogs binds
 * or unbinds a WeChat account.
 */
package com.solvonor.xinkaishi.activity.my.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.login.WeixinRegistePhoneValidateFragment;
import com.solvonor.xinkaishi.activity.my.duedate.DueDateActivity;
import com.solvonor.xinkaishi.activity.my.procreate.BabyBirthdaySelectorActivity;
import com.solvonor.xinkaishi.activity.my.procreate.BabyGenderSelectorActivity;
import com.solvonor.xinkaishi.activity.my.procreate.FromScreenEnum;
import com.solvonor.xinkaishi.activity.my.procreate.ProCreateStatusChooseActivity;
import com.solvonor.xinkaishi.activity.my.profile.view.RoleDialog;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.BaseEmptyResult;
import com.solvonor.xinkaishi.bean.LoginRequest;
import com.solvonor.xinkaishi.bean.WechatRegisterUserBean;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;
import com.solvonor.xinkaishi.domain.UserDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.PwdUtil;
import com.solvonor.xinkaishi.util.ToastUtil;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host context must implement OnFragmentInteractionListener, which onAttach enforces, and the
 * avatar upload path also casts the host activity to KaishiActivity.
 */
public class ProfileDetailsFragment extends Fragment {
    /**
     * Passed as the request code (100) when PhotoActivity is started for the avatar, so the picked
     * photo comes back to the host activity under this code.
     */
    private static final int BABY_BIRTHDAY_REQUEST_CODE = 100;
    /**
     * Working copy of the user, read from Global in initView, update and the nopregnant branch of
     * showItems; role and due-date edits are written straight into it.
     */
    private User me;
    /**
     * Rebuilt by showItems in the nopregnant case; the birthday click listener reads this field at
     * click time, so it always shows the latest instance.
     */
    DatePickerDialog birthDayDatePickerDialog;
    /**
     * Shared by the profile save and the WeChat flows: getProgressDialog creates it lazily, while
     * showProgressDialog replaces it with a fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * One OK-only dialog reused for both nickname validation errors; updateUser sets its message
     * before each show.
     */
    private AlertDialog alertDialog;

    /**
     * Set in onAttach and cleared in onDetach, so code that runs after detach must check it for
     * null, as the save callback does.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept from toModifyWeChat so toModifyWeChat2 can resend the same WeChat credentials after the
     * user confirms in showDialog32.
     */
    private String mOpenId;
    private String mAccessToken;

    ImageView mProfileImage;
    EditText mProfileNickname;

    LinearLayout mProfilePhoneNum;
    TextView mProfilePhoneNumText;
    TextView mProfilePhoneNumEdit;

    TextView mProfileLoginPwd;
    LinearLayout mProfileLoginPwdLayout;

    LinearLayout mProfileRole;
    TextView mProfileRoleEdit;
    TextView mProfileBirthday;
    ViewGroup mProfileBirthdayLayout;
    private LinearLayout mProfileWxBind;

    /**
     * Filled only by the DataChangedListener constructor; put replaces an earlier entry, so each
     * view has at most one tracked listener.
     */
    private final HashMap<View, DataChangedListener> changedListenerMap = new HashMap<>();

    /**
     * Set together by updateProfileImage; update uploads a file only when the flag is true and the
     * path is non-empty.
     */
    protected String mPhotoPath;
    protected boolean mImageChanged;
    /**
     * Recorded by the birthday picker callback and applied to the outgoing user in updateUser only
     * when birthdayChanged is true.
     */
    protected long newBirthday;
    protected boolean birthdayChanged;

    /**
     * Holds every call this fragment enqueues, and is also handed to KaishiCallback; onDestroyView
     * cancels each entry.
     */
    private ArrayList<Call<?>> callsList = new ArrayList<>();
    private UserDomain userDomain = new UserDomain();
    /**
     * Set by updateDueDate, updateBabyGender, updateBabyBirthday and updateStatus and returned by
     * shouldRefreshUser; nothing in this class resets it.
     */
    private boolean needUpdateAnyway;
    private TextView profileProcreateStatus;
    private TextView dueDateEdit;
    private TextView babyBirthdayEdit;
    private TextView babyGenderEdit;

    private View dueDateItem;
    private View babyBirthdayItem;
    private View babyGenderItem;
    private TitleBar titleBar;

    private LinearLayout mOtherLayout;
    private View mProfileRoleLine;
    private SwitchButton mWxSwitchButton;

    /**
     * Set only by updateDueDate; after a successful save it makes the success callback clear the
     * stored congratulations date.
     */
    protected boolean dueDateChanged;


    public static ProfileDetailsFragment newInstance() {
        return new ProfileDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initView, which dereferences every view field it sets.
        findViews(view);
        initView();
        // Records a screen-view event with the app's tracker once the view is ready.
        KaishiApp.TrackerAllMixpanelEvent("Profile: My Information",
                "Profile: My Information");
    }

    /**
     * Each lookup casts to the expected widget type; an id missing from the layout leaves its
     * field null and makes initView throw.
     */
    private void findViews(View view){
        mProfileImage = (ImageView) view.findViewById(R.id.profile_details_image);
        mProfileNickname = (EditText) view.findViewById(R.id.profile_details_nickname_edit);

        mProfilePhoneNum = (LinearLayout) view.findViewById(R.id.profile_details_phonenum);
        mProfilePhoneNumEdit = (TextView) view.findViewById(R.id.profile_details_phonenum_edit);
        mProfilePhoneNumText = (TextView) view.findViewById(R.id.profile_details_phonenum_text);

        mProfileLoginPwdLayout = (LinearLayout) view.findViewById(R.id.profile_login_pwd);
        mProfileLoginPwd = (TextView) view.findViewById(R.id.profile_details_pwd_edit);

        mProfileRole = (LinearLayout) view.findViewById(R.id.profile_details_role);
        mProfileRoleEdit = (TextView) view.findViewById(R.id.profile_details_role_edit);

        mProfileBirthdayLayout = (ViewGroup) view.findViewById(R.id.profile_details_birthday);
        mProfileBirthday = (TextView) view.findViewById(R.id.profile_details_birthday_edit);

        profileProcreateStatus = (TextView) view.findViewById(R.id.profile_details_procreate_status_edit);
        dueDateEdit = (TextView) view.findViewById(R.id.profile_details_due_date_edit);
        babyBirthdayEdit = (TextView) view.findViewById(R.id.profile_baby_birthday_edit);
        babyGenderEdit = (TextView) view.findViewById(R.id.profile_baby_gender_edit);
        dueDateItem = view.findViewById(R.id.profile_details_due_date);
        babyBirthdayItem = view.findViewById(R.id.profile_baby_birthday);
        babyGenderItem = view.findViewById(R.id.profile_baby_gender);

        titleBar = (TitleBar) view.findViewById(R.id.layout_header);

        mOtherLayout = (LinearLayout)view.findViewById(R.id.mOtherLayout);
        mProfileRoleLine = view.findViewById(R.id.profile_details_role_line);

        mWxSwitchButton = (SwitchButton)view.findViewById(R.id.wx_switch);
        mProfileWxBind = (LinearLayout) view.findViewById(R.id.profile_wx_bind);
    }

    public void initView() {
        // Assumes Global holds a user whose info and private-info objects are non-null, since the
        // lines below read them without checks.
        me = Global.getMe();

        // The switch mirrors the stored bind flag; showItems and the WeChat callbacks set it again
        // from the same source.
        mWxSwitchButton.setChecked(Global.getBindWechat());

        dueDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the host activity with request code 115, so the chosen due date is
                // delivered there rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getContext(), DueDateActivity.class), 115);
            }
        });

        String imgPath = me.getUserInfo().getImgUrl();
        // The avatar is resized to 80x80 and center-cropped, with the default profile icon shown
        // while loading and on error.
        KaishiApp.getPicasso().load(imgPath).resize(80, 80).placeholder(R.drawable.icon_default_profile)
                .error(R.drawable.icon_default_profile).centerCrop().into(mProfileImage);

        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), PhotoActivity.class)
                                .putExtra("title_extra", getString(R.string.my_avatar))
                                .putExtra("extra_is_avatar", true),
                        BABY_BIRTHDAY_REQUEST_CODE);
            }
        });

        // Initial texts are set before bindChangeListener runs, so filling the form does not mark
        // any field as changed.
        mProfileNickname.setText(me.getUserInfo().getNickname());

        final String phoneNum = me.getUserPrivateInfo().getPhone();

        // The label offers to set a phone number when none is stored and to change it otherwise.
        mProfilePhoneNumText.setText(
                TextUtils.isEmpty(phoneNum) ? getResources().getString(R.string.my_set_phonenum) :
                        getResources().getString(R.string.my_change_phonenum)
        );

        // Everything up to and including the first space is dropped: "+86 13800000000" becomes
        // "13800000000"; with no space indexOf gives -1, so the whole string is kept.
        String diplay_phoneNum = "";
        if (!TextUtils.isEmpty(phoneNum)) {
            diplay_phoneNum = phoneNum.substring(phoneNum.indexOf(" ") + 1);
        }

        mProfilePhoneNumEdit.setText(PwdUtil.formatDisplayPhone(diplay_phoneNum));
        // The captured phoneNum is the value at initView time, so the title chosen here does not
        // follow later phone changes until initView runs again.
        mProfilePhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileDetailsPhonePwdAtcivity.class);
                intent.putExtra("key_fragment", 1);
                if (TextUtils.isEmpty(phoneNum)) {
                    intent.putExtra("key_title", R.string.title_validate_phone_num);
                } else {
                    intent.putExtra("key_title", R.string.title_change_phone_num);
                }
                // Request code 111 with key_fragment 1 opens the phone screen; the same pair is
                // used wherever phone validation is offered.
                getActivity().startActivityForResult(intent, 111);
            }
        });

        mProfileWxBind.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Not yet bound: WXEntryActivity is opened in login and settings mode with the
                // window animation suppressed; already bound: the unbind flow starts.
                if (!Global.getBindWechat()) {
                    Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                    intent.putExtra("extra_is_login", true);
                    intent.putExtra("extra_is_setting", true);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    toUnbindingWechat();
                }
            }
        });

        mProfileLoginPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password requires a stored phone; without one the user is first
                // offered phone validation under request code 111.
                if (!TextUtils.isEmpty(me.getUserPrivateInfo().getPhone())) {
                    Intent intent = new Intent(getActivity(), ProfileDetailsPhonePwdAtcivity.class);
                    intent.putExtra("key_fragment", 2);
                    intent.putExtra("key_title", R.string.title_change_pwd);
                    intent.putExtra("extra_category", me);
                    getActivity().startActivityForResult(intent, 112);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.prompt)
                            .setMessage(R.string.my_pwd_prompt_dialog_content)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), ProfileDetailsPhonePwdAtcivity.class);
                                    intent.putExtra("key_fragment", 1);
                                    intent.putExtra("key_title", R.string.title_validate_phone_num);
                                    intent.putExtra("extra_category", me);
                                    getActivity().startActivityForResult(intent, 111);
                                }
                            })
                            .show();
                }

            }
        });

        mProfileRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoleDialog.Builder builder = new RoleDialog.Builder(getContext());
                RoleDialog dialog = builder.create();
                builder.setRoleSelectListener(new RoleDialog.RoleSelectListener() {
                    @Override
                    public void momSelect(boolean mon) {
                        // The role is written into the in-memory user at once; setting the label
                        // text also triggers its DataChangedListener.
                        me.setRole(mon ?
                                "Mom" : "Dad");
                        mProfileRoleEdit.setText(userDomain.getUserRole(getContext(), me));
                    }
                });
                // Preselects Mom when the stored role is empty or exactly "Mom" and passes false
                // for any other value.
                builder.roleSelect(TextUtils.isEmpty(me.getRole()) || me.getRole().equals("Mom"));
                dialog.show();
            }
        });

        mProfileRoleEdit.setText(userDomain.getUserRole(getContext(), me));
        Calendar c = Calendar.getInstance();
        long birthdayPref = me.getUserInfo().getBirthday();
        Calendar now = Calendar.getInstance();
        // Defaults when no birthday is stored: 1 July of the current year minus 24; a stored value
        // of 0 means unset.
        int birthYear = now.get(Calendar.YEAR) - 24;
        int birthMonth = Calendar.JULY;
        int birthDay = 1;
        if (birthdayPref != 0) {
            c.setTime(new Date(birthdayPref));
            birthYear = c.get(Calendar.YEAR);
            birthMonth = c.get(Calendar.MONTH);
            birthDay = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so one is added for display: JULY is 6 and is shown
            // as 7.
            mProfileBirthday.setText(DateUtil.formatYearMonthDay(getContext(),
                    birthYear, birthMonth + 1, birthDay));
        }
        birthDayDatePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A new value is recorded only when the picked time differs from the
                        // stored birthday; the label change then flags the birthday field through
                        // its listener.
                        if (getTimeFromDatePicker(view) != me.getUserInfo().getBirthday()) {
                            newBirthday = getTimeFromDatePicker(view);
                            birthdayChanged = true;
                            mProfileBirthday.setText(DateUtil.formatYearMonthDay(getContext(),
                                    year, monthOfYear + 1, dayOfMonth));
                        }
                    }
                }, birthYear, birthMonth, birthDay);
        // The maximum date is the current moment, so a birthday in the future cannot be picked.
        birthDayDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        mProfileBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthDayDatePickerDialog.show();
            }
        });

        alertDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is delegated to the host; this fragment does not check unsaved changes
                // itself.
                mListener.onLeavePage();
            }
        });

        titleBar.setRightSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // The keyboard is hidden before saving; update then reads the nickname from the
                // text field.
                Util.hideKeyboard(getActivity(), v);
                update();
            }
        });

        // With hasMainBandStatus true the label shows the sport string; otherwise it shows the
        // text resource of the user's procreate status.
        if(!Global.hasMainBandStatus()){
            profileProcreateStatus.setText(me.procreateStatus.strId);
        }else {
            profileProcreateStatus.setText(getString(R.string.sport));
        }

        profileProcreateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KaishiApp.TrackerAllMixpanelEvent("Profile: My Information: My State",
                        "Profile: My Information: My State");
                // Started with startActivity, not for a result, so any change made there returns
                // through updateStatus or another outside path.
                startActivity(ProCreateStatusChooseActivity.getStartMeIntent(getContext(), FromScreenEnum.fromSettingChangeStatus));
            }
        });

        babyBirthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 121 carries the current baby's birth date; the gender screen below
                // uses 122.
                getActivity().startActivityForResult(
                        BabyBirthdaySelectorActivity.getStartMeIntent(getContext(), me.getCurrentBaby().getBirthDate()),
                        121);
            }
        });

        babyGenderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(
                        BabyGenderSelectorActivity.getStartMeIntent(getContext(), FromScreenEnum.fromSettingChangeItem),
                        122);
            }
        });

        // showItems runs before bindChangeListener so the texts it sets become the listeners'
        // starting values.
        showItems(me);

        bindChangeListener();

    }

    /**
     * Decides which status rows are visible and fills them from the given user; initView and
     * updateStatus both call it.
     */
    private void showItems(User user) {

        mWxSwitchButton.setChecked(Global.getBindWechat());

        if (Global.hasMainBandStatus()) {
            // In this branch hasMainBandStatus is true, so every call passes false for the baby,
            // due-date and role rows.
            Util.displayView(babyBirthdayItem, !Global.hasMainBandStatus());
            Util.displayView(dueDateItem, !Global.hasMainBandStatus());
            Util.displayView(mProfileRole, !Global.hasMainBandStatus());
            Util.displayView(mProfileRoleLine, !Global.hasMainBandStatus());
            Util.displayView(babyGenderItem, !Global.hasMainBandStatus());
        } else {

            // Here hasMainBandStatus is false, so every call passes true; the three status rows
            // are then set to GONE again below and reopened case by case.
            Util.displayView(babyBirthdayItem, !Global.hasMainBandStatus());
            Util.displayView(dueDateItem, !Global.hasMainBandStatus());
            Util.displayView(mProfileRole, !Global.hasMainBandStatus());
            Util.displayView(mProfileRoleLine, !Global.hasMainBandStatus());
            Util.displayView(babyGenderItem, !Global.hasMainBandStatus());

            // Switching on a null enum throws NullPointerException, so the user's procreate status
            // must be set.
            ProcreateStatus procreateStatus = user.procreateStatus;

            // All three rows start hidden so that only the rows of the matching case become
            // visible; the role rows keep the state set above.
            dueDateItem.setVisibility(View.GONE);
            babyGenderItem.setVisibility(View.GONE);
            babyBirthdayItem.setVisibility(View.GONE);

            switch (procreateStatus) {
                case pregnant:
                    dueDateItem.setVisibility(View.VISIBLE);
                    // A due date of 0 means unset and leaves the label's current text in place.
                    if (user.getUserInfo().getDueDate() != 0) {

                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date(user.getUserInfo().getDueDate()));
                        int dueDateYear = c.get(Calendar.YEAR);
                        int dueDateMonth = c.get(Calendar.MONTH);
                        int dueDateDay = c.get(Calendar.DAY_OF_MONTH);
                        dueDateEdit.setText(DateUtil.formatYearMonthDay(getContext(), dueDateYear, dueDateMonth + 1, dueDateDay));
                    }
                    break;
                case gotBaby:
                    babyBirthdayItem.setVisibility(View.VISIBLE);
                    babyGenderItem.setVisibility(View.VISIBLE);
                    babyGenderEdit.setText(user.getCurrentBaby().getGender().getTextResId());
                    // An Unknown gender, and a birth date of 0, are shown in red, the latter as a
                    // "please choose" prompt; nothing here sets the colour back.
                    if (user.getCurrentBaby().getGender() == Baby.Gender.Unknown) {
                        babyGenderEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                    if (user.getCurrentBaby().getBirthDate() == 0) {
                        babyBirthdayEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        babyBirthdayEdit.setText(R.string.please_choose);
                    } else {
                        babyBirthdayEdit.setText(DateUtil.formatYearMonthDay(getContext(), user.getCurrentBaby().getBirthDate()));
                    }

                    break;
                case nopregnant:
                    // The non-pregnant status passes false for all five rows, overriding the true
                    // values passed above.
                    Util.displayView(babyBirthdayItem, false);
                    Util.displayView(dueDateItem, false);
                    Util.displayView(mProfileRole, false);
                    Util.displayView(mProfileRoleLine, false);
                    Util.displayView(babyGenderItem, false);

                    // Reloads the user from Global and rebuilds the birthday picker with the same
                    // defaults as initView, so the picker opens on the stored birthday.
                    me = Global.getMe();
                    Calendar c = Calendar.getInstance();
                    long birthdayPref = me.getUserInfo().getBirthday();
                    Calendar now = Calendar.getInstance();
                    int birthYear = now.get(Calendar.YEAR) - 24;
                    int birthMonth = Calendar.JULY;
                    int birthDay = 1;
                    if (birthdayPref != 0) {
                        c.setTime(new Date(birthdayPref));
                        birthYear = c.get(Calendar.YEAR);
                        birthMonth = c.get(Calendar.MONTH);
                        birthDay = c.get(Calendar.DAY_OF_MONTH);
                        mProfileBirthday.setText(DateUtil.formatYearMonthDay(getContext(),
                                birthYear, birthMonth + 1, birthDay));
                    }
                    birthDayDatePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    if (getTimeFromDatePicker(view) != me.getUserInfo().getBirthday()) {
                                        newBirthday = getTimeFromDatePicker(view);
                                        birthdayChanged = true;
                                        mProfileBirthday.setText(DateUtil.formatYearMonthDay(getContext(),
                                                year, monthOfYear + 1, dayOfMonth));
                                    }
                                }
                            }, birthYear, birthMonth, birthDay);
                    birthDayDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starting values are the texts the form was just filled with, so a field counts as changed
     * only when its text differs from them.
     */
    private void bindChangeListener() {
        mProfileNickname.addTextChangedListener(new DataChangedListener(mProfileNickname, me.getUserInfo().getNickname()));
        mProfileRoleEdit.addTextChangedListener(new DataChangedListener(mProfileRoleEdit, userDomain.getUserRole(getContext(), me)));

        // With no stored birthday (0) the starting value is the empty string.
        String birthday = "";
        if (me.getUserInfo().getBirthday() != 0) {
            birthday = DateUtil.formatYearMonthDay(getContext(), me.getUserInfo().getBirthday());
        }
        mProfileBirthday.addTextChangedListener(new DataChangedListener(mProfileBirthday, birthday));
    }

    /**
     * Marks the avatar as changed and previews the local file at 80x80; the upload itself waits
     * until update runs.
     */
    public void updateProfileImage(String photoPath) {
        mImageChanged = true;
        mPhotoPath = photoPath;
        KaishiApp.getPicasso().load(new File(photoPath)).resize(80, 80).centerCrop().into(mProfileImage);
    }

    /**
     * With a new avatar, the photo is sent first as a multipart "file" part of type image/jpeg and
     * the profile is saved afterwards; without one, the profile is saved at once.
     */
    public void update() {
        me = Global.getMe();
        getProgressDialog().show();
        if (mImageChanged && !TextUtils.isEmpty(mPhotoPath)) {
            File file = new File(mPhotoPath);
            MultipartBody.Part photoBody = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
            userDomain.invalidateAvatar(Global.getMe());
            final Call<User> uploadImageCall = KaishiApp.getApiService().uploadImage(photoBody);
            uploadImageCall.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        final User user = response.body();
                        if (getActivity() != null) {
                            // The returned user is stored in Global and later passed to
                            // updateUser, so the form fields are applied to the user carrying the
                            // new avatar.
                            Global.setMe(user);
                            UserScoreDetail userScoreDetail = response.body().getUserScoreDetail();
                            KaishiActivity kaishiActivity = (KaishiActivity) getActivity();
                            // The profile save starts only after the score snackbar is dismissed;
                            // the cast requires the host activity to be a KaishiActivity.
                            kaishiActivity.showScorePrompt(userScoreDetail, new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    updateUser(user);
                                }
                            });
                        }
                    } else {
                        // A failed upload still saves the rest of the profile, using the user read
                        // at the start of update.
                        updateUser(me);
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    // A call cancelled by onDestroyView skips the save.
                    if (!call.isCanceled()) {
                        updateUser(me);
                    }
                }
            });
            callsList.add(uploadImageCall);
        } else {
            updateUser(me);
        }
    }

    /**
     * Creates the saving dialog on first use; it cannot be cancelled, so the user cannot dismiss
     * it with back while a save runs.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.profile_details_saving));
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void updateUser(final User user) {
        // Guards against responses that arrive after the fragment has left its activity or while
        // the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String nickname = mProfileNickname.getText().toString().trim();
            // The nickname is trimmed first: "  abc  " becomes "abc" (3 characters) and passes; an
            // empty or 13-character result closes the progress dialog and shows the matching error
            // instead.
            if (TextUtils.isEmpty(nickname)) {
                getProgressDialog().dismiss();
                alertDialog.setMessage(getString(R.string.please_enter_nickname));
                alertDialog.show();
            } else if (nickname.length() > 12) {
                getProgressDialog().dismiss();
                alertDialog.setMessage(getString(R.string.nickname_too_long));
                alertDialog.show();
            } else {
                // Nickname and changed birthday are written into the passed user object itself
                // before it is sent.
                user.getUserInfo().setNickname(nickname);
                if (birthdayChanged) {
                    user.getUserInfo().setBirthday(newBirthday);
                }

                // An image URL equal, ignoring case, to the literal "img/url" is cleared to null
                // before sending; getImgUrl must not return null here or the comparison throws.
                if (user.getUserInfo().getImgUrl().equalsIgnoreCase("img/url")) {
                    user.getUserInfo().setImgUrl(null);
                }

                final Call<User> updateProfileCall = KaishiApp.getApiService().updateProfile(user);
                // KaishiCallback receives callsList and the context; dismissProgress is the hook
                // this fragment gives it to close the saving dialog.
                updateProfileCall.enqueue(new KaishiCallback<User>(callsList,getContext()) {
                    @Override
                    protected void success(Response<User> response) {
                        final User user = response.body();
                        if (getActivity() != null) {
                            if (dueDateChanged) {
                                Global.removeDateToShowCongrats();
                            }
                            // The saved user replaces the one inside the stored user details,
                            // which are written back to Global, reported to the event tracker and
                            // passed to the host.
                            UserDetails userWrapper = Global.getUserWrapper();
                            userWrapper.user = user;
                            Global.setMe(userWrapper);
                            KaishiApp.getEventTracker().trackUser(userWrapper);
                            if (mListener != null) {
                                mListener.onUpdateSuccess(user);
                            }
                        }
                    }

                    @Override
                    protected void dismissProgress() {
                        getProgressDialog().dismiss();
                    }
                });
                callsList.add(updateProfileCall);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The date comes from the picker, while hour, minute, second and millisecond keep the values
     * of the moment of the call in the default time zone.
     */
    public long getTimeFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling every call here keeps callbacks from acting on views that are being
        // destroyed.
        mProfileImage.setImageDrawable(null);
        for (Call<?> call : callsList) {
            call.cancel();
        }
    }

    @Override
    public void onDetach() {
        // A dialog still showing is dismissed so it does not outlive the host's window.
        super.onDetach();
        mListener = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Callbacks to the host for leaving the page and for a finished profile save.
     */
    public interface OnFragmentInteractionListener {
        void onLeavePage();

        void onUpdateSuccess(User user);
    }

    /**
     * True when any tracked label differs from its starting text or a new avatar was picked; due
     * date, baby and status changes are reported by shouldRefreshUser instead.
     */
    public boolean getDataChangedStatus() {
        for (Map.Entry<View, DataChangedListener> entry : changedListenerMap.entrySet()) {
            if (entry.getValue().isChanged) {
                return true;
            }
        }
        return mImageChanged;
    }

    /**
     * Writes the due date into the in-memory user, sets both flags and shows it with a one-based
     * month, as in showItems.
     */
    public void updateDueDate(long dueDate) {
        needUpdateAnyway = true;
        dueDateChanged = true;
        me.getUserInfo().setDueDate(dueDate);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(me.getUserInfo().getDueDate()));
        int dueDateYear = c.get(Calendar.YEAR);
        int dueDateMonth = c.get(Calendar.MONTH);
        int dueDateDay = c.get(Calendar.DAY_OF_MONTH);
        dueDateEdit.setText(DateUtil.formatYearMonthDay(getContext(), dueDateYear, dueDateMonth + 1, dueDateDay));
    }

    /**
     * True once any of the four update methods has run.
     */
    public boolean shouldRefreshUser() {
        return needUpdateAnyway;
    }

    /**
     * Only the label and the flag change here; the gender is not written into the user by this
     * method.
     */
    public void updateBabyGender(Baby.Gender gender) {
        needUpdateAnyway = true;
        babyGenderEdit.setText(gender.getTextResId());
    }

    public void updateBabyBirthday(long birthDate) {
        needUpdateAnyway = true;
        babyBirthdayEdit.setText(DateUtil.formatYearMonthDay(getContext(), birthDate));
    }

    /**
     * The parameter shadows the field me; showItems receives it, though its nopregnant case
     * reloads the field from Global.
     */
    public void updateStatus(User me) {
        needUpdateAnyway = true;
        if(!Global.hasMainBandStatus()){
            profileProcreateStatus.setText(me.procreateStatus.strId);
        }else {
            profileProcreateStatus.setText(getString(R.string.sport));
        }
        showItems(me);
    }

    /**
     * Stores the WeChat credentials for a possible second request and asks the server to bind them
     * to the current account.
     */
    public void toModifyWeChat(String openId, String accessToken) {
        mOpenId = openId;
        mAccessToken = accessToken;
        showProgressDialog();
        LoginRequest loginRequest = new LoginRequest(openId, accessToken, LoginRequest.AccountType.Wechat);
        Call<WechatRegisterUserBean> modifyWechatCall = KaishiApp.getApiService().modifyWechat(loginRequest);
        modifyWechatCall.enqueue(new Callback<WechatRegisterUserBean>() {
            @Override
            public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                // The progress dialog is closed before the result is handled.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A response with no body, such as a non-2xx response, shows the generic error
                // message. Return code 1 binds the account. Codes -1 and 2
                // show the dialogs built from the nickname in retMsg. Any other code does nothing
                // visible.
                if (response.body() == null) {
                    ToastUtil.show(getActivity(), getString(R.string.error_api_call_generic_msg), Toast.LENGTH_SHORT);
                    return;
                }
                if (response.body().success) {
                    if (response.body().retCode == 1) {
                        User user = response.body().data;
                        Global.setMe(user);
                        Global.setBindWechat(1);
                        // The switch reads the flag back from Global so it matches what was just
                        // stored.
                        mWxSwitchButton.setChecked(Global.getBindWechat());
                    } else if (response.body().retCode == -1) {
                        showDialog2(WeixinRegistePhoneValidateFragment.getNickName(response.body().retMsg));
                    } else if (response.body().retCode == 2) {
                        showDialog3(WeixinRegistePhoneValidateFragment.getNickName(response.body().retMsg));
                    }
                } else {
                    // A body whose success is false shows the server's own message.
                    ToastUtil.show(getActivity(), response.body().retMsg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network and conversion failures go to ApiGateway.handleFailure with the generic
                // message as fallback.
                ApiGateway.handleFailure(getActivity(), t, R.string.error_api_call_generic_msg);
            }
        });
        callsList.add(modifyWechatCall);

    }

    /**
     * Replaces any showing dialog with a new indeterminate, untitled one that cannot be cancelled;
     * it then becomes the dialog getProgressDialog returns.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(null);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Informational only: the confirm button just closes the dialog, and it cannot be closed by
     * touching outside it.
     */
    private void showDialog2(String nickName) {
        String msg = getString(R.string.weixin_setting_dialog2, nickName);
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Confirming leads to a second confirmation in showDialog32 with the same nickname; cancel
     * ends the flow.
     */
    private void showDialog3(final String nickName) {
        String msg = getString(R.string.weixin_setting_dialog3, nickName);
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.weixin_validate_dialog3_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDialog32(nickName);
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
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Confirming sends the second bind request through toModifyWeChat2 using the credentials kept
     * by toModifyWeChat.
     */
    private void showDialog32(String newName) {
        String msg = getString(R.string.weixin_setting_dialog32, newName);
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toModifyWeChat2();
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
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Confirming calls unbingWechat; cancel leaves the binding unchanged.
     */
    private void showUnbindWxDialog() {
        String msg = getString(R.string.weixin_setting_unbind_dialog);
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unbingWechat();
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
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Offers phone validation under request code 111 before WeChat can be unbound.
     */
    private void showUnbindWxToBindPhoneDialog() {
        String msg = getString(R.string.weixin_setting_unbind_to_bind_phone_dialog);
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.weixin_setting_unbind_to_bind_phone_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ProfileDetailsPhonePwdAtcivity.class);
                        intent.putExtra("key_fragment", 1);
                        intent.putExtra("key_title", R.string.title_validate_phone_num);
                        getActivity().startActivityForResult(intent, 111);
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
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Unbinding is offered only when the stored phone is non-empty and contains "+": "+86
     * 13800000000" passes, while "13800000000" leads to the phone prompt.
     */
    private void toUnbindingWechat() {
        final String phoneNum = me.getUserPrivateInfo().getPhone();
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.contains("+")) {
            showUnbindWxToBindPhoneDialog();
        } else {
            showUnbindWxDialog();
        }
    }

    /**
     * On success the bind flag is stored as 0 and the switch follows it; any other outcome leaves
     * the flag unchanged.
     */
    private void unbingWechat() {
        showProgressDialog();
        Call<BaseEmptyResult> call = KaishiApp.getApiService().unbindingWechat();
        call.enqueue(new Callback<BaseEmptyResult>() {
            @Override
            public void onResponse(Call<BaseEmptyResult> call, Response<BaseEmptyResult> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.body() == null) {
                    ToastUtil.show(getActivity(), getString(R.string.error_api_call_generic_msg), Toast.LENGTH_SHORT);
                    return;
                }
                if (response.body().success) {
                    Global.setBindWechat(0);
                    mWxSwitchButton.setChecked(Global.getBindWechat());
                } else {
                    ToastUtil.show(getActivity(), response.body().retMsg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<BaseEmptyResult> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ApiGateway.handleFailure(getActivity(), t, R.string.error_api_call_generic_msg);
            }
        });
        callsList.add(call);
    }

    /**
     * Requires toModifyWeChat to have run first, since it resends mOpenId and mAccessToken; on
     * success it stores the returned user and sets the bind flag to 1.
     */
    public void toModifyWeChat2() {
        showProgressDialog();
        LoginRequest loginRequest = new LoginRequest(mOpenId, mAccessToken, LoginRequest.AccountType.Wechat);
        Call<WechatRegisterUserBean> modifyWechatCall = KaishiApp.getApiService().modifyWechat2(loginRequest);
        modifyWechatCall.enqueue(new Callback<WechatRegisterUserBean>() {
            @Override
            public void onResponse(Call<WechatRegisterUserBean> call, Response<WechatRegisterUserBean> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.body() == null) {
                    ToastUtil.show(getActivity(), getString(R.string.error_api_call_generic_msg), Toast.LENGTH_SHORT);
                    return;
                }
                if (response.body().success) {
                    User user = response.body().data;
                    Global.setMe(user);
                    Global.setBindWechat(1);
                    mWxSwitchButton.setChecked(Global.getBindWechat());
                } else {
                    ToastUtil.show(getActivity(), response.body().retMsg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<WechatRegisterUserBean> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ApiGateway.handleFailure(getActivity(), t, R.string.error_api_call_generic_msg);
            }
        });
        callsList.add(modifyWechatCall);
    }

    /**
     * Registers itself in changedListenerMap under its view when constructed, and compares the
     * whole text with the starting value after every edit.
     */
    private class DataChangedListener implements TextWatcher {

        boolean isChanged;
        private String origin;

        DataChangedListener(View view, String origin) {
            this.origin = origin;
            changedListenerMap.put(view, this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing back to the starting text clears the flag: with origin "abc", typing "abcd"
            // sets it, and deleting the "d" clears it.
            isChanged = !s.toString().equals(origin);
        }
    }

    private class OutScopeDataChangedListener extends DataChangedListener {

        OutScopeDataChangedListener(View view, String origin) {
            super(view, origin);
            changedListenerMap.remove(this);
        }
    }
}

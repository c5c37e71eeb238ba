package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dashboard row of exactly four action buttons, bound by position to the first four entries of the
 * data list.
 */
public class ActionBtnModule extends FrameLayout {

  private ActionBtn mAction1;
  private ActionBtn mAction2;
  private ActionBtn mAction3;
  private ActionBtn mAction4;

  private List<ActionBtn> mActionList = new ArrayList<>();

  private List<ActionItem> mData;
  private ActionListener mListener;

  private int mIconSize;

  public ActionBtnModule(Context context) {
    this(context, null);
  }

  public ActionBtnModule(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ActionBtnModule(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.module_action_btn, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The child ids come from module_action_btn, which is inflated in the constructor, so they are
    // found here after inflation finishes.
    mAction1 = (ActionBtn) findViewById(R.id.action_btn_1);
    mAction2 = (ActionBtn) findViewById(R.id.action_btn_2);
    mAction3 = (ActionBtn) findViewById(R.id.action_btn_3);
    mAction4 = (ActionBtn) findViewById(R.id.action_btn_4);

    mAction1.setOnClickListener(mActionOnClickListener);
    mAction2.setOnClickListener(mActionOnClickListener);
    mAction3.setOnClickListener(mActionOnClickListener);
    mAction4.setOnClickListener(mActionOnClickListener);

    // List order fixes the mapping from button to data index used by rendering, the click handler
    // and updateActionBtn.
    mActionList.add(mAction1);
    mActionList.add(mAction2);
    mActionList.add(mAction3);
    mActionList.add(mAction4);

    mIconSize = (int) getContext().getResources().getDimension(R.dimen.icon_normal);
  }

  /**
   * Stores the list without copying it; rendering and clicks read it later, so it must hold at
   * least four items before either runs.
   */
  public ActionBtnModule setData(List<ActionItem> actionItems) {
    mData = actionItems;
    return this;
  }

  /**
   * Iterates over the four buttons, not the data, so a list with fewer than four items throws
   * IndexOutOfBoundsException.
   */
  public void rendering() {
    for (int i = 0; i < mActionList.size(); i++) {
      ActionItem item = mData.get(i);
      final ActionBtn actionBtn = mActionList.get(i);
      actionBtn.getTextView().setText(item.getItemName());
      String imageUrl = item.getImageUrl();
      if (!TextUtils.isEmpty(imageUrl)) {
        // Picasso holds its targets only weakly, which is why the target is stored as the text
        // view's tag below.
        Target target = new Target() {
          @Override
          public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable imgDrawable = new BitmapDrawable(actionBtn.getResources(), bitmap);
            actionBtn.getTextView()
                .setCompoundDrawablesWithIntrinsicBounds(null, imgDrawable, null, null);
          }

          @Override
          public void onBitmapFailed(Drawable errorDrawable) {

          }

          @Override
          public void onPrepareLoad(Drawable placeHolderDrawable) {

          }
        };
        KaishiApp.getPicasso()
            .load(item.getImageUrl())
            .resize(mIconSize, mIconSize)
            .tag(PICASSO_TAG_PREFIX + i)
            .into(target);

        // keep a strong reference so the target is not garbage collected
        actionBtn.getTextView()
            .setTag(target);
      }

      showUnRead(item, actionBtn);
    }
  }

  /**
   * For the check-in and health-check types, the marker shows until the stored date equals today's
   * date in yyyy/MM/dd; a missing record also shows it.
   */
  private void showUnRead(ActionItem actionItem, ActionBtn actionBtn) {
    if (actionItem.getType() != null) {
      switch (actionItem.getType()) {
        case Score:
          String today = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
          String record = Global.getSignInDate();
          Util.displayView(actionBtn.getUnRead(), !today.equals(record));
          break;
        case BornHealthyCheck: {
          String todayHealthCheck = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
          String recordHealthCheck = Global.getBornHealthyCheckUsed();
          Util.displayView(actionBtn.getUnRead(), !todayHealthCheck.equals(recordHealthCheck));
          Logging.d(
              "show unread flag in action button for BornHealthyCheck[today="
                  + todayHealthCheck + ", record=" + recordHealthCheck + "]"
          );
          break;
        }
        case PregnancyHealthyCheck: {
          String todayHealthCheck = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
          String recordHealthCheck = Global.getPregnancyHealthyCheckUsed();
          Util.displayView(actionBtn.getUnRead(), !todayHealthCheck.equals(recordHealthCheck));
          Logging.d(
              "show unread flag in action button for PregnancyHealthyCheck[today="
                  + todayHealthCheck + ", record=" + recordHealthCheck + "]"
          );
          break;
        }
        case BabyHealthyCheck: {
          String todayHealthCheck = DateUtil.getFormatDate(new Date(), "yyyy/MM/dd");
          String recordHealthCheck = Global.getBabyHealthyCheckUsed();
          Util.displayView(actionBtn.getUnRead(), !todayHealthCheck.equals(recordHealthCheck));
          Logging.d(
              "show unread flag in action button for BabyHealthyCheck[today="
                  + todayHealthCheck + ", record=" + recordHealthCheck + "]"
          );
          break;
        }
        default:
          break;
      }
    }
  }

  public ActionBtnModule setCallbackListener(ActionListener listener) {
    mListener = listener;
    return this;
  }

  public ActionBtnModule visible(boolean visible) {
    Util.displayView(this, visible);
    return this;
  }

  /**
   * Cancels the four image loads before detaching so no callback updates buttons that are off
   * screen.
   */
  @Override
  protected void onDetachedFromWindow() {
    for (int i = 0; i < mActionList.size(); i++) {
      KaishiApp.getPicasso().cancelTag(PICASSO_TAG_PREFIX + i);
    }
    super.onDetachedFromWindow();
  }

  /**
   * Only hides the marker; the persisted date is not written here, so the marker can return on the
   * next showUnRead call.
   */
  private void markRead(ActionItem actionItem, ActionBtn view) {
    if (view.getUnRead().getVisibility() == VISIBLE) {
      Util.displayView(view.getUnRead(), false);
      if (actionItem.getType() != null) {
        switch (actionItem.getType()) {
          case Heartbeat:
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Types with no case send no event because the name stays null; a null type throws when the
   * switch unboxes it.
   */
  private void trackEvent(ActionItem actionItem) {
    String mixpanelEventName = null;
    String ga_action = null;
    switch (actionItem.getType()) {
      case EatOrNot:
        mixpanelEventName = "Dashboard: To Can And Cannot Eat";
        ga_action = "Dashboard: To Can And Cannot Eat";
        break;
      case KickTracker:
        mixpanelEventName = "Dashboard: To Kick Tracker";
        ga_action = "Dashboard: To Kick Tracker";
        break;
      case Heartbeat:
        mixpanelEventName = "Dashboard: To Heartbeat";
        ga_action = "Dashboard: To Heartbeat";
        break;
      case Score:
        mixpanelEventName = "Dashboard: To Check-in";
        ga_action = "Dashboard: To Check-in";
        break;
      case PregnancyHealthyCheck:
      case BornHealthyCheck:
      case BabyHealthyCheck:
        mixpanelEventName = "Dashboard: To Health Tracker";
        ga_action = "Dashboard: To Health Tracker";
        break;
      case Tools:
        mixpanelEventName = "Dashboard: To Pregnant Tools";
        ga_action = "Dashboard: To Pregnant Tools";
        break;
    }

    if (!TextUtils.isEmpty(mixpanelEventName)) {
      KaishiApp.TrackerAllMixpanelEvent(mixpanelEventName, ga_action);
    }
  }

  /**
   * One shared listener serves all four buttons and works out which slot was clicked from the
   * view.
   */
  private final View.OnClickListener mActionOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int index = findIndex(v);
      trackEvent(mData.get(index));
      markRead(mData.get(index), (ActionBtn) v);
      // No null check here, so setCallbackListener must be called before any click.
      mListener.onAction(mData.get(index));
    }

    // Falls back to index 0 when the view is not one of the four buttons.
    private int findIndex(View v) {
      int index = 0;
      for (int i = 0; i < mActionList.size(); i++) {
        View bindView = mActionList.get(i);
        if (bindView.equals(v)) {
          index = i;
          break;
        }
      }
      return index;
    }
  };

  public List<ActionItem> getData() {
    return mData;
  }

  /**
   * Recomputes the marker only for items of the given type; data beyond the fourth item would
   * throw on mActionList.get.
   */
  public void updateActionBtn(ActionTypeEnum type) {
    int i = 0;
    for (ActionItem item : mData) {
      if (item.getType() != null && item.getType() == type) {
        showUnRead(item, mActionList.get(i));
      }

      ++i;
    }
  }

  public interface ActionListener extends OnFragmentInteractionListener {
    void onAction(ActionItem actionItem);
  }

  private static final String PICASSO_TAG_PREFIX = "ActionBtnModule_IMG_";
}

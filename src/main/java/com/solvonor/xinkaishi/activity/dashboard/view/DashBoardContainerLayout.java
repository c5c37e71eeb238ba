/*
 * Hosts the dashboard by inflating a layout that holds a top header, a banner slot and a scroll
 * view, and snaps the scroll position once scrolling settles. A delayed handler message carries an
 * earlier scroll position. If that position matches the current one, scrolling is treated as
 * stopped. Above the banner, the view then smooth-scrolls either to the top or to the banner,
 * depending on offsetsum.
 */
package com.solvonor.xinkaishi.activity.dashboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Logging;

public class DashBoardContainerLayout extends FrameLayout {

	public final String TAG = "DashBoardContainerLayout";
	// 用来放banner的框架
	private FrameLayout banner;
	public FrameLayout bannerTop;
	public FrameLayout bannerButton;

	private ViewGroup top;

	private DashBoardScrollView myScrollView;

	private int press_y = -1;
	/**
	 * 记录上次滑动的距离
	 */
	private int scroll_position = 0;

	private int MSG_CHECK_STOP = 1;
	/**
	 * 发送检测消息的延迟时间
	 */
	private static final int MSG_CHECK_STOP_DELAY_TIME = 20;
	// 阻尼用到的值
	private static int OFFSET_MAX = 50;

	// 后退过程中距离顶部探的距离和
	private int offsetsum;

	public DashBoardContainerLayout(Context context) {
		this(context, null);
	}

	public DashBoardContainerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashBoardContainerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout's views to this container, so every
		// findViewById call below must come after it.
		LayoutInflater.from(context).inflate(
				R.layout.view_dashboard_container, this);
		top = (ViewGroup) findViewById(R.id.module_top);
		banner = (FrameLayout) findViewById(R.id.dashboard_banner);
		bannerTop = (FrameLayout) findViewById(R.id.dashboard_banner_top);
		bannerButton = (FrameLayout) findViewById(R.id.dashboard_banner_button);
		myScrollView = (DashBoardScrollView) findViewById(R.id.dashboard_scroll_view);
	}
	
	public void scrollToTop(){
		
		myScrollView.smoothScrollTo(0, 0);
	}
	public void addBanner(View v){
		// Clearing first keeps one child in the banner slot, so each call replaces the previous
		// banner.
		banner.removeAllViews();
		
		banner.addView(v);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHECK_STOP) {
				int old_scroll_position = msg.arg1;
				// Equal positions 20 ms apart mean scrolling has stopped; otherwise the check is
				// posted again with the current position as the new baseline.
				if (old_scroll_position == scroll_position) {
					// 仅当滚动位置在banner上方时才进行顶部复位
					if (scroll_position < banner.getTop()) {
						Logging.d(TAG, "offsetsum = " + offsetsum);
						// Example: offsetsum -30 has a magnitude below OFFSET_MAX (50), so the
						// view snaps to the top, while -60 stops at banner.getTop(); any value of
						// 0 or more snaps to the top.
						if (offsetsum >= 0) {
							myScrollView.smoothScrollTo(0, 0);
						} else if (offsetsum < 0) {
							// 拉动距离未达到临界值时复位顶部，否则停在banner处
							if (Math.abs(offsetsum) < OFFSET_MAX) {
								myScrollView.smoothScrollTo(0, 0);
							} else {
								myScrollView.smoothScrollTo(0, banner.getTop());
							}
						}
					}
				} else {
					sendCheckMsg(scroll_position);
				}
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	private void sendCheckMsg(int old_scroll_position) {
		// arg1 holds the baseline position that handleMessage compares against scroll_position.
		Message message = mHandler.obtainMessage(MSG_CHECK_STOP);
		// 传入旧的数据
		message.arg1 = old_scroll_position;
		mHandler.sendMessageDelayed(message, MSG_CHECK_STOP_DELAY_TIME);
	}

	
	private void changeTopHeight(int t) {
		// Moves the header up in proportion to the scroll using measured heights, so it is
		// meaningful only after layout. Example: scrollY 100, banner 200 and top 400 give
		// -(100*200/(400-200)) = -100.
		top.setTranslationY(-((float)myScrollView.getScrollY()*banner.getMeasuredHeight()/(top.getMeasuredHeight()-banner.getMeasuredHeight())));
	}
	
	public static void setAlpha(ViewGroup viewGroup, int alpha) {
        // Walks the view tree recursively. Images change only their drawable's alpha, while text
        // views change their view alpha, text colours and background. Other leaf view types are
        // skipped.
        for(int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            if(view instanceof ViewGroup){
            	setAlpha((ViewGroup)view, alpha);
            } else if (view instanceof ImageView) {
            	ImageView _view = (ImageView) view;
                if (_view.getDrawable() != null) {
                	_view.getDrawable().setAlpha(alpha);
                }
            } else if (view instanceof TextView) {
            	TextView _view = (TextView) view;
                 _view.setAlpha(alpha);
                 // withAlpha applies the same alpha to the colour of every state in the list.
                 ColorStateList colorStateList = _view.getTextColors().withAlpha(alpha);
                 _view.setTextColor(colorStateList);
                 if (_view.getBackground() != null) {
                	 _view.getBackground().setAlpha(alpha);
                 }
            }
        }
        if (viewGroup.getBackground() != null) {
        	viewGroup.getBackground().setAlpha(alpha);
        }
}




}

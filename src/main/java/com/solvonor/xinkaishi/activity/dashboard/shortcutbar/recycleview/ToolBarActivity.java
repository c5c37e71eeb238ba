/*
 * Lets the user reorder toolbar entries in one list split by two header rows into a selected
 * section and an unselected section. onCreate fills datas from the stored ToolbarInfo, and the
 * adapter is handed that same list object, so every swap the drag callback makes in datas is what
 * the adapter shows. Drags start only from a long press on a non-header row. While dragging, the
 * callback moves entries and recolors the title by which side of the unselected header it lands
 * on. Saving turns the list back into a ToolbarInfo through the adapter, and leaving with unsaved
 * changes asks for confirmation.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolBarActivity extends KaishiActivity {

	private final static String TAG = "ToolBarActivity";

	/**
	 * 被设置为成员变量 保证 内部类 操控同一份变量
	 */
	private ToolBarDragAdapter myAdapter;

	private int startPosition;
	private int endPosition;
	private ItemTouchHelper mItemTouchHelper;
	private Context          mContext                       = this;

	private SwipeRecyclerView mRecyclerView;

	private List<ToolBar> datas        = new ArrayList<>();
	private List<ToolBar> mOldList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_main);
		initData(Global.getToolbar());
		initView();
		KaishiApp.TrackerAllMixpanelEvent("ToolBar: View", "ToolBar: View");
	}

	/**
	 * Rebuilds datas in place as selected header, selected ids, unselected header, unselected ids.
	 * For example, selectToolbars [3, 7] and unSelectToolbars [5] give the ids [-10000, 3, 7,
	 * -10001, 5]. With a null toolbarInfo the list is left as it was.
	 */
	private void initData(ToolbarInfo toolbarInfo) {

		if (toolbarInfo != null) {

			// Clearing instead of reassigning keeps the list object the adapter already holds.
			datas.clear();
			datas.add(ToolBar.getToolBar(-10000L));
			if (!CollectionUtil.isEmpty(toolbarInfo.selectToolbars)) {
				for (long toolbarId : toolbarInfo.selectToolbars) {
					datas.add(ToolBar.getToolBar(toolbarId));
				}
			}
			datas.add(ToolBar.getToolBar(-10001L));
			if (!CollectionUtil.isEmpty(toolbarInfo.unSelectToolbars)) {
				for (long toolbarId : toolbarInfo.unSelectToolbars) {
					datas.add(ToolBar.getToolBar(toolbarId));
				}
			}
		}
	}

	private void initView() {

		final TitleBar titleBar = (TitleBar) findViewById(R.id.layout_header);

		titleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		titleBar.getRightSection().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving leaves through finish() rather than onBackPressed, so no unsaved-changes
				// prompt appears on this path.
				KaishiApp.TrackerAllMixpanelEvent("ToolBar: View Save", "ToolBar: View Save");
				saveToolBars();
				finish();
			}
		});

		mRecyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		 myAdapter = new ToolBarDragAdapter(mContext, datas, new ToolBarDragAdapter.ToolBarInterface() {
			@Override
			public void onResetClick() {
				Logging.d(TAG, "onResetClick");
				// Reset refills the shared list from the default list for the user's
				// procreateStatus, then notifies the adapter, because the rows were replaced
				// wholesale.
				initData(ToolBar.getDefaultList(Global.getUserWrapper().user.procreateStatus));
				myAdapter.notifyDataSetChanged();
			}
		});
		mRecyclerView.setAdapter(myAdapter);
		// Long presses are handled by this listener rather than by ItemTouchHelper, and this is
		// where every drag begins.
		mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
			}

			@Override
			public void onItemLongClick(RecyclerView.ViewHolder vh) {
				//不是headHolder就进行拖动
				if (datas.get(vh.getLayoutPosition()).id != -10000L &&
						datas.get(vh.getLayoutPosition()).id != -10001L) {
					KaishiApp.TrackerAllMixpanelEvent("ToolBar: View Drag", "ToolBar: View Drag");
					// Records the start position and copies the current order of entries before
					// the drag changes datas.
					startPosition = vh.getLayoutPosition();
					mOldList.clear();
					for (ToolBar tb : datas){
						mOldList.add(tb);
					}
					// mItemTouchHelper is assigned later in this same initView call, so it is
					// already set by the time any touch arrives.
					mItemTouchHelper.startDrag(vh);

					//震动一下
					Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					if (vib != null) {
						// Gives a 70 ms vibration as feedback that the drag has started.
						vib.vibrate(70);
					}
				}
			}
		});

		mItemTouchHelper = new ItemTouchHelper(new ExtendItemTouchHelperCallback() {

			/**
			 * 当item被拖拽的时候回调
			 * @param viewHolder
			 * @param actionState
			 */
			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

				// Only a non-idle state, meaning a drag has begun, switches the title to the
				// background used while dragging. clearView restores the normal background.
				if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
					final TextView tv = (TextView) viewHolder.itemView.findViewById(R.id.tv_title);
					if (tv != null) {
						tv.setBackgroundResource(R.drawable.white_bg_rounded_transparent);
					}
				}
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView,
					RecyclerView.ViewHolder viewHolder) {

				// initView installs a LinearLayoutManager, so the else branch applies: vertical
				// drag only, with swiping turned off.
				if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
					final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
							| ItemTouchHelper.RIGHT;
					final int swipeFlags = 0;
					return makeMovementFlags(dragFlags, swipeFlags);
				} else {
					final int position = viewHolder.getAdapterPosition();
					final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
					final int swipeFlags = 0;
					return makeMovementFlags(dragFlags, swipeFlags);
				}
			}

			/**
			 * 如果要设置指定的ViewHolder不能被拖动,ViewHolder不能盖在它的上面
			 *
			 * @param recyclerView
			 * @param current
			 * @param target
			 * @return 如果不让拖拽和产生交换或者移动动画,那么就返回false;
			 */
			@Override
			public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
					RecyclerView.ViewHolder target) {

				// Every target is accepted, so the toPosition check in onMove is the only thing
				// that keeps the top row in place.
				int toPos = target.getAdapterPosition();
				return true;
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
					RecyclerView.ViewHolder target) {
				Logging.d(TAG, "onMove");
				int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
				int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position

				Logging.d(TAG, "fromPosition = " + fromPosition);
				Logging.d(TAG, "toPosition = " + toPosition);
				// Refusing position 0 keeps the selected header as the first row. The unselected
				// header can still be passed over, which moves entries between the sections.
				if (toPosition == 0) {
					return false;
				}
				endPosition = toPosition;
				// Adjacent swaps shift every row in between by one place. Moving from 2 to 5 swaps
				// (2,3), (3,4) and (4,5), so the dragged item ends at 5 and the former rows 3 to 5
				// move up one.
				if (fromPosition < toPosition) {
					//分别把中间所有的item的位置重新交换
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(datas, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(datas, i, i - 1);
					}
				}

				// The list is changed before notifyItemMoved, so the adapter's positions match
				// datas when the move animates.
				myAdapter.notifyItemMoved(fromPosition, toPosition);

				// The header position is read after the swap, so the color shows the section the
				// item has just entered: theme pink above the unselected header, body color below
				// it, matching onBindViewHolder.
				int unSelectPosition = myAdapter.getUnSelectPosition();
				if (unSelectPosition != -1) {
					if (toPosition <= unSelectPosition) {
						((ToolBarDragAdapter.ViewHolder) viewHolder).tv_title.setTextColor(getResources().getColor(R.color
								.default_theme_pink));
					} else if (toPosition > unSelectPosition) {
						((ToolBarDragAdapter.ViewHolder) viewHolder).tv_title.setTextColor(getResources().getColor(R.color
								.default_body_color));
					}
				}

				//拖动的ViewHolder的Position和目标ViewHolder的 Position 交换 在没到达目的地之前，集合数据是动态改变的
				return true;
			}

			@Override
			public boolean isLongPressDragEnabled() {
				//拖动由 onItemLongClick 中的 startDrag 触发
				return false;
			}

			/**
			 * 拖拽结束后调用
			 * @param recyclerView
			 * @param viewHolder
			 */
			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				final TextView tv = (TextView) viewHolder.itemView.findViewById(R.id.tv_title);
				if (tv != null) {
					tv.setBackgroundResource(R.drawable.white_bg_rounded);
				}

				// After the drop, a header at index 4 or lower is swapped with the next row. For
				// example, with the header at 3 (two selected items), the row at 4 moves to 3 and
				// becomes selected, and notifyDataSetChanged redraws all rows and colors.
				int unSelectPosition = myAdapter.getUnSelectPosition();
				if (unSelectPosition <= 4) {
					Logging.d(TAG, "need reset arry");
					Logging.d(TAG, "unselectPosition= " + unSelectPosition);
					Logging.d(TAG, "startPosition= " + startPosition);
					Logging.d(TAG, "endPosition= " + endPosition);
					Collections.swap(datas, unSelectPosition, unSelectPosition + 1);
					myAdapter.notifyDataSetChanged();
				} else {
					Logging.d(TAG, "don't need reset arry");
				}
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				//侧滑删除可以使用
			}
		});
		mItemTouchHelper.attachToRecyclerView(mRecyclerView);
	}

	@Override
	public void onBackPressed() {

		// Dirty means the current list differs from the stored toolbar. Confirming closes without
		// saving, and cancel keeps the screen open.
		if (myAdapter != null && myAdapter.isDataDirty()) {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.prompt)
					.setMessage(R.string.toolbar_dirty_alery_body)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							ToolBarActivity.super.onBackPressed();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create();

			dialog.show();
		} else {
			super.onBackPressed();
		}


	}

	public void saveToolBars() {
		final boolean isDirty = myAdapter != null && myAdapter.isDataDirty();
		Logging.d(TAG, "isDirty = " + isDirty);
		// Only a changed list is stored globally and reported as RESULT_OK, so an unchanged screen
		// returns no result.
		if (isDirty && myAdapter != null) {
			ToolbarInfo newToolbarInfo = myAdapter.getNewToolBarInfo();
			Global.setToolBar(newToolbarInfo);
			setResult(Activity.RESULT_OK);
			ToolBar.updateToolbarList(mContext, mCallList, newToolbarInfo);
		}
	}
}

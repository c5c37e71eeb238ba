/*
 * Shows a shared list of ToolBar entries in which the ids -10000 and -10001 mark the selected and
 * unselected header rows, and every other id is a normal row. getItemViewType maps each entry to
 * an ITEM_TYPE ordinal, and onCreateViewHolder uses that ordinal to inflate the matching layout.
 * The header positions also set the title colors and decide how the list turns back into a
 * ToolbarInfo. The list is kept by reference, so the owner's changes show up after the owner calls
 * the notify methods.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolBar;
import com.solvonor.xinkaishi.activity.dashboard.shortcutbar.ToolbarInfo;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;

import java.util.List;

public class ToolBarDragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static enum ITEM_TYPE {
		ITEM_TYPE_HEAD_SELECT,
		ITEM_TYPE_HEAD_UNSELECT,
		ITEM_TYPE_TEXT
	}

	public interface ToolBarInterface {
		void onResetClick();
	}

	private List<ToolBar> datas;
	private LayoutInflater mLiLayoutInflater;
	private Context        mContext;
	private ToolBarInterface mListener;

	public ToolBarDragAdapter(Context context, List<ToolBar> data, ToolBarInterface listener) {
		this.datas = data;
		mContext = context;
		mListener = listener;
		mLiLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Scans in order and returns the index of the first unselected header. It returns -1 for an
	 * empty list or when the header is absent.
	 */
	public int getUnSelectPosition() {
		if (!CollectionUtil.isEmpty(datas)) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).id == -10001L) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Each header switches which list the following ids go into, and entries before the first
	 * header are dropped because setValue is still null. For example, [-10000, 3, 7, -10001, 5]
	 * gives selectToolbars [3, 7] and unSelectToolbars [5].
	 */
	public ToolbarInfo getNewToolBarInfo() {

		ToolbarInfo newToolbarInfo = new ToolbarInfo();
		if (!CollectionUtil.isEmpty(datas)) {
			List<Long> setValue = null;
			for (ToolBar tb : datas) {
				if (tb.id == -10000L) {
					setValue = newToolbarInfo.selectToolbars;
				} else if (tb.id == -10001L) {
					setValue = newToolbarInfo.unSelectToolbars;
				} else {
					if (setValue != null) {
						setValue.add(tb.id);
					}
				}
			}
		}
		return newToolbarInfo;
	}

	/**
	 * Compares both sections by size and then id by id in order, so reordering within a section
	 * also counts as dirty. For example, old [3, 7] against new [7, 3] is dirty at i = 0. If
	 * either info is null, the result stays true.
	 */
	public boolean isDataDirty() {
		ToolbarInfo oldToolbarInfo = Global.getToolbar();
		ToolbarInfo newToolbarInfo = getNewToolBarInfo();
		boolean isDirty = true;
		if (newToolbarInfo != null && oldToolbarInfo != null) {
			if (newToolbarInfo.selectToolbars.size() == oldToolbarInfo.selectToolbars.size()) {
				for (int i = 0; i < newToolbarInfo.selectToolbars.size(); i++) {
					if (!sameId(newToolbarInfo.selectToolbars.get(i), oldToolbarInfo.selectToolbars.get(i))) {
						return isDirty;
					}
				}
			} else {
				return isDirty;
			}
			if (newToolbarInfo.unSelectToolbars.size() == oldToolbarInfo.unSelectToolbars.size()) {
				for (int i = 0; i < newToolbarInfo.unSelectToolbars.size(); i++) {
					if (!sameId(newToolbarInfo.unSelectToolbars.get(i), oldToolbarInfo.unSelectToolbars.get(i))) {
						return isDirty;
					}
				}
			} else {
				return isDirty;
			}

			isDirty = false;
		}
		return isDirty;
	}

	// 按值比较两个 id，允许为 null
	private static boolean sameId(Long first, Long second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE.ITEM_TYPE_HEAD_SELECT.ordinal()) {
			return new HeadSelectHolder(
					mLiLayoutInflater.inflate(R.layout.item_toolbar_header_select, parent, false));
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_HEAD_UNSELECT.ordinal()) {

			return new HeadUnSelectHolder(
					mLiLayoutInflater.inflate(R.layout.item_toolbar_header_unselect, parent, false));
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()) {
			return new ViewHolder(mLiLayoutInflater.inflate(R.layout
					.item_toolbar_normal, parent, false));
		}
		// getItemViewType only produces the three ITEM_TYPE ordinals, so one of the branches above
		// always matches.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header rows are never ViewHolder instances, so each recycled text row gets exactly one
		// of the two colors set.
		if (holder instanceof ViewHolder) {
			((ViewHolder) holder).tv_title.setText(datas.get(position).name);
			int unSelectPosition = getUnSelectPosition();
			if (position < unSelectPosition) {
				((ViewHolder) holder).tv_title.setTextColor(mContext.getResources().getColor(R.color
						.default_theme_pink));
			}
			if (position > unSelectPosition) {
				((ViewHolder) holder).tv_title.setTextColor(mContext.getResources().getColor
						(R.color.default_body_color));
			}
		} else if (holder instanceof HeadSelectHolder) {
			((HeadSelectHolder) holder).reset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					KaishiApp.TrackerAllMixpanelEvent("ToolBar: View Reset", "ToolBar: View Reset");
					if (mListener != null) {
						mListener.onResetClick();
					}
				}
			});
		} else if (holder instanceof HeadUnSelectHolder) {

		}
	}

	@Override
	public int getItemViewType(int position) {
		ITEM_TYPE viewType = null;
		//返回ToolBarBean里面的viewType
		switch ((int) datas.get(position).id) {
			case -10000:
				viewType = ITEM_TYPE.ITEM_TYPE_HEAD_SELECT;
				break;
			case -10001:
				viewType = ITEM_TYPE.ITEM_TYPE_HEAD_UNSELECT;
				break;
			default:
				viewType = ITEM_TYPE.ITEM_TYPE_TEXT;
				break;
		}
		return viewType.ordinal();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return datas == null ? 0 : datas.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView     tv_title;
		public LinearLayout ll_item;

		public ViewHolder(View view) {
			super(view);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		}
	}

	public class HeadSelectHolder  extends RecyclerView.ViewHolder{
		public TextView     tv_title, reset;
		public LinearLayout ll_item;

		public HeadSelectHolder(View view) {
			super(view);

			ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			reset = (TextView) view.findViewById(R.id.reset);
		}
	}

	public class HeadUnSelectHolder  extends RecyclerView.ViewHolder{
		public TextView     tv_title;
		public LinearLayout ll_item;

		public HeadUnSelectHolder(View view) {
			super(view);

			ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}

}

/*
 * A self-contained coupon list for one tab: it inflates its own layout with a swipe-to-refresh
 * recycler view and an empty view, maps its type to three Boolean filters, and fetches the
 * matching coupons in one request. getDatas is the only load path, called by the owning activity
 * and by the swipe gesture. On success it replaces the whole adapter content, and it swaps in the
 * empty view when the result is empty or the request fails. Each row shows the price, name and
 * validity range, a use button on the not-used tab only, and a detail section that the row toggles
 * open and closed.
 */
package com.solvonor.xinkaishi.activity.my.coupon.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.my.coupon.bean.CouponDetail;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CouponListView extends FrameLayout {
    private final static String TAG = "CouponListView";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mCouponSwipeLayout;
    /**
     * Shared formatter for the validity range: the year, month and day are separated by dots, and
     * month and day have no zero padding, so month 3, day 9 prints as 3.9 after the year.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
    private EmptyView mEmptyView;
    private CouponAdapter adapter;

    /**
     * The latest coupon request, kept so that the next getDatas can cancel it if it has not been
     * executed yet.
     */
    protected Call<List<CouponDetail>> couponCall;

    public static final int TYPE_NOT_USE = 0;
    public static final int TYPE_USED = 1;
    public static final int TYPE_EXPIRED = 2;

    /**
     * One of the TYPE_ constants; set by the public constructor and read by each row to choose its
     * enabled look and whether the use button shows.
     */
    public int type = TYPE_NOT_USE;

    /**
     * Boolean objects, so a filter can be null; the public constructor sets them per type. For
     * example, the used tab asks for used=true and invalid=false and leaves expired null.
     */
    private Boolean used;
    private Boolean expired;
    private Boolean invalid;

    /**
     * Offset 0 with a size of 10000 fetches the whole list in one request; nothing here asks for
     * later pages.
     */
    private int offset = 0;
    private int size = 10000;

    /**
     * Reached only through the public constructor; it inflates the layout and looks up the views
     * that initDatas needs.
     */
    private CouponListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private CouponListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_coupon_list, this);
        findViews();
    }

    /**
     * An unrecognized type leaves all three filters null. initDatas runs last because it needs the
     * views found by the chained constructor.
     */
    public CouponListView(@NonNull Context context, int type) {
        this(context, null);
        this.type = type;
        if (type == TYPE_NOT_USE) {
            this.used = false;
            this.expired = false;
            this.invalid = false;
        } else if (type == TYPE_USED) {
            this.used = true;
            this.expired = null;
            this.invalid = false;
        } else if (type == TYPE_EXPIRED) {
            this.used = null;
            this.expired = true;
            this.invalid = null;
        }
        initDatas();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.coupon_recyclerview);
        mCouponSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.coupon_swipe_layout);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * Wires up the adapter and swipe refresh but loads nothing; data arrives only when getDatas is
     * called.
     */
    public void initDatas() {
        adapter = new CouponAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mCouponSwipeLayout.setColorSchemeResources(
                R.color.default_theme_orange,
                R.color.default_theme_green,
                R.color.default_theme_pink,
                R.color.default_theme_blue,
                R.color.default_theme_purple);
        mCouponSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });
    }


    public void getDatas() {
        // A previous call that was never executed is cancelled before it is replaced, and the
        // field then holds the newest call.
        if (couponCall != null && !couponCall.isExecuted()) couponCall.cancel();
        couponCall = KaishiApp.getApiService().getCoupons(
                used,
                expired,
                invalid, offset, size);
        couponCall.enqueue(new KaishiCallback<List<CouponDetail>>(null, getContext()) {
            @Override
            protected void success(Response<List<CouponDetail>> response) {
                List<CouponDetail> list = response.body();
                // A non-empty result shows the list and replaces every item, so a reload never
                // appends duplicates.
                if (!CollectionUtil.isEmpty(list)) {
                    Logging.d(TAG, "size = " + list.size());
                    mRecyclerView.setVisibility(VISIBLE);
                    mEmptyView.setVisibility(GONE);
                    adapter.replaceAll(list);
                } else {
                    // A null or empty body hides the list and shows the empty view with the text
                    // for this tab's type.
                    Logging.d(TAG, "size = " + (list == null ? 0 : list.size()));
                    mRecyclerView.setVisibility(GONE);
                    mEmptyView.setVisibility(VISIBLE);
                    if (type == TYPE_NOT_USE) {
                        mEmptyView.setText(R.string.coupon_not_use_none);
                    } else if (type == TYPE_USED) {
                        mEmptyView.setText(R.string.coupon_used_none);
                    } else if (type == TYPE_EXPIRED) {
                        mEmptyView.setText(R.string.coupon_expired_none);
                    }
                }
            }

            @Override
            protected void dismissProgress() {
                // Stops the swipe-refresh spinner that a pull gesture starts.
                mCouponSwipeLayout.setRefreshing(false);
            }

            @Override
            public void failed() {
                // On failure, any earlier rows are hidden behind the empty view with the generic
                // message.
                mRecyclerView.setVisibility(GONE);
                mEmptyView.setVisibility(VISIBLE);
                mEmptyView.setText(R.string.empty_common_string);
            }
        });
    }

    /**
     * Binds each CouponDetail in the inherited dataSet to a ViewHolder; the cast in
     * onBindViewHolder holds because onCreateViewHolder creates only this ViewHolder.
     */
    public class CouponAdapter extends KaishiRecyclerAdapter<CouponDetail> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_coupon, parent, false), parent.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).init(dataSet.get(position));
        }
    }

    /**
     * Row for one coupon; it is an inner class, so it reads the list's type and the shared date
     * formatter.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        protected View content;
        protected CouponPriceView couponPriceView;
        protected TextView couponName;
        protected TextView couponTime;
        protected TextView couponUse;

        protected ViewGroup couponSpreadLayout;
        protected ImageView couponSpread;
        protected View couponDottedLine;
        protected TextView couponDetail;
        private final Context context;
        protected static final int STATUS_SPREAD = 0;
        protected static final int STATUS_COLLAPSE = 1;
        /**
         * status names the action the next showSpread call performs: STATUS_SPREAD means the
         * detail is hidden and opens on the next tap.
         */
        protected int status = STATUS_SPREAD;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            content = itemView.findViewById(R.id.coupon_content);
            couponPriceView = (CouponPriceView) itemView.findViewById(R.id.coupon_price_view);
            couponName = (TextView) itemView.findViewById(R.id.coupon_name);
            couponTime = (TextView) itemView.findViewById(R.id.coupon_time);
            couponUse = (TextView) itemView.findViewById(R.id.coupon_use);
            couponSpreadLayout = (ViewGroup) itemView.findViewById(R.id.coupon_spread_layout);
            couponSpread = (ImageView) itemView.findViewById(R.id.coupon_spread);
            couponDottedLine = itemView.findViewById(R.id.coupon_dotted_line);
            couponDetail = (TextView) itemView.findViewById(R.id.coupon_detail);
        }

        public void init(final CouponDetail item) {
            // Rows are recycled, so reset first clears the previous coupon's text, listeners and
            // expanded state; a null item keeps that reset look.
            reset();
            if (item != null) {
                // The enabled look and the use button depend on the list's tab type, not on the
                // coupon's own status field.
                if (type == TYPE_NOT_USE) {
                    couponPriceView.setEnabled(true);
                    couponUse.setVisibility(View.VISIBLE);
                } else {
                    couponPriceView.setEnabled(false);
                    couponUse.setVisibility(View.GONE);
                }
                couponPriceView.setPrice(item.couponGroup.money);
                couponName.setText(item.couponGroup.name);
                String start = sdf.format(new Date(item.couponGroup.startTime));
                String end = sdf.format(new Date(item.couponGroup.endTime));
                couponTime.setText(start + "-" + end);
                // The use button logs a tracking event, then opens the coupon's url in
                // WebViewActivity with the header enabled.
                couponUse.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void click(View v) {
                        KaishiApp.TrackerAllMixpanelEvent("Profile: My Coupon GoBuy", "Profile: My Coupon GoBuy");
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url_extra", item.coupon.url);
                        intent.putExtra("extra_is_enable_header", true);
                        getContext().startActivity(intent);
                    }
                });
                couponSpreadLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSpread();
                    }
                });
                couponDetail.setText(item.couponGroup.desc);
            }
        }

        /**
         * Setting STATUS_COLLAPSE before calling showSpread forces the collapse branch, so every
         * bound row starts with its detail hidden and its status back at STATUS_SPREAD.
         */
        private void reset() {
            couponPriceView.setEnabled(false);
            couponPriceView.setPrice(0);
            couponName.setText("");
            couponTime.setText("");
            couponUse.setVisibility(View.GONE);
            couponUse.setOnClickListener(null);
            couponSpreadLayout.setOnClickListener(null);
            status = STATUS_COLLAPSE;
            showSpread();
        }

        /**
         * Toggles the detail section. From STATUS_SPREAD it shows the detail and dotted line, the
         * collapse icon and the spread price background; from STATUS_COLLAPSE it hides them. For
         * example, after reset the first tap opens the section and the second closes it.
         */
        private void showSpread() {
            if (status == STATUS_SPREAD) {
                status = STATUS_COLLAPSE;
                couponDetail.setVisibility(View.VISIBLE);
                couponDottedLine.setVisibility(View.VISIBLE);
                couponSpread.setImageResource(R.drawable.icon_collapse);
                couponPriceView.setSpread(true);
            } else if (status == STATUS_COLLAPSE) {
                status = STATUS_SPREAD;
                couponDetail.setVisibility(View.GONE);
                couponDottedLine.setVisibility(View.GONE);
                couponSpread.setImageResource(R.drawable.icon_spread);
                couponPriceView.setSpread(false);
            }
        }
    }
}

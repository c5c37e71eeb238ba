/*
 * Lists the user's stored heart-rate readings in a RecyclerView, with a reference row fixed at
 * position 0 and one detail row per reading after it. forceLoad, called by pull-to-refresh or from
 * outside, resets the page and runs load. load reads the readings synchronously from
 * HeartRateDataOperator, converts each one to a HeartRate and replaces the adapter contents. A
 * blank HeartRate stays at index 0 so that adapter positions line up with the header. The
 * endless-scroll listener calls getMore only while mNoMoreItems is false, and cancel cancels any
 * calls held in callList.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdevia.desaypatterns.patterns.DataHeartRate;
import com.ixdevia.desaypatterns.patterns.HeartRateDataOperator;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.Cancelable;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.view.HeartbeatRefView;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class InitiateHeartSlide extends FrameLayout implements Cancelable {
    private static final String TAG = "InitiateHeartSlide";
    private static final int PAGE_LIMIT = 20;
    private static final int START_PAGE = 1;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recycleView;
    private ArrayList<Call<?>> callList = new ArrayList<>();
    private SolvoNorRecyclerAdapter adapter;
    /**
     * Reset to START_PAGE on each forceLoad.
     */
    private int pageNum = START_PAGE;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    /**
     * Checked by onLoadMore, which asks for more items only when this is false. It starts as true.
     */
    private boolean mNoMoreItems = true;

    private HeartRateDataOperator mHeartRateDataOperator;

    public InitiateHeartSlide(Context context) {
        super(context);
        mHeartRateDataOperator = new HeartRateDataOperator(context);
        LayoutInflater.from(context).inflate(R.layout.view_initiate_heart, this, true);
        bindViews();
    }

    private void bindViews() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recycleView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new SolvoNorRecyclerAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(layoutManager);

        // The subclass calls getMore only when mNoMoreItems allows it.
        endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager, 2) {
            @Override
            public void onLoadMore() {
                if (!mNoMoreItems) {
                    getMore();
                }
            }
        };
        recycleView.addOnScrollListener(endlessScrollListener);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceLoad();
            }
        });
        // Before any load the list holds one blank HeartRate, so the reference row at position 0
        // is already shown.
        adapter.replaceAll(new ArrayList<HeartRate>());
        adapter.add(new HeartRate());
    }

    public void forceLoad() {
        // The spinner is turned on here as well, so a call from code shows the same progress as a
        // pull gesture.
        swipeLayout.setRefreshing(true);
        pageNum = START_PAGE;
        load();
    }

    private void getMore() {
    }

    private void load() {
        // Readings are read for the current user's id. The other two arguments are passed to the
        // operator unchanged.
        List<DataHeartRate> listDataHeartRate = mHeartRateDataOperator.getAllHeartRate(Global.getUserWrapper().user.getId(), 202, true);
        Logging.d(TAG, "list size = " + listDataHeartRate.size());

        List<HeartRate> heartRates = new ArrayList<>();
        // The blank first entry fills the header slot, so reading i sits at adapter position i +
        // 1. For example, 5 readings give 6 items.
        heartRates.add(new HeartRate());
        for (DataHeartRate dataHeartRate : listDataHeartRate) {
            Logging.d(TAG, "dataHeartRate = " + dataHeartRate.toString());
            HeartRate heartRate = HeartRate.getHeartRate(dataHeartRate);
            heartRates.add(heartRate);
        }
        listDataHeartRate.clear();
        Logging.d(TAG, "list size heartRates = " + heartRates.size());
        adapter.replaceAll(heartRates);
        // The endless-scroll listener is reset after the whole list is replaced, so its state
        // starts over with the new contents.
        endlessScrollListener.reset();
        // The spinner stays on for 500 ms after the list is replaced.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void cancel() {
        // Cancels every retrofit call held in callList.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
    }

    /**
     * The layout resource ids double as view-type ids, so onCreateViewHolder can inflate the view
     * type directly.
     */
    static class SolvoNorRecyclerAdapter extends KaishiRecyclerAdapter<HeartRate> {
        final static int LISTITEM_HEARTBEAT_REF = R.layout.listitem_heartbeat_ref;
        final static int LISTITEM_HEARTBEAT_DETAIL = R.layout.listitem_heartbeat_detail;
        private final Context context;

        public SolvoNorRecyclerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;

            // getItemViewType returns only these two ids, so one of the two branches always
            // creates the holder.
            if (viewType == LISTITEM_HEARTBEAT_REF) {
                View heartbeatRefListItem = LayoutInflater.from(parent.getContext())
                        .inflate(LISTITEM_HEARTBEAT_REF, parent, false);
                vh = new RefVH(heartbeatRefListItem);
            } else if (viewType == LISTITEM_HEARTBEAT_DETAIL) {
                View heartbeatDetailListItem = LayoutInflater.from(parent.getContext())
                        .inflate(LISTITEM_HEARTBEAT_DETAIL, parent, false);
                vh = new DetailVH(heartbeatDetailListItem);
            }

            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the reference row, and every later position is a reading.
            if (position == 0) {
                return LISTITEM_HEARTBEAT_REF;
            } else {
                return LISTITEM_HEARTBEAT_DETAIL;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // The instanceof checks make sure each position is bound with the holder type that
            // matches its layout.
            if (position == 0 && vh instanceof RefVH) {
                RefVH refVH = (RefVH) vh;
                refVH.bind(position);
            } else if (vh instanceof DetailVH) {
                DetailVH detailVH = (DetailVH) vh;
                detailVH.bind(position);
            }
        }

        class RefVH extends RecyclerView.ViewHolder {
            private final HeartbeatRefView heartbeatRef;

            RefVH(View refVH) {
                super(refVH);
                heartbeatRef = ((HeartbeatRefView) refVH.findViewById(R.id.heartbeat_ref));
            }

            public void bind(int position) {
                // The header's reference view is shown with its index display turned off.
                heartbeatRef.setIndexEnabled(false);
            }
        }

        class DetailVH extends RecyclerView.ViewHolder {
            private final TextView date;
            private final TextView hour;
            private final TextView rate;

            DetailVH(View detailVH) {
                super(detailVH);
                date = ((TextView) detailVH.findViewById(R.id.heartbeat_date));
                hour = ((TextView) detailVH.findViewById(R.id.heartbeat_hour));
                rate = ((TextView) detailVH.findViewById(R.id.heartbeat_rate));
            }

            public void bind(int position) {
                // The position is used directly because the blank entry at index 0 already
                // accounts for the header.
                HeartRate heartRate = getItem(position);
                Logging.d(TAG, "time = " + heartRate.time + " rate = " + heartRate.rate);
                // A row is filled only when both the time and the rate are positive and a context
                // is available to read the date pattern. Otherwise the row's text is left
                // unchanged.
                if (heartRate.time > 0 && context != null && heartRate.rate > 0) {
                    String pattern = context.getString(R.string.heartbeat_date_format);
                    date.setText(DateUtil.getFormatDate(new Date(heartRate.time), pattern));
                    // The date uses a pattern from the string resources, while the hour always
                    // uses the 24-hour "HH:mm" format.
                    hour.setText(DateUtil.getFormatDate(new Date(heartRate.time), "HH:mm"));
                    rate.setText(String.valueOf(heartRate.rate));
                }
            }
        }
    }
}

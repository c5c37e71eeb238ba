/*
 * Shows a scrollable list of prenatal check-ups fetched from the API and keeps it in step with
 * changes made on other screens. The list is loaded once the RecyclerView and adapter exist. It is
 * loaded again when the activity gets a new intent, when the details screen returns RESULT_OK, and
 * after a row's check toggle succeeds. Tapping a row opens PregnancyCheckDetailsActivity for a
 * result, passing that row's PrexInfo. The inner adapter serves all rows, and its holders call
 * back into requestData through the outer instance.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.tools.view.PregnancyCheckItem;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrenatalExaminationInfo;
import com.solvonor.xinkaishi.bean.tools.pregnancycheck.PrexInfo;
import com.solvonor.xinkaishi.util.Logging;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PregnancyCheckActivity extends KaishiActivity {

    /**
     * Request code that ties the details screen's result back to onActivityResult; results under
     * any other code are ignored.
     */
    private static final int REQUEST_FOR_PREGNANCY_CHECK_DETAIL = 120;

    private PregnancyCheckAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_check);
        findViews();
        KaishiApp.TrackerAllMixpanelEvent("Pregnant Check-up: View", "Pregnant Check-up: View");
    }

    private void findViews() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PregnancyCheckActivity.this.onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pregnancy_check_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PregnancyCheckAdapter();
        recyclerView.setAdapter(mAdapter);
        // The first request is sent only after mAdapter is assigned, because the success callback
        // writes into it.
        requestData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reloads when an existing instance is brought forward with a new intent, so its rows are
        // not left stale.
        requestData();
    }

    /**
     * Fetches the full check-up list and replaces the adapter contents. A null or empty body
     * leaves the rows already shown untouched, so an empty reply never clears the screen.
     */
    private void requestData() {
        Call<List<PrexInfo>> call = KaishiApp.getApiService().prexList();
        call.enqueue(new KaishiCallback<List<PrexInfo>>(mCallList, this) {
            @Override
            protected void success(Response<List<PrexInfo>> response) {
                List<PrexInfo> list = response.body();
                if (list != null && !list.isEmpty()) {
                    mAdapter.replaceAll(list);
                }
            }

            @Override
            protected void dismissProgress() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the details request triggers a reload. Backing out of the details
        // screen without a successful change yields no RESULT_OK, so no request is made.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FOR_PREGNANCY_CHECK_DETAIL) {
            Logging.d("KaishiActivity", "result ok");
            requestData();
        }
    }

    public class PregnancyCheckAdapter extends KaishiRecyclerAdapter<PrexInfo> {

        public PregnancyCheckAdapter() {
        }

        public PregnancyCheckAdapter(List<PrexInfo> dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).init(dataSet.get(position), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new PregnancyCheckItem(parent.getContext()), parent.getContext());
        }

        /**
         * Each holder wraps a PregnancyCheckItem set to full width and its own content height; the
         * context argument is not read.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(PregnancyCheckItem itemView, Context context) {
                super(itemView);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            private void init(final PrexInfo item, int position) {
                PregnancyCheckItem itemV = (PregnancyCheckItem) itemView;
                itemV.init(item);
                // Holders are recycled, so both branches must set visibility. The first row hides
                // its top view and every other row restores it; without the else branch, a holder
                // reused from position 0 would keep its top view hidden.
                if (position == 0) {
                    itemV.top_view.setVisibility(View.INVISIBLE);
                }else{
                    itemV.top_view.setVisibility(View.VISIBLE);
                }
                itemV.buttom_view.setVisibility(View.VISIBLE);
                itemV.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PregnancyCheckActivity.this, PregnancyCheckDetailsActivity.class);
                        // This key must match the one PregnancyCheckDetailsActivity reads with
                        // getSerializableExtra.
                        intent.putExtra("extra_prex", item);
                        startActivityForResult(intent, REQUEST_FOR_PREGNANCY_CHECK_DETAIL);
                    }
                });

                itemV.mCheckChecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the id is sent, and the client never flips the status itself. On
                        // success the whole list is fetched again rather than this one row being
                        // patched.
                        final PrenatalExaminationInfo info = new PrenatalExaminationInfo();
                        info.id = item.prexInfoId;
                        Call<PrenatalExaminationInfo> changeStatus = KaishiApp.getApiService().changeStatus(info);
                        changeStatus.enqueue(new KaishiCallback<PrenatalExaminationInfo>(mCallList, PregnancyCheckActivity.this) {
                            @Override
                            protected void success(Response<PrenatalExaminationInfo> response) {
                                requestData();
                            }

                            @Override
                            protected void dismissProgress() {

                            }
                        });
                    }
                });
            }
        }
    }
}

/*
 * Takes two numeric readings, AFP and HCG, and maps them to one of the SexDetectionResultDialog
 * categories using fixed thresholds at 0.5 and 1.0. On submit, checkInput first rejects blank
 * fields with a toast. Then both values are parsed and classified, and the result dialog is built
 * and shown. The last dialog is kept in a field so that onDestroy can dismiss it if it is still
 * showing.
 */
package com.solvonor.xinkaishi.activity.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.tools.view.SexDetectionResultDialog;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.ToastUtil;

public class SexDetectionActivity extends KaishiActivity implements View.OnClickListener {
    private EditText mSexDetectionValueAFP;
    private EditText mSexDetectionValueHCG;
    private TextView mSexDetectionCommit;
    /**
     * The latest result dialog; each submit replaces it.
     */
    private SexDetectionResultDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_detection);
        findViews();
        KaishiApp.TrackerAllMixpanelEvent("Boy Or Girl: DOWNS", "Boy Or Girl: DOWNS");
    }

    private void findViews() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.layout_header);
        mTitleBar.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SexDetectionActivity.this.onBackPressed();
            }
        });
        mSexDetectionValueAFP = (EditText) findViewById(R.id.sex_detection_value_afp);
        mSexDetectionValueHCG = (EditText) findViewById(R.id.sex_detection_value_hcg);
        mSexDetectionCommit = (TextView) findViewById(R.id.sex_detection_commit);
        mSexDetectionCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSexDetectionCommit) {
            if(checkInput()) {
                KaishiApp.TrackerAllMixpanelEvent("Boy Or Girl: DOWNS: Submit", "Boy Or Girl: DOWNS: Submit");
                // Both values start at -1, and a value that fails to parse keeps -1, which is
                // below both thresholds. If the AFP parse fails, HCG is never parsed.
                float AFP = -1.0F, HCG = -1.0F;
                SexDetectionResultDialog.Status status = SexDetectionResultDialog.Status.UNKNOW;
                try {
                    AFP = Float.valueOf(mSexDetectionValueAFP.getText().toString());
                    HCG = Float.valueOf(mSexDetectionValueHCG.getText().toString());
                }catch (Exception e){

                }

                // The branches are tried in order with strict comparisons. For example, AFP 0.8
                // with HCG 1.2 gives GIRL95, and AFP 1.3 with HCG 0.7 reaches the middle HCG band
                // and gives BOY. A value exactly at 0.5 or 1.0 passes none of the strict tests.
                // AFP 1.0 with HCG 0.7 enters the band branch but neither inner branch, so status
                // stays UNKNOW.
                if(AFP < 1.0F && HCG > 1.0F){
                    status = SexDetectionResultDialog.Status.GIRL95;
                }
                else if(AFP > 1.0F && HCG < 0.5){
                    status = SexDetectionResultDialog.Status.BOY95;
                }
                else if(HCG > 0.5 && HCG < 1.0F){
                    if(AFP > 1.0F){
                        status = SexDetectionResultDialog.Status.BOY;
                    }else if(AFP < 1.0F){
                        status = SexDetectionResultDialog.Status.GIRL;
                    }
                }else if(AFP > 1.0F && HCG > 1.0F){
                    status = SexDetectionResultDialog.Status.CLOSETOBOY;
                }else if(AFP < 1.0F && HCG < 0.5){
                    status = SexDetectionResultDialog.Status.CLOSETOGIRL;
                }else{
                    status = SexDetectionResultDialog.Status.UNKNOW;
                }
                SexDetectionResultDialog.Builder builder = new SexDetectionResultDialog.Builder(SexDetectionActivity.this);
                dialog = builder.create();
                builder.setStatus(status);
                dialog.show();
            }
        }
    }

    private boolean checkInput() {
        // Input made only of spaces counts as empty because of the trim.
        if (TextUtils.isEmpty(mSexDetectionValueAFP.getText().toString().trim()) || TextUtils.isEmpty(mSexDetectionValueHCG.getText().toString().trim())) {
            ToastUtil.showLong(SexDetectionActivity.this, R.string.sex_detection_input_empty);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

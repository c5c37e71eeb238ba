/*
 * Hosts InvestigationFragment in a single container and decides what the back key does. When no
 * fragment is found or it is not added, a back press does nothing. When the fragment reports a
 * title or any non-empty option, a dialog asks before leaving. Delete stores an empty OK result
 * and goes back, while Keep only closes the dialog. With nothing typed, back proceeds as usual.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;

import java.util.ArrayList;

public class InvestigationActivity extends KaishiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investigation);
        // The tag is the fragment's simple class name, the same key onBackPressed uses to look the
        // fragment up.
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.new_investigation_fragment_container, InvestigationFragment.newInstance(),
                        InvestigationFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onBackPressed() {
        final InvestigationFragment investigationFragment = (InvestigationFragment) getSupportFragmentManager()
                .findFragmentByTag(InvestigationFragment.class.getSimpleName());
        // If this check fails, no branch calls super.onBackPressed, so the activity stays open.
        if (investigationFragment != null && investigationFragment.isAdded()) {
            if (investigationFragment.hasTitle() || investigationFragment.hasContent()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.investigation_discard_title)
                        .setMessage(R.string.investigation_discard_message)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Overwrites any earlier result with an empty title and an empty
                                // list before the activity goes back.
                                investigationFragment.setResultInfo("", new ArrayList<String>());
                                // Calls the superclass directly, because calling
                                // this.onBackPressed would open the dialog again.
                                InvestigationActivity.super.onBackPressed();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create().show();
            } else {
                super.onBackPressed();
            }
        }
    }
}

/*
 * Hosts the screen for writing a new community thread. It reads an optional category from the
 * intent, falling back to CommunityCategoryAll, and shows NewThreadFragment. Tapping an image lays
 * NewThreadImageFragment over the form on the back stack. Picked-image results are forwarded to
 * the form, and a deletion in the image view removes the matching content entry. Back asks for
 * confirmation only when the form is the top screen and holds a title or content.
 */
package com.solvonor.xinkaishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.CommunityCategory;
import com.solvonor.xinkaishi.bean.CommunityCategoryAll;
import com.solvonor.xinkaishi.fragment.NewThreadFragment;
import com.solvonor.xinkaishi.fragment.NewThreadImageFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_new_thread)
public class NewThreadActivity extends KaishiActivity implements NewThreadFragment.OnFragmentInteractionListener,
        NewThreadImageFragment.OnFragmentInteractionListener {

    /**
     * Default category, used when the intent carries no "extra_category".
     */
    private CommunityCategory mCategory = new CommunityCategoryAll();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getSerializableExtra("extra_category") != null) {
            mCategory = (CommunityCategory) getIntent().getSerializableExtra("extra_category");
        }
        getEventTracker().timeEvent("communityNewThread");
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing it would discard the draft.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.new_thread_fragment_container, NewThreadFragment.newInstance(mCategory), NewThreadFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        NewThreadFragment fragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
        // Ask before discarding a draft that already has a title or content
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && fragment != null && fragment.isAdded() && (fragment.hasTitle() || fragment.hasContent())) {
            AlertDialog deleteDialog = new AlertDialog.Builder(NewThreadActivity.this)
                    .setTitle(R.string.discard_new_thread_title)
                    .setMessage(R.string.discard_new_thread_message)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass method directly, skipping this override, so
                            // confirming does not reopen the dialog.
                            NewThreadActivity.super.onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            deleteDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 100 updates the previews, using the path in the
        // "file_extra" extra. Other results are ignored, as are calls made while the form fragment
        // is not attached.
        if (resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("file_extra");
            NewThreadFragment newThreadFragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
            if (newThreadFragment != null && newThreadFragment.isAdded()) {
                if (requestCode == 100) {
                    newThreadFragment.updateImagePreviews(filePath);
                }
            }
        }
    }

    @Override
    public void onImageClicked(String imgUrl, int number) {
        // Uses add instead of replace, so the form stays underneath with its state. The back-stack
        // entry lets Back remove the image view and keeps the discard dialog from appearing
        // meanwhile.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.new_thread_fragment_container, NewThreadImageFragment.newInstance(imgUrl, number), NewThreadImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onContentDeleted(int number) {
        // The number is the value given to NewThreadImageFragment.newInstance in onImageClicked,
        // and it is handed back unchanged to removeContent.
        NewThreadFragment fragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.removeContent(number);
        }
    }
}

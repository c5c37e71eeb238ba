/*
 * Hosts the new-thread editor and routes outside events into it. On first creation it places a
 * NewThreadFragment, built from an optional category and prefilled content, in the container under
 * its class-name tag. It also starts a timed "communityNewThread" tracking event. Each later
 * lookup uses that tag to forward picked photos, investigation data and photo deletions to the
 * editor. Tapping an image stacks an ImageFragment over the editor, and back presses first close
 * that viewer, then ask before discarding a non-empty draft.
 */
package com.solvonor.xinkaishi.activity.community.thread.newpost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;

import java.util.ArrayList;

public class NewThreadActivity extends KaishiActivity implements NewThreadFragment.OnFragmentInteractionListener, ImageFragment.OnFragmentInteractionListener {

    /**
     * Stays null when the intent carries no "extra_category"; the null is passed on to the editor
     * as is.
     */
    private CommunityCategory mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_thread);

        if (getIntent() != null && getIntent().getSerializableExtra("extra_category") != null) {
            mCategory = (CommunityCategory) getIntent().getSerializableExtra("extra_category");
        }
        // Null when the extra is absent; the generic helper casts it to String at this assignment.
        String content = getSerializableExtra("extra_thread_content");

        KaishiApp.getEventTracker().timeEvent("communityNewThread");

        // After recreation the restored editor, with its draft, stays in place.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransitionStyle(4097)
                    .replace(R.id.new_thread_fragment_container, NewThreadFragment.newInstance(mCategory, content)
                            , NewThreadFragment.class.getSimpleName())
                    .commit();
        }

    }

    /**
     * Unchecked cast: T is inferred from the assignment target, so an extra of another type fails
     * there with a ClassCastException rather than here.
     */
    private <T> T getSerializableExtra(String key) {
        return ((getIntent() != null) && (getIntent().getSerializableExtra(key) != null)) ?
                (T) getIntent().getSerializableExtra(key) : null;
    }

    @Override
    public void onContentDeleted() {
        // do nothing
    }

    @Override
    public void onBackPressed() {
        // The viewer is found by the same class-name tag that onImageClicked uses when adding it.
        ImageFragment imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentByTag(ImageFragment.class.getSimpleName());
        // If there is a visible image fragment should pass the back pressed event to the fragment,
        // not to this activity
        if (imageFragment != null && imageFragment.isAdded()) {
            // The viewer was added with addToBackStack, so the default action pops it and the
            // editor shows again with its draft intact.
            super.onBackPressed();
        } else {
            NewThreadFragment fragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
            // Only a draft with a title or content is guarded; an empty editor falls through to
            // the default back action.
            if (fragment != null && fragment.isAdded() && (fragment.hasTitle() || fragment.hasContent())) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.discard_new_thread_title)
                        .setMessage(R.string.discard_new_thread_message)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Qualified super call runs the activity's default back action,
                                // leaving the editor and dropping the draft.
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
                        .create()
                        .show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and data is only read on RESULT_OK, where it is assumed
        // non-null.
        if (resultCode == RESULT_OK) {
            NewThreadFragment fragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
            // Request 100 returns picked photo paths; request 110 returns the investigation title,
            // body list and footer text.
            if (requestCode == 100) {
                ArrayList<String> photos = data.getStringArrayListExtra("extra_photo_paths");
                if (fragment != null && fragment.isAdded()) {
                    fragment.updateImagePreviews(photos);
                }
            } else if (requestCode == 110) {
                String title = data.getStringExtra("investigation_title_extra");
                ArrayList<String> bodyList = data.getStringArrayListExtra("investigation_body_extra");
                String footBody = data.getStringExtra("investigation_foot_body_extra");
                if (fragment != null && fragment.isAdded()) {
                    fragment.updateInvestigationResource(title, bodyList, footBody);
                }
            }
        }

    }

    @Override
    public void onImageClicked(String imgUrl) {
        // Using add rather than replace keeps the editor and its state underneath; the back stack
        // entry lets back remove only the viewer.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransitionStyle(4097)
                .add(R.id.new_thread_fragment_container, ImageFragment.newInstance(imgUrl, false)
                        , ImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPhotoDeleted(String photoPath) {
        // Ignored if the editor is gone or not yet added.
        NewThreadFragment fragment = (NewThreadFragment) getSupportFragmentManager().findFragmentByTag(NewThreadFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.deletePhoto(photoPath);
        }
    }

}

/*
 * Hosts a community thread screen. onCreate reads the serialized thread and an optional comment id
 * from the launching Intent, then places a details fragment in the single container, tagged with
 * its class's simple name. Callbacks from that fragment and from the image fragment go one of two
 * ways. Some are routed back to the details fragment, looked up by the same tag and used only
 * while it is added. Others are answered by pushing image, preview or web fragments onto the back
 * stack. Results reach the caller through setResult under extra_thread: RESULT_DELETED on
 * deletion, RESULT_UNSAVED or RESULT_OK on back.
 */
package com.solvonor.xinkaishi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.CommunityThreadDetails;
import com.solvonor.xinkaishi.fragment.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.fragment.ImageFragment;
import com.solvonor.xinkaishi.fragment.ThreadImageFragment;
import com.solvonor.xinkaishi.fragment.WebFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_thread)
public class ThreadActivity extends KaishiActivity implements CommunityThreadDetailsFragment.OnFragmentInteractionListener,
        ImageFragment.OnFragmentInteractionListener{

    /**
     * Custom result codes for the caller, distinct from the standard RESULT_OK, so the caller can
     * tell a deleted thread from one that was left unsaved.
     */
    public static final int RESULT_DELETED = 9001;
    public static final int RESULT_UNSAVED = 9002;

    /**
     * Overwritten in onCreate by the thread from the Intent extra, so the empty instance made in
     * the constructor is only seen before onCreate; a missing extra leaves this null, and null is
     * what back navigation then returns.
     */
    private CommunityThreadDetails mThread;

    public ThreadActivity(){
        mThread = new CommunityThreadDetails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThread = (CommunityThreadDetails) this.getIntent().getSerializableExtra("extra_thread");
        // Uses replace with no back stack entry, so this fragment is the base of the container and
        // back from here finishes the activity; every later findFragmentByTag lookup depends on
        // this tag.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(4097)
                .replace(R.id.thread_fragment_container,
                        CommunityThreadDetailsFragment.newInstance(mThread, this.getIntent().getStringExtra("extra_comment_id"))
                        , CommunityThreadDetailsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onAllFilterClicked() {
        // Each filter handler forwards only when the details fragment is found and attached; the
        // two flags pick the filter, here neither op-only nor image-only.
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.loadComments(false, false);
        }
    }

    @Override
    public void onOpOnlyFilterClicked() {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        // First flag set: comments are limited to the original poster.
        if (frag != null && frag.isAdded()) {
            frag.loadComments(true, false);
        }
    }

    @Override
    public void onHasImageFilterClicked() {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment)getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        // Second flag set: only comments with images are loaded.
        if (frag != null && frag.isAdded()) {
            frag.loadComments(false, true);
        }
    }

    @Override
    public void onImageClicked(String url) {
        // Uses add, not replace, so the details fragment stays underneath with its state; the back
        // stack entry makes back pop the image instead of leaving the activity.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(4097)
                .add(R.id.thread_fragment_container, ThreadImageFragment.newInstance(url),
                        ThreadImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPreviewClicked(String photoPath) {
        // Same add-and-back-stack pattern, showing the local photo path in the image fragment.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(4097)
                .add(R.id.thread_fragment_container,
                        ImageFragment.newInstance(null, photoPath, false, true),
                        ImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLinkClicked(String url) {
        // Unlike the image cases this uses replace, so the details fragment leaves the container
        // while the page shows; popping the back stack entry restores it.
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(4097)
                .replace(R.id.thread_fragment_container,
                        WebFragment.newInstance(url), WebFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onThreadReplyClicked() {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.onThreadReplyClicked();
        }
    }

    @Override
    public void onCommentReplyClicked(CommunityCommentDetails comment) {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.onCommentReplyClicked(comment);
        }
    }

    @Override
    public void onThreadDeleted(CommunityThreadDetails deletedTheThread) {
        // The deleted thread goes back under the same extra_thread key the screen was started
        // with, and finish closes it at once regardless of the back stack.
        setResult(RESULT_DELETED, new Intent().putExtra("extra_thread", deletedTheThread));
        this.finish();
    }

    @Override
    public void onCommentDeleted(String commentId) {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.onCommentDeleted(commentId);
        }
    }

    @Override
    public void onReplyDeleted(String commentId) {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.onReplyDeleted(commentId);
        }
    }

    @Override
    public void onContentDeleted() {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            frag.clearPreview();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled; its file_extra path becomes the reply
        // preview, and a null data Intent is ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
            if (frag != null && frag.isAdded() && data != null) {
                frag.updatePreview(data.getStringExtra("file_extra"));
            }

        }
    }

    @Override
    public void onBackPressed() {
        CommunityThreadDetailsFragment frag = (CommunityThreadDetailsFragment) getSupportFragmentManager().findFragmentByTag(CommunityThreadDetailsFragment.class.getSimpleName());
        if (frag != null && frag.isAdded()) {
            // Back first closes any open options on the fragment and stops there, so only a later
            // press goes on to leave.
            if (frag.dismissOptions()) {
                return;
            }
            // With the fragment present and nothing unsaved, no result is set here, so the caller
            // gets RESULT_CANCELED unless a result was set earlier.
            if (frag.hasBeenUnsaved()) {
                setResult(RESULT_UNSAVED, new Intent().putExtra("extra_thread", mThread));
            }
        } else {
            // Reached when the details fragment is not found or not attached.
            setResult(RESULT_OK, new Intent().putExtra("extra_thread", mThread));
        }
        // Pops a pushed image or web fragment if there is one, otherwise finishes with the result
        // set above.
        super.onBackPressed();
    }
}

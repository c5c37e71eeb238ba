/*
 * Hosts the baby journal screens in one fragment container: it starts on either the journal list
 * or a new-entry editor, and pushes detail, viewer, editor and measurement fragments on top as the
 * fragments call back through their listener interfaces. Every fragment is tagged with its class's
 * simple name, and later calls use that tag to find the list or the editor and pass results back.
 * Camera and picker results arrive in onActivityResult: a belly picture is downscaled, rotated,
 * rewritten as JPEG and uploaded at once, while the other media results go to the open editor.
 * Back-stack pops that arrive after onStop are held in flags and replayed in onResume.
 */
package com.solvonor.xinkaishi.activity.journal;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatPlayerStandaloneFragment;
import com.solvonor.xinkaishi.activity.my.profile.ProfileBabyDetailsFragment;
import com.solvonor.xinkaishi.activity.share.ShareActivity;
import com.solvonor.xinkaishi.activity.util.AudioFragment;
import com.solvonor.xinkaishi.activity.util.ImageFragment;
import com.solvonor.xinkaishi.activity.util.ImageViewerFragment;
import com.solvonor.xinkaishi.activity.util.VideoFragment;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.bean.share.ShareBean;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.util.ExifUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JournalActivity extends KaishiActivity implements AudioFragment.OnFragmentInteractionListener,
        ImageFragment.OnFragmentInteractionListener, VideoFragment.OnFragmentInteractionListener,
        HeartbeatPlayerStandaloneFragment.OnFragmentInteractionListener,
        ProfileBabyDetailsFragment.OnFragmentInteractionListener, BabyJournalFragment.OnFragmentInteractionListener,
        NewJournalFragment.OnFragmentInteractionListener, WeightFragment.OnFragmentInteractionListener,
        HeightFragment.OnFragmentInteractionListener {

    /**
     * Read from the "extra_journal_prompt" intent extra. It picks the first screen (editor instead
     * of list), and makes publishing show the score prompt and then finish with RESULT_OK instead
     * of returning to the list.
     */
    private boolean isFromDashboard;
    /**
     * Set in onStop and cleared in onResume or onDestroy. While it is true, onBabyUpdated and
     * onPublishEntryClicked do not pop the back stack; they set popBackStack so that onResume does
     * the pop later.
     */
    private boolean isActivityStopped;
    private boolean popBackStack;
    /**
     * Set by onContentDeleted. Nothing in this class clears it; only setShouldDeleteContent resets
     * it.
     */
    private boolean shouldDeleteContent = false;
    /**
     * The published entry held while a pop is deferred, so onResume can pass it to the list. It is
     * reset to null after use. In the deferred onBabyUpdated path it is never set, so the list
     * receives null.
     */
    private JournalEntry addedJournalEntry;
    /**
     * Kept so that onDestroy can cancel an upload that is still running.
     */
    private Call<JournalEntry> uploadEntryCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);

        Util.cancelNotification(KaishiApp.context, 505);
        Global.setJournalLastAccessedTime(System.currentTimeMillis());

        if (getIntent() != null) {
            isFromDashboard = getIntent().getBooleanExtra("extra_journal_prompt", false);
        }

        // When the activity is recreated, the fragment manager restores the fragments it had, so
        // the first screen is only added on a fresh start to avoid stacking a second copy.
        if (savedInstanceState == null) {
            if (isFromDashboard) {
                // Starts timing the babyJournalChanged event before the editor opens, as
                // onNewJournalClicked also does.
                KaishiApp.getEventTracker().timeEvent("babyJournalChanged");
                getSupportFragmentManager().beginTransaction()
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.journal_fragment_container, NewJournalFragment.newInstance(null, true),
                                NewJournalFragment.class.getSimpleName()).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.journal_fragment_container, BabyJournalFragment.newInstance(),
                                BabyJournalFragment.class.getSimpleName()).commit();
            }
        }

    }

    /**
     * Handles every request code only on RESULT_OK. Code 104 builds and uploads a belly-picture
     * entry. Every other code is routed to the open NewJournalFragment or, failing that, to the
     * baby profile screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("file_extra");
            // A multi-photo result uses the path list, and the other results use the single file
            // path. Both are read up front, but each branch uses only one of them.
            ArrayList<String> filePaths = data.getStringArrayListExtra("extra_photo_paths");
            if (requestCode == 104) {
                JournalEntry entry = new JournalEntry(JournalEntry.ContentType.BELLY_PICTURE);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first decode only reads the image bounds, without allocating pixels, so the
                // sample size can be chosen before the real decode.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                // The sample size comes from the shorter side divided by 1000 and rounded. For a
                // 4000x3000 photo it is round(3000/1000) = 3. For 1200x800 the width passes the
                // limit, but round(800/1000) = 1, so no downsampling happens.
                int scaleFactor = 1;
                final int IMAGE_MAX_SIZE = 1000;
                if (photoH > IMAGE_MAX_SIZE || photoW > IMAGE_MAX_SIZE) {
                    if (photoW > photoH) {
                        scaleFactor = Math.round((float) photoH / IMAGE_MAX_SIZE);
                    } else {
                        scaleFactor = Math.round((float) photoW / IMAGE_MAX_SIZE);
                    }
                }

                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;

                Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
                // Applies the file's EXIF orientation to the decoded pixels, so the upload no
                // longer depends on the viewer reading that tag.
                bitmap = ExifUtil.rotateBitmap(filePath, bitmap);

                FileOutputStream fileOutPutStream = null;
                try {
                    // The rotated, downsampled bitmap overwrites the picked file in place as JPEG
                    // at quality 90, and this rewritten file is what gets uploaded below. The
                    // stream is closed in finally even when compression throws.
                    fileOutPutStream = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutPutStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutPutStream != null) {
                        try {
                            fileOutPutStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                File file = new File(filePath);

                // A multipart form with two parts: "json" holds the new entry serialized by Gson,
                // and "file" holds the JPEG bytes under the file's own name.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                bodyBuilder.addPart(MultipartBody.Part.createFormData("json", new Gson().toJson(entry)));
                bodyBuilder.addPart(MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file)));
                MultipartBody requestBody = bodyBuilder.build();

                uploadEntryCall =  KaishiApp.getApiService().uploadEntry(requestBody);
                uploadEntryCall.enqueue(new Callback<JournalEntry>() {
                    @Override
                    public void onResponse(Call<JournalEntry> call, Response<JournalEntry> response) {
                        // On success the list is refreshed only if it is attached, because the
                        // user may have left it while the upload ran. The score prompt then uses
                        // the entry returned by the server.
                        if (response.isSuccessful()) {
                            BabyJournalFragment babyJournalFragment = (BabyJournalFragment) getSupportFragmentManager()
                                    .findFragmentByTag(BabyJournalFragment.class.getSimpleName());
                            if (babyJournalFragment != null && babyJournalFragment.isAdded()) {
                                babyJournalFragment.refresh();
                            }

                            showScoreChangedPrompt(response.body(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<JournalEntry> call, Throwable t) {

                    }
                });

            } else {
                // Media results go to the editor only when it is attached. Code 100 carries a list
                // of photo paths, code 102 a video path and code 103 an audio path. Other codes
                // are ignored here.
                NewJournalFragment newJournalFragment = (NewJournalFragment) getSupportFragmentManager()
                        .findFragmentByTag(NewJournalFragment.class.getSimpleName());
                if (newJournalFragment != null && newJournalFragment.isAdded()) {
                    if (requestCode == 100) {
                        newJournalFragment.updatePreview(filePaths);
                    } else if (requestCode == 102) {
                        newJournalFragment.updatePreview(filePath, JournalEntry.ContentType.VIDEO);
                    } else if (requestCode == 103) {
                        newJournalFragment.updatePreview(filePath, JournalEntry.ContentType.AUDIO);
                    }
                } else if (requestCode == 109) {
                    // Code 109 is checked only when no NewJournalFragment is attached. It updates
                    // the profile image if the baby details screen is showing, and otherwise the
                    // result is dropped.
                    ProfileBabyDetailsFragment babyDetails = (ProfileBabyDetailsFragment) getSupportFragmentManager().findFragmentByTag(ProfileBabyDetailsFragment.class.getSimpleName());
                    if (babyDetails != null && babyDetails.isAdded()) {
                        babyDetails.updateProfileImage(filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onNewJournalClicked() {
        KaishiApp.TrackerAllMixpanelEvent("Journal: New Post", "Journal: New Post");
        KaishiApp.getEventTracker().timeEvent("babyJournalChanged");
        // Unlike the first screen, which uses replace, the editor is added on top with
        // addToBackStack. The list underneath stays alive for updateList, and Back or popBackStack
        // returns to it.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, NewJournalFragment.newInstance(null, true), NewJournalFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the same editor as onNewJournalClicked, but passes the existing entry and false as the
     * second argument, where a new post passes null and true.
     */
    @Override
    public void onEditClicked(JournalEntry item) {
        KaishiApp.TrackerAllMixpanelEvent("Journal: Edit", "Journal: Edit");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, NewJournalFragment.newInstance(item, false), NewJournalFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The baby details screen is pushed over the journal, and onBabyUpdated pops it again.
     */
    @Override
    public void onEditBabyClicked(Baby baby) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, ProfileBabyDetailsFragment.newInstance(baby, false, false), ProfileBabyDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBellyImageClicked(String imgUrl, String entryId) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, BellyImageFragment.newInstance(imgUrl, entryId), BellyImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPhotoDeleted(String photoPath) {
        NewJournalFragment newJournalFragment = (NewJournalFragment) getSupportFragmentManager()
                .findFragmentByTag(NewJournalFragment.class.getSimpleName());
        if (newJournalFragment != null && newJournalFragment.isAdded()) {
            newJournalFragment.deletePhoto(photoPath);
        }
    }

    /**
     * The single-URL image viewer. Its tag is one of the three that onBackPressed checks to skip
     * the discard dialog.
     */
    @Override
    public void onImageClicked(String imgUrl) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, ImageFragment.newInstance(imgUrl, false), ImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * A pager over local photo paths that opens at the given position. It is tagged as
     * ImageViewerFragment, so onBackPressed does not treat it as one of the viewers.
     */
    @Override
    public void onImageClicked(ArrayList<String> photoPaths, int position) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, ImageViewerFragment.newInstance(photoPaths, position, false), ImageViewerFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onVideoClicked(String videoUrl, boolean isLocal) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, VideoFragment.newInstance(videoUrl, isLocal), VideoFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAudioClicked(long date, String content, String audioUrl, boolean isShare) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, AudioFragment.newInstance(date, content, audioUrl, isShare), AudioFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAddWeightClicked() {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, WeightFragment.newInstance(), WeightFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onAddHeightClicked() {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, HeightFragment.newInstance(), HeightFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The weight picker is popped first. The editor below it is still attached under its tag, so
     * it can receive the value right away. If no editor is attached, the value is dropped.
     */
    @Override
    public void onWeightDone(double weight) {

        getSupportFragmentManager().popBackStack();

        NewJournalFragment newJournalFragment = (NewJournalFragment) getSupportFragmentManager()
                .findFragmentByTag(NewJournalFragment.class.getSimpleName());
        if (newJournalFragment != null && newJournalFragment.isAdded()) {
            newJournalFragment.updateWeight(weight);
        }

    }

    /**
     * Follows the same order as onWeightDone: pop the height picker, then pass the value to the
     * editor if one is attached.
     */
    @Override
    public void onHeightDone(double height) {

        getSupportFragmentManager().popBackStack();

        NewJournalFragment newJournalFragment = (NewJournalFragment) getSupportFragmentManager()
                .findFragmentByTag(NewJournalFragment.class.getSimpleName());
        if (newJournalFragment != null && newJournalFragment.isAdded()) {
            newJournalFragment.updateHeight(height);
        }

    }

    @Override
    public void onHeartbeatClicked(String heartbeatId, String entryId) {
        getSupportFragmentManager().beginTransaction()
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, HeartbeatPlayerStandaloneFragment.newInstance(heartbeatId, entryId), HeartbeatPlayerStandaloneFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBabyAdded(Baby baby) {

    }

    /**
     * Pops the baby details screen and reloads the list. If the activity is stopped, the pop is
     * held for onResume instead.
     */
    @Override
    public void onBabyUpdated() {
        if (isActivityStopped) {
            popBackStack = true;
        } else {
            getSupportFragmentManager().popBackStack();

            BabyJournalFragment journalFragment = (BabyJournalFragment) getSupportFragmentManager()
                    .findFragmentByTag(BabyJournalFragment.class.getSimpleName());
            if (journalFragment != null && journalFragment.isAdded()) {
                journalFragment.updateList();
            }
        }
    }

    @Override
    public void onPublishEntryClicked(JournalEntry journalEntry) {

        // From the dashboard, the activity ends when the score snackbar is dismissed.
        // showScoreChangedPrompt calls that callback directly for a null entry, so the activity
        // still finishes.
        if (isFromDashboard) {
            showScoreChangedPrompt(journalEntry, new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            // While stopped, the entry is kept in addedJournalEntry and onResume pops the editor
            // and inserts it. Otherwise the editor is popped now and the entry is passed to the
            // list straight away.
            if (isActivityStopped) {
                popBackStack = true;
                addedJournalEntry = journalEntry;
            } else {
                getSupportFragmentManager().popBackStack();

                BabyJournalFragment journalFragment = (BabyJournalFragment) getSupportFragmentManager()
                        .findFragmentByTag(BabyJournalFragment.class.getSimpleName());
                if (journalFragment != null && journalFragment.isAdded()) {
                    journalFragment.updateList(journalEntry);
                }
            }

            // Runs in both branches, so the score prompt is shown even when the pop is deferred.
            showScoreChangedPrompt(journalEntry, null);
        }

    }

    /**
     * Shows the entry's user score detail through showScorePrompt. With a null entry nothing is
     * shown, but a given callback is still called with a null snackbar and DISMISS_EVENT_ACTION,
     * so callers can rely on it running once in either case.
     */
    public void showScoreChangedPrompt(JournalEntry journalEntry, Snackbar.Callback callback) {
        if (journalEntry != null) {
            showScorePrompt(journalEntry.getUserScoreDetail(), callback);
        } else {
            if (callback != null) {
                callback.onDismissed(null, Snackbar.Callback.DISMISS_EVENT_ACTION);
            }
        }

    }

    /**
     * Always pops the top fragment. The list removes the entry only when an id is given, so a null
     * id just closes the screen.
     */
    @Override
    public void onDeleteEntry(String journalEntryId) {
        getSupportFragmentManager().popBackStack();

        if (journalEntryId != null) {
            BabyJournalFragment journalFragment = (BabyJournalFragment) getSupportFragmentManager()
                    .findFragmentByTag(BabyJournalFragment.class.getSimpleName());
            if (journalFragment != null && journalFragment.isAdded()) {
                journalFragment.removeJournal(journalEntryId);
            }
        }
    }

    /**
     * Packs the type, description and share URL into a ShareBean, leaving the other fields null or
     * 0, and starts the share screen with it.
     */
    @Override
    public void onShareClicked(ShareType type, String description, Bitmap icon, String shareUrl) {
        ShareBean shareBean = new ShareBean(type, null, description, 0, shareUrl, null);
        ShareActivity.startMe(this, shareBean);
    }

    /**
     * Marks the picked content for deletion and clears the editor's preview if the editor is
     * attached. The flag is kept even when no editor is found.
     */
    @Override
    public void onContentDeleted() {
        shouldDeleteContent = true;
        NewJournalFragment newJournalFragment = (NewJournalFragment) getSupportFragmentManager()
                .findFragmentByTag(NewJournalFragment.class.getSimpleName());
        if (newJournalFragment != null && newJournalFragment.isAdded()) {
            newJournalFragment.clearPreview();
        }
    }

    public boolean isShouldDeleteContent() {
        return shouldDeleteContent;
    }

    public void setShouldDeleteContent(boolean shouldDeleteContent) {
        this.shouldDeleteContent = shouldDeleteContent;
    }

    /**
     * Replays a pop deferred by onBabyUpdated or onPublishEntryClicked. Both flags are cleared
     * first, so a later resume does not pop a second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isActivityStopped) {
            isActivityStopped = false;
            if (popBackStack) {
                popBackStack = false;
                getSupportFragmentManager().popBackStack();
                BabyJournalFragment journalFragment = (BabyJournalFragment) getSupportFragmentManager()
                        .findFragmentByTag(BabyJournalFragment.class.getSimpleName());
                if (journalFragment != null && journalFragment.isAdded()) {
                    journalFragment.updateList(addedJournalEntry);
                }
                addedJournalEntry = null;
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after super.onStop, so any callback that arrives while the activity is stopped
        // defers its back-stack change.
        isActivityStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each time the journal is destroyed, a journal notification is scheduled one week (seven
        // days) ahead, matching the notification cancelled in onCreate.
        Util.scheduleJournalNotification(KaishiApp.context, AlarmManager.INTERVAL_DAY * 7);

        isActivityStopped = false;
        // Cancelling keeps the upload callback from refreshing fragments or showing a prompt for a
        // destroyed activity.
        if (uploadEntryCall != null) {
            uploadEntryCall.cancel();
        }
    }

    /**
     * Viewers on top close at once. The editor asks before discarding only when it reports new
     * content. Anything else takes the default back action.
     */
    @Override
    public void onBackPressed() {

        NewJournalFragment fragment = (NewJournalFragment) getSupportFragmentManager().findFragmentByTag(NewJournalFragment.class.getSimpleName());
        ImageFragment imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentByTag(ImageFragment.class.getSimpleName());
        AudioFragment audioFragment = (AudioFragment) getSupportFragmentManager().findFragmentByTag(AudioFragment.class.getSimpleName());
        VideoFragment videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName());

        // This is checked before the editor, so closing a media preview opened from the editor
        // never triggers the discard dialog.
        if ((imageFragment != null && imageFragment.isAdded())
                || (audioFragment != null && audioFragment.isAdded())
                || (videoFragment != null && videoFragment.isAdded())) {
            super.onBackPressed();
        } else if (fragment != null && fragment.isAdded() && fragment.hasNewContent()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.discard_new_journal_title)
                    .setMessage(R.string.discard_new_journal_message)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly rather than this override. Calling
                            // onBackPressed() again would find the same content and show the
                            // dialog a second time.
                            JournalActivity.super.onBackPressed();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }
}

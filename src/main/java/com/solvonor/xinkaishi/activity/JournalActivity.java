/*
 * Hosts the baby journal screens in one fragment container and acts as the listener for every
 * fragment it shows, turning their callbacks into fragment transactions. It starts on either the
 * new-entry form, when the launching intent sets extra_journal_prompt, or the journal list. Edit,
 * detail and viewer fragments are added over the list with back-stack entries, so the list stays
 * in the manager and can be updated after a pop. Camera and picker results arrive in
 * onActivityResult: a belly photo is downsized, rewritten and uploaded, and a picked file is
 * handed to the form or profile fragment. Pops requested while the activity is stopped wait for
 * onResume.
 */
package com.solvonor.xinkaishi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.JournalEntry;
import com.solvonor.xinkaishi.fragment.AudioFragment;
import com.solvonor.xinkaishi.fragment.BabyJournalFragment;
import com.solvonor.xinkaishi.fragment.BellyImageFragment;
import com.solvonor.xinkaishi.fragment.HeartbeatPlayerStandaloneFragment;
import com.solvonor.xinkaishi.fragment.ImageFragment;
import com.solvonor.xinkaishi.fragment.NewJournalFragment;
import com.solvonor.xinkaishi.fragment.ProfileBabyDetailsFragment;
import com.solvonor.xinkaishi.fragment.VideoFragment;
import com.solvonor.xinkaishi.net.CancelableCallback;
import com.solvonor.xinkaishi.util.ExifUtil;
import com.solvonor.xinkaishi.util.Util;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_journal)
public class JournalActivity extends KaishiActivity implements AudioFragment.OnFragmentInteractionListener,
        ImageFragment.OnFragmentInteractionListener,
        VideoFragment.OnFragmentInteractionListener,
        HeartbeatPlayerStandaloneFragment.OnFragmentInteractionListener,
        ProfileBabyDetailsFragment.OnFragmentInteractionListener,
        BabyJournalFragment.OnFragmentInteractionListener,
        NewJournalFragment.OnFragmentInteractionListener {

    /**
     * Absolute path of the camera output file for a belly photo. It is set when the camera is
     * launched and read back in onActivityResult, so it is saved and restored across recreation.
     */
    private String mBellyPhotoPath;

    /**
     * True when launched with extra_journal_prompt. The form is then the root fragment, and
     * publishing finishes the activity instead of popping.
     */
    private boolean isFromDashboard;

    /**
     * Callback of the latest belly photo upload, kept so onDestroy can cancel it. Each new upload
     * overwrites it.
     */
    private CancelableCallback<JournalEntry> callback;

    /**
     * Set by onContentDeleted and read through isShouldDeleteContent. Only setShouldDeleteContent
     * can set it back to false.
     */
    private boolean shouldDeleteContent = false;
    /**
     * True between onStop and the next onResume. While it is set, pops are recorded in
     * popBackStack instead of run, because the fragment manager rejects transactions after state
     * has been saved.
     */
    private boolean isActivityStopped;
    /**
     * Entry published while stopped. It is handed to the list in onResume and then cleared.
     */
    private JournalEntry addedJournalEntry;
    private boolean popBackStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the camera path, since the activity may be recreated while the camera app is in
        // front. Without it, the result would have no file to read.
        if (savedInstanceState != null) {
            mBellyPhotoPath = savedInstanceState.getString("belly_photo_path");
        }

        if (getIntent() != null) {
            isFromDashboard = getIntent().getBooleanExtra("extra_journal_prompt", false);
        }

        // Neither root is added to the back stack, so back from the root leaves the activity. The
        // form root also starts the babyJournalChanged timer, which onNewJournalClicked starts for
        // the list path.
        if (isFromDashboard) {
            getEventTracker().timeEvent("babyJournalChanged");
            getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.journal_fragment_container, NewJournalFragment.newInstance(null, true), NewJournalFragment.class.getSimpleName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.journal_fragment_container, BabyJournalFragment.newInstance(), BabyJournalFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("belly_photo_path", mBellyPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            // 104 is the code onBellyPromptClicked uses for the camera. Every other code is
            // treated as a picker return carrying file_extra.
            if (requestCode == 104) {
                JournalEntry entry = new JournalEntry(JournalEntry.ContentType.BELLY_PICTURE);

                // Read the photo's dimensions without decoding it
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeFile(mBellyPhotoPath, bmOptions);

                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Determine how much to scale down the image
                int scaleFactor = 1;

                int IMAGE_MAX_SIZE = 1000;

                // The scale comes from the shorter side. A 4000x3000 photo gives round(3000/1000)
                // = 3, while a 1200x1100 photo gives round(1100/1000) = 1. So a photo whose short
                // side is under 1500 px is decoded at full size.
                if (photoH > IMAGE_MAX_SIZE || photoW > IMAGE_MAX_SIZE) {
                    if (photoW > photoH) {
                        scaleFactor = Math.round((float) photoH / (float) IMAGE_MAX_SIZE);
                    } else {
                        scaleFactor = Math.round((float) photoW / (float) IMAGE_MAX_SIZE);
                    }
                }

                // Decode the downsampled image and write it back over the original file
                bmOptions.inJustDecodeBounds = false;
                // The decoder uses inSampleSize as a power of two, rounded down. The 3 from a
                // 4000x3000 photo therefore decodes at half size, 2000x1500.
                bmOptions.inSampleSize = scaleFactor;

                Bitmap decoded = BitmapFactoryInstrumentation.decodeFile(mBellyPhotoPath, bmOptions);
                // Returns without uploading if the file could not be decoded.
                if (decoded == null) {
                    return;
                }
                // Passes the path and decoded bitmap to ExifUtil.rotateBitmap and writes its
                // result. Bitmap.compress writes no EXIF data, so the orientation tag of the
                // camera file does not survive the rewrite.
                Bitmap bitmap = ExifUtil.rotateBitmap(mBellyPhotoPath, decoded);
                FileOutputStream outputStream = null;
                try {
                    // Overwrites the camera file in place at JPEG quality 90. A failure is only
                    // logged, and the upload below still sends whatever the file holds.
                    outputStream = new FileOutputStream(mBellyPhotoPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // On success, the list fragment is refreshed if it is still attached. Failures are
                // ignored.
                callback = new CancelableCallback<>(new Callback<JournalEntry>() {
                    @Override
                    public void success(JournalEntry entry, Response response) {
                        BabyJournalFragment journalFragment
                                = (BabyJournalFragment) getSupportFragmentManager().findFragmentByTag(BabyJournalFragment.class.getSimpleName());

                        if (journalFragment != null && journalFragment.isAdded()) {
                            journalFragment.refresh();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });

                // Sends the BELLY_PICTURE entry with the rewritten file as image/jpeg. The third
                // argument is passed as null.
                getApiService().uploadEntry(
                        entry,
                        new TypedFile("image/jpeg", new File(mBellyPhotoPath)),
                        null,
                        callback);
            } else {
                // Return from media picker
                String filePath = data.getStringExtra("file_extra");

                // Picker results go to the form when it is attached, matched by code: 100 image,
                // 102 video, 103 audio. Any other code is dropped there.
                NewJournalFragment newJournalFragment
                        = (NewJournalFragment) getSupportFragmentManager().findFragmentByTag(NewJournalFragment.class.getSimpleName());

                if (newJournalFragment != null && newJournalFragment.isAdded()) {
                    if (requestCode == 100) {
                        newJournalFragment.updatePreview(filePath, JournalEntry.ContentType.IMAGE);
                    } else if (requestCode == 102) {
                        newJournalFragment.updatePreview(filePath, JournalEntry.ContentType.VIDEO);
                    } else if (requestCode == 103) {
                        newJournalFragment.updatePreview(filePath, JournalEntry.ContentType.AUDIO);
                    }
                } else if (requestCode == 109) {
                    ProfileBabyDetailsFragment babyDetails =
                            (ProfileBabyDetailsFragment) getSupportFragmentManager().findFragmentByTag(ProfileBabyDetailsFragment.class.getSimpleName());
                    if (babyDetails != null && babyDetails.isAdded()) {
                        babyDetails.updateProfileImage(filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onNewJournalClicked() {
        getEventTracker().timeEvent("babyJournalChanged");
        // Using add rather than replace keeps BabyJournalFragment attached under the form. After
        // the pop in onPublishEntryClicked, the list is still found by tag and updated. The edit
        // and viewer handlers below follow the same pattern.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, NewJournalFragment.newInstance(null, true), NewJournalFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onEditClicked(JournalEntry item) {
        // Opens the same form fragment, seeded with the existing entry and false as the second
        // argument instead of true.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, NewJournalFragment.newInstance(item, false), NewJournalFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onEditBabyClicked(Baby baby) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.journal_fragment_container, ProfileBabyDetailsFragment.newInstance(baby, false), ProfileBabyDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBellyImageClicked(String imgUrl, String entryId) {
        // Viewer fragments use the standard open transition instead of slide animations. They are
        // still added on the back stack, so back returns to the list.
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, BellyImageFragment.newInstance(imgUrl, entryId), BellyImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onImageClicked(String journalId, String imgUrl, boolean isShare, boolean isLocal) {
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, ImageFragment.newInstance(journalId, imgUrl, isShare, isLocal), ImageFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onVideoClicked(String journalId, String videoUrl, boolean isShare) {
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, VideoFragment.newInstance(journalId, videoUrl, isShare), VideoFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAudioClicked(String journalId, long date, String content, String audioUrl, boolean isShare) {
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, AudioFragment.newInstance(journalId, date, content, audioUrl, isShare), AudioFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onHeartbeatClicked(String heartbeatId, String entryId) {
        getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.journal_fragment_container, HeartbeatPlayerStandaloneFragment.newInstance(heartbeatId, entryId), AudioFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBellyPromptClicked(Intent cameraIntent, String absolutePath) {
        startActivityForResult(cameraIntent, 104);
        // The path is stored after launching. onActivityResult runs later on the main thread, so
        // it cannot read the field before this assignment.
        mBellyPhotoPath = absolutePath;
    }

    @Override
    public void onBabyAdded() {
    }

    @Override
    public void onBabyUpdated() {
        // While stopped, only the pop is deferred. onResume then also calls updateList with
        // whatever addedJournalEntry holds.
        if (isActivityStopped) {
            popBackStack = true;
        } else {
            // Pops the baby details fragment, then asks the list to reload through updateList().
            getSupportFragmentManager().popBackStack();

            BabyJournalFragment journalFragment
                    = (BabyJournalFragment) getSupportFragmentManager().findFragmentByTag(BabyJournalFragment.class.getSimpleName());
            if (journalFragment != null && journalFragment.isAdded()) {
                journalFragment.updateList();
            }
        }
    }

    @Override
    public void onPublishEntryClicked(JournalEntry journalEntry) {
        // From the dashboard the form is the root, so there is nothing to pop. The activity
        // finishes with RESULT_OK instead.
        if (isFromDashboard) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (isActivityStopped) {
            popBackStack = true;
            // Kept so onResume can pass it to the list after the deferred pop.
            addedJournalEntry = journalEntry;
        } else {
            getSupportFragmentManager().popBackStack();

            BabyJournalFragment journalFragment
                    = (BabyJournalFragment) getSupportFragmentManager().findFragmentByTag(BabyJournalFragment.class.getSimpleName());
            if (journalFragment != null && journalFragment.isAdded()) {
                journalFragment.updateList(journalEntry);
            }
        }
    }

    @Override
    public void onDeleteEntry(String journalEntryId) {
        // Pops unconditionally. With a null id, nothing is removed from the list.
        getSupportFragmentManager().popBackStack();
        if (journalEntryId != null) {
            BabyJournalFragment journalFragment
                    = (BabyJournalFragment) getSupportFragmentManager().findFragmentByTag(BabyJournalFragment.class.getSimpleName());
            if (journalFragment != null && journalFragment.isAdded()) {
                journalFragment.removeJournal(journalEntryId);
            }
        }
    }

    @Override
    public void onContentDeleted() {
        // Records the deletion before clearing the form's preview.
        shouldDeleteContent = true;
        NewJournalFragment newJournalFragment
                = (NewJournalFragment) getSupportFragmentManager().findFragmentByTag(NewJournalFragment.class.getSimpleName());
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

    @Override
    protected void onResume() {
        super.onResume();
        // Deferred work runs only on a resume that follows onStop. The flag is cleared first, so
        // onBabyUpdated and onPublishEntryClicked act at once again.
        if (isActivityStopped) {
            isActivityStopped = false;
            if (popBackStack) {
                popBackStack = false;
                getSupportFragmentManager().popBackStack();
                BabyJournalFragment journalFragment
                        = (BabyJournalFragment) getSupportFragmentManager().findFragmentByTag(BabyJournalFragment.class.getSimpleName());
                if (journalFragment != null && journalFragment.isAdded()) {
                    journalFragment.updateList(addedJournalEntry);
                }
                // Cleared so the next deferred pop starts with no entry.
                addedJournalEntry = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stopped flag, then cancels the last upload's callback if an upload was
        // started.
        isActivityStopped = false;
        if (callback != null)
            callback.cancel();
    }

    @Override
    public void onBackPressed() {
        NewJournalFragment fragment
                = (NewJournalFragment) getSupportFragmentManager().findFragmentByTag(NewJournalFragment.class.getSimpleName());
        // Only a form that reports content triggers the confirmation. Otherwise back behaves
        // normally.
        if (fragment != null && fragment.isAdded() && fragment.hasContent()) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.discard_new_journal_title)
                    .setMessage(R.string.discard_new_journal_message)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the superclass directly, so this override is not re-entered
                            // and the dialog is not shown again.
                            JournalActivity.super.onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 202:
                // Proceeds only when the first result is granted and CAMERA is currently held. An
                // empty or denied result does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Nothing happens when no app can handle image capture.
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File cameraFile = null;
                        try {
                            cameraFile = Util.createTempImageFile(this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (cameraFile != null) {
                            // The camera writes the full-size photo to this file.
                            // onBellyPromptClicked records its path for request code 104.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                            onBellyPromptClicked(cameraIntent, cameraFile.getAbsolutePath());
                        }
                    }
                }
                break;
        }
    }
}

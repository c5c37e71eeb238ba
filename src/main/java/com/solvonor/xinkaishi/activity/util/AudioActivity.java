/*
 * Lets the user choose an audio file from a media-store list or record a new one, then returns the
 * path through finishWith. onCreate wires the list and the record button and asks for storage
 * access before loadAudioFiles fills audioPaths and the adapter together. The record button
 * switches between startRecording and stopRecording, asking for the microphone first when needed.
 * The recorder field doubles as the recording flag: non-null means a recording is running. onPause
 * stops any running recording and discards it.
 */
package com.solvonor.xinkaishi.activity.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the audio for a journal entry: an existing audio file from the media store, or a new note
 * recorded with the microphone. Returns the file's path as "file_extra" with RESULT_OK, like
 * VideoActivity.
 */
public class AudioActivity extends KaishiActivity {

    /**
     * The request codes let onRequestPermissionsResult tell which grant to act on; they only need
     * to differ from each other.
     */
    private static final int REQUEST_STORAGE = 211;
    private static final int REQUEST_RECORD_AUDIO = 212;

    /**
     * Paths in the same order as the adapter's display names, so one list position indexes both;
     * loadAudioFiles fills them in step.
     */
    private final List<String> audioPaths = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private TextView recordButton;
    private Chronometer recordTime;
    private MediaRecorder recorder;
    private File recordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_screens1);

        ListView list = (ListView) findViewById(R.id.audio_list);
        recordButton = (TextView) findViewById(R.id.audio_record);
        recordTime = (Chronometer) findViewById(R.id.audio_record_time);
        list.setEmptyView(findViewById(R.id.audio_list_empty));

        findViewById(R.id.audio_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith(audioPaths.get(position));
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running recorder means this tap is the stop tap, and the file is kept and
                // returned.
                if (recorder != null) {
                    stopRecording(true);
                } else if (ActivityCompat.checkSelfPermission(AudioActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // After a grant, onRequestPermissionsResult starts the recording itself, so
                    // the user does not tap again.
                    ActivityCompat.requestPermissions(AudioActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                } else {
                    startRecording();
                }
            }
        });

        // Until read access is granted the list stays empty and shows the empty view; a denial
        // leaves it that way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            loadAudioFiles();
        }
    }

    /**
     * Lists every audio file of the media store that still exists, newest first.
     */
    private void loadAudioFiles() {
        // Clearing first keeps a repeated call from listing paths twice.
        audioPaths.clear();
        List<String> names = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Rows whose file no longer exists are dropped, so a tap does not return a
                    // missing path.
                    if (path != null && new File(path).exists()) {
                        audioPaths.add(path);
                        String name = cursor.getString(nameIndex);
                        // A missing display name falls back to the file name, e.g. a path ending
                        // in /note.mp3 shows as note.mp3.
                        names.add(name != null ? name : new File(path).getName());
                    }
                }
            }
        } catch (RuntimeException e) {
            // no media store on this device
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The adapter is refilled only after the cursor work; if the query threw, the list ends up
        // empty.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    private void startRecording() {
        // App-specific external storage is used first; internal files are the fallback when it is
        // unavailable.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The millisecond timestamp in the name gives each recording a new file.
        recordFile = new File(dir, "audio_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, then prepare and
        // start; calling them out of order throws IllegalStateException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed setup releases and nulls the recorder, so the next tap tries to start again
            // instead of trying to stop.
            recorder.release();
            recorder = null;
            Toast.makeText(this, R.string.audio_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        recordButton.setText(R.string.audio_record_stop);
        // Basing the chronometer on the current elapsed time makes it count from 00:00.
        recordTime.setBase(SystemClock.elapsedRealtime());
        recordTime.setVisibility(View.VISIBLE);
        recordTime.start();
    }

    /**
     * Stops the recorder; with keep, the recorded file is returned to the caller.
     */
    private void stopRecording(boolean keep) {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded
            ok = false;
        }
        // Release and the UI reset happen whether or not stop succeeded, so the microphone is not
        // left held.
        recorder.release();
        recorder = null;
        recordTime.stop();
        recordTime.setVisibility(View.GONE);
        recordButton.setText(R.string.audio_record_start);
        // Only a non-empty file is returned; anything else is deleted. The failure toast shows
        // only when the user asked to keep the recording, so the discard from onPause is silent.
        if (keep && ok && recordFile.exists() && recordFile.length() > 0) {
            finishWith(recordFile.getAbsolutePath());
        } else {
            recordFile.delete();
            if (keep) {
                Toast.makeText(this, R.string.audio_record_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void finishWith(String path) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("file_extra", path));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_STORAGE && granted) {
            loadAudioFiles();
        } else if (requestCode == REQUEST_RECORD_AUDIO && granted) {
            startRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording is not left running in the background.
        if (recorder != null) {
            // With keep false the partial file is deleted and no toast appears.
            stopRecording(false);
        }
    }
}

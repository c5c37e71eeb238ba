/*
 * The arguments choose the mode. An empty session id selects live mode, which opens a streaming
 * AudioTrack for the visualizer and lets the record button write the streamed samples to a WAV
 * file. A non-empty id selects playback, which streams the saved audio URL through MediaPlayer.
 * streamAudio runs on the activity's data thread while the other calls run on the UI thread, so
 * the methods that touch the track or the recording stream lock the fragment. A successful upload
 * turns the live screen into a player in place, and onDestroyView closes any open clip, cancels
 * uploads and releases both players.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.HeartBeatVisualizerView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.bean.WaveRenderer;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The heartbeat player. Opened without a session id it is the live screen: HeartbeatActivity
 * streams the processed doppler audio into it (streamAudio) and the heart rate (updateUI); the user
 * records a clip and saves it, which uploads it through saveHeartbeat. Opened with a session id
 * from the log, it plays the saved recording from its URL.
 */
public class HeartbeatPlayerFragment extends Fragment {

    private static final String TAG = "HeartbeatPlayerFragment";

    /**
     * Argument keys: newInstance writes all four, and onViewCreated reads them back.
     */
    private static final String KEY_SESSION_ID = "key_session_id";
    private static final String KEY_AUDIO_URL = "key_audio_url";
    private static final String KEY_HEART_RATE = "key_heart_rate";
    private static final String KEY_RECORDING_TIME = "key_recording_time";

    /**
     * Sample rate of the processed 16-bit mono audio handed over by the activity.
     */
    private static final int AUDIO_SAMPLE_RATE = 44100;
    /**
     * The name is fixed in the public Music directory, so each new recording overwrites the
     * previous file.
     */
    private static final String RECORDING_FILE_NAME = "heartbeat_recording.wav";
    /**
     * 12 bytes for the RIFF chunk, 24 for the fmt chunk and 8 for the data chunk header: 12 + 24 +
     * 8 = 44.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private OnFragmentInteractionListener mListener;

    /**
     * Non-empty only for a saved session, taken from the arguments or from a successful upload;
     * share needs it.
     */
    private String sessionId;
    private String audioUrl;
    /**
     * Last heart rate shown. It is used as the upload rate when no rate was seen during the clip,
     * so it can be 0.
     */
    private int heartRate;
    private long recordingTime;

    private AudioTrack audioTrack;
    private MediaPlayer mediaPlayer;
    /**
     * Running total of samples written to the track. At 44100 samples per second an int reaches
     * its limit after about 48700 seconds.
     */
    private int samplesWritten;

    /**
     * Live mode until the recording is saved or the player was opened from the log.
     */
    private boolean liveMode;
    /**
     * Set only after the file has opened; streamAudio appends only while it is true.
     */
    private boolean recording;
    private OutputStream recordingStream;
    /**
     * PCM bytes written after the header. It goes into the header's size fields, and 0 stops the
     * upload.
     */
    private int recordedBytes;
    private File recordingFile;
    /**
     * Rates seen during the current clip; cleared when a clip starts and averaged for the upload.
     */
    private final List<Integer> heartRates = new ArrayList<>();

    /**
     * Uploads this fragment started, cancelled in onDestroyView so that their callbacks find a
     * cancelled call.
     */
    private final List<Call> callsList = new ArrayList<>();

    private TextView txtHeartRate;
    private TextView txtDate;
    private TextView txtStatus;
    private TextView btnRecord;
    private TextView btnShare;
    private HeartBeatVisualizerView visualizerView;

    public static HeartbeatPlayerFragment newInstance(String sessionId, String audioUrl, int heartRate, long recordingTime) {
        HeartbeatPlayerFragment fragment = new HeartbeatPlayerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION_ID, sessionId);
        args.putString(KEY_AUDIO_URL, audioUrl);
        args.putInt(KEY_HEART_RATE, heartRate);
        args.putLong(KEY_RECORDING_TIME, recordingTime);
        fragment.setArguments(args);
        return fragment;
    }

    public HeartbeatPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_player_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtHeartRate = (TextView) view.findViewById(R.id.heartbeat_player_rate);
        txtDate = (TextView) view.findViewById(R.id.heartbeat_player_date);
        txtStatus = (TextView) view.findViewById(R.id.heartbeat_player_status);
        btnRecord = (TextView) view.findViewById(R.id.heartbeat_player_record);
        btnShare = (TextView) view.findViewById(R.id.heartbeat_player_share);
        visualizerView = (HeartBeatVisualizerView) view.findViewById(R.id.heartbeat_player_visualizer);

        if (getArguments() != null) {
            sessionId = getArguments().getString(KEY_SESSION_ID);
            audioUrl = getArguments().getString(KEY_AUDIO_URL);
            heartRate = getArguments().getInt(KEY_HEART_RATE);
            recordingTime = getArguments().getLong(KEY_RECORDING_TIME);
        }
        // A null or empty id means live mode, so a playback open needs a non-empty id even when a
        // URL is present.
        liveMode = TextUtils.isEmpty(sessionId);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        if (liveMode) {
            setUpLive();
        } else {
            setUpPlayback();
        }
    }

    private void setUpLive() {
        // getMinBufferSize returns a negative error code for unsupported parameters; taking the
        // max with 2 keeps the size positive.
        int bufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2), AudioTrack.MODE_STREAM);
        // The track plays from the start, so in stream mode each later write is heard as soon as
        // it is queued.
        audioTrack.play();
        visualizerView.link(audioTrack);
        addWaveRenderer();

        txtDate.setText(formatDate(System.currentTimeMillis()));
        txtHeartRate.setText(R.string.heartbeat_player_no_rate);
        txtStatus.setText(R.string.heartbeat_player_listening);
        btnShare.setVisibility(View.GONE);
        btnRecord.setVisibility(View.VISIBLE);
        btnRecord.setText(R.string.heartbeat_player_start_recording);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecordingAndSave();
                } else {
                    startRecording();
                }
            }
        });
    }

    private void setUpPlayback() {
        btnRecord.setVisibility(View.GONE);
        btnShare.setVisibility(View.VISIBLE);
        // A rate of 0 or less shows the no-rate text, and a time of 0 leaves the date blank.
        txtHeartRate.setText(heartRate > 0 ? String.valueOf(heartRate) : getString(R.string.heartbeat_player_no_rate));
        txtDate.setText(recordingTime > 0 ? formatDate(recordingTime) : "");
        // Without a URL, only the stored values are shown and no player is created.
        if (TextUtils.isEmpty(audioUrl)) {
            txtStatus.setText("");
            return;
        }
        txtStatus.setText(R.string.downloading);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation is asynchronous and can finish after the fragment has left;
                    // playback then does not start and no view is touched.
                    if (isAdded()) {
                        txtStatus.setText(R.string.heartbeat_player_playing);
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isAdded()) {
                        txtStatus.setText("");
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            Logging.e(TAG, "cannot play " + audioUrl);
            txtStatus.setText("");
        }
        // The playback event is tracked even when the data source failed.
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Playback", "Heartbeat: Playback");
    }

    private void addWaveRenderer() {
        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4f);
        paint.setAntiAlias(true);
        // The normal stroke and the flash stroke differ only in colour; WaveRenderer receives
        // both.
        paint.setColor(getResources().getColor(R.color.default_theme_pink));

        Paint paintFlash = new Paint();
        paintFlash.setStrokeCap(Paint.Cap.ROUND);
        paintFlash.setStrokeWidth(4f);
        paintFlash.setAntiAlias(true);
        paintFlash.setColor(getResources().getColor(R.color.dark_grey));

        visualizerView.addRenderer(new WaveRenderer(paint, paintFlash));
    }

    private static String formatDate(long time) {
        // The Chinese locale gives the weekday name in Chinese, followed by the date and a 24-hour
        // time.
        return new SimpleDateFormat("EEEE yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
    }

    /**
     * True while the live screen has audio that has not been saved yet, so leaving it needs a
     * confirmation.
     */
    public boolean isInRecordingMode() {
        // Returns true from the moment a live screen opens, even before any recording, until a
        // save or a confirmed exit clears liveMode.
        return liveMode;
    }

    /**
     * Frames played so far by the live track; the activity subtracts it from what it handed over to
     * know how much audio is still queued.
     */
    public int getPlaybackHeadPosition() {
        // Returns 0 when there is no track (playback mode or after teardown) or when the track
        // rejects the query.
        if (audioTrack == null) {
            return 0;
        }
        try {
            return audioTrack.getPlaybackHeadPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Plays size 16-bit samples (little-endian) from the start of buffer and appends them to the
     * clip while recording. Called on the activity's data thread.
     */
    public synchronized void streamAudio(ByteBuffer buffer, int size) {
        // Ignored in playback mode, after a save or exit, after teardown, and for empty batches.
        if (!liveMode || audioTrack == null || size <= 0) {
            return;
        }
        // Each sample takes two bytes, so size 512 copies bytes 0 to 1023. Reading from a
        // duplicate leaves the caller's buffer position untouched, and if the buffer holds fewer
        // bytes the rest stays zero.
        byte[] bytes = new byte[size * 2];
        ByteBuffer source = buffer.duplicate();
        source.position(0);
        source.get(bytes, 0, Math.min(bytes.length, source.remaining()));
        short[] samples = new short[size];
        // Bytes 0x34, 0x12 become the short 0x1234; pairs with the high bit set become negative
        // samples.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        try {
            // In stream mode this write blocks until the track has room, which paces the data
            // thread to playback speed.
            audioTrack.write(samples, 0, samples.length);
        } catch (IllegalStateException e) {
            // A batch the track refuses is neither counted nor recorded.
            return;
        }
        samplesWritten += size;
        if (mListener != null) {
            // The activity compares this total with getPlaybackHeadPosition to see how much audio
            // is still queued.
            mListener.onAudioPlayed(samplesWritten);
        }
        // The clip gets exactly the bytes that were played, as little-endian 16-bit samples, which
        // matches the format written in the WAV header.
        if (recording && recordingStream != null) {
            try {
                recordingStream.write(bytes);
                // A failed write is only logged; the clip goes on, and recordedBytes counts only
                // the writes that succeeded.
                recordedBytes += bytes.length;
            } catch (IOException e) {
                Logging.e(TAG, "recording write failed");
            }
        }
    }

    /**
     * Shows the latest heart rate (0 means none detected yet) and draws the latest samples. Called
     * on the UI thread.
     */
    public void updateUI(int heartRate, ByteBuffer buffer, int size) {
        // Calls that arrive after detach or after the save are dropped.
        if (!isAdded() || !liveMode) {
            return;
        }
        // A rate of 0 keeps the previous rate on screen and is not added to the clip's average.
        if (heartRate > 0) {
            this.heartRate = heartRate;
            txtHeartRate.setText(String.valueOf(heartRate));
            if (recording) {
                heartRates.add(heartRate);
            }
        }
        // Batches of fewer than 90 samples update the rate but are not drawn.
        if (size >= 90) {
            short[] samples = new short[size];
            ByteBuffer source = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            source.position(0);
            // Reads at most size samples and stops when the buffer runs out; the missing samples
            // stay 0.
            for (int i = 0; i < size && source.remaining() >= 2; i++) {
                samples[i] = source.getShort();
            }
            visualizerView.updateVisualizer(samples);
        }
    }

    private synchronized void startRecording() {
        // Creates the directory when it is missing; if that fails, opening the file below throws
        // the IOException that is handled.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordingFile = new File(dir, RECORDING_FILE_NAME);
        try {
            // Opening the stream truncates the file left by any earlier clip.
            recordingStream = new BufferedOutputStream(new FileOutputStream(recordingFile));
            // room for the WAV header, filled in when the clip is closed
            recordingStream.write(new byte[WAV_HEADER_SIZE]);
        } catch (IOException e) {
            recordingStream = null;
            // If the file cannot be opened, the error is shown, recording stays off and the button
            // keeps its start text.
            ApiGateway.handleFailure(getActivity(), e, R.string.heartbeat_player_save_failed);
            return;
        }
        // The counters are reset only after the file has opened, so a failed start leaves the
        // earlier values.
        recordedBytes = 0;
        heartRates.clear();
        recording = true;
        btnRecord.setText(R.string.heartbeat_player_stop_recording);
        txtStatus.setText(R.string.heartbeat_player_recording);
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Record", "Heartbeat: Record");
    }

    private synchronized boolean closeRecording() {
        // Cleared first so that streamAudio, which holds the same lock, stops appending before the
        // stream is closed.
        recording = false;
        // Also called when no clip is open, from the exit dialog and from onDestroyView; it then
        // just returns false.
        if (recordingStream == null) {
            return false;
        }
        try {
            recordingStream.close();
            // The header goes into the 44 reserved bytes at the start through RandomAccessFile,
            // after the stream is closed and all data follows it.
            writeWavHeader(recordingFile, recordedBytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            recordingStream = null;
        }
    }

    private static void writeWavHeader(File file, int dataLength) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        // The RIFF size counts everything after this field: 36 header bytes plus the data. One
        // second of audio gives 88200 + 36 = 88236.
        header.putInt(36 + dataLength);
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(16);
        header.putShort((short) 1); // PCM
        header.putShort((short) 1); // mono
        header.putInt(AUDIO_SAMPLE_RATE);
        // Byte rate is 44100 samples × 2 bytes × 1 channel = 88200 per second; the next two values
        // are the 2-byte block align and 16 bits per sample.
        header.putInt(AUDIO_SAMPLE_RATE * 2);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put("data".getBytes("US-ASCII"));
        header.putInt(dataLength);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.seek(0);
            raf.write(header.array());
        } finally {
            raf.close();
        }
    }

    /**
     * Stops the clip and uploads it with the average heart rate seen while recording.
     */
    private void stopRecordingAndSave() {
        // A failed close or an empty clip resets the button and status without uploading;
        // recordedBytes is checked after the close.
        if (!closeRecording() || recordedBytes == 0) {
            btnRecord.setText(R.string.heartbeat_player_start_recording);
            txtStatus.setText(R.string.heartbeat_player_listening);
            return;
        }
        int rate = averageRate();
        // The button stays disabled until the upload answers, so no new clip can overwrite the
        // file while it is being sent.
        btnRecord.setEnabled(false);
        txtStatus.setText(R.string.heartbeat_player_saving);

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", recordingFile.getName(),
                RequestBody.create(MediaType.parse("audio/wav"), recordingFile));
        // Sends the WAV as the multipart part "file", together with the averaged rate.
        final Call<HeartbeatSession> call = KaishiApp.getApiService().saveHeartbeat(filePart, null, rate);
        call.enqueue(new Callback<HeartbeatSession>() {
            @Override
            public void onResponse(Call<HeartbeatSession> c, Response<HeartbeatSession> response) {
                // A response that arrives after the fragment has left is ignored.
                if (!isAdded()) {
                    return;
                }
                btnRecord.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    onSaved(response.body());
                } else {
                    ApiGateway.handleError(getActivity(), response.raw(), R.string.heartbeat_player_save_failed);
                    btnRecord.setText(R.string.heartbeat_player_start_recording);
                    txtStatus.setText(R.string.heartbeat_player_listening);
                }
            }

            @Override
            public void onFailure(Call<HeartbeatSession> c, Throwable t) {
                // Cancelled calls come from onDestroyView and need no message.
                if (c.isCanceled() || !isAdded()) {
                    return;
                }
                btnRecord.setEnabled(true);
                ApiGateway.handleFailure(getActivity(), t, R.string.heartbeat_player_save_failed);
                btnRecord.setText(R.string.heartbeat_player_start_recording);
                txtStatus.setText(R.string.heartbeat_player_listening);
            }
        });
        callsList.add(call);
    }

    /**
     * Integer division truncates: rates 120 and 121 give 241 / 2 = 120. An empty list falls back
     * to the last rate shown, which can be 0.
     */
    private int averageRate() {
        if (heartRates.isEmpty()) {
            return heartRate;
        }
        long sum = 0;
        for (int rate : heartRates) {
            sum += rate;
        }
        return (int) (sum / heartRates.size());
    }

    /**
     * The saved session turns the screen into the player of that session: listening stops and the
     * share button appears.
     */
    private void onSaved(HeartbeatSession session) {
        // Cleared first, so later streamAudio and updateUI calls are ignored and isInRecordingMode
        // reports false.
        liveMode = false;
        sessionId = session.getSessionId();
        heartRate = session.getHeartbeatRate();
        // Stops the activity's listening and the track; the track itself is released only in
        // onDestroyView.
        stopLive();
        btnRecord.setVisibility(View.GONE);
        btnShare.setVisibility(View.VISIBLE);
        txtStatus.setText(R.string.heartbeat_player_saved);
        if (heartRate > 0) {
            txtHeartRate.setText(String.valueOf(heartRate));
        }
        if (getActivity() instanceof HeartbeatActivity) {
            HeartbeatActivity activity = (HeartbeatActivity) getActivity();
            // The activity keeps the saved session id and shows the score details returned with
            // the session.
            activity.heartbeatSessionId = sessionId;
            activity.showScorePrompt(session.getUserScoreDetail(), null);
        }
        KaishiApp.getEventTracker().trackEvent("babyHeartbeatFinish");
        KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Saved", "Heartbeat: Saved");
    }

    private void stopLive() {
        if (getActivity() instanceof HeartbeatActivity) {
            ((HeartbeatActivity) getActivity()).stopListening();
        }
        synchronized (this) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    // not playing
                }
            }
        }
    }

    private void share() {
        // Sharing needs a saved session and an attached host.
        if (TextUtils.isEmpty(sessionId) || mListener == null) {
            return;
        }
        KaishiApp.getEventTracker().trackEvent("babyHeartbeatShare");
        // The link is the selected endpoint's share base followed by the formatted share path for
        // this session.
        mListener.onShareClicked(ShareType.HEARTBEAT,
                getString(R.string.heartbeat_share_pretext),
                BitmapFactory.decodeResource(getResources(), R.drawable.kaishi_logo_white),
                ApiGateway.getSelectedEndpoint().share + getString(R.string.heartbeat_share_url, sessionId));
    }

    /**
     * Asks before dropping the unsaved live audio. The close button leaves the screen; the back
     * button returns to the detection page.
     */
    public void showExitDialog(final int action) {
        // Confirming the exit closes any open clip (the file keeps its header, but nothing is
        // uploaded), leaves live mode and stops listening. action then chooses between finishing
        // the activity and telling the host through onRecordingCanceled; the negative button only
        // dismisses.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.heartbeat_player_exit_message)
                .setPositiveButton(R.string.heartbeat_player_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // closeRecording runs before liveMode is cleared and listening stops, so
                        // appending ends before the stream closes.
                        closeRecording();
                        liveMode = false;
                        stopLive();
                        if (action == HeartbeatActivity.ACTION_CLOSE_BUTTON) {
                            getActivity().finish();
                        } else if (mListener != null) {
                            mListener.onRecordingCanceled();
                        }
                    }
                })
                .setNegativeButton(R.string.heartbeat_player_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time, with the host
            // named in the exception.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; streamAudio, share and the exit dialog check it before use.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open clip is closed with its header, so the file is not left headerless.
        closeRecording();
        // Cancelled calls reach onFailure with isCanceled true and return without touching views.
        for (Call call : callsList) {
            call.cancel();
        }
        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
        }
        // The lock keeps a streamAudio write on the data thread off the track while it is
        // released; the null value then makes later calls return early.
        synchronized (this) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * Total number of samples handed to the live track so far.
         */
        void onAudioPlayed(int dataWritten);

        /**
         * Called when the user confirms leaving with the back button, so the host can return to
         * the detection page.
         */
        void onRecordingCanceled();

        void onShareClicked(ShareType type, String description, Bitmap icon, String shareUrl);
    }
}

/*
 * Shows one recorded heartbeat session: it reads the session and entry ids from its arguments,
 * builds a streaming mono 16-bit AudioTrack at 44100 Hz linked to a visualizer, and fetches the
 * session details from the API. When details arrive, setupAndPlay fills in rate, date and time and
 * starts PlayHeartBeatTask, which decodes the recording in the background, writes PCM to the
 * shared track and sends each chunk to the UI thread for the visualizer. The play/stop button
 * pauses the track, which holds the decode loop, or resumes it, or starts a new task once the old
 * one has ended. The delete and share buttons report to the host activity through
 * OnFragmentInteractionListener. onDestroyView cancels the task, releases the track and cancels
 * the queued network calls.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.HeartBeatVisualizerView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.EmptyEntity;
import com.solvonor.xinkaishi.bean.HeartbeatDetails;
import com.solvonor.xinkaishi.bean.HeartbeatSession;
import com.solvonor.xinkaishi.bean.WaveRenderer;
import com.solvonor.xinkaishi.bean.share.ShareType;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.ColorUtil;
import com.solvonor.xinkaishi.util.FileUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement OnFragmentInteractionListener, which onAttach enforces by
 * casting.
 */
public class HeartbeatPlayerStandaloneFragment extends Fragment {
    private static final String KEY_HEARTBEAT_ID = "key_heartbeat_id";
    private static final String KEY_ENTRY_ID = "key_entry_id";
    /**
     * Decoded samples are written to the track unchanged, so they play back at this rate.
     */
    private static final int audioSampleRate = 44100;

    /**
     * UI-side playing flag, set by setupAndPlay and the play/stop button and cleared by cleanUp;
     * the decode loop does not read it and checks the track's play state instead.
     */
    private boolean audioPlaying;

    private String entryId;
    private String heartbeatId;

    /**
     * Holds the minimum buffer size used to build the track at first; the decode loop later
     * overwrites it with the number of samples in each chunk.
     */
    private int bufferSize;
    /**
     * The most recently started decode task; cleanUp cancels it, and the play button replaces it
     * after a task has finished.
     */
    private AsyncTask<Void, short[], Void> playerTask;
    private AudioTrack audioTrack;

    /**
     * Both enqueued calls, the details fetch and each delete, are added here so onDestroyView can
     * cancel them.
     */
    private List<Call> callsList = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach, so every callback checks it for null before using
     * it.
     */
    private OnFragmentInteractionListener mListener;

    ImageView headerBackButton;
    ImageView headerRightButton;
    ImageView heartbeatPlayStopImage;
    ImageView heartbeatSpinner;
    ImageView heartbeatIcon;
    HeartBeatVisualizerView mVisualizerView;

    TextView mRecordingDate;
    TextView mRecordingTime;
    TextView heartbeatRateText;
    TextView txtTitle;
    TextView headerRightText;
    TextView heartbeatShareButton;

    /**
     * entryId is used for deletion; heartbeatId is used for the details fetch and the share URL.
     * Both are read back in onViewCreated.
     */
    public static HeartbeatPlayerStandaloneFragment newInstance(String heartbeatId, String entryId) {
        HeartbeatPlayerStandaloneFragment fragment = new HeartbeatPlayerStandaloneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_HEARTBEAT_ID, heartbeatId);
        args.putString(KEY_ENTRY_ID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    public HeartbeatPlayerStandaloneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartbeat_player_standalone, container, false);
    }

    /**
     * findViews must run first because every later step uses the view fields. The track is started
     * and linked to the visualizer before any data exists, so the task only has to write samples.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        ColorUtil.highlightDefault(heartbeatIcon.getDrawable(), getActivity());
        ColorUtil.highlightDefault(heartbeatPlayStopImage.getDrawable(), getActivity());

        txtTitle.setText(R.string.baby_heartbeat);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        headerRightText.setVisibility(View.GONE);
        headerRightButton.setVisibility(View.VISIBLE);
        headerRightButton.setImageResource(R.drawable.button_delete);

        // Built once per view and reused on each tap of the delete button; the positive button
        // reads entryId when it is clicked.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setMessage(getResources().getString(R.string.delete_heartbeat))
            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {

                    Call<EmptyEntity> deleteEntryCall = KaishiApp.getApiService().deleteEntry(entryId);

                    deleteEntryCall.enqueue(new Callback<EmptyEntity>() {

                        @Override
                        public void onResponse(Call<EmptyEntity> call,
                            Response<EmptyEntity> response) {

                            // The listener gets the entry id on success and null on an error
                            // response or a failure, so the host can tell the outcomes apart.
                            if (response.isSuccessful()) {

                                if (mListener != null) {
                                    mListener.onDeleteEntry(entryId);
                                }
                            } else {

                                ApiGateway.handleError(getActivity(), response.raw(),
                                    R.string.error_deleting_heartbeat_journal);

                                if (mListener != null) {
                                    mListener.onDeleteEntry(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EmptyEntity> call, Throwable t) {

                            ApiGateway.handleFailure(getActivity(), t,
                                R.string.error_deleting_heartbeat_journal);

                            if (mListener != null) {
                                mListener.onDeleteEntry(null);
                            }
                        }
                    });

                    // Tracked so a delete still pending when the view is destroyed gets cancelled.
                    callsList.add(deleteEntryCall);
                }
            }).setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();

        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });


        // Without arguments both ids stay null, so the isEmpty check below skips the fetch and no
        // player task starts.
        if (getArguments() != null){
            entryId = getArguments().getString(KEY_ENTRY_ID);
            heartbeatId = getArguments().getString(KEY_HEARTBEAT_ID);
        }

        // Minimum buffer for 44100 Hz, mono, 16-bit PCM; the track is created with exactly this
        // size.
        bufferSize = AudioTrack.getMinBufferSize(audioSampleRate,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
            AudioTrack.MODE_STREAM);

        // The track plays before any data arrives, so in MODE_STREAM the samples sound as soon as
        // they are written. The decode loop also runs only while the track is not PAUSED, so it
        // must not start paused.
        audioTrack.play();

        // cleanUp clears renderers and releases the visualizer, which is why the replay path links
        // and adds a renderer again.
        mVisualizerView.link(audioTrack);
        addWaveRenderer();

        if (!TextUtils.isEmpty(heartbeatId)){

            // The spinner runs and the text reads as downloading until setupAndPlay replaces the
            // text with the rate; the spinner keeps turning during playback until pause or cleanUp
            // stops it.
            startAnimation();
            heartbeatRateText.setText(R.string.downloading);

            Call<HeartbeatDetails> getHeartbeatDetailsCall = KaishiApp.getApiService()
                .getHeartbeatDetails(heartbeatId);

            getHeartbeatDetailsCall.enqueue(new Callback<HeartbeatDetails>() {
                @Override
                public void onResponse(Call<HeartbeatDetails> call,
                                       Response<HeartbeatDetails> response) {

                    if (response.isSuccessful()) {

                        // A session without a URL makes setupAndPlay do nothing, so the screen
                        // stays in its downloading state.
                        HeartbeatSession heartbeatSession = response.body().getHeartbeatSession();
                        setupAndPlay(heartbeatSession);
                    } else {

                        ApiGateway.handleError(getActivity(), response.raw(),
                            R.string.error_fetching_heartbeat_journal);

                        // A failed fetch is reported with the same null onDeleteEntry call as a
                        // failed delete.
                        if (mListener != null) {
                            mListener.onDeleteEntry(null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HeartbeatDetails> call, Throwable t) {

                    ApiGateway.handleFailure(getActivity(), t,
                        R.string.error_fetching_heartbeat_journal);

                    if (mListener != null) {
                        mListener.onDeleteEntry(null);
                    }
                }
            });

            callsList.add(getHeartbeatDetailsCall);
        }
    }

    /**
     * Each lookup casts to the view type the fields expect, so the layout ids must refer to views
     * of those types.
     */
    private void findViews(View view) {

        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        headerRightText = (TextView) view.findViewById(R.id.header_right_text);
        headerRightButton = (ImageView) view.findViewById(R.id.header_right_image);

        mVisualizerView = (HeartBeatVisualizerView) view.findViewById(R.id.standalone_visualizer);
        heartbeatPlayStopImage = (ImageView) view.findViewById(R.id.standalone_heartbeat_play_image);
        heartbeatRateText = (TextView) view.findViewById(R.id.standalone_heartbeat_rate);
        heartbeatSpinner = (ImageView) view.findViewById(R.id.standalone_device_detection_spinner);
        mRecordingDate = (TextView) view.findViewById(R.id.standalone_heartbeat_recording_date);
        mRecordingTime = (TextView) view.findViewById(R.id.standalone_heartbeat_recording_time);
        heartbeatShareButton = (TextView) view.findViewById(R.id.standalone_heartbeat_share);
        heartbeatIcon = (ImageView) view.findViewById(R.id.standalone_heartbeat_image);
    }

    /**
     * Nothing happens without a URL, including the play/stop and share click handlers, which are
     * installed only in this branch.
     */
    private void setupAndPlay(final HeartbeatSession heartbeatSession){

        if (heartbeatSession.getHeartbeatUrl() != null) {

            audioPlaying = true;

            heartbeatRateText.setText(String.valueOf(heartbeatSession.getHeartbeatRate()));
            // The date shows the full weekday name and then yyyy-MM-dd in the Chinese locale; the
            // time uses 24-hour HH:mm.
            mRecordingDate.setText(new SimpleDateFormat("EEEE yyyy-MM-dd", Locale.CHINA).format(heartbeatSession.getSessionTime()));
            mRecordingTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(heartbeatSession.getSessionTime()));

            heartbeatPlayStopImage.setImageResource(R.drawable.button_pause_heartbeat);
            ColorUtil.highlightDefault(heartbeatPlayStopImage.getDrawable(), getActivity());

            // AsyncTask.execute runs tasks one at a time on the default serial executor.
            playerTask = new PlayHeartBeatTask(heartbeatSession.getHeartbeatUrl()).execute();

            heartbeatPlayStopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Pausing the track is what holds the decode loop, since it polls getPlayState
                    // and does no work while PAUSED; the task stays alive and resumes where it
                    // stopped.
                    if (audioPlaying) {

                        stopAnimation();
                        audioTrack.pause();
                        audioPlaying = false;
                        heartbeatPlayStopImage.setImageResource(R.drawable.button_play_heartbeat);
                        ColorUtil.highlightDefault(heartbeatPlayStopImage.getDrawable(),
                                getActivity());
                    } else {

                        startAnimation();
                        audioPlaying = true;
                        heartbeatPlayStopImage.setImageResource(R.drawable.button_pause_heartbeat);
                        ColorUtil.highlightDefault(heartbeatPlayStopImage.getDrawable(),
                                getActivity());

                        // PAUSED means the task is still mid-stream, so play() resumes it. Any
                        // other state means the earlier task has ended and cleanUp has released
                        // the visualizer, so a new task decodes from the start and the visualizer
                        // is linked again with a new renderer.
                        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                            audioTrack.play();
                        } else {

                            playerTask = new PlayHeartBeatTask(heartbeatSession.getHeartbeatUrl())
                                    .execute();
                            mVisualizerView.link(audioTrack);

                            addWaveRenderer();
                        }
                    }
                }
            });

            // The share event is tracked after the share UI is launched, on either share path.
            heartbeatShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    launchSharePopup();

                    KaishiApp.getEventTracker().trackEvent("babyHeartbeatShare");
                }
            });
        }
    }

    /**
     * Rotates the spinner from 0 to 360 degrees about its own centre, since the pivots are 0.5
     * relative to itself, at a steady rate of one turn per 1000 ms, repeating until stopAnimation.
     */
    private void startAnimation() {

        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        heartbeatSpinner.setAnimation(anim);
        heartbeatSpinner.startAnimation(anim);
        heartbeatSpinner.setVisibility(View.VISIBLE);
    }

    private void stopAnimation() {
        heartbeatSpinner.setVisibility(View.GONE);
        heartbeatSpinner.clearAnimation();
    }

    /**
     * Any failure of the cast is rethrown as a ClassCastException whose message names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Callbacks that arrive after detach then skip the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * cleanUp cancels the task before the track is released. Cancellation is cooperative: the task
     * sees it on a later loop pass and frees its decoder, extractor and downloaded file itself.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanUp();
        if (audioTrack != null) {
            audioTrack.release();
        }

        for (Call call : callsList) {
            call.cancel();
        }
    }

    /**
     * Shared by onDestroyView and the task's onPostExecute. It resets the UI to stopped, with the
     * spinner hidden, the flag false and the play icon tinted, and cancel(true) may interrupt the
     * task's thread.
     */
    private void cleanUp() {
        if (playerTask != null) {
            playerTask.cancel(true);
        }

        stopAnimation();
        audioPlaying = false;
        heartbeatPlayStopImage.setImageResource(R.drawable.button_play_heartbeat);
        ColorUtil.highlightDefault(heartbeatPlayStopImage.getDrawable(), getActivity());

        if (mVisualizerView != null) {
            mVisualizerView.clearRenderers();
            mVisualizerView.release();
        }
    }

    /**
     * Two 4-pixel, round-capped, antialiased paints, pink and then dark grey, are passed to
     * WaveRenderer in that order as its main and flash paints.
     */
    private void addWaveRenderer() {
        // Create a Paint to draw the lines
        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4f);
        paint.setAntiAlias(true);
        paint.setColor(getActivity().getResources().getColor(R.color.default_theme_pink));

        Paint paintFlash = new Paint();
        paintFlash.setStrokeCap(Paint.Cap.ROUND);
        paintFlash.setStrokeWidth(4f);
        paintFlash.setAntiAlias(true);
        paintFlash.setColor(getActivity().getResources().getColor(R.color.dark_grey));

        WaveRenderer waveRenderer = new WaveRenderer(paint, paintFlash);
        mVisualizerView.addRenderer(waveRenderer);
    }

    /**
     * When shouldOnlyShareOrganic is true, a plain-text ACTION_SEND goes through the system
     * chooser with the pretext, a blank line, the endpoint's share base, the formatted heartbeat
     * URL and a trailing space. Otherwise the host gets the share type, the pretext, a logo bitmap
     * decoded from resources, and the same URL without the trailing space.
     */
    private void launchSharePopup(){

        if (KaishiApp.shouldOnlyShareOrganic()){

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.heartbeat_share_pretext)
                + "\n\n" + ApiGateway.getSelectedEndpoint().share
                + getString(R.string.heartbeat_share_url, heartbeatId) + " ");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        } else {

            if (mListener != null) {
                mListener.onShareClicked(
                    ShareType.HEARTBEAT,
                    getString(R.string.heartbeat_share_pretext),
                    BitmapFactory.decodeResource(getResources(), R.drawable.kaishi_logo_white),
                    ApiGateway.getSelectedEndpoint().share + getString(R.string.heartbeat_share_url, heartbeatId));
            }
        }
    }

    /**
     * Implemented by the host activity: onShareClicked gets the share payload, and onDeleteEntry
     * gets the entry id after a delete succeeds and null after a delete or fetch error.
     */
    public interface OnFragmentInteractionListener {
        void onShareClicked(ShareType shareType, String pretext, Bitmap image, String url);
        void onDeleteEntry(String journalEntryId);
    }

    /**
     * Inner, non-static class, so it uses the fragment's audioTrack, mVisualizerView and cleanUp.
     * Its progress type carries each decoded PCM chunk to the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    class PlayHeartBeatTask extends AsyncTask<Void, short[], Void> {

        private MediaCodec decoder = null;
        MediaCodec.BufferInfo info = null;
        private String heartbeatUrl;
        /**
         * Result of the last dequeueOutputBuffer call: a buffer index if non-negative, otherwise
         * one of the MediaCodec INFO_ codes.
         */
        private int outIndex;
        /**
         * Set only in the manufacturer branch; when it is non-null, the local copy is deleted
         * after cancellation or completion.
         */
        private String downloadedFilePath;

        public PlayHeartBeatTask(String heartbeatUrl) {

            this.heartbeatUrl = heartbeatUrl;
        }

        /**
         * Runs on the UI thread before each task, so replays log the playback events again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            HashMap<String, Object> params = new HashMap<>();
            params.put("source", "Journal");
            KaishiApp.getEventTracker().trackEvent("babyHeartbeatPlay", params);
            KaishiApp.TrackerAllMixpanelEvent("Heartbeat: Playback", "Heartbeat: Playback");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The extractor opens the remote URL first, and the track count comes from that
            // source.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(heartbeatUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int numTrack = extractor.getTrackCount();

            // On a matching manufacturer, the remote extractor is discarded, the file is
            // downloaded through FileUtil, and a new extractor opens the local path, so the track
            // count must be read again. Calling equalsIgnoreCase on the constant makes a null
            // manufacturer give false.
            if ("Huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)){
                // download file first -> decode -> play -> delete file after playing

                extractor.release();
                extractor = new MediaExtractor();

                try {
                    // download file and pass extractor the url of the local file

                    downloadedFilePath = FileUtil.downloadAudioFile(heartbeatUrl);
                    extractor.setDataSource(downloadedFilePath);
                } catch (IOException e) {

                    e.printStackTrace();
                }
                numTrack = extractor.getTrackCount();
            }

            // Picks the first track whose mime starts with audio/, creates a decoder for that mime
            // and configures it with no surface, no crypto and flags 0, which selects decoding; if
            // no track matches, decoder stays null and the else branch logs.
            for (int i = 0; i < numTrack; i++) {

                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("audio/")) {

                    extractor.selectTrack(i);
                    try {
                        decoder = MediaCodec.createDecoderByType(mime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    decoder.configure(format, null, null, 0);
                    break;
                }
            }

            if (decoder != null) {

                decoder.start();

                info = new MediaCodec.BufferInfo();
                boolean isEOS = false;

                // Each pass queues at most one input buffer and drains at most one output buffer,
                // waiting up to 10000 µs (10 ms) for each.
                while (true) {

                    // while playback is paused, keep waiting without decoding
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {

                        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled
                        // task, so the downloaded file, the decoder and the extractor are freed
                        // here.
                        if (isCancelled()) {

                            if (downloadedFilePath != null){
                                File downloadedFile = new File(downloadedFilePath);
                                if (downloadedFile.exists()){
                                    downloadedFile.delete();
                                }
                            }
                            decoder.stop();
                            decoder.release();
                            extractor.release();
                            return null;
                        }

                        // Once end of input is queued, no more input is fed, but output is still
                        // drained until the decoder emits its own end-of-stream flag.
                        if (!isEOS) {

                            int inIndex = decoder.dequeueInputBuffer(10000);
                            if (inIndex >= 0) {

                                ByteBuffer buffer = decoder.getInputBuffers()[inIndex];
                                int sampleSize = extractor.readSampleData(buffer, 0);

                                // A negative size means the extractor has no more samples, so an
                                // empty buffer flagged END_OF_STREAM is queued.
                                if (sampleSize < 0) {

                                    Logging.d("InputBuffer " + "BUFFER_FLAG_END_OF_STREAM");
                                    decoder.queueInputBuffer(inIndex, 0, 0, 0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    isEOS = true;
                                } else {

                                    // The sample's presentation time comes from the extractor, and
                                    // advance moves it to the next sample.
                                    decoder.queueInputBuffer(inIndex, 0, sampleSize,
                                        extractor.getSampleTime(), 0);
                                    extractor.advance();
                                }
                            }
                        }

                        outIndex = decoder.dequeueOutputBuffer(info, 10000);
                        // The buffers-changed, format-changed and try-again codes need no action;
                        // output buffers are fetched again on each use, and only non-negative
                        // indices carry data.
                        switch (outIndex) {

                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:

                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:

                                break;
                            default:

                                if (outIndex >= 0) {
                                    ByteBuffer buffer = decoder.getOutputBuffers()[outIndex];
                                    // Copies size minus offset bytes from the buffer's current
                                    // position and then restores the position; for example, an
                                    // offset of 0 and a size of 4096 give 4096 bytes and 2048
                                    // samples.
                                    byte[] chunk = new byte[info.size - info.offset];
                                    int oldpos = buffer.position();
                                    buffer.get(chunk);
                                    buffer.position(oldpos);

                                    short[] shorts = new short[chunk.length / 2];

                                    // Reads pairs of bytes as little-endian 16-bit PCM, so bytes
                                    // 0x34 then 0x12 become the sample 0x1234.
                                    ByteBuffer.wrap(chunk)
                                        .order(ByteOrder.LITTLE_ENDIAN)
                                        .asShortBuffer()
                                        .get(shorts);

                                    bufferSize = shorts.length;

                                    // In MODE_STREAM, write blocks until the samples are queued,
                                    // so playback speed paces the decode loop.
                                    audioTrack.write(shorts, 0, bufferSize);

                                    // The same array goes to the UI thread for the visualizer; the
                                    // buffer is then handed back to the codec with render set to
                                    // false, since no surface is attached.
                                    publishProgress(shorts);
                                    // close buffer/output
                                    decoder.releaseOutputBuffer(outIndex, false);
                                }
                                break;
                        }

                        // The decoder's end-of-stream flag on output ends the loop; the decoder is
                        // then stopped and released.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            Logging.d("OutputBuffer " + "BUFFER_FLAG_END_OF_STREAM");

                            break;
                        }
                    }
                }
                decoder.stop();
                decoder.release();
            } else {

                Logging.e("Can't find audio info!");
            }
            extractor.release();
            return null;
        }

        /**
         * Runs on the UI thread only after decoding ends normally. It resets the UI and releases
         * the visualizer through cleanUp, then deletes any downloaded copy.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cleanUp();

            if (downloadedFilePath != null){
                File downloadedFile = new File(downloadedFilePath);
                if (downloadedFile.exists()){
                    downloadedFile.delete();
                }
            }

        }

        /**
         * Chunks shorter than 90 samples are not passed to the visualizer; longer ones are.
         */
        @Override
        protected void onProgressUpdate(short[]... shorts) {
            super.onProgressUpdate(shorts);
            short[] latestShorts = shorts[0];
            if (latestShorts.length >= 90) {
                mVisualizerView.updateVisualizer(latestShorts);
            }
        }
    }

}

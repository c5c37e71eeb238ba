/*
 * Shows a heartbeat sample preview with "owned" and "buy now" actions that are forwarded to the
 * host activity. When the view is created it builds a streaming mono 16-bit AudioTrack and starts
 * it with no data yet. Pressing play starts PlayHeartBeatTask, which decodes a raw audio resource
 * on a background thread and writes the PCM into that track. Each decoded chunk also goes to the
 * visualizer on the UI thread. cleanUp restores the play controls and releases the visualizer; it
 * runs when the task finishes, when the track's marker fires and when the view is destroyed.
 */
package com.solvonor.xinkaishi.activity.heartbeat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.HeartBeatVisualizerView;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.WaveRenderer;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HeartbeatBetaSplashFragment extends Fragment {
    /**
     * Must agree with the sample rate of the decoded resource, since decoded PCM is written
     * straight into a track opened at this rate.
     */
    private static final int audioSampleRate = 44100;
    private OnFragmentInteractionListener mListener;
    private AudioTrack audioTrack;
    /**
     * First holds the track's minimum buffer size in bytes; the decode loop later overwrites it
     * with the sample count of each chunk.
     */
    private int bufferSize;
    HeartBeatVisualizerView mVisualizer;
    View mPlayPreview;
    TextView mOwnedButton;
    View mPlayButton;
    TextView mBuyNowBtn;

    /**
     * Kept so cleanUp can cancel the decode loop, which checks isCancelled once per iteration.
     */
    private AsyncTask<Void, short[], Void> playerTask;

    public HeartbeatBetaSplashFragment() {
        // Required empty public constructor
    }

    public static HeartbeatBetaSplashFragment newInstance() {
        HeartbeatBetaSplashFragment fragment = new HeartbeatBetaSplashFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_heartbeat_beta_splash, container, false);
    }

    @Override
    public void onViewCreated(View inflatedView, Bundle savedInstanceState) {
        super.onViewCreated(inflatedView, savedInstanceState);
        findViews(inflatedView);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayPreview.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.GONE);

                // Each press starts a new task writing into the same audioTrack; the play button
                // is hidden here and shown again only by cleanUp.
                playerTask = new PlayHeartBeatTask().execute();

                mVisualizer.link(audioTrack);
                addWaveRenderer();
            }
        });

        mOwnedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owned flag is stored globally before the host is told, and is stored even if
                // no listener is attached.
                Global.setDeviceOwned(true);
                if (mListener != null) {
                    mListener.onOwnedButtonClicked();
                }
            }
        });

        mBuyNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBuyNowBtnClicked();
                }
            }
        });

        // The track is created in onViewCreated, so it exists before the play button can be
        // pressed.
        bufferSize = AudioTrack.getMinBufferSize(audioSampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        // In stream mode the track plays data as soon as it is written; nothing is heard until the
        // task writes decoded samples.
        audioTrack.play();
        audioTrack.setNotificationMarkerPosition(-1);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                // Runs cleanUp, restoring the play controls and cancelling any decode in progress.
                cleanUp();
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {

            }
        });

        // Logged each time the view is created, whether or not playback starts.
        KaishiApp.getEventTracker().trackEvent("heartbeatBetaRegistration");
    }

    private void findViews(View inflatedView) {
        mVisualizer = (HeartBeatVisualizerView) inflatedView.findViewById(R.id.beta_visualizer);
        mPlayPreview = inflatedView.findViewById(R.id.beta_play_preview);
        mPlayButton = inflatedView.findViewById(R.id.beta_play_button);
        mOwnedButton = (TextView) inflatedView.findViewById(R.id.beta_owned_button);
        mBuyNowBtn = (TextView) inflatedView.findViewById(R.id.button_buy_now);
    }

    private void addWaveRenderer() {
        Paint linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4.0f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getActivity().getResources().getColor(R.color.default_theme_pink));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeCap(Paint.Cap.ROUND);
        lineFlashPaint.setStrokeWidth(4.0f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(getActivity().getResources().getColor(R.color.dark_grey));

        WaveRenderer waveRenderer = new WaveRenderer(linePaint, lineFlashPaint);
        mVisualizer.addRenderer(waveRenderer);
    }

    /**
     * Can run more than once for one playback, for example from onPostExecute and again from
     * onDestroyView; each step only cancels, resets visibility or releases the visualizer.
     */
    private void cleanUp() {
        if (playerTask != null) {
            // Passing true lets the running thread be interrupted; the loop also stops at its next
            // isCancelled check.
            playerTask.cancel(true);
        }
        mPlayPreview.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.VISIBLE);

        if (mVisualizer != null) {
            mVisualizer.clearRenderers();
            mVisualizer.release();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; any other host gets a
            // ClassCastException naming it.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanUp runs before the track is released so the task is cancelled first, though it may
        // still finish its current iteration.
        cleanUp();
        if (audioTrack != null) {
            audioTrack.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onOwnedButtonClicked();
        public void onBuyNowBtnClicked();
    }

    /**
     * Runs MediaExtractor and MediaCodec (API 16) off the UI thread, writes each decoded chunk to
     * audioTrack and publishes it for drawing.
     */
    @TargetApi(16)
    class PlayHeartBeatTask extends AsyncTask<Void, short[], Void> {
        private MediaCodec decoder = null;
        MediaCodec.BufferInfo info = null;
        private int outIndex;

        public PlayHeartBeatTask() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            MediaExtractor extractor = new MediaExtractor();
            AssetFileDescriptor afd = null;
            try {
                afd = getResources().openRawResourceFd(R.raw.sample);
                extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } catch (IOException e) {
                e.printStackTrace();
            }

            int n = extractor.getTrackCount();

            // Uses the first track whose MIME type starts with "audio/"; later tracks are ignored.
            for (int i = 0; i < n; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Logging.d("mime =" + mime);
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

            // With no audio track or decoder, resources are freed and null returned; onPostExecute
            // still runs, so cleanUp restores the controls.
            if (decoder != null) {
                decoder.start();
            } else {
                Logging.e("Can't find audio info!");
                releaseResources(extractor, afd);
                return null;
            }

            info = new MediaCodec.BufferInfo();

            boolean isEOS = false;

            // Each pass feeds at most one input buffer and drains at most one output buffer; both
            // waits time out after 10000 µs (10 ms), so cancellation is seen quickly.
            while (true) {
                if (isCancelled()) {
                    break;
                }
                if (!isEOS) {
                    int inIndex = decoder.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffers()[inIndex];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end-of-stream is queued once and feeding stops.
                        if (sampleSize < 0) {
                            Logging.d("InputBuffer BUFFER_FLAG_END_OF_STREAM");
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isEOS = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                outIndex = decoder.dequeueOutputBuffer(info, 10000);
                // Try-again, format-changed and other negative codes are ignored; the loop simply
                // tries again.
                switch (outIndex) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        break;
                    }

                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                        break;
                    }

                    default: {
                        if (outIndex >= 0) {
                            ByteBuffer buffer = decoder.getOutputBuffers()[outIndex];
                            // The chunk is sized by info.size - info.offset and read from the
                            // buffer's current position; the position is then restored before the
                            // buffer goes back to the codec.
                            final byte[] chunk = new byte[info.size - info.offset];

                            int pos = buffer.position();
                            buffer.get(chunk);
                            buffer.position(pos);

                            // Two bytes make one 16-bit little-endian sample, so a 4096-byte chunk
                            // gives 2048 shorts.
                            short[] outs = new short[chunk.length / 2];
                            ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(outs);

                            bufferSize = outs.length;

                            // In stream mode this write blocks until the samples are queued, which
                            // keeps decoding at playback speed.
                            audioTrack.write(outs, 0, bufferSize);
                            publishProgress(outs);

                            // The output buffer must go back to the codec, or it runs out of
                            // output buffers and stops producing output.
                            decoder.releaseOutputBuffer(outIndex, false);
                        }
                        break;
                    }
                }

                // Stops only once the decoder itself reports end-of-stream on output, so buffered
                // samples are played out first.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logging.d("OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }

            }

            releaseResources(extractor, afd);
            return null;
        }

        private void releaseResources(MediaExtractor extractor, AssetFileDescriptor afd) {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            extractor.release();
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cleanUp();
        }

        @Override
        protected void onProgressUpdate(short[]... values) {
            super.onProgressUpdate(values);
            // visualize
            short[] outs = values[0];
            // Chunks shorter than 90 samples are skipped by the visualizer but were still played.
            if (outs.length >= 90) {
                mVisualizer.updateVisualizer(outs);
            }
        }

    }
}

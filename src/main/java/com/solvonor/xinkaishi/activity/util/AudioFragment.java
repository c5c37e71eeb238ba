/*
 * Shows one audio note's date and text and plays it. onViewCreated reads the arguments, wires the
 * buttons and seek bar, then calls prepare. Preparation runs asynchronously, and its onPrepared
 * callback sets the prepared flag and starts playback. While audio plays, progressUpdater reposts
 * itself on the handler to move the seek bar and time text. Player actions check mediaPlayer and
 * prepared first, because neither is set until preparation ends and both are cleared again when
 * onDestroyView releases the player. onAttach requires the host to implement
 * OnFragmentInteractionListener so it hears about deletions.
 */
package com.solvonor.xinkaishi.activity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Plays one journal audio note (a local file or a URL) with its date and text. Opened from the
 * journal editor it also offers a delete button, which removes the audio from the draft.
 */
public class AudioFragment extends Fragment {

    private static final String KEY_DATE = "key_date";
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_AUDIO_URL = "key_audio_url";
    private static final String KEY_DELETE_FLAG = "key_delete_flag";
    /**
     * Progress refresh period in milliseconds, five updates a second.
     */
    private static final int PROGRESS_INTERVAL = 200;

    private OnFragmentInteractionListener mListener;

    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared and cleared in onDestroyView; MediaPlayer throws if position,
     * duration or seek are used before preparation ends.
     */
    private boolean prepared;
    /**
     * Bound to the looper of the thread that constructs the fragment; progressUpdater touches
     * views, so that has to be the main thread.
     */
    private final Handler handler = new Handler();

    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;

    /**
     * The seek bar's max is the duration in milliseconds, so the current position can be used
     * directly as progress.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                timeText.setText(formatDuration(mediaPlayer.getCurrentPosition()) + " / " + formatDuration(mediaPlayer.getDuration()));
                // Reposting only while playing ends the loop on pause or completion; start posts
                // it again.
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    /**
     * Everything goes into arguments so a recreated fragment rebuilds the same view; a date of 0
     * or less shows no date.
     */
    public static AudioFragment newInstance(long date, String content, String audioUrl, boolean deleteFlag) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_DATE, date);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_AUDIO_URL, audioUrl);
        args.putBoolean(KEY_DELETE_FLAG, deleteFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public AudioFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_screens1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView dateText = (TextView) view.findViewById(R.id.audio_date);
        TextView contentText = (TextView) view.findViewById(R.id.audio_content);
        View deleteButton = view.findViewById(R.id.audio_delete);
        playButton = (ImageView) view.findViewById(R.id.audio_play);
        seekBar = (SeekBar) view.findViewById(R.id.audio_seek);
        timeText = (TextView) view.findViewById(R.id.audio_time);

        long date = 0;
        String content = null;
        String audioUrl = null;
        boolean deleteFlag = false;
        if (getArguments() != null) {
            date = getArguments().getLong(KEY_DATE);
            content = getArguments().getString(KEY_CONTENT);
            audioUrl = getArguments().getString(KEY_AUDIO_URL);
            deleteFlag = getArguments().getBoolean(KEY_DELETE_FLAG);
        }
        dateText.setText(date > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date) : "");
        contentText.setText(content);
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.audio_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        deleteButton.setVisibility(deleteFlag ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.audio_delete_message)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is null after onDetach; the back stack is popped
                                // either way.
                                if (mListener != null) {
                                    mListener.onContentDeleted();
                                }
                                // Pops the top back-stack entry, which closes this fragment when
                                // it was added to the back stack.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton(R.string.do_not_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the updater's own setProgress calls arrive with fromUser
                // false and are ignored.
                if (fromUser && mediaPlayer != null && prepared) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // With no URL the player is never created, so play and seek taps do nothing.
        if (!TextUtils.isEmpty(audioUrl)) {
            prepare(audioUrl);
        }
    }

    /**
     * Prepares the player and starts playing as soon as it is ready.
     */
    private void prepare(String audioUrl) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Preparation can finish after the fragment left its activity; in that case the
                // flag is set but no views are touched.
                if (isAdded()) {
                    seekBar.setMax(mp.getDuration());
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The updater stops by itself at completion because isPlaying is then false.
                if (isAdded()) {
                    playButton.setImageResource(R.drawable.button_play_heartbeat);
                    seekBar.setProgress(0);
                }
            }
        });
        try {
            // setDataSource takes a local path or a URL. prepareAsync keeps loading off the UI
            // thread, so a failure during preparation does not reach this catch.
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // On a bad source prepared stays false, so play taps are ignored and only this message
            // shows.
            timeText.setText(R.string.audio_cannot_play);
        }
    }

    private void togglePlay() {
        // Taps before preparation ends are ignored.
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.button_play_heartbeat);
        } else {
            start();
        }
    }

    private void start() {
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.button_pause_heartbeat);
        // Removing before posting keeps a single updater loop running even when start is called
        // twice.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private static String formatDuration(int millis) {
        // Integer division drops the milliseconds, e.g. 125999 ms gives 125 s, shown as 02:05.
        int seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses, keeping the player and its position, so the next play tap resumes from the
        // same point.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.button_play_heartbeat);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time rather than later at delete.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updater is stopped before the release so it cannot reach a released player.
        // Resetting prepared makes a rebuilt view start clean.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public interface OnFragmentInteractionListener {
        void onContentDeleted();
    }
}

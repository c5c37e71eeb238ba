/*
 * A bound service that wraps a single MediaPlayer, created in onCreate and released in onDestroy.
 * Clients bind, receive MediaPlayBinder and drive playback through it. play resets the player,
 * points it at the item's sourceUrl and prepares it asynchronously; onPrepared then starts
 * playback and marks PLAYING. Completion or stop returns the tracked fields to IDLE. status,
 * bufferProgress and the cached position and duration are shared between the player callbacks and
 * the binder getters.
 */
package com.solvonor.xinkaishi.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solvonor.xinkaishi.bean.PregnancyNewItem;
import com.solvonor.xinkaishi.util.Logging;

/**
 *
 * Background service used to play audio.
 */
public class MediaPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {


    /**
     * Flow in this class: IDLE, then PREPARE when play is called, then PLAYING in onPrepared, then
     * back to IDLE through stop.
     */
    public enum PlayStatus {
        IDLE, PREPARE, PLAYING, PAUSE
    }

    private MediaPlayer mediaPlayer;
    private final IBinder mBinder = new MediaPlayBinder();
    private PlayStatus status = PlayStatus.IDLE;
    private PregnancyNewItem mPregnancyNewItem;
    /**
     * The buffered percentage (0 to 100) last reported by onBufferingUpdate.
     */
    private long bufferProgress = 0;
    /**
     * Values cached while PLAYING; in any other state the last cached value is returned, and stop
     * zeroes them.
     */
    private int mPosition = 0, mDuration = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void play(PregnancyNewItem pregnancyNew) {
        // stop() only clears the tracked fields; the player itself is stopped and reset below so
        // that it can take a new data source.
        stop();
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(pregnancyNew.sourceUrl));
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // prepareAsync returns at once, so status stays PREPARE until the onPrepared callback
            // starts playback.
            mediaPlayer.prepareAsync();
            status = PlayStatus.PREPARE;
            // The item is recorded only after setup succeeds; if setup throws, the previous item
            // is kept.
            mPregnancyNewItem = pregnancyNew;
        } catch (Exception e) {
            e.printStackTrace();
            // After any setup exception, the tracked state returns to IDLE while the player keeps
            // whatever state it reached.
            stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player; calls through the binder after this cannot use it.
        mediaPlayer.release();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {


        return mBinder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferProgress = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logging.d("onCompletion");
        // Completion resets the state only when playback actually started.
        if (status == PlayStatus.PLAYING) {
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logging.d("onPrepared");
        status = PlayStatus.PLAYING;
        // mp is the same instance as mediaPlayer, because only that player registers this
        // listener.
        mp.start();
    }

    public void stop() {
        status = PlayStatus.IDLE;
        bufferProgress = 0;
        mDuration = 0;
        mPosition = 0;
    }

    public class MediaPlayBinder extends Binder {
        public MediaPlayService getService() {
            return MediaPlayService.this;
        }

        public void startPlay(PregnancyNewItem pregnancyNew) {
            play(pregnancyNew);
        }

        /**
         * Halts the player and returns the tracked state to IDLE.
         */
        public void stopPlay() {
            mediaPlayer.stop();
            // reset after stop puts the player back into its idle state, so a later play can set a
            // new source.
            mediaPlayer.reset();
            stop();
        }

        public PlayStatus getStatus() {
            return status;
        }

        public PregnancyNewItem getPregnancyNewItem() {
            return mPregnancyNewItem;
        }

        public int getPosition() {
            // The player is queried only while PLAYING; otherwise the cached value is returned,
            // for example 0 after stop.
            if (status == PlayStatus.PLAYING) {
                mPosition = mediaPlayer.getCurrentPosition();
            }
            return mPosition;
        }

        public int getDuration() {
            if (status == PlayStatus.PLAYING) {
                mDuration = mediaPlayer.getDuration();
            }
            return mDuration;
        }

        public long getBuffer() {
            return bufferProgress;
        }

    }
}

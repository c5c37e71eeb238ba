/*
 * Audio card whose play button, seek bar and time labels mirror a shared playback service reached
 * through a binder. A tap on the button toggles a local IDLE/PLAYING status and starts or stops
 * playback. While the card is PLAYING, a handler message re-arms itself every second to copy
 * position, duration and buffer from the binder into the views. On attach the card reacquires the
 * binder and listener from the hosting activity and resynchronises; on detach it stops the ticks
 * and releases both.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnWebIntentClickListener;
import com.solvonor.xinkaishi.app.service.MediaPlayService;
import com.solvonor.xinkaishi.bean.PregnancyNewItem;
import com.solvonor.xinkaishi.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioProgressModule extends RelativeLayout {
    protected TextView title;
    private MediaPlayer mediaPlayer;
    protected SeekBar seekBar;
    protected ImageView bt;
    private MediaController mediaController;
    protected Context context;
    /**
     * Status of audio play.
     */
    private ButtonPlayStatus status = ButtonPlayStatus.IDLE;
    protected TextView timeCurrent;
    protected TextView timeTotal;
    /**
     * Formats millisecond counts through the minute and second fields of a Date. For example,
     * 75000 ms shows 01:15 when the local zone offset is a whole number of hours.
     */
    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    /**
     * Item this card was last bound to. It is compared by reference with the binder's current item
     * to decide whether the service is playing this card.
     */
    private PregnancyNewItem pregnancyNewItem;

    private OnWebIntentClickListener mListener;

    public AudioProgressModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AudioProgressModule(Context context) {
        this(context, null);
    }

    public AudioProgressModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public static class Provider extends NomalViewProvider<AudioProgressModule> {

        public Provider() {
            super(R.layout.module_audio_progress);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_audio_progress_title);
        seekBar = (SeekBar) findViewById(R.id.module_audio_progress_seekbar);
        bt = (ImageView) findViewById(R.id.module_audio_progress_bt);
        timeCurrent = (TextView) findViewById(R.id.module_audio_progress_time_current);
        timeTotal = (TextView) findViewById(R.id.module_audio_progress_time_total);
    }

    /**
     * Progress loop: each UPDATE_PROGRESS message refreshes the views and, while the card is still
     * PLAYING and attached, posts the next message a second later. Once the status is IDLE or the
     * card is detached, the chain ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (ButtonPlayStatus.PLAYING == status) {
                        Logging.d("handle msg  = " + isAttached);
                        queryStatus();
                        if (isAttached) {
                            handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Does nothing while the binder is on another item or still preparing. When the binder is
     * playing this item, the views take its position, duration and buffer; when the service has
     * gone idle, the card resets.
     */
    private void queryStatus() {
        if (ButtonPlayStatus.PLAYING == status) {
            if (mMediaPlayBinder != null && pregnancyNewItem == mMediaPlayBinder.getPregnancyNewItem()) {
                if (mMediaPlayBinder.getStatus() == MediaPlayService.PlayStatus.PLAYING) {
                    Logging.d("queryStatus" + " " + " PLAYING");
                    Logging.d("pregnancyNewItem  ======");
                    int position = mMediaPlayBinder.getPosition();
                    int duration = mMediaPlayBinder.getDuration();
                    int buffer = (int) mMediaPlayBinder.getBuffer();
                    setProgress(position, duration, buffer);

                } else if (mMediaPlayBinder.getStatus() == MediaPlayService.PlayStatus.IDLE) {
                    reset();
                }
            }
        } else if (ButtonPlayStatus.IDLE == status) {
            if (pregnancyNewItem == mMediaPlayBinder.getPregnancyNewItem()) {
                reset();
            }
        }
    }

    /**
     * Scales the position onto the seek bar's range: with a bar max of 100, a position of 30000
     * and a duration of 120000 ms, progress is 100*30000/120000 = 25. The buffer value is set
     * unscaled as secondary progress. Times are updated even when the duration is zero.
     */
    private void setProgress(int current, int max, int bufferPercent) {
        if (max > 0 && seekBar != null) {
            long pos = seekBar.getMax() * current / max;
            seekBar.setProgress((int) pos);
            seekBar.setSecondaryProgress(bufferPercent);
        }
        updateTimeTxt(current, max);
    }

    /**
     * Returns the card to IDLE with the play icon, default time text, an empty seek bar and no
     * pending ticks. It does not stop the service; callers do that separately.
     */
    public void reset() {
        bt.setImageResource(R.drawable.icon_audio_play_start);
        status = ButtonPlayStatus.IDLE;
        handler.removeMessages(UPDATE_PROGRESS);
        if (timeCurrent != null) {
            timeCurrent.setText(R.string.audio_time_default);
        }
        if (timeTotal != null) {
            timeTotal.setText(R.string.audio_time_default);
        }
        resetSeek();
    }

    /**
     * Binds the item and wires both taps: the button drives playback, and the card body forwards
     * the title and link to the host listener.
     */
    public AudioProgressModule init(final PregnancyNewItem pregnancyNew, final AudioPlayAction audioPlayAction) {
        title.setText(pregnancyNew.title);
        this.pregnancyNewItem = pregnancyNew;
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioPlayAction != null){
                    audioPlayAction.AudioButtonClick(AudioProgressModule.this);
                }

                // Switches to PLAYING and starts the tick even when no binder is available. In
                // that case the ticks keep re-arming without updating the views.
                if (status == ButtonPlayStatus.IDLE) {
                    // MainActivity's service connection may arrive after this card was attached
                    if (mMediaPlayBinder == null && isAttached && getContext() instanceof MainActivity) {
                        mMediaPlayBinder = ((MainActivity) getContext()).mMediaPlayBinder;
                    }
                    if(mMediaPlayBinder!=null){
                        mMediaPlayBinder.startPlay(pregnancyNew);
                    }

                    bt.setImageResource(R.drawable.icon_audio_play_pause);
                    status = ButtonPlayStatus.PLAYING;
                    handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                } else if (status == ButtonPlayStatus.PLAYING) {
                    reset();
                    if(mMediaPlayBinder!=null){
                        mMediaPlayBinder.stopPlay();
                    }

                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onWebIntentClick(pregnancyNew.title,pregnancyNew.clickModuleURL);
                }
            }
        });
        return this;
    }

    public static enum ButtonPlayStatus {
        IDLE,// init or reset
        PLAYING
    }


    private static final int UPDATE_PROGRESS = 0;

    public static interface AudioPlayAction{
        public void AudioButtonClick(AudioProgressModule audioProgressModule);
    }

    /**
     * True between attach and detach. It gates re-arming of the progress tick and the late binder
     * lookup on tap.
     */
    private boolean isAttached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        try {
            // Both casts share one try. A context that is not a listener leaves the binder unset
            // too, while a listener that is not MainActivity keeps the listener but gets no
            // binder.
            mListener = (OnWebIntentClickListener) getContext();
            mMediaPlayBinder = ((MainActivity)getContext()).mMediaPlayBinder;
        } catch (ClassCastException e) {
            // host context is not the main activity; no listener or player binding
        }
        // Resynchronises after reattach. If the service is playing this item, the views jump to
        // its position and the tick chain restarts; while it is preparing, only the ticks restart;
        // if it has gone idle, the card resets. Removing pending messages first keeps a single
        // chain.
        if (ButtonPlayStatus.PLAYING == status) {
            if (mMediaPlayBinder != null && pregnancyNewItem == mMediaPlayBinder.getPregnancyNewItem()) {
                if (mMediaPlayBinder.getStatus() == MediaPlayService.PlayStatus.PLAYING) {
                    Logging.d("queryStatus" + " " + " PLAYING");
                    Logging.d("pregnancyNewItem  ======");
                    int position = mMediaPlayBinder.getPosition();
                    int duration = mMediaPlayBinder.getDuration();
                    int buffer = (int) mMediaPlayBinder.getBuffer();
                    setProgress(position, duration, buffer);
                    handler.removeMessages(UPDATE_PROGRESS);
                    handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                }else if(mMediaPlayBinder.getStatus() == MediaPlayService.PlayStatus.PREPARE){
                    handler.removeMessages(UPDATE_PROGRESS);
                    handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                } else if (mMediaPlayBinder.getStatus() == MediaPlayService.PlayStatus.IDLE) {
                    reset();
                }
            }
        } else if (ButtonPlayStatus.IDLE == status) {
            Logging.d("onAttachedToWindow" + " " + "ButtonPlayStatus.IDLE");
            // An idle card resets on every attach, clearing any progress shown before it was
            // detached.
            reset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        // Stops the tick chain and drops the activity-owned listener and binder, so the detached
        // view holds neither.
        handler.removeMessages(UPDATE_PROGRESS);
        mListener = null;
        mMediaPlayBinder = null;
    }

    /**
     * Playback binder taken from MainActivity on attach or on the first tap; null while detached.
     */
    public MediaPlayService.MediaPlayBinder mMediaPlayBinder;

    public void updateTimeTxt(int current, int total) {

        if (timeCurrent != null) {
            timeCurrent.setText(format.format(new Date(current)));
        }
        if (timeTotal != null) {
            timeTotal.setText(format.format(new Date(total)));
        }


    }

    /**
     * Sets seek bar progress directly in bar units, with no scaling by duration.
     */
    public void seekTo(int pos){
        if(seekBar!=null){
            seekBar.setProgress(pos);
        }
    }

    private void resetSeek() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
    }


}

/*
 * Audio card variant that reuses the parent's play button, progress ticks and tap handling but
 * binds its own layout, adding a note body under the title.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.bean.PregnancyNewItem;

/**
 * Only audio、title and note,without time
 */
public class AudioNoteModule extends AudioProgressModule {

    public AudioNoteModule(Context context) {
        this(context, null);
    }

    public AudioNoteModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioNoteModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView body;

    public static class Provider extends NomalViewProvider<AudioNoteModule> {

        public Provider() {
            super(R.layout.module_audio);
        }

    }

    /**
     * The parent call runs first and looks up its own ids. Title and bt are then rebound to this
     * layout's ids, while the seek bar and time views keep whatever the parent lookup found; the
     * parent's null checks tolerate them being absent.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_audio_title);
        body = (TextView) findViewById(R.id.module_audio_body);
        bt = (ImageView) findViewById(R.id.module_audio_img);
    }

    @Override
    public AudioProgressModule init(PregnancyNewItem pregnancyNew, AudioPlayAction audioPlayAction) {
        super.init(pregnancyNew,audioPlayAction);
        body.setText(pregnancyNew.note);
        return this;
    }

    /**
     * Adds nothing; the parent stops the ticks and drops the listener and binder.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

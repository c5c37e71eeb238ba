package com.solvonor.xinkaishi.activity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.solvonor.xinkaishi.bean.AudioData;
import com.solvonor.xinkaishi.bean.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the latest heartbeat samples with each added renderer. The player links the AudioTrack it
 * plays and pushes the decoded samples through updateVisualizer; nothing is drawn before the
 * first samples or after release.
 */
public class HeartBeatVisualizerView extends View {

    private final List<Renderer> mRenderers = new ArrayList<>();
    private final Rect mRect = new Rect();
    private AudioTrack mAudioTrack;
    /**
     * Only ever replaced whole. onDraw reads it once into a local, so a release between the null
     * check and the rendering does not reach the renderers.
     */
    private short[] mSamples;

    public HeartBeatVisualizerView(Context context) {
        this(context, null);
    }

    public HeartBeatVisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartBeatVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Remembers the track whose samples will be pushed; a new track replaces the old one.
     */
    public void link(AudioTrack audioTrack) {
        this.mAudioTrack = audioTrack;
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
    }

    /**
     * Forgets the track and the samples; the view stays empty until linked and fed again.
     */
    public void release() {
        mAudioTrack = null;
        mSamples = null;
        postInvalidate();
    }

    /**
     * Takes a copy of the newest samples and redraws. May be called from the decoding thread.
     */
    public void updateVisualizer(short[] samples) {
        // Samples pushed before link, or after release, are ignored.
        if (samples == null || mAudioTrack == null) {
            return;
        }
        // Cloned so the caller can reuse its buffer for the next decoded block.
        mSamples = samples.clone();
        // postInvalidate because this may run off the main thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        short[] samples = mSamples;
        if (samples == null) {
            return;
        }
        // Every renderer gets the whole view as its bounds.
        mRect.set(0, 0, getWidth(), getHeight());
        AudioData audioData = new AudioData(samples);
        for (Renderer renderer : mRenderers) {
            renderer.onRender(canvas, audioData, mRect);
        }
    }
}

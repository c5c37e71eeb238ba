package com.solvonor.xinkaishi.bean;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of the heartbeat visualizer (HeartBeatVisualizerView) into rect, from either
 * raw samples or FFT data.
 */
public abstract class Renderer {

    /**
     * rect is the area to draw into; there is one overload per kind of data.
     */
    public abstract void onRender(Canvas canvas, AudioData data, Rect rect);

    public abstract void onRender(Canvas canvas, FFTData data, Rect rect);
}

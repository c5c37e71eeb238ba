package com.solvonor.xinkaishi.bean;

import java.io.Serializable;

/**
 * A video on the device for the picker: its file path and length in milliseconds.
 */
public class Video implements Serializable {

    private final String videoPath;
    /**
     * In milliseconds; path and length are fixed at construction.
     */
    private final long videoDuration;

    public Video(String videoPath, long videoDuration) {
        this.videoPath = videoPath;
        this.videoDuration = videoDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getVideoDuration() {
        return videoDuration;
    }
}

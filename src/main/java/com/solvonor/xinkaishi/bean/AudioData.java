package com.solvonor.xinkaishi.bean;

/**
 *
 * Raw audio samples, held either as bytes or as shorts.
 */
public class AudioData {

    public byte[] bytes;
    public short[] shorts;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }

    public AudioData(short[] shorts) {
        this.shorts = shorts;
    }

}

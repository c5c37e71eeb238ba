/*
 * Holder that keeps a byte array by reference without copying it.
 */
package com.solvonor.xinkaishi.bean;

public class FFTData {

    public byte[] bytes;

    public FFTData(byte[] bytes){
        this.bytes = bytes;
    }
}

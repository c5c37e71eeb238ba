package com.solvonor.xinkaishi.activity.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner view: decodes camera preview frames with the zxing reader.
 */
public class SZXingView extends SQRCodeView {

    /**
     * Built once and reused for every preview frame; reset after each decode keeps one frame's
     * state from carrying into the next.
     */
    private MultiFormatReader mMultiFormatReader;

    public SZXingView(Context context) {
        this(context, null);
    }

    public SZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are looked for, which keeps each frame's decode short.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // The payload text is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    /**
     * The luminance (Y) plane at the start of an NV21 frame is all the reader needs; the QR finder
     * patterns do not depend on the frame's rotation.
     */
    @Override
    public String processData(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            // The crop covers the whole frame (left 0, top 0, full width and height), unmirrored;
            // data must hold at least width * height luminance bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the QR-only hints set once in the constructor, where
            // decode(image) would reset them.
            rawResult = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            // In finally so the reader is reset after a hit, a miss or a failure alike.
            mMultiFormatReader.reset();
        }
        // null when no code was found in this frame.
        return rawResult == null ? null : rawResult.getText();
    }
}

/*
 * Stand-in for the native GIF decoder handle of pl.droidsonroids.gif (its JNI library cannot load
 * under Robolectric): a Robolectric shadow of the package-private GifInfoHandle that opens any
 * source as a 1x1 image of one frame and renders nothing. Used with ShadowGifDrawable.
 */
package apphost;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {

    private boolean recycled;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        afd.close();
    }

    @Implementation
    protected int getWidth() {
        return 1;
    }

    @Implementation
    protected int getHeight() {
        return 1;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return 1;
    }

    @Implementation
    protected boolean isOpaque() {
        return false;
    }

    @Implementation
    protected boolean isRecycled() {
        return recycled;
    }

    @Implementation
    protected void recycle() {
        recycled = true;
    }

    @Implementation
    protected long renderFrame(Bitmap frame) {
        return -1;
    }
}

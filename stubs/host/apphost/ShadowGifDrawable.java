/*
 * Stand-in for the native GIF decoder of pl.droidsonroids.gif (its JNI library cannot load under
 * Robolectric): a Robolectric shadow of GifDrawable that keeps only whether the animation runs,
 * with ShadowGifInfoHandle for the decoder handle (a 1x1 image of one frame). Tests that reach a
 * GIF animation get both through src/test/resources/robolectric.properties (shadows=...).
 */
package apphost;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDrawable;

import pl.droidsonroids.gif.GifDrawable;

@Implements(GifDrawable.class)
public class ShadowGifDrawable extends ShadowDrawable {

    private boolean running;
    private boolean recycled;

    @Implementation
    protected void start() {
        running = true;
    }

    @Implementation
    protected void stop() {
        running = false;
    }

    @Implementation
    protected boolean isRunning() {
        return running;
    }

    @Implementation
    protected void recycle() {
        running = false;
        recycled = true;
    }

    @Implementation
    protected boolean isRecycled() {
        return recycled;
    }

    /**
     * Always 1 here, where GifDrawable reports the decoded GIF's width and height.
     */
    @Implementation
    protected int getIntrinsicWidth() {
        return 1;
    }

    @Implementation
    protected int getIntrinsicHeight() {
        return 1;
    }

    @Implementation
    protected int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Implementation
    protected void setAlpha(int alpha) {
    }

    @Implementation
    protected void setColorFilter(ColorFilter filter) {
    }

    @Implementation
    protected boolean isStateful() {
        return false;
    }

    @Implementation
    protected boolean setVisible(boolean visible, boolean restart) {
        return false;
    }

    /**
     * Paints nothing, where GifDrawable draws the current frame.
     */
    @Implementation
    protected void draw(Canvas canvas) {
    }
}

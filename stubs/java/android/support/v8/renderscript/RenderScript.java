/*
 * Stand-in for android.support.v8.renderscript.RenderScript (renderscript-v8), which Maven
 * Central does not serve. Only a context holder: the app's BlurTransform blurs in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private Context mContext;

    private RenderScript(Context context) {
        mContext = context;
    }

    public static RenderScript create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new RenderScript(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public final Context getApplicationContext() {
        return mContext;
    }

    public void destroy() {
        mContext = null;
    }
}

/*
 * Rounds the corners of Picasso-loaded images. Instances are cached per dp radius in a static map,
 * so getPicassoRoundTransform returns the same object for the same value, and the constructor
 * converts that dp value to pixels through DisplayUtil. transform draws an anti-aliased rounded
 * rectangle on a blank ARGB_8888 bitmap, then paints the source over it.
 */
package com.solvonor.xinkaishi.util.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvonor.xinkaishi.util.DisplayUtil;
import com.squareup.picasso.Transformation;

import java.util.HashMap;

/**
 * picasso 圆角框架
 */
public class PicassoRoundTransform implements Transformation {

    private int roundValue;
    private static final int DEFAULT_VAL=4;

    /**
     * Keyed by the dp value passed in, not the pixel radius; the two factories synchronize on the
     * class while reading and filling it.
     */
    public static HashMap<Integer,PicassoRoundTransform> maps=new HashMap<>();



    public synchronized static PicassoRoundTransform getPicassoRoundTransform(Context context){

        // Same lookup as the overload below, with the radius fixed at DEFAULT_VAL, 4 dp.
        PicassoRoundTransform transform=maps.get(DEFAULT_VAL);

        if(  transform ==  null){
            transform=new PicassoRoundTransform(context,DEFAULT_VAL);
            maps.put(DEFAULT_VAL,transform);
        }

        return transform;
    }


    public synchronized static PicassoRoundTransform getPicassoRoundTransform(Context context,int roundValue){

        PicassoRoundTransform transform=maps.get(roundValue);

        if(  transform ==  null){
            transform=new PicassoRoundTransform(context,roundValue);
            maps.put(roundValue,transform);
        }

        return transform;
    }




    public PicassoRoundTransform(Context context,int roundValue){
        DisplayUtil displayUtil = new DisplayUtil(context);
        this.roundValue = displayUtil.dpToPixel(roundValue);
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int widthLight = source.getWidth();
        int heightLight = source.getHeight();

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);


        Paint paintColor = new Paint();
        paintColor.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
        canvas.drawRoundRect(rectF, roundValue, roundValue, paintColor);


        Paint paintImage = new Paint();
        // SRC_ATOP keeps source pixels only where the rounded rectangle was drawn, so the corners
        // stay transparent.
        paintImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(source, 0, 0, paintImage);

        // Picasso expects the input recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    /**
     * The pixel radius in the key keeps Picasso's cached results for different radii apart.
     */
    @Override public String key() {
        return "roundcorner" + roundValue;
    }
}

/*
 * Builds one bitmap of the given size from up to four drawables. A single drawable fills the whole
 * area; two to four each have a centre strip cropped out and are tiled side by side or in quarters
 * on a white background. Each drawable is first scaled to the full width and height by getBitmap
 * before cropping. An empty or null list, more than four entries or a thrown error falls back to
 * defaultBitmap's solid colour.
 */
package com.youku.videochatbase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;

public class CustRoundImageView extends RoundImageView {
    public CustRoundImageView(Context context) {
        super(context);
    }

    public CustRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Only BitmapDrawable content is used, scaled with filtering to exactly width by height. Any
     * other drawable type becomes a solid defaultBitmap tile of that size.
     */
    private static Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
        } else {
            return defaultBitmap(width, height);
        }
    }

    /**
     * RGB_565 has no alpha channel, so this fallback is fully opaque in one fixed colour.
     */
    private static Bitmap defaultBitmap(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        output.eraseColor(Color.parseColor("#24A5FF"));
        return output;
    }

    public static Bitmap getMultiPicture(ArrayList<Drawable> drawables, int width ,int height) {
        if (drawables == null || drawables.isEmpty()) {
            return defaultBitmap(width, height);
        }
        try {
            if (drawables.size() == 1) {
                return getBitmap(drawables.get(0), width, height);
            }

            if (drawables.size() == 2) {
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final int color = 0xffFFFFFF;
                canvas.drawColor(color);

                // Worked for width = height = 100: the crop starts at x = 100/4+2 = 27 and runs
                // 100/2-2 = 48 pixels, the middle of the scaled image. pic2 is drawn at x = 52, so
                // columns 48 to 51 stay white as a 4-pixel divider.
                Bitmap pic1 = Bitmap.createBitmap(getBitmap(drawables.get(0), width, height), width/4+2,0, width/2-2, height);
                Bitmap pic2 = Bitmap.createBitmap(getBitmap(drawables.get(1), width, height), width/4+2,0, width/2-2, height);

                canvas.drawBitmap(pic1,0,0,null);
                canvas.drawBitmap(pic2,width/2+2,0,null);

                return output;
            }

            if (drawables.size() == 3) {
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final int color = 0xffFFFFFF;
                canvas.drawColor(color);

                Bitmap pic1 = Bitmap.createBitmap(getBitmap(drawables.get(0), width, height), width/4+2,0, width/2-2, height);
                // The left tile is full height; the two right tiles are height/2-2 tall (48 at
                // height 100), both cropped from the top of their images. They are placed at y = 0
                // and y = height/2+1 = 51, leaving a 3-pixel white row between them.
                Bitmap pic2t = Bitmap.createBitmap(getBitmap(drawables.get(1), width, height), width/4+2,0, width/2-2, height/2-2);
                Bitmap pic3t = Bitmap.createBitmap(getBitmap(drawables.get(2), width, height), width/4+2,0, width/2-2, height/2-2);

                canvas.drawBitmap(pic1,0,0,null);
                canvas.drawBitmap(pic2t,width/2+2,0,null);
                canvas.drawBitmap(pic3t,width/2+2,height/2+1,null);

                return output;
            }

            if (drawables.size() == 4) {
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final int color = 0xffFFFFFF;
                canvas.drawColor(color);

                // Quarters go clockwise from top-left: index 2 is bottom-right and index 3
                // bottom-left. Each is 48 by 48 at size 100, and the offsets of size/2+2 = 52
                // leave 4-pixel white gaps.
                Bitmap pic1t = Bitmap.createBitmap(getBitmap(drawables.get(0), width, height), width/4+2,0, width/2-2, height/2-2);
                Bitmap pic2t = Bitmap.createBitmap(getBitmap(drawables.get(1), width, height), width/4+2,0, width/2-2, height/2-2);
                Bitmap pic3t = Bitmap.createBitmap(getBitmap(drawables.get(2), width, height), width/4+2,0, width/2-2, height/2-2);
                Bitmap pic4t = Bitmap.createBitmap(getBitmap(drawables.get(3), width, height), width/4+2,0, width/2-2, height/2-2);

                canvas.drawBitmap(pic1t,0,0,null);
                canvas.drawBitmap(pic2t,width/2+2,0,null);
                canvas.drawBitmap(pic3t,width/2+2,height/2+2,null);
                canvas.drawBitmap(pic4t,0,height/2+2,null);

                return output;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return defaultBitmap(width, height);
        }

        // Reached only with five or more drawables, which get the default tile rather than a grid.
        return defaultBitmap(width, height);
    }


}

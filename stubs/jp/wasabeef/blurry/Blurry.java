/*
 * Blurs a captured view synchronously with a two-pass box blur and no downsampling.
 */
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Replacement for the Blurry library, which is not served here: captures what a view shows and
 * sets a box-blurred copy of it on an ImageView.
 */
public class Blurry {
    private final Context context;
    /**
     * Stays 0 unless radius() is called, leaving the copy unblurred; Blurry itself defaults to a
     * radius of 25.
     */
    private int radius;
    private View view;

    private Blurry(Context context) {
        this.context = context;
    }

    public static Blurry with(Context context) {
        return new Blurry(context);
    }

    public Blurry radius(int radius) {
        this.radius = radius;
        return this;
    }

    public Blurry capture(View view) {
        this.view = view;
        return this;
    }

    public void into(ImageView imageView) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal then a vertical pass blur each pixel over a square of side 2 * radius + 1.
        pixels = blur(blur(pixels, width, height, 1, width), width, height, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    private int[] blur(int[] pixels, int width, int height, int step, int lineStep) {
        int[] out = new int[pixels.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int[] sum = new int[4];
                for (int j = from; j <= to; j++) {
                    int pixel = pixels[line * lineStep + j * step];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (c * 8)) & 0xFF;
                    }
                }
                int blurred = 0;
                for (int c = 0; c < 4; c++) {
                    blurred |= (sum[c] / (to - from + 1)) << (c * 8);
                }
                out[line * lineStep + i * step] = blurred;
            }
        }
        return out;
    }
}

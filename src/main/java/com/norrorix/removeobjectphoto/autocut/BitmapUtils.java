package com.norrorix.removeobjectphoto.autocut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /** Scales the bitmap, up or down, to the largest size that fits in w x h with its aspect ratio. */
    static Bitmap resize(Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Decodes the resource sampled down by powers of two while it stays at least w x h. */
    static Bitmap decodeScaledResource(Context context, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The colours of original with the alpha of mask; both are the same size. */
    static Bitmap applyMask(Bitmap original, Bitmap mask) {
        int w = original.getWidth(), h = original.getHeight();
        int[] colors = new int[w * h];
        int[] alphas = new int[w * h];
        original.getPixels(colors, 0, w, 0, 0, w, h);
        mask.getPixels(alphas, 0, w, 0, 0, w, h);
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (colors[i] & 0x00FFFFFF) | (alphas[i] & 0xFF000000);
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }
}

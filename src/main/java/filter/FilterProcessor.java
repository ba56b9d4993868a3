package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** Applies a colour transform to a bitmap in software, on the CPU. */
public class FilterProcessor {
    public FilterProcessor(Context context) {
    }

    /** A new bitmap: source seen through the filter. */
    public Bitmap applyFilter(Bitmap source, ColorMatrix filter) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}

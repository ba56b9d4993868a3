package com.norrorix.removeobjectphoto.autocut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Laid over the canvas: shows the brush outline at the brush point while a stroke is under way. */
public class OverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing, square;
    private float x, y, radius;

    public OverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    /** Coordinates and radius are this view's own. */
    void showBrush(float x, float y, float radius, boolean square) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.square = square;
        showing = true;
        invalidate();
    }

    void hideBrush() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing) {
            return;
        }
        if (square) {
            canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
        } else {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}

package com.norrorix.removeobjectphoto.textdemonew.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/** Something StickerViewText draws through its own matrix (placement, scale and rotation). */
public abstract class Sticker {
    public boolean touched;
    private final Matrix matrix = new Matrix();

    Matrix getMatrix() {
        return matrix;
    }

    abstract int getWidth();

    abstract int getHeight();

    abstract void draw(Canvas canvas);

    /** The bounding box on the view. */
    public RectF getBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    /** The rotation in degrees. */
    public float getCurrentAngle() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** The corners on the view, clockwise from the top left, as x, y pairs. */
    float[] corners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] local = {x, y};
        inverse.mapPoints(local);
        return local[0] >= 0 && local[1] >= 0 && local[0] <= getWidth() && local[1] <= getHeight();
    }
}

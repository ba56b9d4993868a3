/*
 * Keeps stickers in draw order, each drawn through its own matrix, and tracks one current sticker
 * that gestures edit and listener callbacks report. Each gesture starts from a snapshot of the
 * current sticker's matrix, and moves rebuild the matrix from that snapshot. A listener must be
 * set before stickers are added or touched, since every callback is made without a null check.
 */
package com.norrorix.removeobjectphoto.textdemonew.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Holds the text stickers. A touch down on a sticker selects it, a drag moves it, two fingers scale
 * and rotate it, a tap clicks it and a second tap soon after double-taps it. The selected sticker's
 * border shows while a finger is on it, unless hidden. Touches off every sticker pass through.
 */
public class StickerViewText extends View {
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);
    }

    /**
     * Later entries draw on top, and the hit test scans from the end, so the topmost sticker wins.
     */
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix startMatrix = new Matrix();
    private final int touchSlop;
    private StickerListener listener;
    private Sticker current, lastTapped;
    private boolean borderHidden = true, moved, zooming;
    private float startX, startY, startDistance, startAngle, midX, midY;
    private long lastTapTime;

    public StickerViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    /** Adds the sticker at the centre and makes it the current one. */
    public void addSticker(Sticker sticker) {
        // setTranslate replaces any earlier transform; the sticker's centre lands on the view's
        // centre at the view's current size.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        listener.onStickerAdded(sticker);
        invalidate();
    }

    public void refreshStickers() {
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public void setBorderHidden(boolean hidden) {
        borderHidden = hidden;
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        if (!borderHidden && current != null) {
            float[] p = current.corners();
            for (int i = 0; i < 8; i += 2) {
                // The index wraps mod 8 so the last corner joins back to the first, closing the
                // border.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = null;
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        hit = stickers.get(i);
                    }
                }
                if (hit == null) {
                    // Not consuming the down event lets the touch reach views beneath, and no
                    // further events of that gesture arrive here.
                    return false;
                }
                current = hit;
                moved = false;
                zooming = false;
                // Moves are applied to this snapshot each time, so each frame sets the total
                // change since the down event.
                startMatrix.set(hit.getMatrix());
                startX = x;
                startY = y;
                borderHidden = false;
                listener.onStickerTouchedDown(hit);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    zooming = true;
                    // The snapshot is retaken so scaling starts from wherever the drag left the
                    // sticker; the midpoint stays fixed for the whole pinch.
                    startMatrix.set(current.getMatrix());
                    startDistance = distance(event);
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = current.getMatrix();
                if (zooming && event.getPointerCount() >= 2 && startDistance > 0) {
                    // Fingers that start 100 px apart and are now 150 apart give scale 1.5 about
                    // the starting midpoint, and rotation follows the change in the fingers'
                    // angle.
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else if (!zooming && (moved || Math.hypot(x - startX, y - startY) > touchSlop)) {
                    moved = true;
                    matrix.set(startMatrix);
                    matrix.postTranslate(x - startX, y - startY);
                }
                break;
            case MotionEvent.ACTION_UP:
                borderHidden = true;
                if (zooming) {
                    listener.onStickerZoomFinished(current);
                } else if (moved) {
                    listener.onStickerDragFinished(current);
                } else if (current == lastTapped && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    listener.onStickerDoubleTapped(current);
                } else {
                    lastTapped = current;
                    lastTapTime = event.getEventTime();
                    listener.onStickerClicked(current);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                borderHidden = true;
                break;
            default:
                // Other actions, such as a second finger lifting, change nothing and skip the
                // redraw.
                return true;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The direction, in degrees, from the first finger to the second.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

/*
 * Draws a sticker through a private matrix and turns one-finger touches into edits of that matrix.
 * onTouchEvent's ACTION_DOWN picks the gesture from where the finger lands: the delete handle, the
 * scale/rotate handle, inside the drawable, or outside it. Each ACTION_MOVE then rebuilds the
 * matrix from the copy saved at down, so a gesture is always its total offset from the start
 * rather than a sum of small steps. onDraw and the hit tests both go through corners(), so the
 * handles are touched exactly where they are drawn. A drawable and a listener must be set before
 * the first touch, since both are used unchecked.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image sticker laid over the whole frame. Its drawable is drawn through its own matrix; in
 * edit mode a border, a delete handle (top left) and a scale/rotate handle (bottom right) show.
 * Touches off the sticker leave edit mode and pass through to the views below.
 */
public class OverlayImageView extends ImageView implements EditableView {
    /**
     * Callbacks for the host: onEdit and onTop arrive together on a touch inside the sticker, and
     * onDeleteClick comes from the top-left handle.
     */
    public interface OverlayListener {
        void onEdit(OverlayImageView view);

        void onDeleteClick();

        void onTop(OverlayImageView view);
    }

    /**
     * Values of touchMode; 0 means no gesture and is set by a missed touch and by every action
     * other than down and move.
     */
    private static final int DRAG = 1, SCALE_ROTATE = 2;
    /**
     * matrix maps drawable coordinates to view coordinates; startMatrix is its snapshot at
     * ACTION_DOWN.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, e.g. 24 px at density 2; it is both the drawn handle size and the touch
     * radius.
     */
    private final float handleRadius;
    private OverlayListener listener;
    /**
     * placed lets onSizeChanged centre the sticker only once, so later resizes keep where the user
     * moved it.
     */
    private boolean inEdit, placed;
    private int touchMode;
    /**
     * Gesture state from ACTION_DOWN: the finger's start, and for scale/rotate the pivot with the
     * finger's distance and angle from it.
     */
    private float startX, startY, centerX, centerY, startDistance, startAngle;

    public OverlayImageView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OverlayListener listener) {
        this.listener = listener;
    }

    /** The drawable's corners on the view, clockwise from the top left, as x, y pairs. */
    private float[] corners() {
        Drawable d = getDrawable();
        // Needs a drawable; every caller runs only when one is set or after onDraw's null check.
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    /** The sticker starts at the centre of the frame. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && getDrawable() != null) {
            // For example, a 100x60 drawable in a 320x480 view is translated to (110, 210).
            matrix.setTranslate((w - getDrawable().getIntrinsicWidth()) / 2f, (h - getDrawable().getIntrinsicHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // save and restore keep the matrix off the border and handles, which are drawn in view
        // coordinates from corners().
        canvas.save();
        canvas.concat(matrix);
        // Bounds at the intrinsic size leave all scaling and rotation to the matrix.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        canvas.restore();
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps from the bottom-left corner back to the top-left, so four
                // lines close the outline.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawCircle(p[4], p[5], handleRadius, scalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                if (inEdit && Math.hypot(x - p[0], y - p[1]) <= handleRadius) {
                    listener.onDeleteClick();
                    return true;
                }
                // Saved before the handle test so both drag and scale/rotate start from the same
                // snapshot.
                startMatrix.set(matrix);
                startX = x;
                startY = y;
                if (inEdit && Math.hypot(x - p[4], y - p[5]) <= handleRadius) {
                    touchMode = SCALE_ROTATE;
                    // The midpoint of the top-left and bottom-right corners is the drawable's
                    // centre under any matrix, so scaling and rotating keep the centre fixed.
                    centerX = (p[0] + p[4]) / 2;
                    centerY = (p[1] + p[5]) / 2;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    return true;
                }
                // Mapping the touch back into drawable coordinates tests the sticker's real
                // rotated shape, not its bounding box.
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                float[] local = {x, y};
                inverse.mapPoints(local);
                Drawable d = getDrawable();
                if (local[0] < 0 || local[1] < 0 || local[0] > d.getIntrinsicWidth() || local[1] > d.getIntrinsicHeight()) {
                    setInEdit(false);
                    touchMode = 0;
                    // Returning false on down gives up the whole gesture, so it reaches the views
                    // below.
                    return false;
                }
                touchMode = DRAG;
                bringToFront();
                listener.onEdit(this);
                listener.onTop(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reset first so each move applies the full offset from the start.
                matrix.set(startMatrix);
                if (touchMode == DRAG) {
                    matrix.postTranslate(x - startX, y - startY);
                } else if (touchMode == SCALE_ROTATE && startDistance > 0) {
                    // For example, down 50 px from the pivot at 0° and a move to 100 px at 90°
                    // gives scale 2 and a 90° turn.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle - startAngle, centerX, centerY);
                }
                invalidate();
                return true;
            default:
                touchMode = 0;
                return true;
        }
    }
}

/*
 * Edits a private mutable copy of an image by touch. The view measures to the bitmap's pixel size,
 * so touch coordinates, shifted up by the brush offset, are bitmap pixels. A down event first
 * snapshots the bitmap onto the undo list, then strokes, flood-fills or starts a lasso path by
 * mode. Moves extend the stroke or path, and up or cancel hides the overlay's brush outline and
 * reports the undo and redo counts. Lasso cuts, undo, redo and threshold refills are driven from
 * outside through the public methods.
 */
package com.norrorix.removeobjectphoto.autocut;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser's canvas. Modes: 0 none, 1 erase, 2 auto (colour) erase, 3 lasso, 4 restore. The
 * brush works offset px above the finger; radius and offset are divided by the zoom scale so they
 * keep their size on screen. Every stroke, fill and cut is one undo step.
 */
public class EraserView extends View {
    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int count);

        void onRedoStateChanged(boolean enabled, int count);
    }

    public interface ActionListener {
        void onAction(int mode);

        void onActionEnd(int mode);
    }

    public Dialog dialog;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Each step is a full ARGB_8888 copy at 4 bytes per pixel, so a 1000 by 1000 image costs about
     * 4 MB per step.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    /**
     * offset and radius are screen pixels at zoom 1; threshold is the largest per-channel
     * difference, 0 to 255, that the auto erase still clears.
     */
    private int mode, offset = 75, radius = 20, threshold = 30;
    private boolean touchEnabled, squareBrush;
    private float zoomScale = 1;
    private OverlayView shaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cutPaint = new Paint();
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path lasso;
    private boolean lassoClosed;
    private float lastX, lastY;
    // Where the last auto erase was tapped, or -1 when the last step was something else.
    private int autoX = -1, autoY;

    public EraserView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeWidth(3);
        lassoPaint.setColor(Color.RED);
    }

    /** Keeps a mutable copy: the caller may recycle the bitmap. */
    public void setImageBitmap(Bitmap source) {
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        // The old steps belong to the previous image, so both histories are dropped.
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isSquareBrush() {
        return squareBrush;
    }

    public void setSquareBrush(boolean square) {
        squareBrush = square;
    }

    public void setZoomScale(float scale) {
        zoomScale = scale;
    }

    public void setShaderView(OverlayView view) {
        shaderView = view;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Sizing the view to the bitmap makes each view pixel one bitmap pixel, which the
            // touch and fill code rely on.
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (bitmap != null) {
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (mode == 3 && lasso != null) {
            viewCanvas.drawPath(lasso, lassoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mode == 0 || bitmap == null) {
            // Returning false on a down event means the rest of that gesture is not delivered
            // here.
            return false;
        }
        float x = event.getX();
        // With offset 75 and zoom 1.5 the brush point is 50 view px above the finger, which shows
        // as 75 px on screen.
        float y = event.getY() - offset / zoomScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (actionListener != null) {
                    actionListener.onAction(0);
                }
                if (mode == 3) {
                    lasso = new Path();
                    lasso.moveTo(x, y);
                    lassoClosed = false;
                } else {
                    // The snapshot is taken before any drawing, so undo returns the image as it
                    // was at touch down.
                    pushUndo();
                    if (mode == 2) {
                        // Set after pushUndo, which resets autoX, so applyThreshold can later
                        // refill from this step's snapshot.
                        autoX = (int) x;
                        autoY = (int) y;
                        clearSimilar(autoX, autoY);
                    } else {
                        stroke(x, y, x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 3) {
                    lasso.lineTo(x, y);
                } else if (mode != 2) {
                    stroke(lastX, lastY, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == 3) {
                    lasso.close();
                    lassoClosed = true;
                    if (actionListener != null) {
                        // A closed loop is reported with 5; nothing is cut until lassoCut is
                        // called.
                        actionListener.onActionEnd(5);
                    }
                }
                if (shaderView != null) {
                    shaderView.hideBrush();
                }
                if (actionListener != null) {
                    actionListener.onAction(1);
                }
                // Counts are reported on lift, after the step pushed on the down event.
                notifyUndoRedo();
                invalidate();
                // Returning here skips storing the point and showing the outline, so the outline
                // stays hidden after the lift.
                return true;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        if (shaderView != null) {
            int[] here = new int[2];
            int[] over = new int[2];
            getLocationOnScreen(here);
            shaderView.getLocationOnScreen(over);
            // The overlay uses its own coordinates: the two views' offset on screen plus the point
            // scaled by the zoom.
            shaderView.showBrush(here[0] - over[0] + x * zoomScale, here[1] - over[1] + y * zoomScale, radius, squareBrush);
        }
        invalidate();
        return true;
    }

    /** Erase clears along the stroke; restore paints the original back through patternShader. */
    private void stroke(float x0, float y0, float x1, float y1) {
        // The width is the diameter over the zoom: radius 20 at zoom 2 draws 20 bitmap px, which
        // show as 40 px on screen.
        brushPaint.setStrokeWidth(2 * radius / zoomScale);
        brushPaint.setStrokeCap(squareBrush ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        if (mode == 4) {
            brushPaint.setXfermode(null);
            brushPaint.setShader(EditEraserActivity.patternShader);
        } else {
            brushPaint.setShader(null);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // A tap with no movement draws one dot, shaped by the cap, in place of a zero-length line.
        if (x0 == x1 && y0 == y1) {
            canvas.drawPoint(x1, y1, brushPaint);
        } else {
            canvas.drawLine(x0, y0, x1, y1, brushPaint);
        }
    }

    /** Clears the connected region whose colour lies within threshold of the pixel at (sx, sy). */
    private void clearSimilar(int sx, int sy) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[sx + sy * w];
        if (Color.alpha(target) == 0) {
            return;
        }
        // Each index is marked when it first enters the queue, so every pixel is queued at most
        // once and a queue of w*h entries is enough.
        boolean[] queued = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = sx + sy * w;
        queued[sx + sy * w] = true;
        while (head < tail) {
            int i = queue[head++];
            int c = pixels[i];
            // With threshold 30 and a target red of 200, reds from 170 to 230 pass, and likewise
            // for green and blue. A transparent or failing pixel is skipped, and no neighbours are
            // queued from it.
            if (Color.alpha(c) == 0
                    || Math.abs(Color.red(c) - Color.red(target)) > threshold
                    || Math.abs(Color.green(c) - Color.green(target)) > threshold
                    || Math.abs(Color.blue(c) - Color.blue(target)) > threshold) {
                continue;
            }
            pixels[i] = Color.TRANSPARENT;
            int x = i % w, y = i / w;
            // Left, right, up and down; -1 marks a neighbour beyond the image edge.
            int[] neighbours = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : neighbours) {
                if (n >= 0 && !queued[n]) {
                    queued[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Redoes the last auto erase with the current threshold, as the same undo step. */
    public void applyThreshold() {
        if (autoX < 0 || undoSteps.isEmpty()) {
            return;
        }
        // The last undo step is the image before the fill, so refilling a copy of it replaces the
        // old fill instead of adding to it. The step itself stays on the list.
        bitmap = undoSteps.get(undoSteps.size() - 1).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        clearSimilar(autoX, autoY);
        invalidate();
    }

    /** Clears what lies inside (true) or outside (false) the closed lasso loop. */
    public void lassoCut(boolean inside) {
        if (lasso == null || !lassoClosed) {
            return;
        }
        pushUndo();
        Path path = new Path(lasso);
        // INVERSE_WINDING fills everything outside the loop, so the same clearing paint cuts
        // either side.
        path.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, cutPaint);
        // Dropping the loop removes its red outline, and a further cut needs a new loop.
        lasso = null;
        notifyUndoRedo();
        invalidate();
    }

    public void undo() {
        swapStep(undoSteps, redoSteps);
    }

    public void redo() {
        swapStep(redoSteps, undoSteps);
    }

    private void swapStep(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // Bitmaps move between the two lists as they are, without copies.
        to.add(bitmap);
        bitmap = from.remove(from.size() - 1);
        // The old canvas still draws into the previous bitmap, so a new one is needed. Resetting
        // autoX stops applyThreshold from refilling over a swapped step.
        canvas = new Canvas(bitmap);
        autoX = -1;
        notifyUndoRedo();
        invalidate();
    }

    private void pushUndo() {
        // A copy, because the canvas keeps drawing into bitmap after this.
        undoSteps.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        // A new edit leaves the undone steps unreachable, so redo is emptied.
        redoSteps.clear();
        autoX = -1;
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
            undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
        }
    }
}

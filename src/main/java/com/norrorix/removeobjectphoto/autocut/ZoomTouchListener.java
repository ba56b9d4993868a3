/*
 * Moves or scales the view it is attached to. One finger shifts its translation by how far the
 * finger has moved on screen since the down event. A second finger switches the rest of that
 * gesture to scaling both axes together. Every event is consumed.
 */
package com.norrorix.removeobjectphoto.autocut;

import android.view.MotionEvent;
import android.view.View;

/** One finger pans the touched view, two fingers pinch-scale it. */
public class ZoomTouchListener implements View.OnTouchListener {
    private float startRawX, startRawY, startTranslationX, startTranslationY;
    private float startDistance, startScale;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                // Raw screen coordinates are used because the view's own coordinates move with the
                // translation being set.
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    // Event coordinates are the view's own, so a distance is scaled to the screen.
                    startDistance = distance(event) * view.getScaleX();
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // The current finger distance in screen px over the starting one: 200
                        // screen px at scale 2, now 300, gives scale 2 × 300 / 200 = 3.
                        float scale = startScale * distance(event) * view.getScaleX() / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!pinching) {
                    view.setTranslationX(startTranslationX + event.getRawX() - startRawX);
                    view.setTranslationY(startTranslationY + event.getRawY() - startRawY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}

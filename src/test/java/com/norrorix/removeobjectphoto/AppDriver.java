package com.norrorix.removeobjectphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Plays the user and the host: picks photos, touches views and lets the looper run. */
public class AppDriver {
    public static final int LEFT = 0xFFC06030, RIGHT = 0xFF3070B0, SPOT = 0xFF40A040;

    /** A 200x100 photo: left half LEFT, right half RIGHT, a 20x20 SPOT square at (40, 40). */
    public static File photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(LEFT);
        c.drawRect(0, 0, 100, 100, p);
        p.setColor(RIGHT);
        c.drawRect(100, 0, 200, 100, p);
        p.setColor(SPOT);
        c.drawRect(40, 40, 60, 60, p);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Starts the app, taps its button (0 editor, 1 eraser), answers the picker and starts what it asks for. */
    public static <T extends Activity> T open(Class<? extends T> screen, int button, File photo) {
        ActRetouchImage start = Robolectric.buildActivity(ActRetouchImage.class).setup().get();
        ViewGroup layout = (ViewGroup) start.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(button).performClick();
        pick(start, photo);
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Answers the image picker the activity started last with the photo, or cancels it. */
    public static ShadowActivity.IntentForResult pick(Activity activity, File photo) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = photo == null ? null : new Intent().setData(Uri.fromFile(photo));
        shadowOf(activity).receiveResult(request.intent, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return request;
    }

    /** Runs the main looper, as a device would, until done says so (worker threads post to it). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** One finger: down at the first point, through the others, up at the last. */
    public static boolean drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        boolean handled = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        return handled;
    }

    /** Two fingers: down at (x0, y0) and (x1, y1), the second moves to (x2, y2), both lift. */
    public static void pinch(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, x0, y0, x1, y1));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, ids, x0, y0, x2, y2));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, x0, y0, x2, y2));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4, MotionEvent.ACTION_UP, x0, y0, 0));
    }

    private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] ids, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = x0;
        a.y = y0;
        b.x = x1;
        b.y = y1;
        return MotionEvent.obtain(t, t + 2, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** What the view shows, drawn into a bitmap of its size. */
    public static Bitmap render(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** Whether two colours differ by at most tolerance in each channel. */
    public static boolean near(int a, int b, int tolerance) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= tolerance && Math.abs(Color.red(a) - Color.red(b)) <= tolerance
                && Math.abs(Color.green(a) - Color.green(b)) <= tolerance && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }
}

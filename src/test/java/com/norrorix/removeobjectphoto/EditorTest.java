/*
 * Drives EditActivity through AppDriver on the 200x100 test photo under Robolectric: filters, the
 * brightness bar, touches on the main image, a second picked photo, saving with a failing and then
 * a working write, and cropToContent. openPhoto gives each test a new photo and a new editor. Most
 * checks read the pixels the views hold or the values the views carry, not private state;
 * EditActivity.originalBitmap and ShareCache are the exceptions.
 */
package com.norrorix.removeobjectphoto;

import static com.norrorix.removeobjectphoto.AppDriver.LEFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import common.ShareCache;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private File photo;
    private EditActivity activity;
    private ImageView image;

    @Before
    public void openPhoto() throws Exception {
        photo = AppDriver.photo();
        // Button 0 on the start screen leads to the editor.
        activity = AppDriver.open(EditActivity.class, 0, photo);
        image = (ImageView) activity.findViewById(R.id.image1);
    }

    /**
     * Assumes the view holds a BitmapDrawable.
     */
    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void eachFilterShowsItsOwnTransformAndNormalBringsThePhotoBack() {
        Set<Integer> results = new HashSet<>();
        // Buttons pcpe_hsv_img_1 to 17, one per filter; pixel (10, 10) lies in the photo's LEFT
        // half.
        for (int i = 1; i <= 17; i++) {
            activity.findViewById(activity.getResources().getIdentifier("pcpe_hsv_img_" + i, "id", activity.getPackageName())).performClick();
            int c = shown(R.id.image1).getPixel(10, 10);
            assertNotEquals(LEFT, c);
            results.add(c);
            // The seventh filter must give a grey pixel, as a zero-saturation transform does.
            if (i == 7) {
                assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            }
        }
        // 17 distinct colours means no two filters give the same result on LEFT.
        assertEquals(17, results.size());
        activity.findViewById(R.id.normal).performClick();
        // assertSame: Normal restores the very bitmap object held, not a copy.
        assertSame(EditActivity.originalBitmap, shown(R.id.image1));
    }

    /**
     * Sets the bar, then paints grey 100 through the image's colour filter into a 1x1 bitmap,
     * reading the filter's effect directly.
     */
    private int brightened(int progress) {
        ((SeekBar) activity.findViewById(R.id.brightness_bar)).setProgress(progress);
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(image.getColorFilter());
        paint.setColor(Color.rgb(100, 100, 100));
        new Canvas(one).drawPaint(paint);
        return one.getPixel(0, 0);
    }

    @Test
    public void brightnessBarShiftsEveryChannelAroundProgress155() {
        activity.findViewById(R.id.brightness).performClick();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.brightness_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(155, bar.getProgress());
        assertEquals(Color.rgb(100, 100, 100), brightened(155));
        // Each channel moves by progress minus 155: 100 - 55 = 45 at progress 100, 100 + 45 = 145
        // at 200.
        assertEquals(Color.rgb(45, 45, 45), brightened(100));
        assertEquals(Color.rgb(145, 145, 145), brightened(200));
    }

    @Test
    public void oneFingerDragsAndTwoFingersPinchTheMainImage() {
        // A drag from (100, 100) to (130, 120) must translate by (30, 20).
        AppDriver.drag(image, 100, 100, 130, 120);
        assertEquals(30, image.getTranslationX(), 0.01);
        assertEquals(20, image.getTranslationY(), 0.01);
        // The fingers start 50 px apart and end 150 px apart, so the scale is 3.
        AppDriver.pinch(image, 100, 100, 150, 100, 250, 100);
        assertEquals(3, image.getScaleX(), 0.01);
    }

    @Test
    public void galleryEntryPutsThePickedPhotoBehindTheMainImage() {
        activity.findViewById(R.id.galary).performClick();
        // 200 is the gallery request code; width 200 shows image2 got the photo at full size, and
        // a cancel then shows the toast.
        assertEquals(200, AppDriver.pick(activity, photo).requestCode);
        assertEquals(200, shown(R.id.image2).getWidth());
        activity.findViewById(R.id.galary).performClick();
        AppDriver.pick(activity, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCropsTheFrameWritesTheJpegAndOpensTheShareScreen() throws Exception {
        // A plain file where the folder belongs makes the write fail: no share screen then.
        File folder = new File(Environment.getExternalStorageDirectory(), "Remove Object From Photo");
        assertTrue(folder.createNewFile());
        // Cleared so the null check sees only a start caused by this save.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.save).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        activity.findViewById(R.id.save).performClick();
        // The 200x100 photo fills the frame's width: 320x160, between transparent bands.
        assertEquals(320, ShareCache.resultBitmap.getWidth());
        assertEquals(160, ShareCache.resultBitmap.getHeight());
        assertTrue(ShareCache.savedImagePath.contains("/Remove Object From Photo/"));
        Bitmap jpeg = BitmapFactory.decodeFile(ShareCache.savedImagePath);
        assertEquals(320, jpeg.getWidth());
        // JPEG is lossy, hence the tolerance; (20, 20) in the saved image lies in the photo's LEFT
        // half.
        assertTrue(AppDriver.near(LEFT, jpeg.getPixel(20, 20), 6));
        assertEquals(ActShareImage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropToContentCutsTheEmptyBorderExactly() {
        Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap comes back uncropped.
        assertEquals(100, EditActivity.cropToContent(b).getWidth());
        b.setPixel(10, 5, Color.BLACK);
        b.setPixel(59, 44, Color.BLACK);
        Bitmap crop = EditActivity.cropToContent(b);
        // The bounds include both set pixels: 59 - 10 + 1 = 50 wide, 44 - 5 + 1 = 40 high, so (59,
        // 44) lands at (49, 39).
        assertEquals(50, crop.getWidth());
        assertEquals(40, crop.getHeight());
        assertEquals(Color.BLACK, crop.getPixel(49, 39));
    }
}

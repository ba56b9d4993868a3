/*
 * Drives the eraser screen end to end. importPhoto opens a photo in mode 1 and waits until the
 * EraserView becomes the second child of main_rel. Each test then uses tool buttons, seek bars and
 * touches as a user would. Results are read back from the editor's final bitmap, the background
 * view, EditEraserActivity's static fields, the saved file and the started intents. The last three
 * tests call BitmapUtils and cropToOpaqueBounds directly on small hand-made bitmaps, so their
 * numbers can be traced by hand. LEFT, SPOT and RIGHT are compared with pixels of AppDriver's
 * photo.
 */
package com.norrorix.removeobjectphoto.autocut;

import static com.norrorix.removeobjectphoto.AppDriver.LEFT;
import static com.norrorix.removeobjectphoto.AppDriver.SPOT;
import static com.norrorix.removeobjectphoto.AppDriver.drag;
import static com.norrorix.removeobjectphoto.AppDriver.near;
import static com.norrorix.removeobjectphoto.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrorix.removeobjectphoto.AppDriver;
import com.norrorix.removeobjectphoto.EditActivity;
import com.norrorix.removeobjectphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    private EditEraserActivity activity;
    private EraserView editor;

    /** Opens the photo from the app's start in the eraser and waits for the editor. */
    private void importPhoto(File photo) throws Exception {
        activity = AppDriver.open(EditEraserActivity.class, 1, photo);
        final ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_rel);
        // Until this count is reached the import is still running and editor would not exist;
        // child 0 is the preview that restore shows.
        settle(() -> main.getChildCount() == 2);
        editor = (EraserView) main.getChildAt(1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setProgress on a SeekBar reports only onProgressChanged; a test that needs
     * onStopTrackingTouch calls it by hand.
     */
    private void progress(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    private int pixel(int x, int y) {
        return editor.getFinalBitmap().getPixel(x, y);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void importFitsThePhotoPadsItAndBuildsTheEditor() throws Exception {
        importPhoto(AppDriver.photo());
        // 200x100 fits 320x350 as 320x160, padded by 42 to 404x244, fitted again to 320x193.
        assertEquals(320, editor.getFinalBitmap().getWidth());
        assertEquals(193, editor.getFinalBitmap().getHeight());
        assertEquals(320, EditEraserActivity.imageWidth);
        assertEquals(160, EditEraserActivity.imageHeight);
        // (10,10) lies in the transparent padding around the photo, while (60,60) and (97,97) fall
        // on the photo itself.
        assertEquals(Color.TRANSPARENT, pixel(10, 10));
        assertEquals(LEFT, pixel(60, 60));
        assertEquals(SPOT, pixel(97, 97));
    }

    @Test
    public void aBadImageEndsInTheImportErrorAndAToolTappedEarlyWarns() throws Exception {
        File notAnImage = File.createTempFile("bad", ".png");
        // An empty file holds no image data, so decoding it fails.
        new FileOutputStream(notAnImage).close();
        activity = AppDriver.open(EditEraserActivity.class, 1, notAnImage);
        // A tool tapped before the editor exists must warn with import_img_warning instead of
        // acting.
        click(R.id.erase_btn);
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        // Waits for the failed import to close the screen, after which the newest toast carries
        // import_error.
        settle(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseClearsABandOfTheRadiusAtTheOffsetRoundOrSquare() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.erase_btn);
        progress(R.id.offset_seekbar, 170);
        progress(R.id.radius_seekbar, 8);
        View seeks = activity.findViewById(R.id.rel_seek_container);
        ViewGroup canvas = (ViewGroup) activity.findViewById(R.id.main_rel_parent);
        View overlay = canvas.getChildAt(canvas.getChildCount() - 1);

        long t = android.os.SystemClock.uptimeMillis();
        // Action 0 is ACTION_DOWN. While the finger is down, the seek bars hide and the overlay
        // draws red pixels; the matching ACTION_UP (action 1) brings the bars back and clears the
        // overlay.
        editor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 40, 100, 0));
        assertEquals(View.GONE, seeks.getVisibility());
        assertTrue(countRed(AppDriver.render(overlay)) > 0);
        editor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5, 1, 40, 100, 0));
        assertEquals(View.VISIBLE, seeks.getVisibility());
        assertEquals(0, countRed(AppDriver.render(overlay)));

        // At scale 1, the stroke along y 100 clears a band centred 20 pixels above it, at y 80,
        // reaching 10 either way. Rows 66 and 100 therefore keep the photo.
        drag(editor, 40, 100, 140, 100);
        assertEquals(0, Color.alpha(pixel(70, 80)));
        assertEquals(LEFT, pixel(70, 100));
        assertEquals(LEFT, pixel(70, 66));
        // A round tap leaves the corners of its square; a square one clears them.
        drag(editor, 60, 150);
        // With offset 20 and radius 10, the tap at (60,150) centres on (60,130). (69,139) lies in
        // its square but about 12.7 from the centre, so a round brush leaves it.
        assertEquals(LEFT, pixel(69, 139));
        click(R.id.btn_brush);
        // After btn_brush switches the shape, the same geometry around (130,130) reaches the
        // square's corner (139,139).
        drag(editor, 130, 150);
        assertEquals(0, Color.alpha(pixel(139, 139)));
    }

    private static int countRed(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void restorePaintsTheOriginalBackAndShowsThePreview() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.erase_btn);
        // With the offset bar left at its default, the stroke along y 175 is expected to clear
        // (70,100).
        drag(editor, 40, 175, 140, 175);
        assertEquals(0, Color.alpha(pixel(70, 100)));
        click(R.id.restore_btn);
        View preview = ((ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        drag(editor, 40, 175, 140, 175);
        // Restored pixels are compared with near and a tolerance of 8, not for exact equality.
        assertTrue(near(LEFT, pixel(70, 100), 8));
        click(R.id.erase_btn);
        // Going back to erase hides the preview that restore showed.
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void zoomPansAndPinchesAndTheBrushKeepsItsSizeOnScreen() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.zoom_btn);
        View main = activity.findViewById(R.id.main_rel);
        // In zoom mode, a drag moves main_rel by the finger's travel, here (20,30).
        drag(main, 10, 10, 30, 40);
        assertEquals(20, main.getTranslationX(), 0.01);
        assertEquals(30, main.getTranslationY(), 0.01);
        // The pinch is expected to double the view's scale.
        AppDriver.pinch(main, 100, 100, 150, 100, 200, 100);
        assertEquals(2, main.getScaleX(), 0.01);

        click(R.id.erase_btn);
        progress(R.id.offset_seekbar, 170);
        progress(R.id.radius_seekbar, 8);
        drag(editor, 40, 100, 140, 100);
        // Offset 20 and radius 10 on screen are 10 and 5 bitmap pixels at scale 2.
        assertEquals(0, Color.alpha(pixel(70, 90)));
        // The band, centred at bitmap row 90 with half-width 5, spans 85 to 95, so rows 83 and 97
        // keep the photo.
        assertEquals(LEFT, pixel(70, 97));
        assertEquals(LEFT, pixel(70, 83));
    }

    @Test
    public void undoAndRedoStepThroughStrokesWithTheirCounts() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.erase_btn);
        drag(editor, 40, 100, 60, 100);
        drag(editor, 200, 150, 220, 150);
        // Each stroke is one undo step, and the counters show the step counts as text.
        assertEquals("2", text(R.id.txt_undo));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
        click(R.id.btn_undo);
        // settle waits for the counter to change, so the pixels are read only after the undo has
        // taken effect.
        settle(() -> text(R.id.txt_undo).equals("1"));
        assertEquals("1", text(R.id.txt_redo));
        // Undo takes back only the later stroke: the first stroke's pixel stays clear and the
        // second's is opaque again.
        assertEquals(0, Color.alpha(pixel(50, 25)));
        assertEquals(255, Color.alpha(pixel(210, 75)));
        click(R.id.btn_redo);
        settle(() -> text(R.id.txt_undo).equals("2"));
        assertEquals("0", text(R.id.txt_redo));
        // With nothing left to redo, the redo button is disabled.
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
        assertEquals(0, Color.alpha(pixel(210, 75)));
    }

    @Test
    public void backgroundButtonCyclesThroughTheSixBackgrounds() throws Exception {
        importPhoto(AppDriver.photo());
        ImageView background = (ImageView) activity.findViewById(R.id.tbg_img);
        assertEquals(0xFFFFFFFF, shown(background));
        click(R.id.btn_bg);
        assertEquals(0xFFFFE0B2, shown(background));
        // The first click plus five more make six, which wraps back to white, so the cycle has six
        // backgrounds.
        for (int i = 0; i < 5; i++) {
            click(R.id.btn_bg);
        }
        assertEquals(0xFFFFFFFF, shown(background));
    }

    private static int shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void galleryPicksABackgroundPhoto() throws Exception {
        File photo = AppDriver.photo();
        importPhoto(photo);
        click(R.id.gallery);
        // The gallery click is expected to start a pick with request code 200.
        assertEquals(200, AppDriver.pick(activity, photo).requestCode);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.tbg_img)).getDrawable()).getBitmap();
        // The background shows the picked photo at its own width of 200, with SPOT at (50,50).
        assertEquals(200, shown.getWidth());
        assertEquals(SPOT, shown.getPixel(50, 50));
    }

    @Test
    public void saveWithoutBackgroundHandsTheCutOutToTheEditor() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.erase_btn);
        drag(editor, 40, 175, 140, 175);
        click(R.id.save_image_btn);
        Bitmap cut = EditEraserActivity.savedBitmap;
        // The cut-out is expected at the photo's fitted size of 320x160, not at the editor's
        // 320x193.
        assertEquals(320, cut.getWidth());
        assertEquals(160, cut.getHeight());
        // In that frame, the erased band covers (30,84) while (30,130) keeps the photo.
        assertEquals(0, Color.alpha(cut.getPixel(30, 84)));
        assertEquals(LEFT, cut.getPixel(30, 130));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Building EditActivity from the started intent checks that the cut-out reaches the
        // editor's image1 view.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        ImageView image = (ImageView) edit.findViewById(R.id.image1);
        assertEquals(cut, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void saveWithBackgroundWritesTheCroppedScreenAsJpeg() throws Exception {
        File photo = AppDriver.photo();
        importPhoto(photo);
        click(R.id.gallery);
        AppDriver.pick(activity, photo);
        click(R.id.save_image_btn);
        File saved = new File(Environment.getExternalStorageDirectory(), "Remove Object From Photo");
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // The background photo fills 320x160 of the screen; the transparent bands are cut away.
        Bitmap jpeg = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(320, jpeg.getWidth());
        assertEquals(160, jpeg.getHeight());
        // Saving with a background also moves on to the editor.
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolRowsSwapAndBackLeaves() throws Exception {
        importPhoto(AppDriver.photo());
        View upper = activity.findViewById(R.id.rel_up_btns);
        assertEquals(View.GONE, upper.getVisibility());
        // The upper tool row starts hidden, and btn_up reveals it.
        click(R.id.btn_up);
        assertEquals(View.VISIBLE, upper.getVisibility());
        click(R.id.lasso_btn_lay1);
        assertEquals(activity.getString(R.string.lasso), text(R.id.headertext));
        click(R.id.erase_btn_rel);
        assertEquals(activity.getString(R.string.erase), text(R.id.headertext));
        // After switching from lasso to erase through the upper row, erasing must still work, as
        // this stroke shows.
        drag(editor, 40, 175, 140, 175);
        assertEquals(0, Color.alpha(pixel(70, 100)));
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoErasesTheTouchedColourRegion() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.auto_btn);
        progress(R.id.offset_seekbar1, 150);
        // A tap in auto mode clears the region of similar colour under it. (88,106) is expected to
        // share that region with (97,97), while (60,60) keeps LEFT.
        drag(editor, 97, 97);
        assertEquals(0, Color.alpha(pixel(97, 97)));
        assertEquals(0, Color.alpha(pixel(88, 106)));
        assertEquals(LEFT, pixel(60, 60));
        // One auto tap counts as one undo step.
        assertEquals("1", text(R.id.txt_undo));
    }

    @Test
    public void autoKeepsColoursPastTheThresholdAndDisconnectedRegionsUntilTheBarWidensIt() throws Exception {
        // Grey, then a red 35 levels off grey, then grey again, in thirds.
        Bitmap b = Bitmap.createBitmap(210, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(Color.rgb(100, 100, 100));
        p.setColor(Color.rgb(135, 100, 100));
        // The image is 210 by 100, in thirds 70 wide. After fitting and padding, the thirds span
        // about x 33 to 118, 118 to 202 and 202 to 287 in the editor, so x 60, 160 and 250 fall
        // one in each.
        c.drawRect(70, 0, 140, 100, p);
        File photo = File.createTempFile("bands", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        importPhoto(photo);
        click(R.id.auto_btn);
        progress(R.id.offset_seekbar1, 150);
        drag(editor, 60, 100);
        assertEquals(0, Color.alpha(pixel(60, 100)));
        // At the default threshold, the red 35 levels off is kept, and so is the right grey band,
        // which does not touch the tapped one.
        assertEquals(Color.rgb(135, 100, 100), pixel(160, 100));
        assertEquals(Color.rgb(100, 100, 100), pixel(250, 100));

        SeekBar threshold = (SeekBar) activity.findViewById(R.id.threshold_seekbar);
        threshold.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand. The
        // widened threshold is expected to redo the fill from the same tap.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals(0, Color.alpha(pixel(160, 100)));
        assertEquals(0, Color.alpha(pixel(250, 100)));
        // Redoing the fill replaces the auto step instead of adding one, so the count stays at 1.
        assertEquals("1", text(R.id.txt_undo));
    }

    @Test
    public void lassoCutsInsideThenOutsideTheLoop() throws Exception {
        importPhoto(AppDriver.photo());
        click(R.id.lasso_btn);
        progress(R.id.offset_seekbar2, 150);
        View offsetBar = activity.findViewById(R.id.offset_seekbar_lay);
        drag(editor, 70, 70, 130, 70, 130, 130, 70, 130);
        // While a closed loop waits for a choice, the offset bar is hidden; choosing inside shows
        // it again.
        assertEquals(View.GONE, offsetBar.getVisibility());
        click(R.id.inside_cut_lay);
        assertEquals(View.VISIBLE, offsetBar.getVisibility());
        // Cutting inside clears the loop's interior at (97,97) and keeps (60,60) outside it.
        assertEquals(0, Color.alpha(pixel(97, 97)));
        assertEquals(LEFT, pixel(60, 60));
        assertEquals("1", text(R.id.txt_undo));

        drag(editor, 200, 100, 260, 100, 260, 150, 200, 150);
        click(R.id.outside_cut_lay);
        // Cutting outside keeps only the new loop's interior, so (60,60), which survived the first
        // cut, is cleared now.
        assertEquals(AppDriver.RIGHT, pixel(230, 125));
        assertEquals(0, Color.alpha(pixel(60, 60)));
        assertEquals("2", text(R.id.txt_undo));
    }

    @Test
    public void resizeFitsTheBoxKeepingTheAspectRatio() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // 200x100 into 320x350 scales by the smaller ratio, min(1.6, 3.5) = 1.6, giving 320x160.
        // Into 100x20 it scales by min(0.5, 0.2) = 0.2, giving 40x20, so resizing works both up
        // and down.
        Bitmap up = BitmapUtils.resize(wide, 320, 350);
        assertEquals(320, up.getWidth());
        assertEquals(160, up.getHeight());
        Bitmap down = BitmapUtils.resize(wide, 100, 20);
        assertEquals(40, down.getWidth());
        assertEquals(20, down.getHeight());
    }

    @Test
    public void applyMaskTakesTheColoursOfTheOriginalAndTheAlphaOfTheMask() {
        Bitmap original = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        original.eraseColor(0xFF123456);
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Only pixel 1 of the mask is opaque; pixel 0 stays fully transparent as created.
        mask.setPixel(1, 0, 0xFFFFFFFF);
        Bitmap masked = BitmapUtils.applyMask(original, mask);
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(0xFF123456, masked.getPixel(1, 0));
    }

    @Test
    public void cropToOpaqueBoundsKeepsTheLastOpaqueRowAndColumn() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.setPixel(9, 9, Color.RED);
        // With only (9,9) opaque, the crop is that single pixel, which shows that the last row and
        // column are included.
        Bitmap one = EditEraserActivity.cropToOpaqueBounds(b);
        assertEquals(1, one.getWidth());
        assertEquals(Color.RED, one.getPixel(0, 0));
        b.setPixel(2, 3, Color.RED);
        // Adding (2,3) widens the box to x 2 to 9 and y 3 to 9 inclusive, that is 8 by 7.
        Bitmap crop = EditEraserActivity.cropToOpaqueBounds(b);
        assertEquals(8, crop.getWidth());
        assertEquals(7, crop.getHeight());
    }
}

/*
 * Drives the editor's sticker tools through real clicks and touches. Image stickers picked from a
 * dialog grid are added to the fl_frame layout, and text stickers live in a StickerViewText.
 * openPhoto opens the photo afresh before each test. Results are checked by rendering views and
 * counting pixels of one exact colour, and finally by reading the ShareCache bitmap that the save
 * button fills. A saved image is expected to hold none of the red or blue pixels that stickers
 * show while being edited.
 */
package com.norrorix.removeobjectphoto;

import static com.norrorix.removeobjectphoto.AppDriver.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.norrorix.removeobjectphoto.textdemonew.stickerview.StickerViewText;
import com.norrorix.removeobjectphoto.textdemonew.stickerview.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import common.ShareCache;
import overlay.OverlayImageView;
import textstyle.ColorOptionAdapter;
import textstyle.TextStyleAdapter;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private EditActivity activity;
    private ViewGroup frame;
    private StickerViewText texts;

    @Before
    public void openPhoto() throws Exception {
        activity = AppDriver.open(EditActivity.class, 0, AppDriver.photo());
        frame = (ViewGroup) activity.findViewById(R.id.fl_frame);
        texts = (StickerViewText) activity.findViewById(R.id.sticker_view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Opens the sticker dialog, clicks grid item position and returns the frame's last child,
     * which that click is expected to have just appended.
     */
    private OverlayImageView addSticker(int position) throws InterruptedException {
        click(R.id.sticker);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        OverlayImageView added = (OverlayImageView) frame.getChildAt(frame.getChildCount() - 1);
        AppDriver.settle(() -> true);
        return added;
    }

    /**
     * Counts pixels equal to color exactly, alpha included, so blended edge pixels of that colour
     * are not counted.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void imageStickersAreAddedMovedDeletedAndSavedWithoutHandles() throws Exception {
        OverlayImageView first = addSticker(0);
        OverlayImageView second = addSticker(5);
        // Only the sticker added last renders red; adding the second leaves the first without any.
        assertEquals(0, count(AppDriver.render(first), Color.RED));
        assertTrue(count(AppDriver.render(second), Color.RED) > 0);
        // Both lie 96x96 at the frame's centre (160, 175); the second moves 60 to the right.
        drag(frame, 160, 175, 220, 175);
        // The first sticker spans 112 to 208 by 127 to 223. With the second moved to span 172 to
        // 268, the point (130,150) touches the first alone, which then renders red again.
        drag(frame, 130, 150);
        assertTrue(count(AppDriver.render(first), Color.RED) > 0);
        // (112,127) is the first sticker's top-left corner, and a tap there is expected to take it
        // out of the frame.
        drag(frame, 112, 127);
        assertEquals(-1, frame.indexOfChild(first));
        drag(frame, 220, 175);

        click(R.id.save);
        Bitmap saved = ShareCache.resultBitmap;
        assertEquals(0, count(saved, Color.RED) + count(saved, Color.BLUE));
        // Sticker 5 is expected to draw the s6 drawable at 96x96, so its centre pixel (48,48) must
        // appear in the saved image at the moved centre x of 220.
        int s6 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s6).getPixel(48, 48);
        assertEquals(s6, saved.getPixel(220, 175 - 95));
    }

    @Test
    public void anImageStickerLetsOtherTouchesPassAndItsHandlesHitWhereDrawn() throws Exception {
        OverlayImageView sticker = addSticker(0);
        // drag reports whether the touch was consumed; a point far outside the sticker must be
        // passed on.
        assertFalse(drag(sticker, 300, 20));
        addSticker(1);
        drag(frame, 160, 175);
        // The scale handle at the bottom right corner doubles the sticker about its centre.
        drag(frame, 208, 223, 256, 271);
        // Doubling 96 to 192 about the centre (160,175) gives bounds from (64,79) to (256,271).
        // The down event (action 0) at (90,100), outside the old bounds, must therefore now land
        // on the top sticker.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, 0, 90, 100, 0)));
        // The top-left handle is expected at the doubled corner (64,79), not at the old one
        // (112,127).
        drag(frame, 64, 79);
        assertEquals(4, frame.getChildCount());
    }

    /**
     * Idling the main looper lets the RecyclerView lay out its rows. getChildAt counts laid-out
     * rows, so position equals the adapter position only while the list is scrolled to its start.
     */
    private void pickFrom(int panel, int list, int position) {
        click(panel);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(list)).getChildAt(position).performClick();
    }

    @Test
    public void textStickersAreEditedStyledAlignedAndSavedWithoutBorder() {
        click(R.id.text);
        assertEquals(1, texts.getStickerCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_option_text).getVisibility());
        TextSticker sticker = (TextSticker) texts.getCurrentSticker();
        RectF before = sticker.getBound();
        // Two taps on the sticker's centre are expected to open the text dialog.
        drag(texts, before.centerX(), before.centerY());
        drag(texts, before.centerX(), before.centerY());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtQuote)).setText("Hello there\nHi");
        dialog.findViewById(R.id.btn_yes).performClick();
        // The second line makes the bound taller than the one-line default.
        assertTrue(sticker.getBound().height() > before.height());

        pickFrom(R.id.layout_text_color, R.id.rcv_text_color, 2);
        click(R.id.img_gone_text_color);
        pickFrom(R.id.layout_shadow, R.id.rcv_text_shadow, 2);
        click(R.id.img_gone_shadow);
        pickFrom(R.id.layout_neon, R.id.rcv_text_neon, 4);
        click(R.id.img_gone_neon);
        pickFrom(R.id.layout_text_style, R.id.rcv_text_style, 3);
        assertEquals(2, sticker.getTextColorIndex());
        assertEquals(2, sticker.getShadowIndex());
        assertEquals(4, sticker.getNeonIndex());
        assertEquals(3, sticker.getTypefaceIndex());

        click(R.id.img_gone_text_2);
        click(R.id.layout_align);
        click(R.id.layout_align_left);
        // The last line, Hi, is shorter than Hello there, so aligning right must move its ink more
        // than 40 pixels to the right.
        int left = leftmostInkOfLastLine(sticker);
        click(R.id.layout_align_right);
        assertTrue(leftmostInkOfLastLine(sticker) > left + 40);

        click(R.id.save);
        // No white pixel may remain in the saved image, while text in the colour picked at index 2
        // must.
        assertEquals(0, count(ShareCache.resultBitmap, Color.WHITE));
        assertTrue(count(ShareCache.resultBitmap, 0xFFE53935) > 0);
    }

    /**
     * Scans column by column from the bound's left edge, each column from 70% of the bound's
     * height down to its bottom. It returns the first x holding that colour, or -1 if there is
     * none; with two lines of text, that lower band holds the last line.
     */
    private int leftmostInkOfLastLine(TextSticker sticker) {
        Bitmap b = AppDriver.render(texts);
        RectF r = sticker.getBound();
        for (int x = (int) r.left; x < r.right; x++) {
            for (int y = (int) (r.top + r.height() * 0.7f); y < r.bottom; y++) {
                if (b.getPixel(x, y) == 0xFFE53935) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void touchingATextStickerBringsBackItsStylesAndOtherTouchesPass() {
        click(R.id.text);
        TextSticker first = (TextSticker) texts.getCurrentSticker();
        pickFrom(R.id.layout_text_color, R.id.rcv_text_color, 2);
        // The second text sticker is expected to sit over the first. Dragging it 100 pixels down
        // leaves the first alone under its old centre.
        click(R.id.text);
        RectF centre = first.getBound();
        drag(texts, centre.centerX(), centre.centerY(), centre.centerX(), centre.centerY() + 100);
        ColorOptionAdapter colors = (ColorOptionAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_color)).getAdapter();
        TextStyleAdapter fonts = (TextStyleAdapter) ((RecyclerView) activity.findViewById(R.id.rcv_text_style)).getAdapter();
        // For the new sticker, the colour list shows no selection and the font list shows position
        // 10.
        assertEquals(-1, colors.selectedPosition);
        assertEquals(10, fonts.selectedPosition);
        drag(texts, centre.centerX(), centre.centerY());
        // Touching the first sticker again must bring back its colour choice of 2.
        assertEquals(2, colors.selectedPosition);
        // (2,2) hits no sticker, so the touch is not consumed.
        assertFalse(drag(texts, 2, 2));
    }

    @Test
    public void resizeTextMakesTheBoundsFollowTheText() {
        TextSticker sticker = new TextSticker(activity).setText("ab").resizeText();
        float width = sticker.getBound().width();
        // setText alone keeps the old bound; only resizeText measures the new text.
        sticker.setText("abcdef");
        assertEquals(width, sticker.getBound().width(), 0.01);
        assertTrue(sticker.resizeText().getBound().width() > width);
    }
}

/*
 * Checks both ends of the app. A picked photo opened in mode 0 or 1 must reach the editor or the
 * eraser with its URI. The share screen must show ShareCache's result and send the saved JPEG
 * through a chooser. The checks read static fields such as ActRetouchImage.fromGallery and
 * ShareCache right after the screen that sets them.
 */
package com.norrorix.removeobjectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.removeobjectphoto.autocut.EditEraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import common.ShareCache;

@RunWith(RobolectricTestRunner.class)
public class StartAndShareTest {
    @Test
    public void startSendsThePickedPhotoToTheEditorOrTheEraser() throws Exception {
        File photo = AppDriver.photo();
        String uri = Uri.fromFile(photo).toString();
        EditActivity editor = AppDriver.open(EditActivity.class, 0, photo);
        assertTrue(ActRetouchImage.fromGallery);
        assertEquals(uri, ActRetouchImage.selectedImageUri);
        // The photo from AppDriver.photo is 200 pixels wide, and the editor's original bitmap is
        // expected to keep that width.
        assertEquals(200, EditActivity.originalBitmap.getWidth());
        assertNotNull(editor);

        EditEraserActivity eraser = AppDriver.open(EditEraserActivity.class, 1, photo);
        // Mode 1 clears the gallery flag that mode 0 set, and hands the URI over twice: as the
        // imgeuri extra and as the intent data.
        assertFalse(ActRetouchImage.fromGallery);
        assertEquals(uri, eraser.getIntent().getStringExtra("imgeuri"));
        assertEquals(uri, eraser.getIntent().getData().toString());
    }

    @Test
    public void shareScreenShowsTheResultAndSendsTheSavedJpeg() {
        ShareCache.resultBitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ShareCache.savedImagePath = "/sdcard/Remove Object From Photo/x.jpg";
        ActShareImage share = Robolectric.buildActivity(ActShareImage.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        // assertSame demands the very bitmap held in ShareCache, not an equal copy, in the
        // layout's first child.
        assertSame(ShareCache.resultBitmap, ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap());

        layout.getChildAt(1).performClick();
        // The click on the layout's second child is expected to start a chooser whose EXTRA_INTENT
        // wraps the actual send intent.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(ShareCache.savedImagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

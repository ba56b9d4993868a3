/*
 * Renders the start screen to a PNG, then opens the photo through AppDriver in mode 0 for the
 * editor or mode 1 for the eraser, and renders that screen as a second PNG. For the eraser it
 * first waits, so the shot shows either the imported photo or the end of a failed import.
 */
package com.norrorix.removeobjectphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.norrorix.removeobjectphoto.autocut.EditEraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would and plays the host: picks -Dphoto=FILE for -Dopen=editor or
 * eraser and writes a PNG of each screen shown into target/screens/. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // The photo property is required: without it System.getProperty returns null and the File
        // constructor throws NullPointerException.
        File photo = new File(System.getProperty("photo"));
        // Any open value other than eraser, including none, opens the editor.
        boolean eraser = "eraser".equals(System.getProperty("open", "editor"));
        File screens = new File("target/screens");
        screens.mkdirs();
        shot(Robolectric.buildActivity(ActRetouchImage.class).setup().get(), new File(screens, "1-start.png"));
        Class<? extends Activity> screen = eraser ? EditEraserActivity.class : EditActivity.class;
        Activity opened = AppDriver.open(screen, eraser ? 1 : 0, photo);
        if (eraser) {
            ViewGroup main = (ViewGroup) opened.findViewById(R.id.main_rel);
            // Two children in main_rel mean the editor view has been added; checking isFinishing
            // as well ends the wait when the import fails.
            AppDriver.settle(() -> main.getChildCount() == 2 || opened.isFinishing());
        }
        shot(opened, new File(screens, eraser ? "2-eraser.png" : "2-editor.png"));
    }

    private static void shot(Activity activity, File file) throws Exception {
        Bitmap screen = AppDriver.render(activity.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}

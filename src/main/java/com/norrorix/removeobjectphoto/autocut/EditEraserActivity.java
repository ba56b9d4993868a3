/*
 * Runs the cut-out editor for one picked photo. onCreate decodes the image named by the "imgeuri"
 * extra, and after a one-second delay loadImage scales and pads it on a worker thread. When that
 * thread's progress dialog is dismissed, the listener either finishes the activity or calls
 * setupEditor, which places an EraserView and a green-tinted preview into the layout. onClick then
 * switches the EraserView mode (0 idle or zoom, 1 erase, 2 auto, 3 lasso, 4 restore) and shows the
 * matching seek-bar panel. Saving fills the static savedBitmap, using imageWidth, imageHeight and
 * originalBitmap from the import, and then starts EditActivity.
 */
package com.norrorix.removeobjectphoto.autocut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrorix.removeobjectphoto.ActRetouchImage;
import com.norrorix.removeobjectphoto.EditActivity;
import com.norrorix.removeobjectphoto.R;
import common.ShareCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditEraserActivity extends Activity
        implements View.OnClickListener {
    /**
     * Static so it outlives this instance; this class only ever sets it, to false, at the start of
     * the save branch in onClick.
     */
    public static boolean isSaving;
    /**
     * Stays null until setupEditor runs, so onClick turns away every button but back, and each
     * seek-bar listener checks for null before using it.
     */
    private EraserView editorView;

    /**
     * Mutable copy of the scaled image taken before padding; buildPreview draws it into both
     * preview layers, and the save path passes it to applyMask as the base image.
     */
    private Bitmap originalBitmap;

    /**
     * Holds the "imgeuri" intent extra; onCreate decodes the editable bitmap from it, not from the
     * intent's data URI.
     */
    String imageUriString;
    /**
     * Working bitmap: it is replaced in turn by the resized, padded and re-fitted versions during
     * import, then handed to the editor and recycled at the end of setupEditor.
     */
    private Bitmap sourceBitmap = null;

    SharedPreferences prefs;
    private ImageButton backButton, saveImageButton;

    private ImageButton backgroundButton, brushButton, undoButton, redoButton, zoomButton;
    private ImageButton autoButton, eraseButton,lassoButton, restoreButton;
    private ImageButton upButton;
    private RelativeLayout mainLayout, autoLayout, colorLayout, bwLayout, lassoLayout, zoomLayout, descriptionLayout, instruction1Layout, arrowUpLayout, offsetSeekbarLayout;
    RelativeLayout galleryLayout;
    private LinearLayout thresholdSeekLayout, offsetSeekLayout, lassoCutLayout, instructionsLayout;
    private RelativeLayout insideCutLayout, outsideCutLayout, upButtonsLayout, downButtonsLayout, downLayout, seekContainer;
    /**
     * bindViews fills both arrays in the order auto, erase, restore, lasso, zoom: the upper row
     * and the row whose ids end in "1".
     */
    private View[] topButtonLayers = new View[5], bottomButtonLayers = new View[5];
    private RelativeLayout instruction2Layout;
    private RelativeLayout autoButtonLayout, eraseButtonLayout,lassoButtonLayout,restoreButtonLayout,zoomButtonLayout;

    /**
     * The three offset bars share offsetSeekListener, so each of them moves the same editor
     * offset; the radius and threshold bars have listeners of their own.
     */
    private SeekBar eraseOffsetSeekBar, autoOffsetSeekBar,lassoOffsetSeekBar, radiusSeekBar, thresholdSeekBar;
    private SeekBar.OnSeekBarChangeListener offsetSeekListener;

    private RelativeLayout canvasContainer;
    private ImageView backgroundImage, galleryImage, previewImage;

    private TextView headerText, descriptionText, galleryText, undoText, redoText;

    /**
     * availableHeight is the screen height minus 120dp, set in onCreate; together with screenWidth
     * it is the target box for every resize during import and preview building.
     */
    private int availableHeight, screenWidth;
    /**
     * Created in setupEditor, added over canvasContainer and handed to the editor.
     */
    private OverlayView shaderView;
    /**
     * Loaded once in onCreate; toggleUpButtons reuses the same two objects and replaces their
     * listener on each call.
     */
    private Animation slideUpAnimation, slideDownAnimation;

    // Crops the bitmap to the bounds of its non-transparent pixels.
    static Bitmap cropToOpaqueBounds(Bitmap bmp) {
        // Each bound starts at the bitmap edge and only moves when a pass finds a pixel, so an
        // all-transparent bitmap comes back at full size.
        int minX = 0, maxX = bmp.getWidth(), minY = 0, maxY = bmp.getHeight();
        // All pixels are read once in row-major order, so pixel (x, y) sits at x + y * width; a
        // 1080x1920 bitmap needs about 2.07 million ints here.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Scans whole columns from the left; the first column holding any pixel not equal to
        // Color.TRANSPARENT (ARGB 0) sets minX.
        outer:
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                    minX = x;
                    break outer;
                }
            }
        }
        // Scans rows from the top but starts at minX, since every column left of minX is already
        // known to be empty.
        outer:
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = minX; x < bmp.getWidth(); x++) {
                if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                    minY = y;
                    break outer;
                }
            }
        }
        // Scans from the right; maxX is exclusive, so a lone opaque column 7 in a 10-wide bitmap
        // gives minX 7, maxX 8 and a width of 1.
        outer:
        for (int x = bmp.getWidth() - 1; x >= minX; x--) {
            for (int y = bmp.getHeight() - 1; y >= minY; y--) {
                if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                    maxX = x + 1;
                    break outer;
                }
            }
        }
        // Scans rows from the bottom, again only between minX and the right edge, and stores the
        // exclusive bottom bound.
        outer:
        for (int y = bmp.getHeight() - 1; y >= minY; y--) {
            for (int x = bmp.getWidth() - 1; x >= minX; x--) {
                if (pixels[x + y * bmp.getWidth()] != Color.TRANSPARENT) {
                    maxY = y + 1;
                    break outer;
                }
            }
        }
        // Copies the region found, e.g. bounds 5..25 by 10..40 give a 20x30 bitmap taken from (5,
        // 10).
        return Bitmap.createBitmap(bmp, minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * sourceBitmap must already be decoded; a null one throws inside the worker, the catch marks
     * the import failed, and the dismiss listener then shows the error and finishes.
     */
    private void loadImage(Uri uri) {
        // Stores the intent's data URI in the static importUri; the pixels themselves still come
        // from sourceBitmap.
        importUri = uri;
        // Cleared on each call so a failure from an earlier import does not end this one.
        importFailed = false;
        // Non-cancellable, so the user cannot reach setupEditor before the worker is done.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.importing_image), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The builder only feeds the two "texting" log lines.
                    StringBuilder builder = new StringBuilder();
                    builder.append(sourceBitmap.getWidth());
                    builder.append(" ");
                    builder.append(screenWidth);
                    builder.append(" Resizing Image ");
                    // Inside this branch both sides are already within the box, so the inner test
                    // passes only when width and height are both strictly smaller than it.
                    if ((sourceBitmap.getWidth() <= screenWidth) && (sourceBitmap.getHeight() <= availableHeight)) {
                        builder.append(false);
                        builder.append(" ");
                        builder.append(sourceBitmap.getHeight());
                        builder.append(" ");
                        builder.append(availableHeight);
                        Log.i("texting", builder.toString());
                        if ((sourceBitmap.getWidth() > screenWidth) || (sourceBitmap.getHeight() > availableHeight)
                                || ((sourceBitmap.getWidth() < screenWidth) && (sourceBitmap.getHeight() < availableHeight))) {
                            sourceBitmap = BitmapUtils.resize(sourceBitmap, screenWidth, availableHeight);
                        }
                    }
                    builder.append(true);
                    builder.append(" ");
                    builder.append(sourceBitmap.getHeight());
                    builder.append(" ");
                    builder.append(availableHeight);
                    Log.i("texting", builder.toString());
                    // Runs on every import, whatever the branch above did; a null result marks the
                    // import failed.
                    sourceBitmap = BitmapUtils.resize(sourceBitmap, screenWidth, availableHeight);
                    if (sourceBitmap == null) {
                        importFailed = true;
                    } else {
                        // Keep an untouched copy, then pad the image by 42dp on every side
                        originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                        // 42dp in pixels: at density 3 this is 126, so a 1000x800 image is drawn
                        // into a 1252x1052 bitmap.
                        int i = BitmapUtils.dpToPx(EditEraserActivity.this, 42);
                        // imageWidth and imageHeight keep the unpadded, already scaled size;
                        // buildPreview and the save path rebuild the padded geometry from these
                        // two values.
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                        // The new bitmap is i pixels wider on each side, and the image is drawn at
                        // (i, i), so the border stays fully transparent.
                        Bitmap bitmap = Bitmap.createBitmap(i + (i + sourceBitmap.getWidth()), i + (i + sourceBitmap.getHeight()), sourceBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(sourceBitmap, i, i, null);
                        sourceBitmap = bitmap;
                        // The padded bitmap is larger than the image that just fit the box, so it
                        // is fitted to the box again.
                        if ((sourceBitmap.getWidth() > screenWidth) || (sourceBitmap.getHeight() > availableHeight)
                                || ((sourceBitmap.getWidth() < screenWidth) && (sourceBitmap.getHeight() < availableHeight))) {
                            sourceBitmap = BitmapUtils.resize(sourceBitmap, screenWidth, availableHeight);
                        }
                    }
                    // Keeps the dialog up for at least a second after the work ends.
                    Thread.sleep(1000L);
                } catch(OutOfMemoryError e){
                    importFailed = true;
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (Exception e){
                    importFailed = true;
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
                // Dismissing from this worker thread is allowed; Android runs the dismissal, and
                // so the listener below, on the UI thread.
                progressDialog.dismiss();
            }
        }).start();
        // This code runs on the UI thread, so the listener is in place before the posted dismissal
        // can run, however quickly the worker ends.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // importFailed is written by the worker and read here only after the dismissal.
                if (importFailed) {
                    Toast.makeText(EditEraserActivity.this, EditEraserActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                EditEraserActivity.this.setupEditor();
            }
        });
    }

    /**
     * show slides the upper row in and hides the lower row once the slide ends; hide shows the
     * lower row as the slide starts and removes the upper row once it ends.
     */
    private void toggleUpButtons(boolean show) {
        Animation animation;
        Animation.AnimationListener listener;
        // Each early return makes a repeated call in the same direction do nothing, so the
        // animation never restarts.
        if (show) {
            if (upButtonsLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            upButtonsLayout.setVisibility(View.VISIBLE);
            upButtonsLayout.startAnimation(slideUpAnimation);
            animation = slideUpAnimation;
            listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    downButtonsLayout.setVisibility(View.INVISIBLE);
                }
            };
        } else {
            if (upButtonsLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            upButtonsLayout.startAnimation(slideDownAnimation);
            animation = slideDownAnimation;
            listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    downButtonsLayout.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    upButtonsLayout.setVisibility(View.GONE);
                }
            };
        }
        // The listener is set on the shared Animation object after startAnimation and replaces the
        // one from the previous call.
        animation.setAnimationListener(listener);
    }

    /**
     * Looks up the layout views and wires most click and seek-bar listeners; the per-tool labels
     * and canvasContainer are bound later in onCreate.
     */
    private void bindViews() {
        arrowUpLayout = (RelativeLayout) findViewById(R.id.rel_arrow_up);
        galleryLayout = (RelativeLayout) findViewById(R.id.gallery);
        autoLayout = (RelativeLayout) findViewById(R.id.rel_auto);
        colorLayout = (RelativeLayout) findViewById(R.id.rel_color);
        bwLayout = (RelativeLayout) findViewById(R.id.rel_bw);
        lassoLayout = (RelativeLayout) findViewById(R.id.rel_lasso);
        zoomLayout = (RelativeLayout) findViewById(R.id.rel_zoom);
        descriptionLayout = (RelativeLayout) findViewById(R.id.rel_desc);
        instructionsLayout = (LinearLayout) findViewById(R.id.rel_instr);
        instruction1Layout = (RelativeLayout) findViewById(R.id.rel_instr1);
        instruction2Layout = (RelativeLayout) findViewById(R.id.rel_instr2);
        offsetSeekbarLayout = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        seekContainer = (RelativeLayout) findViewById(R.id.rel_seek_container);
        autoButtonLayout = (RelativeLayout) findViewById(R.id.auto_btn_rel);
        eraseButtonLayout = (RelativeLayout) findViewById(R.id.erase_btn_rel);
        restoreButtonLayout = (RelativeLayout) findViewById(R.id.restore_btn_rel);
        lassoButtonLayout = (RelativeLayout) findViewById(R.id.lasso_btn_rel);
        zoomButtonLayout = (RelativeLayout) findViewById(R.id.zoom_btn_rel);
        headerText = (TextView) findViewById(R.id.headertext);
        descriptionText = (TextView) findViewById(R.id.txt_desc);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        thresholdSeekLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        lassoCutLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        insideCutLayout = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        outsideCutLayout = (RelativeLayout) findViewById(R.id.outside_cut_lay);
        undoButton = (ImageButton) findViewById(R.id.btn_undo);
        redoButton = (ImageButton) findViewById(R.id.btn_redo);
        upButton = (ImageButton) findViewById(R.id.btn_up);
        upButtonsLayout = (RelativeLayout) findViewById(R.id.rel_up_btns);
        downButtonsLayout = (RelativeLayout) findViewById(R.id.rel_down_btns);
        downLayout = (RelativeLayout) findViewById(R.id.rel_down);

        autoButton = (ImageButton) findViewById(R.id.auto_btn);
        eraseButton = (ImageButton) findViewById(R.id.erase_btn);
        restoreButton = (ImageButton) findViewById(R.id.restore_btn);
        lassoButton = (ImageButton) findViewById(R.id.lasso_btn);
        zoomButton = (ImageButton) findViewById(R.id.zoom_btn);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        saveImageButton = (ImageButton) findViewById(R.id.save_image_btn);
        backgroundButton = (ImageButton) findViewById(R.id.btn_bg);
        brushButton = (ImageButton) findViewById(R.id.btn_brush);

        backgroundImage = (ImageView) findViewById(R.id.tbg_img);

        galleryImage = (ImageView) findViewById(R.id.gallery_btn);

        galleryText = (TextView) findViewById(R.id.txt_gallery);
        undoText = (TextView) findViewById(R.id.txt_undo);
        redoText = (TextView) findViewById(R.id.txt_redo);


        upButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Both stay disabled until the editor reports undo or redo history through the listener
        // set in setupEditor.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveImageButton.setOnClickListener(this);

        backgroundButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);


        topButtonLayers[0] = findViewById(R.id.auto_btn_lay);
        topButtonLayers[1] = findViewById(R.id.erase_btn_lay);
        topButtonLayers[2] = findViewById(R.id.restore_btn_lay);
        topButtonLayers[3] = findViewById(R.id.lasso_btn_lay);
        topButtonLayers[4] = findViewById(R.id.zoom_btn_lay);
        bottomButtonLayers[0] = findViewById(R.id.auto_btn_lay1);
        bottomButtonLayers[1] = findViewById(R.id.erase_btn_lay1);
        bottomButtonLayers[2] = findViewById(R.id.restore_btn_lay1);
        bottomButtonLayers[3] = findViewById(R.id.lasso_btn_lay1);
        bottomButtonLayers[4] = findViewById(R.id.zoom_btn_lay1);

        eraseOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar2);
        // Maps bar progress to a signed offset: progress 225 gives +75 and 150 gives 0;
        // showToolPanel applies the reverse, 150 + offset.
        offsetSeekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    editorView.setOffset(progress - 150);
                    editorView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        eraseOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);

        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        // Radius is progress + 2, so the bar's 0 still gives a radius of 2, and setupEditor's 18
        // gives 20.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editorView != null) {
                    editorView.setRadius(progress + 2);
                    editorView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        // The threshold is sent only when the finger lifts, so applyThreshold runs once per drag
        // rather than on every step.
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (editorView != null) {
                    // Threshold is progress + 10; setupEditor's setProgress(20) fires no touch
                    // callback, so the editor only gets a value (30 at that position) once the
                    // user drags this bar.
                    editorView.setThreshold(seekBar.getProgress() + 10);
                    editorView.applyThreshold();
                }
            }
        });
    }

    /**
     * Cycles themeIndex 1 to 6 and back to 1: index 1 shows tbg1 and puts tbg2 on the button, so
     * the button always shows the backdrop the next tap would bring up; index 6 shows tbg.
     */
    private void cycleBackground() {
        // Holds the resource just shown, so resultBitmap can be decoded from it after the chain.
        int shownRes = 0;
        if (themeIndex == 1) {
            themeIndex = 2;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg1, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg2);
            shownRes = R.drawable.tbg1;
        } else if (themeIndex == 2) {
            themeIndex = 3;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg2, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg3);
            shownRes = R.drawable.tbg2;
        } else if (themeIndex == 3) {
            themeIndex = 4;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg3, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg4);
            shownRes = R.drawable.tbg3;
        } else if (themeIndex == 4) {
            themeIndex = 5;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg4, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg5);
            shownRes = R.drawable.tbg4;
        } else if (themeIndex == 5) {
            themeIndex = 6;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg5, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg);
            shownRes = R.drawable.tbg5;
        } else if (themeIndex == 6) {
            themeIndex = 1;
            this.backgroundImage.setImageBitmap(null);
            this.backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg, this.screenWidth, this.availableHeight));
            this.backgroundButton.setBackgroundResource(R.drawable.tbg1);
            shownRes = R.drawable.tbg;
        } else {
            // Any index outside 1..6 leaves the backdrop, the button and resultBitmap as they are.
            return;
        }
        // resultBitmap gets the unscaled resource, while the view shows the copy scaled to the
        // screen box.
        resultBitmap = BitmapUtils.decodeResource(this, shownRes);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into ShareCache.folderName on external storage,
     * stores its path in ShareCache.savedImagePath, and then asks the media scanner to index it.
     */
    private void saveToGallery(Bitmap bmp) {
        // mkdirs returns false when the folder already exists; its result is not checked, so a
        // failure only shows up when the stream is opened.
        File file = Environment.getExternalStorageDirectory();
        File dir = new File(file.getAbsolutePath() + "/" + ShareCache.folderName);
        dir.mkdirs();
        // The name has one-second resolution, so two saves within the same second share a name and
        // the later write replaces the earlier file.
        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File outFile = new File(dir, filename);
        outFile.renameTo(outFile);

        final String uri2 = "file://"
                + file.getAbsolutePath() + "/"
                + ShareCache.folderName
                + "/" + filename;
        // The path is stored before anything is written, so it is already set even when the write
        // below fails.
        ShareCache.savedImagePath = file.getAbsolutePath() + "/" + ShareCache.folderName
                + "/" + filename;
        Log.d("cache uri=", uri2);

        // Declared outside the try so the catch can close a stream left open by a failed compress
        // or flush.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            // A false return from compress is turned into an exception so it takes the same error
            // path as an I/O failure.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("JPEG not written");
            }
            fos.flush();
            fos.close();

            // The gallery scan is asked for only once the file is written.
            MediaScannerConnection.scanFile(EditEraserActivity.this,
                    new String[]{ShareCache.savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            // The cut-out still goes on to the editor; the toast tells that the gallery copy failed.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the preview layer, then draws canvasContainer with everything it holds into a new
     * ARGB_8888 bitmap of the container's own size; onClick uses this only when a gallery backdrop
     * was picked.
     */
    private Bitmap captureCanvas() {
        editorView.invalidate();
        // Done before drawing, so the green-tinted preview never appears in the captured image.
        previewImage.setVisibility(View.GONE);
        canvasContainer.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap( canvasContainer.getWidth(), canvasContainer.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvasContainer.draw(new Canvas(bitmap));

        return bitmap;
    }

    /**
     * Runs on the UI thread from the import dialog's dismiss listener, after sourceBitmap,
     * originalBitmap and the image sizes have been set.
     */
    private void setupEditor() {
        editorView = new EraserView(this);

        previewImage = new ImageView(this);

        // buildPreview reads sourceBitmap's config, so it must run before the recycle at the end
        // of this method.
        editorView.setImageBitmap(sourceBitmap);
        previewImage.setImageBitmap(buildPreview(sourceBitmap));

        // Touch stays off and mode 0 until the user picks a tool in onClick.
        editorView.setTouchEnabled(false);
        editorView.setMODE(0);
        editorView.invalidate();

        // Through the offset listener this sets the editor offset to 225 - 150 = 75.
        eraseOffsetSeekBar.setProgress(225);
        // Through the radius listener this gives a brush radius of 20.
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        // The container's layout params are read before the views change and set again below,
        // after the overlay and editor are added.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasContainer.getLayoutParams();
        shaderView = new OverlayView(this);
        shaderView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        canvasContainer.addView(shaderView);


        editorView.setShaderView(shaderView);
        // Clears the layout and resets any zoom scale to 1; the preview is added first, so the
        // editor draws on top of it.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0F);
        mainLayout.setScaleY(1.0F);
        mainLayout.addView(previewImage);
        mainLayout.addView(editorView);
        canvasContainer.setLayoutParams(layoutParams);
        editorView.invalidate();
        // The preview stays hidden until the restore tool is chosen in showToolPanel.
        previewImage.setVisibility(View.GONE);
        // enabled picks the normal icon and disabled the "select" icon, and count is shown in the
        // text next to the button; the update is posted to the UI thread.
        editorView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            public void onRedoStateChanged(boolean enabled, int count) {
                if (enabled) {

                    updateUndoRedoButton(EditEraserActivity.this.redoText, count, EditEraserActivity.this.redoButton, R.drawable.ic_redo, enabled);
                    return;
                }

                updateUndoRedoButton(EditEraserActivity.this.redoText, count, EditEraserActivity.this.redoButton, R.drawable.ic_redo_select, enabled);
            }

            public void onUndoStateChanged(boolean enabled, int count) {
                if (enabled) {

                    updateUndoRedoButton(EditEraserActivity.this.undoText, count, EditEraserActivity.this.undoButton, R.drawable.ic_undo, enabled);
                    return;
                }

                updateUndoRedoButton(EditEraserActivity.this.undoText, count, EditEraserActivity.this.undoButton, R.drawable.ic_select_undo, enabled);
            }
        });
        // sourceBitmap still points at the recycled bitmap afterwards, so onDestroy's null check
        // still sees it.
        sourceBitmap.recycle();
        editorView.setActionListener(new EraserView.ActionListener() {
            // Mode 0 hides the seek container and mode 1 shows it; other values leave it as it is.
            public void onAction(final int mode) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mode == 0) {
                            seekContainer.setVisibility(View.GONE);
                        }
                        if (mode == 1) {
                            seekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onActionEnd(final int mode) {
                // Mode 5 hides the offset seek bar; the lasso button and both cut buttons make it
                // visible again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mode == 5) {
                            offsetSeekbarLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Set in onCreate before loadAd runs, so loadAd's call on it has an object.
     */
    private InterstitialAd interstitialAd;

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        // After a close, onAdClosed requests a fresh ad, so a later save can show one again.
        ad.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            // Only logs the error code; no retry is made from here.
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "onAdFailedToLoad: " + errorCode);
            }

            public void onAdOpened() {
            }

            // A closed ad is followed by a request for a fresh one.
            public void onAdClosed() {
                // Request the next ad
                loadAd();
            }
        });

        return ad;
    }

    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the save goes on without one.
     */
    private void showAdIfReady() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Puts every tool icon, the gallery entry and both label rows back to the unselected look;
     * onClick calls it before highlighting the chosen tool.
     */
    public void resetToolStates() {
        this.galleryImage.setImageResource(R.drawable.ic_gallery);
        this.galleryText.setTextColor(this.getResources().getColor(R.color.select_new));
        this.autoButton.setImageResource(R.drawable.ic_auto);
        this.lassoButton.setImageResource(R.drawable.ic_extract);
        this.eraseButton.setImageResource(R.drawable.ic_manual);
        this.restoreButton.setImageResource(R.drawable.ic_restore);
        this.zoomButton.setImageResource(R.drawable.ic_zoom);

        this.autoIconLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.lassoIconLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.eraseIconLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.restoreIconLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.zoomIconLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.autoLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.lassoLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.eraseLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.restoreLabel.setTextColor(this.getResources().getColor(R.color.select_new));
        this.zoomLabel.setTextColor(this.getResources().getColor(R.color.select_new));
    }

    /**
     * Takes the tool's "_lay" id, not the button id, and chooses the header text and which panel
     * is visible: the offset bar for erase and restore, the threshold bar for auto, the cut
     * buttons for lasso, and none for zoom.
     */
    public void showToolPanel(int toolId) {
        if (toolId == R.id.erase_btn_lay) {
            // The bar is set from the current offset, so switching tools keeps it: offset 75 puts
            // the bar at 225, and the listener then writes the same 75 back.
            eraseOffsetSeekBar.setProgress(150 + editorView.getOffset());
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.erase));
        }
        if (toolId == R.id.auto_btn_lay) {
            autoOffsetSeekBar.setProgress(150 + editorView.getOffset());
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.auto));
        }
        // Lasso has an offset bar of its own, set to the same shared offset.
        if (toolId == R.id.lasso_btn_lay) {
            lassoOffsetSeekBar.setProgress(150 + editorView.getOffset());
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.lasso));
        }

        // Restore reuses the erase offset bar and its panel.
        if (toolId == R.id.restore_btn_lay) {
            eraseOffsetSeekBar.setProgress(150 + editorView.getOffset());
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
        }
        if (toolId == R.id.zoom_btn_lay) {
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
        }
        // Only restore shows the green-tinted preview under the editor; every other tool hides it.
        if(toolId == R.id.restore_btn_lay){
            previewImage.setVisibility(View.VISIBLE);
        }else{
            previewImage.setVisibility(View.GONE);
        }
        // Every tool but zoom passes the layout's current scale to the editor, so brush work
        // matches what zoom left on screen.
        if(toolId!= R.id.zoom_btn_lay){
            editorView.setZoomScale(mainLayout.getScaleX());
        }
    }

    /**
     * Posted to the UI thread because the editor's undo and redo callbacks may come from another
     * thread; the icon, enabled state and count change together.
     */
    public void updateUndoRedoButton(final TextView textView, final int count, final ImageView imageView, final int backgroundRes, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                imageView.setBackgroundResource(backgroundRes);
                imageView.setEnabled(enabled);
                textView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Needs imageWidth, imageHeight and originalBitmap from loadImage; the bitmap argument only
     * supplies the config.
     */
    public Bitmap buildPreview(Bitmap bitmap) {
        // Rebuilds the padding used on import, so both layers match the padded editor image before
        // resizing.
        int i = BitmapUtils.dpToPx(this, 42);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        // Alpha 80 of 255 makes the green cover about 31% opaque.
        paint.setAlpha(80);
        Bitmap previewBitmap = Bitmap.createBitmap(i + (i + imageWidth), i + (i + imageHeight), bitmap.getConfig());
        Canvas previewCanvas = new Canvas(previewBitmap);
        previewCanvas.drawColor(Color.TRANSPARENT);
        previewCanvas.drawBitmap(originalBitmap, i, i, null);
        // The tint covers only the image area, not the transparent border.
        previewCanvas.drawRect(i, i, i + imageWidth, i + imageHeight, paint);
        // The second layer is the same padded image with no tint.
        Bitmap shaderBitmap = Bitmap.createBitmap(i + (i + imageWidth), i + (i + imageHeight), bitmap.getConfig());
        Canvas shaderCanvas = new Canvas(shaderBitmap);
        shaderCanvas.drawColor(Color.TRANSPARENT);
        shaderCanvas.drawBitmap(originalBitmap, i, i, null);
        // The untinted layer, fitted to the same box as the preview, becomes the static
        // patternShader, tiled with REPEAT on both axes.
        patternShader = new BitmapShader(BitmapUtils.resize(shaderBitmap, screenWidth, availableHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.resize(previewBitmap, screenWidth, availableHeight);
    }

    /**
     * Handles the gallery pick started with request code 200: the chosen image becomes the
     * backdrop, and a non-null pickedBitmap switches saving to the screen-capture path.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI leaves the current backdrop and pickedBitmap as
        // they are.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                InputStream in = getContentResolver().openInputStream(uri);
                // Decoded at full resolution; if the stream cannot be decoded, pickedBitmap ends
                // up null and saving keeps the mask path.
                pickedBitmap = BitmapFactory.decodeStream(in);
                in.close();
                backgroundImage.setImageBitmap(pickedBitmap);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stays null until a gallery image decodes; the save branch in onClick chooses its path on
     * this value.
     */
    Bitmap pickedBitmap;

    public static boolean adShown = false;

    /**
     * Sets the static backPressed flag before the default handling closes the activity.
     */
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * One handler for all tool, history, backdrop and save buttons; the gallery entry has a
     * listener of its own set in onCreate.
     */
    public void onClick(View view) {
        // Before the editor exists, every button but back only shows a warning.
        if ((editorView == null) && (view.getId() != R.id.btn_back)) {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_LONG).show();
            return;
        }
        switch (view.getId()) {
            default:
                return;
            // Routed through onBackPressed so the backPressed flag is set on this path too.
            case R.id.btn_back:
                onBackPressed();
                return;
            // The three ids for each tool lead to the same branch; only the "lay1" id leaves the
            // upper button row open.
            case R.id.erase_btn:
            case R.id.erase_btn_rel:
            case R.id.erase_btn_lay1:
                showToolPanel(R.id.erase_btn_lay);
                resetToolStates();
                this.eraseIconLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                this.eraseLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                this.editorView.setTouchEnabled(true);
                // Drops the zoom touch listener, so touches reach the editor again.
                mainLayout.setOnTouchListener(null);
                // Mode 1 is erase; showToolPanel has already set the offset bar from the current
                // offset.
                editorView.setMODE(1);
                editorView.invalidate();
                if (view.getId() != R.id.erase_btn_lay1) {
                    toggleUpButtons(false);
                }
                return;
            // Auto sets mode 2 and shows the threshold bar.
            case R.id.auto_btn:
            case R.id.auto_btn_rel:
            case R.id.auto_btn_lay1:
                showToolPanel(R.id.auto_btn_lay);
                resetToolStates();
                this.autoButton.setImageResource(R.drawable.ic_auto_slated);
                this.autoIconLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                this.autoLabel.setTextColor(this.getResources().getColor(R.color.main_theme));

                this.editorView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                editorView.setMODE(2);
                editorView.invalidate();
                if (view.getId() != R.id.auto_btn_lay1) {
                    toggleUpButtons(false);
                }
                return;
            // The offset bar is made visible first, since an editor action that ends in mode 5
            // hides it.
            case R.id.lasso_btn:
            case R.id.lasso_btn_rel:
            case R.id.lasso_btn_lay1:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                showToolPanel(R.id.lasso_btn_lay);
                resetToolStates();
                this.lassoButton.setImageResource(R.drawable.ic_extract_slated);
                this.lassoIconLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                this.lassoLabel.setTextColor(this.getResources().getColor(R.color.main_theme));


                this.editorView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                // Mode 3 is lasso; the cut buttons shown by showToolPanel finish the selection.
                editorView.setMODE(3);
                editorView.invalidate();
                if (view.getId() != R.id.lasso_btn_lay1) {
                    toggleUpButtons(false);
                }
                return;
            // Mode 4 is restore, the only tool that shows the tinted preview layer.
            case R.id.restore_btn:
            case R.id.restore_btn_rel:
            case R.id.restore_btn_lay1:
                showToolPanel(R.id.restore_btn_lay);
                resetToolStates();
                this.restoreButton.setImageResource(R.drawable.ic_restore_slated);
                this.restoreIconLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                this.restoreLabel.setTextColor(this.getResources().getColor(R.color.main_theme));

                this.editorView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                editorView.setMODE(4);
                editorView.invalidate();
                if (view.getId() != R.id.restore_btn_lay1) {
                    toggleUpButtons(false);
                }
                return;
            // Cuts with the lasso shape, passing true here and false for the outside button, and
            // stops any animation still running on either cut button.
            case R.id.inside_cut_lay:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                editorView.lassoCut(true);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                return;
            case R.id.outside_cut_lay:
                offsetSeekbarLayout.setVisibility(View.VISIBLE);
                editorView.lassoCut(false);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                return;
            // Rotates to the next built-in backdrop; see cycleBackground.
            case R.id.btn_bg:
                cycleBackground();
                return;
            case R.id.btn_undo:
                // undo runs on the UI thread through runOnUiThread while the worker only waits, so
                // the dialog stays up for at least 500 ms.
                final ProgressDialog undoProgressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    editorView.undo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Dismissed from the worker even when the sleep is interrupted.
                        undoProgressDialog.dismiss();
                    }
                }).start();
                return;
            // Same pattern as undo, with redo.
            case R.id.btn_redo:
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                progressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    editorView.redo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }).start();
                return;
            // The button shows the shape the next tap switches to: turning square on shows the
            // round icon.
            case R.id.btn_brush:
                if (editorView != null) {
                    if (editorView.isSquareBrush()) {
                        editorView.setSquareBrush(false);
                        editorView.invalidate();
                        brushButton.setBackgroundResource(R.drawable.ic_square);
                        return;
                    } else {
                        editorView.setSquareBrush(true);
                        brushButton.setBackgroundResource(R.drawable.ic_round);
                        editorView.invalidate();
                    }
                }
                return;

            // Both save paths put the editor into mode 0 and then start EditActivity with
            // savedBitmap set.
            case R.id.save_image_btn:
                ActRetouchImage.isRetouching = false;
                isSaving = false;

                editorView.setMODE(0);
                editorView.invalidate();

                // With a gallery backdrop, the saved image is the on-screen composite, cropped to
                // its non-transparent bounds and also written to the gallery.
                if(pickedBitmap!= null){
                    savedBitmap = cropToOpaqueBounds(captureCanvas());

                    saveToGallery(savedBitmap);
                    startActivity(new Intent(EditEraserActivity.this, EditActivity.class));
                    showAdIfReady();

                }else if(pickedBitmap == null){
                    // Without a backdrop, the editor's output is turned back into an image of the
                    // imported size.
                    savedBitmap = editorView.getFinalBitmap();
                    if (savedBitmap != null) {
                        try {
                            // Undo the padding added on import and scale back to the image size
                            int i = BitmapUtils.dpToPx(this, 42);
                            // With i = 126 and a 1000x800 image: resize to 1252x1052, crop
                            // 1000x800 from (126, 126), then scale to 1000x800.
                            savedBitmap = BitmapUtils.resize(savedBitmap, i + (i + imageWidth), i + (i + imageHeight));
                            savedBitmap = Bitmap.createBitmap(savedBitmap, i, i, savedBitmap.getWidth() - (i + i), savedBitmap.getHeight() - (i + i));
                            savedBitmap = Bitmap.createScaledBitmap(savedBitmap, imageWidth, imageHeight, true);
                            // applyMask combines the untouched original with the cut result.
                            savedBitmap = BitmapUtils.applyMask(this.originalBitmap, savedBitmap);

                            startActivity(new Intent(EditEraserActivity.this, EditActivity.class));
                            showAdIfReady();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;

            // Zoom turns editor touch off and gives the gestures to ZoomTouchListener on
            // mainLayout; the other tools remove that listener again.
            case R.id.zoom_btn:
            case R.id.zoom_btn_rel:
            case R.id.zoom_btn_lay1:
                editorView.setTouchEnabled(false);
                mainLayout.setOnTouchListener(new ZoomTouchListener());
                showToolPanel(R.id.zoom_btn_lay);
                resetToolStates();
                zoomButton.setImageResource(R.drawable.ic_zoom_slated);
                zoomIconLabel.setTextColor(this.getResources().getColor(R.color.main_theme));
                zoomLabel.setTextColor(this.getResources().getColor(R.color.main_theme));

                this.editorView.setMODE(0);
                this.editorView.invalidate();
                if (view.getId() != R.id.zoom_btn_lay1) {
                    toggleUpButtons(false);
                }
                return;
            // Tapping the lower strip slides the upper row away.
            case R.id.rel_down:
                toggleUpButtons(false);
                return;
            case R.id.btn_up:
                toggleUpButtons(true);
                return;
        }
    }

    /**
     * Sets up the window, ads, the source bitmap and the views, then delays the import by one
     * second.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        interstitialAd = createInterstitialAd();
        loadAd();

        // A missing extra makes Uri.parse receive null.
        imageUriString = (getIntent().getStringExtra("imgeuri"));
        try {
            // On IOException sourceBitmap stays null, and the later loadImage fails and finishes
            // the activity.
            sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUriString));
        } catch (IOException e) {
            e.printStackTrace();
        }

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);



        // The labels and canvasContainer below are bound after bindViews, and resetToolStates
        // needs them.
        bindViews();

        findViewById(R.id.headertext);
        findViewById(R.id.txt_offset);
        findViewById(R.id.txt_offset1);
        findViewById(R.id.txt_offset2);
        findViewById(R.id.txt_radius);
        findViewById(R.id.txt_threshold);
        findViewById(R.id.txt_inside);
        findViewById(R.id.txt_outside);
        canvasContainer = ((RelativeLayout)findViewById(R.id.main_rel_parent));
        this.autoIconLabel = ((TextView)findViewById(R.id.txt_auto1));
        this.lassoIconLabel = ((TextView)findViewById(R.id.txt_lasso1));
        this.eraseIconLabel = ((TextView)findViewById(R.id.txt_erase1));
        this.restoreIconLabel = ((TextView)findViewById(R.id.txt_restore1));
        this.zoomIconLabel = ((TextView)findViewById(R.id.txt_zoom1));
        this.autoLabel = ((TextView)findViewById(R.id.txt_auto));
        this.lassoLabel = ((TextView)findViewById(R.id.txt_lasso));
        this.eraseLabel = ((TextView)findViewById(R.id.txt_erase));
        this.restoreLabel = ((TextView)findViewById(R.id.txt_restore));
        this.zoomLabel = ((TextView)findViewById(R.id.txt_zoom));

        // Screen metrics give the target box used by every import and preview resize.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // 120dp is left for the toolbars; at density 3, a 1920-pixel-tall screen leaves 1560
        // pixels.
        availableHeight = screenHeight - BitmapUtils.dpToPx(this, 120);
        // Each new editor starts on the first backdrop, matching the tbg image loaded below.
        themeIndex = 1;
        // The delay lets the layout show before the import dialog appears; the backdrop and
        // resultBitmap are set just before loadImage starts.
        this.mainLayout.postDelayed(new Runnable() {
            public void run() {
                backgroundImage.setImageBitmap(BitmapUtils.decodeScaledResource(EditEraserActivity.this, R.drawable.tbg, EditEraserActivity.this.screenWidth, EditEraserActivity.this.availableHeight));
                resultBitmap = BitmapUtils.decodeResource(EditEraserActivity.this, R.drawable.tbg);
                EditEraserActivity.this.loadImage(EditEraserActivity.this.getIntent().getData());
            }
        }, 1000L);
        // Highlights the gallery entry, resets every tool to unselected, and opens an image
        // picker.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                autoButton.setImageResource(R.drawable.ic_auto);
                lassoButton.setImageResource(R.drawable.ic_extract);
                eraseButton.setImageResource(R.drawable.ic_manual);
                restoreButton.setImageResource(R.drawable.ic_restore);
                zoomButton.setImageResource(R.drawable.ic_zoom);
                galleryImage.setImageResource(R.drawable.ic_gallery_select);
                galleryText.setTextColor(getResources().getColor(R.color.main_theme));



                autoIconLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                lassoIconLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                eraseIconLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                restoreIconLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                zoomIconLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                autoLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                lassoLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                eraseLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                restoreLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));
                zoomLabel.setTextColor(EditEraserActivity.this.getResources().getColor(R.color.select_new));

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 200 matches the check in onActivityResult.
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * Frees the working bitmap and the static savedBitmap, then closes any dialog the editor still
     * shows.
     */
    public void onDestroy() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (EditEraserActivity.savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
        try {
            // Only when not finishing; a null editorView throws here and is caught below.
            if ((!isFinishing()) && (editorView.dialog != null) && (editorView.dialog.isShowing())) {
                editorView.dialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Set by onBackPressed; static so it outlives this instance.
     */
    public static boolean backPressed;
    /**
     * Result of the last save; recycled and cleared in onDestroy.
     */
    public static Bitmap savedBitmap;

    /**
     * Full-resolution copy of the current built-in backdrop; cycleBackground and the delayed start
     * in onCreate set it.
     */
    public static Bitmap resultBitmap;
    /**
     * Index 1..6 of the built-in backdrop; cycleBackground does nothing for any other value.
     */
    public static int themeIndex = 1;
    /**
     * Scaled image size without the 42dp padding, set during import.
     */
    public static int imageHeight;
    public static int imageWidth;
    /**
     * Tiled untinted image built by buildPreview.
     */
    public static BitmapShader patternShader;
    /**
     * Data URI of the intent, stored by loadImage.
     */
    public static Uri importUri;
    /**
     * Written by the import worker and read by the dismiss listener.
     */
    private boolean importFailed = false;
    boolean boo = false;
    /**
     * The "Icon" labels are bound to the ids ending in "1" and the plain labels to the rest;
     * resetToolStates resets both rows together.
     */
    TextView autoIconLabel;
    TextView lassoIconLabel;
    TextView eraseIconLabel;
    TextView restoreIconLabel;
    TextView zoomIconLabel;
    TextView autoLabel;
    TextView lassoLabel;
    TextView eraseLabel;
    TextView restoreLabel;
    TextView zoomLabel;

}

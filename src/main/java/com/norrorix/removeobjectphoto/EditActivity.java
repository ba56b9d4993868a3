/*
 * Builds the photo edit screen. It loads a source image, either from a gallery URI or from the
 * bitmap held in EditEraserActivity.savedBitmap, and lets the user lay filters, a brightness
 * offset, image overlays and text stickers over it, then save the composed frame. The bottom
 * toolbar buttons each show one panel and recolor their own icon and label while resetting the
 * others, so one tool at a time looks selected. The nested listener classes apply color, shadow
 * and neon picks to the current text sticker and, on touch, copy that sticker's stored indexes
 * back into the adapters. Saving draws canvasFrame into a bitmap, trims its transparent border,
 * writes a JPEG and opens ActShareImage. State shared with other screens passes through static
 * fields here and on ShareCache, EditEraserActivity and ActRetouchImage.
 */
package com.norrorix.removeobjectphoto;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.removeobjectphoto.autocut.EditEraserActivity;
import com.norrorix.removeobjectphoto.textdemonew.stickerview.Sticker;
import com.norrorix.removeobjectphoto.textdemonew.stickerview.StickerViewText;
import com.norrorix.removeobjectphoto.textdemonew.stickerview.TextSticker;

import adapter.FrameGridAdapter;
import common.ShareCache;
import filter.FilterProcessor;
import filter.FilterUtils;
import overlay.EditableView;
import overlay.ImageTouchListener;
import overlay.OverlayImageView;
import textstyle.ColorOptionAdapter;
import textstyle.ColorStyleAdapter;
import textstyle.StyleCatalog;
import textstyle.TextStyleAdapter;
import textstyle.TextStyleListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the single click handler for the seventeen filter thumbnails, the normal button and the
 * text-option rows and close icons. onCreate registers this instance on each of those views, and
 * onClick dispatches on the view id.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Unfiltered source image. Every filter button passes this bitmap as the filter input, not the
     * picture shown now, and the normal button shows it again. Being static, it outlives the
     * activity instance and is reassigned on each onCreate.
     */
    public static Bitmap originalBitmap;
    TextStyleAdapter textStyleAdapter;
    /**
     * Center of the bound of the sticker last touched, dragged or zoomed. It is created in
     * onCreate before the sticker listener is attached, so the callbacks always find it non-null.
     */
    PointF dragCenter;
    ImageView secondImage, mainImage, saveButton, backButton, stickerButton, effectButton, brightnessButton, textButton;
    private TextView fontLabel;
    HorizontalScrollView effectScroll;
    FrameLayout canvasFrame;
    SeekBar brightnessBar;
    /**
     * Drawable id of the sticker last picked from the grid dialog. Each pick overwrites it.
     */
    int selectedResId;
    int selectedIndex = -1;
    /**
     * Drawable ids shown in the sticker grid. loadStickerResources fills it in onCreate before any
     * click can open the dialog, and the grid position indexes it directly.
     */
    ArrayList<Integer> stickerResIds = new ArrayList<>();
    LinearLayout mainOptionLayout, optionContainer;
    ImageView neonToggle;
    ImageView shadowToggle;
    ImageView textToggle;
    ImageView textToggle2;
    ImageView alignToggle;
    private LinearLayout neonButtonLayout;
    LinearLayout shadowLayout;
    LinearLayout textColorLayout;
    LinearLayout textStyleLayout;
    private ImageView colorToggle;
    LinearLayout neonOptionLayout;
    LinearLayout shadowOptionLayout;
    LinearLayout colorOptionLayout;
    LinearLayout textOptionLayout;
    LinearLayout textOptionLayout2;
    LinearLayout textAlignOptionLayout;
    LinearLayout alignLayout, alignLeftLayout, alignRightLayout, alignCenterLayout;
    RecyclerView neonRecycler;
    RecyclerView shadowRecycler;
    RecyclerView colorRecycler;
    RecyclerView styleRecycler;
    LinearLayout neonListLayout;
    LinearLayout shadowListLayout;
    LinearLayout colorListLayout;
    LinearLayout styleListLayout;
    StickerViewText stickerView;
    /**
     * Holds the current TextSticker while a style or text change is applied. Each handler
     * reassigns it from stickerView first, so a stale value is never edited.
     */
    TextSticker activeText;
    /**
     * Image overlays added to canvasFrame, in the order used for top-of-stack moves. The last
     * element is the one brought to the top most recently or added most recently. Deleting an
     * overlay removes it here and from the frame.
     */
    ArrayList<View> overlays = new ArrayList<>();
    int activeIndex = 0;
    /**
     * Static view whose edit mode is turned off by the frame touch and save handlers. Both
     * handlers check it for null first, because this class never assigns it.
     */
    static EditableView lastEditView;
    private Uri imageUri;
    /**
     * Text used for a new default sticker and to prefill the edit dialog. It is replaced by the
     * dialog's OK button or by an edit result.
     */
    private String currentText;
    /**
     * Angle of the sticker at the last touch-down or zoom end, read from the sticker when those
     * callbacks fire.
     */
    private float lastAngle = 0.f;
    /**
     * Static, so at most one overlay is in edit mode across the screen. selectOverlay and the
     * overlay's onEdit callback both clear the previous overlay before marking the new one.
     */
    static OverlayImageView selectedOverlay;
    private FilterProcessor filterProcessor;
    /**
     * Image picked through the gallery button (request 200). It stays null until a pick succeeds.
     * The first two filter buttons filter it into secondImage.
     */
    private Bitmap thumbnailBitmap;
    /**
     * Filled in onCreate. onClick reads filterTypes by index 0 to 16 for buttons img_1 to img_17,
     * so the count and order of the add calls decide which filter each button applies.
     */
    private FilterUtils.FilterRegistry filterRegistry;
    private DisplayMetrics displayMetrics;
    /**
     * The four style adapters below keep a selectedPosition that onStickerTouchedDown overwrites
     * from the touched sticker's stored indexes.
     */
    private ColorStyleAdapter colorAdapter;
    private ColorOptionAdapter shadowAdapter;
    private ColorOptionAdapter neonAdapter;
    LinearLayout galleryLayout;

    /**
     * Applies a neon color from StyleCatalog.getEffectColors() to the current text sticker. The
     * tapped position goes to the sticker with the color, and onStickerTouchedDown later reads it
     * back through getNeonIndex into neonAdapter.
     */
    class NeonColorListener implements ColorOptionAdapter.ColorSelectListener {
        NeonColorListener() {

        }

        @Override
        public void onColorSelected(View v, int pos) {
            // instanceof is false when no sticker is current (null) or when the current one is not
            // text, so such taps do nothing.
            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                activeText = (TextSticker) stickerView.getCurrentSticker();
                // Only the color and position change from tap to tap. The three float arguments
                // are passed as fixed values, and the color resource id is turned into a color int
                // through getColor.
                activeText.setNeon(8.0f, 0.0f, 0.0f, getResources().getColor(StyleCatalog.getEffectColors()
                        .get(pos)
                        .getColorRes()), pos);
                // Every style change in this class calls resizeText before invalidate, so the
                // sticker is updated before the view redraws.
                activeText.resizeText();
                stickerView.invalidate();
            }
        }
    }

    /**
     * Applies the tapped effect color as a shadow on the current text sticker. It uses the same
     * color list as the neon listener but its own adapter, so each effect keeps its own selection.
     */
    class ShadowColorListener implements ColorOptionAdapter.ColorSelectListener {
        ShadowColorListener() {

        }

        @Override
        public void onColorSelected(View v, int pos) {
            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                activeText = (TextSticker) stickerView.getCurrentSticker();
                // The offset and radius floats are fixed, and only the color and the stored
                // position come from the tap, so picking another color keeps the same shadow
                // geometry.
                activeText.setShadow(1.0f, 1.0f, 1.0f, getResources().getColor(StyleCatalog.getEffectColors()
                        .get(pos)
                        .getColorRes()), pos);
                activeText.resizeText();
                stickerView.invalidate();
            }
        }
    }

    /**
     * Sets the text fill color from StyleCatalog.getTextColors(), a separate list from the effect
     * colors. It stores the position so the color adapter can highlight it on the next touch.
     */
    class TextColorStyleListener implements ColorStyleAdapter.ColorStyleSelectListener {
        TextColorStyleListener() {

        }

        @Override
        public void onColorStyleSelected(View v, int pos) {
            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                activeText = (TextSticker) stickerView.getCurrentSticker();
                activeText.setTextColor(getResources().getColor(StyleCatalog.getTextColors()
                        .get(pos)
                        .getColorRes()), pos);
                activeText.resizeText();
                stickerView.invalidate();
            }
        }
    }

    /**
     * Reacts to gestures reported by stickerView. It opens the text panel on a click, opens the
     * edit dialog on a double tap, keeps dragCenter and lastAngle current, and syncs the style
     * adapters to the touched sticker.
     */
    class StickerEventListener implements StickerViewText.StickerListener {

        StickerEventListener() {

        }

        @Override
        public void onStickerAdded(Sticker sticker) {
            Log.d("", "onStickerAdded");
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
            Log.d("", "onStickerClicked");
            // Swaps in the text panel only while the main toolbar is visible. A click while a text
            // subpanel is already open leaves the panels as they are.
            if (mainOptionLayout.getVisibility() == View.VISIBLE) {
                swapViews(mainOptionLayout, textOptionLayout);
            }
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            Log.d("", "onStickerDeleted");
        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            // The dialog edits whatever sticker is current when OK is pressed, which is normally
            // the one just double-tapped.
            showTextDialog();
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {
            Log.d("", "onStickerDragFinished");
            // The drag end only moves the sticker, so only the center is refreshed. The angle is
            // left alone.
            RectF r = sticker.getBound();
            dragCenter.x = r.centerX();
            dragCenter.y = r.centerY();
        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {
            Log.d(" ", "onStickerTouchedDown");
            // Copies this sticker's stored color, font, shadow and neon indexes into the four
            // adapters and refreshes each one. The panels then highlight this sticker's own
            // choices, not those of the sticker edited before.
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                colorAdapter.selectedPosition = textSticker.getTextColorIndex();
                colorAdapter.notifyDataSetChanged();
                textStyleAdapter.selectedPosition = textSticker.getTypefaceIndex();
                textStyleAdapter.notifyDataSetChanged();
                shadowAdapter.selectedPosition = textSticker.getShadowIndex();
                shadowAdapter.notifyDataSetChanged();
                neonAdapter.selectedPosition = textSticker.getNeonIndex();
                neonAdapter.notifyDataSetChanged();
            }
            // Recorded for every sticker type, not only text. The touched flag is set on the
            // sticker object itself.
            lastAngle = sticker.getCurrentAngle();
            sticker.touched = true;
            RectF r = sticker.getBound();
            dragCenter.x = r.centerX();
            dragCenter.y = r.centerY();
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {
            // Refreshes the same angle, flag and center as touch-down, because a zoom gesture can
            // rotate and scale the sticker as well as move it.
            Log.d(" ", "onStickerZoomFinished");
            lastAngle = sticker.getCurrentAngle();
            sticker.touched = true;
            RectF r = sticker.getBound();
            dragCenter.x = r.centerX();
            dragCenter.y = r.centerY();
        }
    }

    // Cuts away the fully transparent border around the drawn content
    static Bitmap cropToContent(Bitmap bmp) {
        // The bitmap is copied into one int array in row-major order, so pixel (x, y) sits at w*y
        // + x. A pixel counts as content when its packed ARGB value is not exactly
        // Color.TRANSPARENT. The array needs four bytes per pixel on top of the bitmap itself.
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // maxX and maxY are exclusive ends, so the crop width is maxX - minX. Their defaults of w
        // and h keep the full extent when no scan finds content.
        int maxX = w;
        int maxY = h;
        int minX = 0;
        int minY = 0;
        int[] pix = new int[(w * h)];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        // Scans column by column from the left. The first column holding any non-transparent pixel
        // gives minX, and the labeled break leaves both loops at once.
        leftScan:
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (pix[(w * y) + x] != Color.TRANSPARENT) {
                    minX = x;
                    break leftScan;
                }
            }
        }
        // The top scan starts at minX because every column left of it is already known to be
        // all zero. The right and bottom scans likewise stop at the bounds already found, which
        // skips rows and columns that cannot hold content.
        topScan:
        for (int y = 0; y < h; y++) {
            for (int x = minX; x < w; x++) {
                if (pix[(w * y) + x] != Color.TRANSPARENT) {
                    minY = y;
                    break topScan;
                }
            }
        }
        // Scans columns from the right edge down to minX. Adding one to the first column with
        // content turns it into an exclusive end.
        rightScan:
        for (int x = w - 1; x >= minX; x--) {
            for (int y = h - 1; y >= minY; y--) {
                if (pix[(w * y) + x] != Color.TRANSPARENT) {
                    maxX = x + 1;
                    break rightScan;
                }
            }
        }
        // Scans rows from the bottom up to minY and only over columns from minX rightward. Like
        // maxX, the found row plus one becomes the exclusive end.
        bottomScan:
        for (int y = h - 1; y >= minY; y--) {
            for (int x = w - 1; x >= minX; x--) {
                if (pix[(w * y) + x] != Color.TRANSPARENT) {
                    maxY = y + 1;
                    break bottomScan;
                }
            }
        }
        // Worked example: content spanning x 10..59 and y 5..44 in a 100x80 bitmap gives
        // minX 10, minY 5, maxX 60 and maxY 45, so the crop is 50x40. An
        // all-zero bitmap leaves the starts at 0 and the ends at w and h, so it comes back at full
        // size and the width and height passed here are never zero.
        return Bitmap.createBitmap(bmp, minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Builds a 4x5 color matrix that keeps each channel's scale at 1 and adds brightness - 255 to
     * red, green and blue, with alpha untouched. The seek bar passes progress + 100, so progress
     * 155 leaves colors unchanged and progress 0 gives -155. Results are clamped to 0..255 per
     * channel. The filter is set on the ImageView, so the bitmap held in originalBitmap is not
     * changed.
     */
    private void setBrightness(ImageView imageView, int brightness) {
        float[] colorMatrix = new float[20];
        colorMatrix[0] = 1.f;
        colorMatrix[1] = 0.f;
        colorMatrix[2] = 0.f;
        colorMatrix[3] = 0.f;
        // Column 4 of each row is an additive offset on the 0..255 scale. For example, progress 50
        // gives 150 - 255 = -105, so a red of 200 becomes 95.
        colorMatrix[4] = brightness - 255;
        colorMatrix[5] = 0.f;
        colorMatrix[6] = 1.f;
        colorMatrix[7] = 0.f;
        colorMatrix[8] = 0.f;
        colorMatrix[9] = brightness - 255;
        colorMatrix[10] = 0.f;
        colorMatrix[11] = 0.f;
        colorMatrix[12] = 1.f;
        colorMatrix[13] = 0.f;
        colorMatrix[14] = brightness - 255;
        colorMatrix[15] = 0.f;
        colorMatrix[16] = 0.f;
        colorMatrix[17] = 0.f;
        // The alpha row passes alpha through unchanged, so transparent regions stay transparent
        // after brightening.
        colorMatrix[18] = 1.f;
        colorMatrix[19] = 0.f;
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Turns edit mode off on the previous overlay before turning it on for the new one, keeping at
     * most one overlay in edit. The argument must be non-null.
     */
    private void selectOverlay(OverlayImageView overlay) {
        if (selectedOverlay != null) {
            selectedOverlay.setInEdit(false);
        }
        selectedOverlay = overlay;
        selectedOverlay.setInEdit(true);
    }

    /**
     * With force true a sticker is always added, and the text button uses this path, so each press
     * adds one. With force false one is added only when the view is empty. currentText is reset to
     * the default before the check, so earlier edited text is not reused for the next default
     * sticker.
     */
    private void addDefaultSticker(boolean force) {
        currentText = "Double taps to edit !";
        if (force || stickerView.getStickerCount() == 0) {
            // The index 10 passed with the typeface matches fonts[10], so the font index stored on
            // the sticker agrees with the asset. The style adapter can then highlight that font on
            // touch.
            stickerView.addSticker(new TextSticker(this).setText(currentText).resizeText().setTypeface(Typeface.createFromAsset(getAssets(), StyleCatalog.fonts[10]), 10));
            stickerView.refreshStickers();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the folder named by ShareCache.folderName under
     * the external storage root. The file is named from the current time to the second with the
     * pattern yyyyMMdd_HHmmss, so two saves in the same second share a name. Returns true only
     * after the file is fully written and closed.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        File sd = Environment.getExternalStorageDirectory();
        File dest = new File(sd.getAbsolutePath() + "/" + ShareCache.folderName);
        // The result of mkdirs is not checked. If the folder can't be created, opening the stream
        // below throws and the method returns false.
        dest.mkdirs();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File save = new File(dest, fileName);
        save.renameTo(save);
        // cacheUri is built only for the log line that follows.
        String cacheUri = "file://" + sd.getAbsolutePath() + "/" + ShareCache.folderName + "/" + fileName;
        // savedImagePath is set before the write below. It returns false when the write fails, and
        // the file is scanned into the gallery only once it is written.
        ShareCache.savedImagePath = sd.getAbsolutePath() + "/" + ShareCache.folderName + "/" + fileName;
        Log.d("cache uri=", cacheUri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(save);
            // compress reports failure by returning false, not by throwing. The explicit throw
            // sends that case down the same catch path that returns false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG not written");
            }
            // The stream is flushed and closed before the scan is requested, so the media scanner
            // reads the complete file. The scan runs asynchronously and its completion callback
            // does nothing.
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(EditActivity.this, new String[]{ShareCache.savedImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * Handles the request-2000 result by reading the "edittext" extra into currentText and onto
     * the current text sticker. When the current sticker is not text, the result is dropped and
     * currentText is left unchanged.
     */
    private void updateStickerText(Intent data) {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            activeText = (TextSticker) stickerView.getCurrentSticker();
            currentText = data.getStringExtra("edittext");
            activeText.setText(currentText);
            activeText.resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Draws canvasFrame and its child views into a new ARGB_8888 bitmap sized to the frame's
     * laid-out width and height. Pixels that nothing draws stay transparent, which is what
     * cropToContent trims away. It must run after layout, because a zero width or height makes
     * createBitmap throw.
     */
    private Bitmap captureFrame() {
        canvasFrame.setDrawingCacheEnabled(true);
        Bitmap original = Bitmap.createBitmap(canvasFrame.getWidth(), canvasFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(original);
        cacheCanvas.setBitmap(original);
        cacheCanvas.drawColor(Color.TRANSPARENT);
        canvasFrame.draw(new Canvas(original));
        return original;
    }

    /**
     * Setup order matters in several places. loadStickerResources fills the list before the
     * sticker dialog can read it. dragCenter and the four adapters exist before
     * setStickerListener, so touch callbacks never find them null. The source image is loaded
     * before the filter buttons can be pressed.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit );

        // Seventeen entries, one for each thumbnail from img_1 to img_17. Adding, removing or
        // reordering entries here changes which filter each button applies.
        filterRegistry = new FilterUtils.FilterRegistry();
        filterRegistry.add("1977", FilterUtils.FilterType.I_1977);
        filterRegistry.add("Amaro", FilterUtils.FilterType.I_AMARO);
        filterRegistry.add("Brannan", FilterUtils.FilterType.I_BRANNAN);
        filterRegistry.add("Earlybird", FilterUtils.FilterType.I_EARLYBIRD);
        filterRegistry.add("Hefe", FilterUtils.FilterType.I_HEFE);
        filterRegistry.add("Hudson", FilterUtils.FilterType.I_HUDSON);
        filterRegistry.add("Inkwell", FilterUtils.FilterType.I_INKWELL);
        filterRegistry.add("Lomo", FilterUtils.FilterType.I_LOMO);
        filterRegistry.add("LordKelvin", FilterUtils.FilterType.I_LORDKELVIN);
        filterRegistry.add("Nashville", FilterUtils.FilterType.I_NASHVILLE);
        filterRegistry.add("Rise", FilterUtils.FilterType.I_RISE);
        filterRegistry.add("Sierra", FilterUtils.FilterType.I_SIERRA);
        filterRegistry.add("sutro", FilterUtils.FilterType.I_SUTRO);
        filterRegistry.add("Toaster", FilterUtils.FilterType.I_TOASTER);
        filterRegistry.add("Valencia", FilterUtils.FilterType.I_VALENCIA);
        filterRegistry.add("Walden", FilterUtils.FilterType.I_WALDEN);
        filterRegistry.add("Xproll", FilterUtils.FilterType.I_XPROII);

        // The seventeen thumbnails and the normal button all route to this activity's onClick.
        findViewById(R.id.pcpe_hsv_img_1).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_2).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_3).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_4).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_5).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_6).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_7).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_8).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_9).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_10).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_11).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_12).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_13).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_14).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_15).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_16).setOnClickListener(this);
        findViewById(R.id.pcpe_hsv_img_17).setOnClickListener(this);
        findViewById(R.id.normal).setOnClickListener(this);

        effectScroll = (HorizontalScrollView) findViewById(R.id.pcpe_hsv);
        filterProcessor = new FilterProcessor(this);
        galleryLayout = (LinearLayout) findViewById(R.id.galary);
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 200);
            }
        });
        backButton = (ImageView) findViewById(R.id.ic_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar back icon through onBackPressed, so both back paths behave
                // the same.
                EditActivity.this.onBackPressed();
            }
        });
        mainImage = (ImageView) findViewById(R.id.image1);
        secondImage = (ImageView) findViewById(R.id.image2);

        // The image comes from one of two sources: a gallery URI, or the bitmap held in
        // EditEraserActivity.savedBitmap. If decoding the URI throws, originalBitmap is cleared so
        // no earlier image stays in the static field.
        if (ActRetouchImage.fromGallery) {
            // These static flags are read by EditEraserActivity. The gallery path clears isSaving
            // and the bitmap path sets it, and both paths clear adShown.
            EditEraserActivity.isSaving = false;
            EditEraserActivity.adShown = false;
            // mainImage shows the URI directly, while originalBitmap is decoded separately at full
            // size so filters have a Bitmap to work on.
            imageUri = Uri.parse(ActRetouchImage.selectedImageUri);
            mainImage.setImageURI(imageUri);
            try {
                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
                originalBitmap = null;
            }
        } else {
            EditEraserActivity.isSaving = true;
            EditEraserActivity.adShown = false;
            ActRetouchImage.fromGallery = false;
            // The same bitmap object is shown and used as originalBitmap, so it serves both as
            // what is displayed and as the filter source.
            mainImage.setImageBitmap(EditEraserActivity.savedBitmap);
            originalBitmap = EditEraserActivity.savedBitmap;
        }

        mainImage.setOnTouchListener(new ImageTouchListener());
        canvasFrame = (FrameLayout) findViewById(R.id.fl_frame);
        stickerButton = (ImageView) findViewById(R.id.sticker);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        brightnessButton = (ImageView) findViewById(R.id.brightness);
        textButton = (ImageView) findViewById(R.id.text);
        // These labels are locals captured by the listeners below. The font label is a field
        // because showTextDialog also resets it.
        TextView stickerLabel = (TextView) findViewById(R.id.txt_sticker);
        TextView effectLabel = (TextView) findViewById(R.id.txt_effect);
        TextView brightnessLabel = (TextView) findViewById(R.id.txt_brightness);
        fontLabel = (TextView) findViewById(R.id.txt_font);
        saveButton = (ImageView) findViewById(R.id.save);
        brightnessBar = (SeekBar) findViewById(R.id.brightness_bar);
        mainOptionLayout = (LinearLayout) findViewById(R.id.linear);
        optionContainer = (LinearLayout) findViewById(R.id.linearLay);

        // Must run before the sticker button can open its grid, because the adapter and the click
        // handler both index this list.
        loadStickerResources();

        // Toggles the filter strip. Showing it hides the brightness bar and resets the sticker,
        // brightness and font icons and labels to their unselected look. A strip in INVISIBLE
        // state matches neither branch, so the click does nothing then.
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditActivity.this.effectScroll.getVisibility() == View.VISIBLE) {
                    EditActivity.this.effectScroll.setVisibility(View.GONE);
                    effectLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.effectButton.setImageResource(R.drawable.effect);
                } else if (EditActivity.this.effectScroll.getVisibility() == View.GONE) {
                    EditActivity.this.effectScroll.setVisibility(View.VISIBLE);
                    EditActivity.this.brightnessBar.setVisibility(View.GONE);
                    effectLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.main_theme));
                    EditActivity.this.effectButton.setImageResource(R.drawable.effec1);
                    EditActivity.this.stickerButton.setImageResource(R.drawable.sticker);
                    stickerLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.brightnessButton.setImageResource(R.drawable.brightness);
                    brightnessLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.textButton.setImageResource(R.drawable.font);
                    EditActivity.this.fontLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                }
            }
        });

        // Always resets the other tools, then opens a grid dialog of stickerResIds. Cancelling
        // with back or an outside tap restores the sticker icon. Picking an item closes the dialog
        // through dismiss, which does not call the cancel listener, so the sticker tool stays
        // highlighted after a pick.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                EditActivity.this.effectScroll.setVisibility(View.GONE);
                EditActivity.this.effectButton.setImageResource(R.drawable.effect);
                effectLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.stickerButton.setImageResource(R.drawable.sticker1);
                stickerLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.main_theme));
                EditActivity.this.brightnessButton.setImageResource(R.drawable.brightness);
                brightnessLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.textButton.setImageResource(R.drawable.font);
                EditActivity.this.fontLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.brightnessBar.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(EditActivity.this);
                // Window features must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frames);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        EditActivity.this.stickerButton.setImageResource(R.drawable.sticker);
                        stickerLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    }
                });
                final GridView frameGrid = (GridView) dialog.findViewById(R.id.gridview);
                // The transparent window background lets the layout's own shape show instead of
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                frameGrid.setAdapter(new FrameGridAdapter(EditActivity.this, EditActivity.this.stickerResIds));
                frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Each pick creates a new overlay, so picking the same sticker twice adds
                        // two independent copies.
                        final OverlayImageView overlay = new OverlayImageView(EditActivity.this);
                        // The grid position indexes stickerResIds, so the grid order follows the
                        // add order in loadStickerResources.
                        EditActivity.this.selectedResId = EditActivity.this.stickerResIds.get(position);
                        overlay.setImageResource(EditActivity.this.selectedResId);
                        // onEdit keeps a single overlay in edit mode, onDeleteClick drops this
                        // overlay, and onTop moves an overlay to the end of the overlays list.
                        overlay.setOperationListener(new OverlayImageView.OverlayListener() {

                            @Override
                            public void onEdit(OverlayImageView opv) {
                                if (selectedOverlay != null) {
                                    selectedOverlay.setInEdit(false);
                                }
                                selectedOverlay = opv;
                                selectedOverlay.setInEdit(true);
                            }

                            @Override
                            public void onDeleteClick() {
                                // Uses the overlay captured when it was created, not a parameter,
                                // so the delete always removes the view this listener was attached
                                // to.
                                EditActivity.this.overlays.remove(overlay);
                                EditActivity.this.canvasFrame.removeView(overlay);
                            }

                            @Override
                            public void onTop(OverlayImageView opv) {
                                // Moves the overlay to the end of the list unless it is already
                                // last. For example, with the list [a, b, c], onTop(a) removes a
                                // at index 0 and appends it, giving [b, c, a]. Only the overlays
                                // list changes in this method.
                                int pos = EditActivity.this.overlays.indexOf(opv);
                                if (pos != EditActivity.this.overlays.size() - 1) {
                                    View moved = EditActivity.this.overlays.remove(pos);
                                    EditActivity.this.overlays.add(EditActivity.this.overlays.size(), moved);
                                }
                            }

                        });
                        // addView with params replaces the 200x200 layout params set just before.
                        // The overlay is therefore laid out filling canvasFrame.
                        overlay.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                        EditActivity.this.canvasFrame.addView(overlay, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                        // The new overlay joins the list at the end and is then selected, so it
                        // becomes the single overlay in edit mode.
                        EditActivity.this.overlays.add(overlay);
                        EditActivity.this.selectOverlay(overlay);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Toggles the brightness bar. Showing it hides the filter strip and resets the sticker,
        // font and effect icons and labels, mirroring the effect button's logic.
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                if (EditActivity.this.brightnessBar.getVisibility() == View.VISIBLE) {
                    EditActivity.this.brightnessBar.setVisibility(View.GONE);
                    brightnessLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.brightnessButton.setImageResource(R.drawable.brightness);
                } else if (EditActivity.this.brightnessBar.getVisibility() == View.GONE) {
                    EditActivity.this.brightnessBar.setVisibility(View.VISIBLE);
                    EditActivity.this.effectScroll.setVisibility(View.GONE);
                    EditActivity.this.stickerButton.setImageResource(R.drawable.sticker);
                    stickerLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.brightnessButton.setImageResource(R.drawable.brightness1);
                    brightnessLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.main_theme));
                    EditActivity.this.textButton.setImageResource(R.drawable.font);
                    EditActivity.this.fontLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    effectLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                    EditActivity.this.effectButton.setImageResource(R.drawable.effect);
                }
            }
        });
        // Only progress changes matter here. The start and stop callbacks are left empty.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding 100 shifts the bar's progress into the matrix's offset scale. For
                // example, progress 155 gives 255, the neutral value. Changes made from code also
                // land here, because fromUser is not checked.
                EditActivity.this.setBrightness(EditActivity.this.mainImage, progress + 100);
                EditActivity.this.brightnessBar.setVisibility(View.VISIBLE);
            }
        });
        // The text panels below form a small navigation tree. textOptionLayout is the hub, each
        // row opens a subpanel, and each img_gone icon swaps its panel back toward the hub or the
        // main toolbar.
        textOptionLayout = (LinearLayout) findViewById(R.id.layout_option_text);
        textOptionLayout2 = (LinearLayout) findViewById(R.id.layout_option_text_2);
        textAlignOptionLayout = (LinearLayout) findViewById(R.id.layout_option_text_align);
        colorOptionLayout = (LinearLayout) findViewById(R.id.layout_text_option_color);
        neonOptionLayout = (LinearLayout) findViewById(R.id.layout_option_neon);
        shadowOptionLayout = (LinearLayout) findViewById(R.id.layout_option_shadow);
        colorRecycler = (RecyclerView) findViewById(R.id.rcv_text_color);
        neonRecycler = (RecyclerView) findViewById(R.id.rcv_text_neon);
        shadowRecycler = (RecyclerView) findViewById(R.id.rcv_text_shadow);
        styleRecycler = (RecyclerView) findViewById(R.id.rcv_text_style);
        stickerView = (StickerViewText) findViewById(R.id.sticker_view);
        neonToggle = (ImageView) findViewById(R.id.img_gone_neon);
        neonToggle.setOnClickListener(this);

        shadowToggle = (ImageView) findViewById(R.id.img_gone_shadow);
        shadowToggle.setOnClickListener(this);
        textToggle = (ImageView) findViewById(R.id.img_gone_text);
        textToggle.setOnClickListener(this);

        textToggle2 = (ImageView) findViewById(R.id.img_gone_text_2);
        textToggle2.setOnClickListener(this);
        alignToggle = (ImageView) findViewById(R.id.img_gone_text_align);
        alignToggle.setOnClickListener(this);
        colorListLayout = (LinearLayout) findViewById(R.id.layout_list_text_color);
        shadowListLayout = (LinearLayout) findViewById(R.id.layout_rcv_text_shadow);
        styleListLayout = (LinearLayout) findViewById(R.id.layout_rcv_text_style);
        neonListLayout = (LinearLayout) findViewById(R.id.layout_text_neon);
        alignLayout = (LinearLayout) findViewById(R.id.layout_align);
        alignLayout.setOnClickListener(this);
        alignCenterLayout = (LinearLayout) findViewById(R.id.layout_align_center);
        alignLeftLayout = (LinearLayout) findViewById(R.id.layout_align_left);
        alignLeftLayout.setOnClickListener(this);

        alignRightLayout = (LinearLayout) findViewById(R.id.layout_align_right);
        alignRightLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        shadowLayout = (LinearLayout) findViewById(R.id.layout_shadow);
        shadowLayout.setOnClickListener(this);
        textColorLayout = (LinearLayout) findViewById(R.id.layout_text_color);
        textColorLayout.setOnClickListener(this);
        textStyleLayout = (LinearLayout) findViewById(R.id.layout_text_style);
        textStyleLayout.setOnClickListener(this);
        colorToggle = (ImageView) findViewById(R.id.img_gone_text_color);
        colorToggle.setOnClickListener(this);
        neonButtonLayout = (LinearLayout) findViewById(R.id.layout_neon);
        neonButtonLayout.setOnClickListener(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Created before setStickerListener, since the listener writes into it on the first touch.
        dragCenter = new PointF();

        // All four recyclers scroll horizontally with fixed size. The style adapter's
        // TextStyleListener receives this activity, whose public applyTextStyle sets the font on
        // the current sticker.
        textStyleAdapter = new TextStyleAdapter(StyleCatalog.getFontItems(getApplicationContext()), this, new TextStyleListener(EditActivity.this));
        styleRecycler.setAdapter(textStyleAdapter);
        styleRecycler.setHasFixedSize(true);
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Text colors use their own list. The shadow and neon adapters below share the effect
        // color list but are separate instances, so each keeps its own selectedPosition.
        colorAdapter = new ColorStyleAdapter(StyleCatalog.getTextColors(), this, new TextColorStyleListener());
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shadowAdapter = new ColorOptionAdapter(StyleCatalog.getEffectColors(), this, new ShadowColorListener());
        shadowRecycler.setAdapter(shadowAdapter);
        shadowRecycler.setHasFixedSize(true);
        shadowRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        neonAdapter = new ColorOptionAdapter(StyleCatalog.getEffectColors(), this, new NeonColorListener());
        neonRecycler.setAdapter(neonAdapter);
        neonRecycler.setHasFixedSize(true);
        neonRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Attached after the adapters exist, because onStickerTouchedDown writes into all four of
        // them.
        stickerView.setStickerListener(new StickerEventListener());

        // Highlights the font tool, swaps the main toolbar for the text panel and adds a new
        // default text sticker on every press.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.effectScroll.setVisibility(View.GONE);
                EditActivity.this.brightnessBar.setVisibility(View.GONE);
                EditActivity.this.effectButton.setImageResource(R.drawable.effect);
                effectLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.stickerButton.setImageResource(R.drawable.sticker);
                stickerLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.brightnessButton.setImageResource(R.drawable.brightness);
                brightnessLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
                EditActivity.this.textButton.setImageResource(R.drawable.font1);
                EditActivity.this.fontLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.main_theme));
                EditActivity.this.swapViews(EditActivity.this.mainOptionLayout, EditActivity.this.textOptionLayout);
                EditActivity.this.addDefaultSticker(true);
            }
        });

        // On any touch it hides the sticker border and turns edit mode off on both the selected
        // overlay and lastEditView. Returning false leaves the event unconsumed, so the frame's
        // own touch handling still runs.
        canvasFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditActivity.this.stickerView.setBorderHidden(true);
                if (EditActivity.selectedOverlay != null) {
                    EditActivity.selectedOverlay.setInEdit(false);
                }
                if (EditActivity.lastEditView != null) {
                    EditActivity.lastEditView.setInEdit(false);
                }
                return false;
            }
        });
        // Only hides the sticker border and returns false, so the second image's normal touch
        // handling still runs.
        secondImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditActivity.this.stickerView.setBorderHidden(true);
                return false;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is turned off on both views before captureFrame, so neither is left in
                // edit mode while the frame is drawn.
                if (EditActivity.selectedOverlay != null) {
                    EditActivity.selectedOverlay.setInEdit(false);
                }
                if (EditActivity.lastEditView != null) {
                    EditActivity.lastEditView.setInEdit(false);
                }
                // The cropped capture is stored in ShareCache.resultBitmap and written to disk;
                // ActShareImage is started only when that write succeeds.
                ShareCache.resultBitmap = EditActivity.cropToContent(EditActivity.this.captureFrame());
                boolean saved = EditActivity.this.saveBitmap(ShareCache.resultBitmap);
                EditActivity.this.stickerView.setBorderHidden(true);
                if (saved) {
                    EditActivity.this.startActivity(new Intent(EditActivity.this, ActShareImage.class));
                } else {
                    // Shown when saveBitmap returns false, covering a failed folder, stream,
                    // encode or close.
                    Toast.makeText(EditActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the typeface from fonts[style] on the current text sticker and stores the same index,
     * which onStickerTouchedDown reads back into textStyleAdapter. A style outside the fonts array
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void applyTextStyle(View v, int style) {
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            activeText = (TextSticker) stickerView.getCurrentSticker();
            activeText.setTypeface(Typeface.createFromAsset(getAssets(), StyleCatalog.fonts[style]), style);
            activeText.resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * The outgoing view plays the move-down animation at once and becomes INVISIBLE, so it keeps
     * its layout space. The incoming view becomes VISIBLE right away, but its move-up animation
     * starts 250 ms later. Android still draws a view while an animation is attached to it, so the
     * outgoing slide remains visible.
     */
    public void swapViews(View viewToGo, View viewToCome) {
        viewToGo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_movedown));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_moveup);
        anim.setStartOffset(250);
        viewToCome.startAnimation(anim);
        viewToCome.setVisibility(View.VISIBLE);
        viewToGo.setVisibility(View.INVISIBLE);
    }

    /**
     * Each case ends in return, so no case falls through. The rows open subpanels from the text
     * hub, the img_gone icons close them, and the filter cases set a newly filtered image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_align:
                swapViews(textOptionLayout, textAlignOptionLayout);
                return;
            case R.id.layout_align_center:
                // The three alignment cases act only on a text sticker. ALIGN_NORMAL and
                // ALIGN_OPPOSITE follow the text direction, so they mean left and right only for
                // left-to-right text.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    activeText = (TextSticker) stickerView.getCurrentSticker();
                    activeText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    activeText.resizeText();
                    stickerView.invalidate();
                    return;
                }
                return;
            case R.id.layout_align_left:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    activeText = (TextSticker) stickerView.getCurrentSticker();
                    activeText.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                    activeText.resizeText();
                    stickerView.invalidate();
                    return;
                }
                return;
            case R.id.layout_align_right:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    activeText = (TextSticker) stickerView.getCurrentSticker();
                    activeText.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                    activeText.resizeText();
                    stickerView.invalidate();
                    return;
                }
                return;
            case R.id.layout_neon:
                swapViews(textOptionLayout, neonOptionLayout);
                return;
            case R.id.layout_shadow:
                swapViews(textOptionLayout, shadowOptionLayout);
                return;
            case R.id.layout_text_color:
                swapViews(textOptionLayout, colorOptionLayout);
                return;
            case R.id.layout_text_style:
                swapViews(textOptionLayout, textOptionLayout2);
                return;
            case R.id.img_gone_neon:
                swapViews(neonOptionLayout, textOptionLayout);
                return;
            case R.id.img_gone_shadow:
                swapViews(shadowOptionLayout, textOptionLayout);
                return;
            case R.id.img_gone_text:
                swapViews(textOptionLayout, mainOptionLayout);
                return;
            case R.id.img_gone_text_2:
                swapViews(textOptionLayout2, textOptionLayout);
                return;
            case R.id.img_gone_text_align:
                swapViews(textAlignOptionLayout, textOptionLayout);
                return;
            case R.id.img_gone_text_color:
                swapViews(colorOptionLayout, textOptionLayout);
                return;
            // Shows originalBitmap again without any filter. The brightness color filter stays on
            // mainImage, and secondImage is not reset.
            case R.id.normal:
                try {
                    mainImage.setImageBitmap(originalBitmap);
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_1:
                // The first two buttons also filter thumbnailBitmap into secondImage, applying the
                // same filter type to both images.
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(0))));
                    secondImage.setImageBitmap(filterProcessor.applyFilter(thumbnailBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(0))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_2:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(1))));
                    secondImage.setImageBitmap(filterProcessor.applyFilter(thumbnailBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(1))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_3:
                try {
                    // From here on, each button changes only mainImage. The thumbnail img_n uses
                    // filterTypes index n - 1, so for example img_9 reads index 8.
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(2))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_4:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(3))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_5:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(4))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_6:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(5))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_7:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(6))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_8:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(7))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_9:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(8))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_10:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(9))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_11:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(10))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_12:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(11))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_13:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(12))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_14:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(13))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_15:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(14))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_16:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(15))));
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.pcpe_hsv_img_17:
                try {
                    mainImage.setImageBitmap(filterProcessor.applyFilter(originalBitmap, FilterUtils.createFilter(this, filterRegistry.filterTypes.get(16))));
                    return;
                } catch (Exception e) {
                    return;
                }
            // Ids not listed here, including any view registered by mistake, are ignored.
            default:
                return;
        }
    }

    /**
     * Adds 24 drawable ids in the order the grid shows them. It is called once in onCreate, and a
     * second call would list every sticker twice.
     */
    private void loadStickerResources() {
        stickerResIds.add(R.drawable.s1);
        stickerResIds.add(R.drawable.s2);
        stickerResIds.add(R.drawable.s3);
        stickerResIds.add(R.drawable.s4);
        stickerResIds.add(R.drawable.s5);
        stickerResIds.add(R.drawable.s6);
        stickerResIds.add(R.drawable.s7);
        stickerResIds.add(R.drawable.s8);
        stickerResIds.add(R.drawable.s9);
        stickerResIds.add(R.drawable.s10);
        stickerResIds.add(R.drawable.s11);
        stickerResIds.add(R.drawable.s12);
        stickerResIds.add(R.drawable.s13);
        stickerResIds.add(R.drawable.s14);
        stickerResIds.add(R.drawable.s15);
        stickerResIds.add(R.drawable.s16);
        stickerResIds.add(R.drawable.s17);
        stickerResIds.add(R.drawable.s18);
        stickerResIds.add(R.drawable.s19);
        stickerResIds.add(R.drawable.s20);
        stickerResIds.add(R.drawable.s21);
        stickerResIds.add(R.drawable.s22);
        stickerResIds.add(R.drawable.s23);
        stickerResIds.add(R.drawable.s24);
    }

    /**
     * Opens an edit dialog prefilled with currentText. Cancelling by the No button, back or an
     * outside tap resets the font tool's icon and label. OK applies the text and closes through
     * dismiss, which does not run the cancel listener, so the font tool stays highlighted after
     * OK.
     */
    public void showTextDialog() {
        final Dialog dialog = new Dialog(EditActivity.this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.textdialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                EditActivity.this.textButton.setImageResource(R.drawable.font);
                EditActivity.this.fontLabel.setTextColor(EditActivity.this.getResources().getColor(R.color.select_new));
            }
        });
        // Falls back to the default text when no text has been set yet, so the field is never
        // prefilled with null.
        if (currentText == null) {
            currentText = "Double taps to edit !";
        }
        final EditText editText = (EditText) dialog.findViewById(R.id.edtQuote);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        ((TextView) dialog.findViewById(R.id.textview)).setTypeface(Typeface.createFromAsset(getAssets(), "f33_angelline.ttf"));
        editText.setText(currentText);
        // Places the cursor after the last character so typing continues the existing text.
        editText.setSelection(editText.getText().length());
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target sticker is read when OK is pressed. If no text sticker is current
                // then, the typed text is discarded and currentText is left unchanged.
                if (EditActivity.this.stickerView.getCurrentSticker() instanceof TextSticker) {
                    EditActivity.this.activeText = (TextSticker) EditActivity.this.stickerView.getCurrentSticker();
                    EditActivity.this.currentText = editText.getText().toString();
                    EditActivity.this.activeText.setText(EditActivity.this.currentText);
                    EditActivity.this.activeText.resizeText();
                    EditActivity.this.stickerView.invalidate();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives both the text-edit result (request 2000, code 1002) and the gallery pick (request
     * 200). The super call comes first so fragments still receive their results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 with result 1002 carries edited text. Request 200 with RESULT_OK
        // carries a picked image for secondImage. Any other pair, including a cancelled pick,
        // shows the toast.
        if (requestCode == 2000 && resultCode == 1002) {
            updateStickerText(data);
        } else if (requestCode != 200 || resultCode != RESULT_OK) {
            Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
        } else {
            try {
                // The picked image is decoded at its full size and kept in thumbnailBitmap, which
                // the first two filter buttons filter into secondImage.
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it can't decode, and that null is then shown
                // and stored as thumbnailBitmap. openInputStream throwing FileNotFoundException, a
                // subtype of IOException, lands in the catch below.
                thumbnailBitmap = BitmapFactory.decodeStream(in);
                in.close();
                secondImage.setImageBitmap(thumbnailBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The back icon routes here as well. It defers to the default behavior, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Positions in these lists are what the adapters report, so the order of each array is the order a
 * panel shows and the index a selection means. Each getter builds a new ArrayList on every call,
 * so a caller may change its copy freely; getFontItems also loads every font from the assets again
 * each time.
 */
package textstyle;

import android.content.Context;
import android.graphics.Typeface;

import com.norrorix.removeobjectphoto.R;

import java.util.ArrayList;

/** The fonts and colours the text panels offer. */
public class StyleCatalog {
    /** Asset paths; index 10 is the font of a new text sticker. */
    public static String[] fonts = {
            "fonts/DejaVuSansMono.ttf", "fonts/DejaVuSansMono-Bold.ttf", "fonts/DejaVuSansMono-Oblique.ttf",
            "fonts/DejaVuSansMono-BoldOblique.ttf", "fonts/DejaVuSerifCondensed.ttf",
            "fonts/DejaVuSerifCondensed-Bold.ttf", "fonts/DejaVuSerifCondensed-Italic.ttf",
            "fonts/DejaVuSerif-Italic.ttf", "fonts/DejaVuSerif-BoldItalic.ttf", "fonts/DejaVuSans-ExtraLight.ttf",
            "fonts/DejaVuSerif.ttf"};

    /**
     * The two colour lists differ in order, white first for text and black first for effects, so
     * one position names different colours in each list.
     */
    private static final int[] TEXT_COLORS = {R.color.white, R.color.black, R.color.red, R.color.orange,
            R.color.yellow, R.color.green, R.color.cyan, R.color.blue, R.color.purple, R.color.pink,
            R.color.brown, R.color.grey};
    private static final int[] EFFECT_COLORS = {R.color.black, R.color.white, R.color.red, R.color.yellow,
            R.color.green, R.color.cyan, R.color.blue, R.color.purple, R.color.pink};

    public static ArrayList<ColorItem> getTextColors() {
        return colorItems(TEXT_COLORS);
    }

    /** The shadow and neon colours. */
    public static ArrayList<ColorItem> getEffectColors() {
        return colorItems(EFFECT_COLORS);
    }

    /**
     * One ColorItem per resource id, in array order.
     */
    private static ArrayList<ColorItem> colorItems(int[] colorRes) {
        ArrayList<ColorItem> items = new ArrayList<>();
        for (int res : colorRes) {
            items.add(new ColorItem(res));
        }
        return items;
    }

    /** The typeface of each entry of fonts. */
    public static ArrayList<Typeface> getFontItems(Context context) {
        ArrayList<Typeface> items = new ArrayList<>();
        for (String font : fonts) {
            items.add(Typeface.createFromAsset(context.getAssets(), font));
        }
        return items;
    }
}

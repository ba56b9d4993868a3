package filter;

import android.content.Context;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
    public enum FilterType {
        I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN,
        I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII
    }

    /** The filters in the order they were added. */
    public static class FilterRegistry {
        public List<FilterType> filterTypes = new ArrayList<>();

        public void add(String name, FilterType type) {
            filterTypes.add(type);
        }
    }

    // One row a FilterType, in its order: saturation, contrast, then the red, green and blue
    // multipliers and the red, green and blue offsets.
    private static final float[][] LOOKS = {
            {1.1f, 1.1f, 1.08f, 0.95f, 1.05f, 18, 0, 12},     // 1977: pink, bright
            {1.2f, 1.15f, 1.0f, 1.02f, 1.08f, 10, 10, 16},    // Amaro: light, cool
            {0.7f, 1.3f, 1.1f, 1.0f, 0.85f, 12, 4, -8},       // Brannan: metallic sepia
            {0.8f, 1.0f, 1.12f, 1.0f, 0.82f, 22, 10, 0},      // Earlybird: faded warm
            {1.3f, 1.25f, 1.06f, 1.0f, 0.92f, 0, 0, 0},       // Hefe: warm contrast
            {1.0f, 1.1f, 0.9f, 1.0f, 1.15f, 0, 8, 24},        // Hudson: cool blue
            {0.0f, 1.15f, 1.0f, 1.0f, 1.0f, 0, 0, 0},         // Inkwell: grey
            {1.5f, 1.35f, 1.0f, 1.0f, 1.0f, 0, 0, 0},         // Lomo: saturated contrast
            {1.1f, 1.05f, 1.25f, 1.0f, 0.7f, 20, 8, -10},     // LordKelvin: orange
            {0.9f, 0.95f, 1.1f, 1.0f, 0.95f, 30, 12, 20},     // Nashville: pink, faded
            {1.0f, 0.9f, 1.05f, 1.03f, 0.95f, 25, 20, 10},    // Rise: soft warm glow
            {0.75f, 0.85f, 1.0f, 1.0f, 1.0f, 25, 25, 25},     // Sierra: faded
            {0.6f, 1.1f, 0.95f, 0.85f, 1.05f, -20, -25, -10}, // Sutro: dark purple
            {1.2f, 1.2f, 1.3f, 0.95f, 0.8f, 16, -4, -16},     // Toaster: burnt red
            {0.9f, 0.95f, 1.08f, 1.02f, 0.9f, 20, 10, 0},     // Valencia: warm, light
            {1.0f, 0.9f, 1.05f, 1.05f, 0.8f, 20, 20, 0},      // Walden: yellow
            {1.3f, 1.4f, 1.0f, 1.1f, 0.8f, 0, 10, -6},        // XproII: green-yellow contrast
    };

    /** The colour transform of the given type. */
    public static ColorMatrix createFilter(Context context, FilterType type) {
        float[] look = LOOKS[type.ordinal()];
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(look[0]);
        // Contrast pivots on mid grey, then the channels are tinted.
        float c = look[1];
        float t = 128 * (1 - c);
        matrix.postConcat(new ColorMatrix(new float[]{
                c * look[2], 0, 0, 0, t * look[2] + look[5],
                0, c * look[3], 0, 0, t * look[3] + look[6],
                0, 0, c * look[4], 0, t * look[4] + look[7],
                0, 0, 0, 1, 0}));
        return matrix;
    }
}

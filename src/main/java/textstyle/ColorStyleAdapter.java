/*
 * Adapts a ColorStyleSelectListener to the base class's ColorSelectListener, so the swatches,
 * selection and binding are all inherited and only the callback's type changes; view and position
 * pass through unchanged.
 */
package textstyle;

import android.content.Context;
import android.view.View;

import java.util.List;

/** The text colour list: a ColorOptionAdapter that reports through its own listener type. */
public class ColorStyleAdapter extends ColorOptionAdapter {
    public interface ColorStyleSelectListener {
        void onColorStyleSelected(View view, int position);
    }

    public ColorStyleAdapter(List<ColorItem> colors, Context context, final ColorStyleSelectListener listener) {
        super(colors, context, new ColorSelectListener() {
            @Override
            public void onColorSelected(View view, int position) {
                listener.onColorStyleSelected(view, position);
            }
        });
    }
}

/*
 * Lists the fonts as rows of "Abc" samples, each a TextView built in code and set to the typeface
 * at its position, coloured main_theme when selected and white otherwise. A tap stores the
 * position in the public selectedPosition, rebinds every row so the old highlight goes, then
 * passes the position to the TextStyleListener, which hands it to EditActivity.applyTextStyle.
 */
package textstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.removeobjectphoto.R;

import java.util.List;

/** A row of font samples; the selected one is highlighted, a tap reports its position. */
public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.Holder> {
    /**
     * -1 highlights nothing; it is read only while binding.
     */
    public int selectedPosition = -1;
    private final List<Typeface> fontItems;
    private final Context context;
    private final TextStyleListener listener;

    public TextStyleAdapter(List<Typeface> fontItems, Context context, TextStyleListener listener) {
        this.fontItems = fontItems;
        this.context = context;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        sample.setText("Abc");
        // The size is in sp, the default unit of setTextSize.
        sample.setTextSize(18);
        sample.setGravity(Gravity.CENTER);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        sample.setPadding(padding, 0, padding, 0);
        // Wrapped width makes each sample as wide as its font draws it; its height fills the row.
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(sample);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TextView sample = (TextView) holder.itemView;
        sample.setTypeface(fontItems.get(position));
        sample.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.main_theme : R.color.white));
        sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position rather than the bind-time one, which may be stale.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onTextStyleSelected(v, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontItems.size();
    }
}

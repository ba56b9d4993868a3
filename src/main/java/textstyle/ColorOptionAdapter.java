/*
 * Each swatch is a plain 36 dp square View built in code; binding gives it a GradientDrawable
 * filled from its colour resource and stroked in main_theme when it is selected, grey otherwise.
 * selectedPosition is public state shared with the host: a tap stores the tapped position, asks
 * every row to rebind so the old outline goes, then reports the position to the listener.
 */
package textstyle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.removeobjectphoto.R;

import java.util.List;

/** A row of colour swatches; the selected one is outlined, a tap reports its position. */
public class ColorOptionAdapter extends RecyclerView.Adapter<ColorOptionAdapter.Holder> {
    public interface ColorSelectListener {
        /**
         * position indexes the list given to the constructor.
         */
        void onColorSelected(View view, int position);
    }

    /**
     * -1 selects nothing; it is read only while binding, so a change from outside shows only after
     * a rebind.
     */
    public int selectedPosition = -1;
    private final List<ColorItem> colors;
    private final Context context;
    private final ColorSelectListener listener;

    public ColorOptionAdapter(List<ColorItem> colors, Context context, ColorSelectListener listener) {
        this.colors = colors;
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
        float density = context.getResources().getDisplayMetrics().density;
        View swatch = new View(context);
        // 36 dp square, e.g. 108 px at density 3.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(Math.round(36 * density), Math.round(36 * density));
        params.setMargins(Math.round(4 * density), Math.round(8 * density), Math.round(4 * density), 0);
        swatch.setLayoutParams(params);
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // A new drawable on each bind, so recycled rows never keep an old stroke.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(context.getResources().getColor(colors.get(position).getColorRes()));
        swatch.setStroke(Math.round(3 * context.getResources().getDisplayMetrics().density),
                context.getResources().getColor(position == selectedPosition ? R.color.main_theme : R.color.grey));
        holder.itemView.setBackground(swatch);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, not the one captured at bind time, which may be
                // stale.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                listener.onColorSelected(v, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}

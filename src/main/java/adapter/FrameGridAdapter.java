/*
 * Supplies a grid with one square image cell per drawable id in the list, in list order. Each
 * cell's item is the id itself and its item id is its position.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** Shows each sticker drawable of the grid. */
public class FrameGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> resIds;

    public FrameGridAdapter(Context context, ArrayList<Integer> resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    @Override
    public int getCount() {
        return resIds.size();
    }

    @Override
    public Object getItem(int position) {
        return resIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        // A recycled cell already has its size, so only a new cell gets layout params; every cell
        // then gets the drawable for this position.
        if (image == null) {
            image = new ImageView(context);
            // 60 dp in pixels: at density 2 each cell is 120 by 120 px.
            int size = Math.round(60 * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        image.setImageResource(resIds.get(position));
        return image;
    }
}

/*
 * Fills a grid with square ImageViews, one per drawable resource id in the list, each cell sized
 * from the grid's current width.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.List;

public class IconGridAdapter extends BaseAdapter {
    private List icons;
    private SoftReference contextRef;
    private Context context;
    private int column = 0;

    public IconGridAdapter(Context context, List icons, int column) {
        contextRef = new SoftReference<Context>(context);
        this.icons = icons;
        this.context = context;
        this.column = column;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        IconViewHolder holder;
        // Cells are plain ImageViews, so the holder simply points back at the view itself.
        if (contentView == null) {
            contentView = new ImageView(context);
            holder = new IconViewHolder();
            holder.iconView = (ImageView) contentView;
            contentView.setTag(holder);
        } else {
            holder = (IconViewHolder) contentView.getTag();
        }
        int gridWidth = parent.getWidth();
        // Seven cells span the width, so a 700 px grid gives 100 px cells with 10 px padding.
        // Before layout the width is 0, so the cell size is 0 and the view is returned with no
        // size or image.
        int cellSize = gridWidth / 7;
        int padding = cellSize / 10;
        if (cellSize != 0) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cellSize, cellSize);
            holder.iconView.setLayoutParams(lp);
            // List elements must be Integer resource ids.
            holder.iconView.setImageResource((Integer) icons.get(position));
            holder.iconView.setPadding(padding, padding, padding, padding);
        }
        return contentView;
    }

}

/*
 * Backs one grid page with its list of MenuItems and leaves layout and binding to the PagedPopup
 * host. A new cell is inflated from the resource id returned by host.getItemsPerPage() and given a
 * holder from host.createViewHolder. Every call then binds the item at that position through the
 * holder.
 */
package com.renletra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renletra.widget.ItemViewHolder;
import com.renletra.widget.MenuItem;
import com.renletra.widget.PagedPopup;

import java.util.ArrayList;

public class GridItemAdapter extends BaseAdapter {
    private Context context = null;
    private PagedPopup host = null;
    private ArrayList<MenuItem> items = null;

    public GridItemAdapter(PagedPopup host, ArrayList<MenuItem> items) {
        context = host.getContext();
        this.host = host;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ItemViewHolder vHolder = null;

        // Recycled cells keep their holder in the view tag, so only new cells are inflated and get
        // a new holder.
        if(convertView == null) {
            view = View.inflate(context, host.getItemsPerPage(), null);
            vHolder = host.createViewHolder(view);
            view.setTag(vHolder);
        } else {
            vHolder = (ItemViewHolder)convertView.getTag();
            view = convertView;
        }

        vHolder.bind(items.get(position));

        return view;
    }
}

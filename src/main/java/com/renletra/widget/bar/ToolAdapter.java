/*
 * Paged grid of chat tools built on PagedPopup. loadTools hands a caller-supplied list to the
 * pager, and ToolViewHolder draws each cell from a BarItem. A click logs the item's label and lets
 * the item dispatch its own action. Both the click handler and bind cast items to BarItem, so
 * every entry passed to loadTools must be one.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;
import app.webres.image.WebManager;
import com.renletra.misc.DyLog2;
import com.renletra.widget.ItemViewHolder;
import com.renletra.widget.MenuItem;
import com.renletra.widget.OnItemClickListener;
import com.renletra.widget.PagedPopup;

import java.util.ArrayList;

public class ToolAdapter extends PagedPopup {

    interface ToolClickListener {
        public void onSelect(BarItem tool);
    }

    @Override
    public int getItemsPerPage() {
        return LayoutRes.sdk_chat_tool_item;
    }

    @Override
    public ItemViewHolder createViewHolder(View convertView) {
        return new ToolViewHolder(convertView);
    }

    public ToolAdapter(Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem i) {
                BarItem m = (BarItem) i;
                DyLog2.debug("tool " + m.getLabel());
                m.dispatchClick();
            }
        });

    }

    // 4*2 per page
    public void loadTools(ArrayList<MenuItem> tools) {
        setupPager(4, 2, tools, 0);

    }

    class ToolViewHolder extends ItemViewHolder {

        private ImageView icon = null;
        private TextView nameView = null;
        private TextView counterView = null;

        public ToolViewHolder(View convertView) {
            super(convertView);
            this.icon = (ImageView) convertView.findViewById(IdRes.tool);
            this.nameView = (TextView) convertView.findViewById(IdRes.name);
            this.counterView = (TextView) convertView.findViewById(IdRes.counter);
        }

        @Override
        public void bind(MenuItem m) {
            BarItem tool = (BarItem) m;
            // getIndex is used as a drawable resource id; -1 marks a tool with no icon, and the
            // image is cleared instead.
            if (tool.getIndex() != -1) {
                this.icon.setImageResource(tool.getIndex());
            }
            else {
                this.icon.setImageBitmap(null);
            }
            this.nameView.setText(tool.getLabel());
            // The counter shows the photo selector's selected count only for a selected tool with
            // at least one pick; for example, 3 picks shows "3". Each branch sets visibility
            // explicitly, so the result never depends on what the view showed before.
            if (tool.isSelected()) {
                int selected = WebManager.getInstance().getPhotoSelector().getSelectedCount();
                if (selected > 0) {
                    this.counterView.setVisibility(View.VISIBLE);
                    this.counterView.setText(String.valueOf(selected));
                }
                else {
                    this.counterView.setVisibility(View.GONE);
                }
            }
            else {
                this.counterView.setVisibility(View.GONE);
            }
        }

    }

}

/*
 * Fills up to nine fixed button slots of an inflated layout with titles and menu ids, then styles
 * the visible slots as a rounded stack shown at the bottom of the screen. Subclasses call setItems
 * in their constructor and later showMenu, which runs updateBackgrounds before the popup appears.
 * A click reads the menu id stored as the slot's tag, dismisses the popup and hands the id to
 * onItemSelected, or to an OnButtonClickListener when one is present.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.IdRes;

import com.renletra.misc.OrderedMap;

/**
 * Base class for all types of button-style menu.
 */

abstract public class ButtonMenu extends BasePopup {
    /**
     * Views of one slot: the clickable RelativeLayout, its title text and the separator line below
     * it.
     */
    protected class ButtonItem {
        public RelativeLayout container = null;
        public TextView label = null;
        public View separator = null;
        ButtonItem(View root, int id) {
            container = (RelativeLayout) root.findViewById(id);
            label = (TextView) container.findViewById(IdRes.tv_content);
            ImageView imgChoose = (ImageView) container.findViewById(IdRes.iv_choose);
            separator = container.findViewById(IdRes.v_sep_line);
        }
    };

    /**
     * Maps a menu id to its slot; its size bounds how many slots updateBackgrounds inspects.
     */
    private OrderedMap<Integer, ButtonItem> buttonMap = null;
    private int selectedCount = 0;
    private ButtonItem[] buttons = null;

    public interface OnButtonClickListener {
        public void onButtonClick(int menuId);
    }

    private OnButtonClickListener buttonListener = null;

    protected ButtonMenu(Context context, int layoutId) {
        super(context, layoutId);
        buttonMap = new OrderedMap<Integer, ButtonItem>();

        // Nine slots match the nine view ids below, and setItems ignores items past the ninth.
        buttons = new ButtonItem[9];
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the Integer stored by setItems, and dismiss runs before the handler,
				// so the popup is already closed whatever the handler starts.
				Integer menuId = (Integer)v.getTag();
				dismiss();
				if(buttonListener != null)
				    buttonListener.onButtonClick(menuId);
				else onItemSelected(menuId);
			}
		};

        int[] viewId = new int[] {
                IdRes.base_buttons_menu_item_1,
                IdRes.base_buttons_menu_item_2,
                IdRes.base_buttons_menu_item_3,
                IdRes.base_buttons_menu_item_4,
                IdRes.base_buttons_menu_item_5,
                IdRes.base_buttons_menu_item_6,
                IdRes.base_buttons_menu_item_7,
                IdRes.base_buttons_menu_item_8,
                IdRes.base_buttons_menu_item_9
        };

        for(int i=0; i<buttons.length; i++) {
            buttons[i] = new ButtonItem(rootView, viewId[i]);
            buttons[i].container.setOnClickListener(buttonClickListener);
        }
    }

    protected void showMenu(View parent) {
        updateBackgrounds();
        show2(parent, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    protected boolean shouldShowItem(int menuId) {
        return true;
    }

    protected void setItems(int[] menuIds, int[] titles) {
        buttonMap.clear();

        // Both arrays must be non-null, non-empty and of equal length; otherwise the menu stays
        // empty after the clear above.
        if(menuIds == null || titles == null)
            return;
        final int itemCnt = menuIds.length;
        if(itemCnt==0 || itemCnt != titles.length)
            return;

        for(int i=0; i<itemCnt && i < buttons.length; i++) {
            ButtonItem b1 = buttons[i];
            RelativeLayout lay = b1.container;
            TextView txtItem = b1.label;
            txtItem.setText(context.getString(titles[i]));
            int menuId = menuIds[i];
            buttons[i].container.setTag(Integer.valueOf(menuId));
            buttonMap.put(menuId, b1);

            // This only turns a slot visible, so a filtered item keeps whatever visibility its
            // slot already has.
            if(shouldShowItem(menuId))
                lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first visible slot gets the top drawable and later ones the normal drawable. Afterwards
     * the last visible slot is switched to the bottom drawable, or a lone slot to the only-one
     * drawable, and its separator is hidden. Example: with slots 0 and 1 visible, slot 0 gets top
     * and slot 1 goes from normal to bottom.
     */
    protected void updateBackgrounds() {
        selectedCount = 0;
        int order = 0;
        int lastPos = 0;
        int total = buttonMap.size();
        for(int i=0; i < total; i++) {
            if(buttons[i].container.getVisibility() == View.VISIBLE) {
                selectedCount++;
                if(selectedCount == 1) {
                    order = i;
                    buttons[i].container.setBackgroundResource(
                            DrawableRes.sdk_base_buttons_menu_round_corner_button_top);
                } else {
                    buttons[i].container.setBackgroundResource(
                            DrawableRes.sdk_base_buttons_menu_round_corner_button_normal);
                }
                lastPos = i;
            }
        }

        if (selectedCount == 0) {
            return;
        }
        if(selectedCount == 1) {
            buttons[order].container
                    .setBackgroundResource(DrawableRes.sdk_base_buttons_menu_round_corner_button_only_one);
            buttons[lastPos].separator.setVisibility(View.INVISIBLE);
        } else {
            buttons[lastPos].container
                    .setBackgroundResource(DrawableRes.sdk_base_buttons_menu_round_corner_button_bottom);
            buttons[lastPos].separator.setVisibility(View.INVISIBLE);
        }
    }

    abstract protected void onItemSelected(int menuId);
}

/*
 * Holds integer identifiers for dimension resources such as margins, paddings, heights and a
 * corner radius as compile-time constants, grouped by field name prefix for menus, popups, heads
 * and photo screens.
 */
package app.res;

/**
 * The values are plain constants with no lookup logic, so referring to a field yields the number
 * itself; callers compile that number in, and any change here requires rebuilding them as well.
 */
public final class DimenRes {
    public static final int sdk_base_buttons_menu_item_corner_radius = 2131034242;
    public static final int sdk_base_buttons_menu_item_margin_left = 2131034243;
    public static final int sdk_base_buttons_menu_item_margin_right = 2131034244;
    public static final int sdk_base_buttons_menu_item_sep_height = 2131034245;
    public static final int sdk_base_buttons_menu_margin_buttom = 2131034246;
    public static final int sdk_foot_margin_left_and_right = 2131034247;
    public static final int sdk_head_save_height = 2131034248;
    public static final int sdk_menu_button_height = 2131034249;
    public static final int sdk_normal_gif_webview_margin_left = 2131034250;
    public static final int sdk_normal_gif_webview_margin_right = 2131034251;
    public static final int sdk_photo_preview_root_height = 2131034252;
    public static final int sdk_photo_select_selected_layout_margin_top_and_bottom = 2131034253;
    public static final int sdk_photo_select_selected_listview_margin_left_and_right = 2131034254;
    public static final int sdk_popupwindow_item_margin_left = 2131034255;
    public static final int sdk_popupwindow_item_margin_right = 2131034256;
    public static final int sdk_popupwindow_item_margin_top = 2131034257;
    public static final int sdk_popupwindow_item_padding_bottom = 2131034258;
    public static final int sdk_popupwindow_item_padding_top = 2131034259;
}

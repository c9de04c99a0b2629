/*
 * Holds integer identifiers for animation resources as compile-time constants, so callers can name
 * slide and menu pop animations without literal numbers.
 */
package app.res;

public final class AnimRes {
    public static final int sdk_base_slide_remain = 2130771992;
    public static final int sdk_base_slide_right_in = 2130771993;
    public static final int sdk_base_slide_right_out = 2130771994;
    public static final int sdk_expend_menu_pop_down = 2130771995;
    public static final int sdk_expend_menu_pop_up = 2130771996;
    public static final int sdk_menu_pop_down = 2130771997;
    public static final int sdk_menu_pop_up = 2130771998;
}

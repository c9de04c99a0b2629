/*
 * Holds int constants named for layouts. Each is a compile-time constant copied into the code that
 * uses it, so changing a value means rebuilding that code.
 */
package app.res2;

public final class LayoutIds {
    public static final int apm_sdk_block_detail = 0x7f0a001c;

    public static final int apm_sdk_block_list = 0x7f0a001d;

    public static final int apm_sdk_block_list_item = 0x7f0a001e;

    public static final int apm_sdk_detail_line_chart = 0x7f0a001f;

    public static final int apm_sdk_float_basedata = 0x7f0a0020;

    public static final int apm_sdk_menu_fragment = 0x7f0a0021;

    public static final int apm_sdk_qa_popwindow = 0x7f0a0022;

    public static final int apm_sdk_qa_upload_args_pop = 0x7f0a0023;
}

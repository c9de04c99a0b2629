/*
 * Holds integer identifiers for layout resources as compile-time constants, naming the activity,
 * menu, item, head bar and web view layouts the SDK inflates.
 */
package app.res;

/**
 * The class is final and has only static fields, so it is used purely by field reference; because
 * the fields are constant expressions, their values are inlined into callers at compile time.
 */
public final class LayoutRes {
    public static final int sdk_activity_photo_album = 2131361857;
    public static final int sdk_activity_photo_preview = 2131361858;
    public static final int sdk_activity_photo_select = 2131361859;
    public static final int sdk_activity_web_withinput = 2131361860;
    public static final int sdk_base_buttons_menu_for_round_corner = 2131361861;
    public static final int sdk_base_buttons_menu_item = 2131361862;
    public static final int sdk_base_frame = 2131361863;
    public static final int sdk_chat_tool_item = 2131361864;
    public static final int sdk_face_item = 2131361865;
    public static final int sdk_fake_bg = 2131361866;
    public static final int sdk_function_view = 2131361867;
    public static final int sdk_function_view_item = 2131361868;
    public static final int sdk_galleryactivity_item = 2131361869;
    public static final int sdk_page_head_bar = 2131361870;
    public static final int sdk_photo_folder_item = 2131361871;
    public static final int sdk_photo_item = 2131361872;
    public static final int sdk_photo_prepare_item = 2131361873;
    public static final int sdk_photo_prepare_view = 2131361874;
    public static final int sdk_text_image_item_layout = 2131361875;
    public static final int sdk_webview_file_choose_menu = 2131361876;
}

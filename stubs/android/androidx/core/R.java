package androidx.core;

/**
 * Stand-in for the R class that an Android build generates for androidx.core from its AAR's R.txt. Debian's aapt
 * can't take androidx.core's resources (they name android:lStar, which its framework-res lacks), so only the ids
 * that androidx.core's view helpers use as view tags and accessibility action ids are here, numbered in the app's
 * id type (0x7f07) above every id of the app's own.
 */
public final class R {
    public static final class id {
        public static final int accessibility_action_clickable_span = 0x7f07f000;
        public static final int accessibility_custom_action_0 = 0x7f07f001;
        public static final int accessibility_custom_action_1 = 0x7f07f002;
        public static final int accessibility_custom_action_2 = 0x7f07f003;
        public static final int accessibility_custom_action_3 = 0x7f07f004;
        public static final int accessibility_custom_action_4 = 0x7f07f005;
        public static final int accessibility_custom_action_5 = 0x7f07f006;
        public static final int accessibility_custom_action_6 = 0x7f07f007;
        public static final int accessibility_custom_action_7 = 0x7f07f008;
        public static final int accessibility_custom_action_8 = 0x7f07f009;
        public static final int accessibility_custom_action_9 = 0x7f07f00a;
        public static final int accessibility_custom_action_10 = 0x7f07f00b;
        public static final int accessibility_custom_action_11 = 0x7f07f00c;
        public static final int accessibility_custom_action_12 = 0x7f07f00d;
        public static final int accessibility_custom_action_13 = 0x7f07f00e;
        public static final int accessibility_custom_action_14 = 0x7f07f00f;
        public static final int accessibility_custom_action_15 = 0x7f07f010;
        public static final int accessibility_custom_action_16 = 0x7f07f011;
        public static final int accessibility_custom_action_17 = 0x7f07f012;
        public static final int accessibility_custom_action_18 = 0x7f07f013;
        public static final int accessibility_custom_action_19 = 0x7f07f014;
        public static final int accessibility_custom_action_20 = 0x7f07f015;
        public static final int accessibility_custom_action_21 = 0x7f07f016;
        public static final int accessibility_custom_action_22 = 0x7f07f017;
        public static final int accessibility_custom_action_23 = 0x7f07f018;
        public static final int accessibility_custom_action_24 = 0x7f07f019;
        public static final int accessibility_custom_action_25 = 0x7f07f01a;
        public static final int accessibility_custom_action_26 = 0x7f07f01b;
        public static final int accessibility_custom_action_27 = 0x7f07f01c;
        public static final int accessibility_custom_action_28 = 0x7f07f01d;
        public static final int accessibility_custom_action_29 = 0x7f07f01e;
        public static final int accessibility_custom_action_30 = 0x7f07f01f;
        public static final int accessibility_custom_action_31 = 0x7f07f020;
        public static final int tag_accessibility_actions = 0x7f07f021;
        public static final int tag_accessibility_clickable_spans = 0x7f07f022;
        public static final int tag_accessibility_heading = 0x7f07f023;
        public static final int tag_accessibility_pane_title = 0x7f07f024;
        public static final int tag_on_apply_window_listener = 0x7f07f025;
        public static final int tag_on_receive_content_listener = 0x7f07f026;
        public static final int tag_on_receive_content_mime_types = 0x7f07f027;
        public static final int tag_screen_reader_focusable = 0x7f07f028;
        public static final int tag_state_description = 0x7f07f029;
        public static final int tag_transition_group = 0x7f07f02a;
        public static final int tag_unhandled_key_event_manager = 0x7f07f02b;
        public static final int tag_unhandled_key_listeners = 0x7f07f02c;
        public static final int tag_window_insets_animation_callback = 0x7f07f02d;
    }
}

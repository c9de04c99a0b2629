/*
 * Maps each string name to a fixed int identifier. Every field is a public static final int set
 * from a literal, so it is a compile-time constant: Java copies the value into each class that
 * reads it, and such classes keep the old number until they are recompiled. The values can also
 * serve as switch case labels. The class has only static fields and no behaviour, and every value
 * in it is distinct.
 */
package app.res;

public final class StringRes {

    /**
     * app_name stands apart from the other groups: its value is below the first face constant, and
     * no other field falls between the two.
     */
    public static final int app_name = 2131492892;
    /**
     * The face constants take 126 consecutive values, from 2131492937 (face01) to 2131493062
     * (face99). Values rise in text order of the names, not in numeric order of the suffix, so a
     * face id cannot be computed as a base plus the suffix. Any new face entry that keeps the run
     * consecutive shifts every value after it.
     */
    public static final int face01 = 2131492937;
    public static final int face02 = 2131492938;
    public static final int face03 = 2131492939;
    public static final int face04 = 2131492940;
    public static final int face05 = 2131492941;
    public static final int face06 = 2131492942;
    public static final int face07 = 2131492943;
    public static final int face08 = 2131492944;
    public static final int face09 = 2131492945;
    /**
     * Worked example of the text ordering: face10 is 2131492946 and face11 is 2131492957, a step
     * of 11, because face100 through face109 sort between them and take the ten values in between.
     */
    public static final int face10 = 2131492946;
    public static final int face100 = 2131492947;
    public static final int face101 = 2131492948;
    public static final int face102 = 2131492949;
    public static final int face103 = 2131492950;
    public static final int face104 = 2131492951;
    public static final int face105 = 2131492952;
    public static final int face106 = 2131492953;
    public static final int face107 = 2131492954;
    public static final int face108 = 2131492955;
    public static final int face109 = 2131492956;
    public static final int face11 = 2131492957;
    public static final int face110 = 2131492958;
    public static final int face111 = 2131492959;
    public static final int face112 = 2131492960;
    public static final int face113 = 2131492961;
    public static final int face114 = 2131492962;
    /**
     * The suffixes do not form an unbroken run. There is no face115, and face119 to face121 are
     * also absent, so loops over suffixes 1 to 130 must not expect a constant for each.
     */
    public static final int face116 = 2131492963;
    public static final int face117 = 2131492964;
    public static final int face118 = 2131492965;
    public static final int face12 = 2131492966;
    public static final int face122 = 2131492967;
    public static final int face123 = 2131492968;
    public static final int face124 = 2131492969;
    public static final int face125 = 2131492970;
    public static final int face126 = 2131492971;
    public static final int face127 = 2131492972;
    public static final int face128 = 2131492973;
    public static final int face129 = 2131492974;
    public static final int face13 = 2131492975;
    public static final int face130 = 2131492976;
    public static final int face14 = 2131492977;
    public static final int face15 = 2131492978;
    public static final int face16 = 2131492979;
    public static final int face17 = 2131492980;
    public static final int face18 = 2131492981;
    public static final int face19 = 2131492982;
    public static final int face20 = 2131492983;
    public static final int face21 = 2131492984;
    public static final int face22 = 2131492985;
    public static final int face23 = 2131492986;
    public static final int face24 = 2131492987;
    public static final int face25 = 2131492988;
    public static final int face26 = 2131492989;
    public static final int face27 = 2131492990;
    public static final int face28 = 2131492991;
    public static final int face29 = 2131492992;
    public static final int face30 = 2131492993;
    public static final int face31 = 2131492994;
    public static final int face32 = 2131492995;
    public static final int face33 = 2131492996;
    public static final int face34 = 2131492997;
    public static final int face35 = 2131492998;
    public static final int face36 = 2131492999;
    public static final int face37 = 2131493000;
    public static final int face38 = 2131493001;
    public static final int face39 = 2131493002;
    public static final int face40 = 2131493003;
    public static final int face41 = 2131493004;
    public static final int face42 = 2131493005;
    public static final int face43 = 2131493006;
    public static final int face44 = 2131493007;
    public static final int face45 = 2131493008;
    public static final int face46 = 2131493009;
    public static final int face47 = 2131493010;
    public static final int face48 = 2131493011;
    public static final int face49 = 2131493012;
    public static final int face50 = 2131493013;
    public static final int face51 = 2131493014;
    public static final int face52 = 2131493015;
    public static final int face53 = 2131493016;
    public static final int face54 = 2131493017;
    public static final int face55 = 2131493018;
    public static final int face56 = 2131493019;
    public static final int face57 = 2131493020;
    public static final int face58 = 2131493021;
    public static final int face59 = 2131493022;
    public static final int face60 = 2131493023;
    public static final int face61 = 2131493024;
    public static final int face62 = 2131493025;
    public static final int face63 = 2131493026;
    public static final int face64 = 2131493027;
    public static final int face65 = 2131493028;
    public static final int face66 = 2131493029;
    public static final int face67 = 2131493030;
    public static final int face68 = 2131493031;
    public static final int face69 = 2131493032;
    public static final int face70 = 2131493033;
    public static final int face71 = 2131493034;
    public static final int face72 = 2131493035;
    public static final int face73 = 2131493036;
    public static final int face74 = 2131493037;
    public static final int face75 = 2131493038;
    public static final int face76 = 2131493039;
    public static final int face77 = 2131493040;
    public static final int face78 = 2131493041;
    public static final int face79 = 2131493042;
    public static final int face80 = 2131493043;
    public static final int face81 = 2131493044;
    public static final int face82 = 2131493045;
    public static final int face83 = 2131493046;
    public static final int face84 = 2131493047;
    public static final int face85 = 2131493048;
    public static final int face86 = 2131493049;
    public static final int face87 = 2131493050;
    public static final int face88 = 2131493051;
    public static final int face89 = 2131493052;
    public static final int face90 = 2131493053;
    public static final int face91 = 2131493054;
    public static final int face92 = 2131493055;
    public static final int face93 = 2131493056;
    public static final int face94 = 2131493057;
    public static final int face95 = 2131493058;
    public static final int face96 = 2131493059;
    public static final int face97 = 2131493060;
    public static final int face98 = 2131493061;
    public static final int face99 = 2131493062;
    /**
     * The web_sdk constants take the 37 consecutive values from 2131493092 to 2131493128, in text
     * order of their names. Their order in this file differs from that: web_sdk_at comes before
     * web_sdk_album here but has the higher value, so look values up by name and never by their
     * place in the file.
     */
    public static final int web_sdk_at = 2131493093;
    public static final int web_sdk_album = 2131493092;
    public static final int web_sdk_cancel = 2131493094;
    public static final int web_sdk_confirm = 2131493097;
    public static final int web_sdk_copy_failed = 2131493098;
    public static final int web_sdk_copy_success = 2131493099;
    public static final int web_sdk_download_finished_but_cant_read_picture_file = 2131493100;
    public static final int web_sdk_edit = 2131493101;
    public static final int web_sdk_face_num_greater_than_max = 2131493102;
    public static final int web_sdk_file_not_exist = 2131493103;
    public static final int web_sdk_intent_sys_app_failed = 2131493104;
    public static final int web_sdk_loading = 2131493105;
    public static final int web_sdk_mention_max_upload_size = 2131493106;
    public static final int web_sdk_network_error = 2131493107;
    public static final int web_sdk_original_photo = 2131493108;
    public static final int web_sdk_photo = 2131493109;
    public static final int web_sdk_photo_per = 2131493110;
    public static final int web_sdk_pick_photo = 2131493111;
    public static final int web_sdk_picture_cant_download_or_sd_cant_read = 2131493112;
    public static final int web_sdk_picture_read_failed = 2131493113;
    public static final int web_sdk_picture_too_large = 2131493114;
    public static final int web_sdk_preview = 2131493115;
    public static final int web_sdk_save_path_not_found = 2131493116;
    public static final int web_sdk_save_success = 2131493117;
    public static final int web_sdk_save_to_phone = 2131493118;
    public static final int web_sdk_sdcard_not_found = 2131493119;
    public static final int web_sdk_selected = 2131493120;
    public static final int web_sdk_send = 2131493121;
    public static final int web_sdk_ssl_cancel = 2131493122;
    public static final int web_sdk_ssl_continue = 2131493123;
    public static final int web_sdk_ssl_error = 2131493124;
    public static final int web_sdk_take_photo = 2131493125;
    public static final int web_sdk_text_num_greater_than_max = 2131493126;
    public static final int web_sdk_wait_for_download_picture = 2131493127;
    public static final int web_sdk_zhang = 2131493128;
    /**
     * These two are listed last, but by value they sit between web_sdk_cancel (2131493094) and
     * web_sdk_confirm (2131493097), following the name order.
     */
    public static final int web_sdk_click_to_refresh = 2131493095;
    public static final int web_sdk_click_to_retry = 2131493096;
}

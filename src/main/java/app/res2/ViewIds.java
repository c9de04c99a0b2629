/*
 * Holds int constants named for views, one per field, and no two fields share a value. Because
 * they are static final ints set to literals, they are compile-time constants: code that uses them
 * gets the value copied in at build time, so a changed value only takes effect in code that is
 * rebuilt.
 */
package app.res2;

/**
 * 使用到的视图id
 */
public final class ViewIds {

    public static final int apm_block_lv = 0x7f070043;

    public static final int appNameEt = 0x7f070044;
    public static final int appVersionEt = 0x7f070045;
    public static final int backIv = 0x7f070049;
    public static final int block_name_tv = 0x7f070057;
    public static final int block_tv = 0x7f070058;
    /**
     * blockOneSecRl is one below block_name_tv even though it is declared after block_tv, so
     * declaration order does not match value order.
     */
    public static final int blockOneSecRl = 0x7f070056;
    public static final int btAdbConnect = 0x7f070062;
    public static final int btCancel = 0x7f070063;
    public static final int btShowMonitorViewItem = 0x7f070064;
    public static final int btStartMonitor = 0x7f070065;
    public static final int deviceInfoEt = 0x7f07008d;
    public static final int engineVersionEt = 0x7f070095;
    public static final int expand_btn = 0x7f070098;
    public static final int groupKeyEt = 0x7f0700a9;
    public static final int image_back = 0x7f0700b6;
    public static final int image_delete = 0x7f0700b7;
    public static final int isCompetingSwitch = 0x7f0700bb;
    public static final int isScreenCaptureSwitch = 0x7f0700bc;
    public static final int item_block = 0x7f0700be;
    public static final int item_block_tv = 0x7f0700bf;
    /**
     * The item_ fields come in families that share a stem, e.g. item_cpu with item_cpu_tv and
     * item_cpu_value_tv. Within each family the values sit next to each other.
     */
    public static final int item_cpu = 0x7f0700c0;
    public static final int item_cpu_tv = 0x7f0700c1;
    public static final int item_cpu_value_tv = 0x7f0700c2;
    public static final int item_flow = 0x7f0700c3;
    public static final int item_flow_des_tv = 0x7f0700c4;
    public static final int item_flow_tv = 0x7f0700c5;
    public static final int item_flow_value_tv = 0x7f0700c6;
    public static final int item_mem_tv = 0x7f0700c7;
    public static final int item_mem_value_tv = 0x7f0700c8;
    public static final int item_memory = 0x7f0700c9;
    public static final int item_sm = 0x7f0700ca;
    public static final int item_sm_des_tv = 0x7f0700cb;
    public static final int item_sm_tv = 0x7f0700cc;
    public static final int item_sm_value_tv = 0x7f0700cd;
    /**
     * line1 and line2, like linear_chart and linear_result, are one value apart.
     */
    public static final int line1 = 0x7f0700d7;
    public static final int line2 = 0x7f0700d8;
    public static final int linear_chart = 0x7f0700da;
    public static final int linear_result = 0x7f0700db;
    public static final int ll_all = 0x7f0700de;
    public static final int packageVersionEt = 0x7f0700f6;
    /**
     * rightArrowIv and rightArrowIv1 also take consecutive values.
     */
    public static final int rightArrowIv = 0x7f070108;
    public static final int rightArrowIv1 = 0x7f070109;
    /**
     * rl through rl13 follow the string order of their names: rl10 to rl13 take 0x7f070110 to
     * 0x7f070113, and rl2 follows at 0x7f070114.
     */
    public static final int rl = 0x7f07010f;
    public static final int rl10 = 0x7f070110;
    public static final int rl11 = 0x7f070111;
    public static final int rl12 = 0x7f070112;
    public static final int rl13 = 0x7f070113;
    public static final int rl2 = 0x7f070114;
    public static final int rl3 = 0x7f070115;
    public static final int rl4 = 0x7f070116;
    public static final int rl5 = 0x7f070117;
    public static final int rl6 = 0x7f070118;
    public static final int rl7 = 0x7f070119;
    public static final int rl8 = 0x7f07011a;
    public static final int rl9 = 0x7f07011b;
    public static final int rlIsScreenCapture = 0x7f07011c;
    public static final int sceneEt = 0x7f07012b;
    public static final int scriptVersion = 0x7f07012d;
    public static final int serialEt = 0x7f07013e;
    public static final int setting_layout = 0x7f07013f;
    public static final int testTagEt = 0x7f07015a;
    public static final int text_result = 0x7f070163;
    public static final int text_title = 0x7f070164;
    public static final int titleRl = 0x7f070168;
    public static final int tv_basedata_sm = 0x7f07016e;
    public static final int tv_float_sm = 0x7f070171;
    public static final int tv_floatview_net = 0x7f070172;
    /**
     * tv_lost_10 and tv_lost_20 take consecutive values.
     */
    public static final int tv_lost_10 = 0x7f070173;
    public static final int tv_lost_20 = 0x7f070174;
    public static final int uploadToQARl = 0x7f07017a;
}

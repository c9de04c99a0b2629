/*
 * Pairs each attribute array with int constants that give positions in it. A caller reads an entry
 * as array[index], so each index constant must match its element's place in the array.
 */
package app.res;

public final class StyleableRes {

    /**
     * Four entries. The index constants below are declared in name order, not index order. For
     * example, HorizontalListView_SDK_android_divider = 1 selects 16843049. Reordering the array
     * breaks every index unless they are updated with it.
     */
    public static final int[] HorizontalListView_SDK = new int[] {16842976, 16843049, 16843685, 2130837742};
    public static final int HorizontalListView_SDK_android_divider = 1;
    public static final int HorizontalListView_SDK_android_fadingEdgeLength = 0;
    public static final int HorizontalListView_SDK_android_requiresFadingEdge = 2;
    public static final int HorizontalListView_SDK_sdkDividerWidth = 3;
    /**
     * Eighteen consecutive values. The index constants 0 to 17 follow in declaration order, so
     * sdkTitleText = 17 selects the last element, 2130837760.
     */
    public static final int[] PageHeadBar_SDK = new int[] {2130837743, 2130837744, 2130837745, 2130837746, 2130837747, 2130837748, 2130837749, 2130837750, 2130837751, 2130837752, 2130837753, 2130837754, 2130837755, 2130837756, 2130837757, 2130837758, 2130837759, 2130837760};
    public static final int PageHeadBar_SDK_sdkLeftBtnSrc = 0;
    public static final int PageHeadBar_SDK_sdkLeftBtnVisible = 1;
    public static final int PageHeadBar_SDK_sdkRightBtn1ImageStyle = 2;
    public static final int PageHeadBar_SDK_sdkRightBtn1Src = 3;
    public static final int PageHeadBar_SDK_sdkRightBtn1Text = 4;
    public static final int PageHeadBar_SDK_sdkRightBtn1TextColor = 5;
    public static final int PageHeadBar_SDK_sdkRightBtn1Visible = 6;
    public static final int PageHeadBar_SDK_sdkRightBtn2ImageStyle = 7;
    public static final int PageHeadBar_SDK_sdkRightBtn2Src = 8;
    public static final int PageHeadBar_SDK_sdkRightBtn2Text = 9;
    public static final int PageHeadBar_SDK_sdkRightBtn2TextColor = 10;
    public static final int PageHeadBar_SDK_sdkRightBtn2Visible = 11;
    public static final int PageHeadBar_SDK_sdkRightBtn3ImageStyle = 12;
    public static final int PageHeadBar_SDK_sdkRightBtn3Src = 13;
    public static final int PageHeadBar_SDK_sdkRightBtn3Text = 14;
    public static final int PageHeadBar_SDK_sdkRightBtn3TextColor = 15;
    public static final int PageHeadBar_SDK_sdkRightBtn3Visible = 16;
    public static final int PageHeadBar_SDK_sdkTitleText = 17;
}

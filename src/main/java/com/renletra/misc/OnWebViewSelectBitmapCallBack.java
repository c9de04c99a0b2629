package com.renletra.misc;

import java.util.List;

public interface OnWebViewSelectBitmapCallBack {
    /**
     * 图库选择回调
     * @param bitmapFiles 图片路径
     */
    void callBack(List<String> bitmapFiles);
}

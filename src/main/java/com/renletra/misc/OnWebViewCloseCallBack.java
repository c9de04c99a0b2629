/*
 * One-method listener interface whose callBack takes no arguments and returns nothing.
 */
package com.renletra.misc;

public interface OnWebViewCloseCallBack {
    /**
     * webview关闭
     */
    void callBack();
}

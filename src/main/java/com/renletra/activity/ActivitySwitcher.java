/*
 * Static helpers that open the input-capable web screen and the photo album, select and preview
 * screens by building explicit Intents with string-keyed extras. Every launch ends in
 * startActivityWithTransition, so all screens slide in the same way. Overloads that take a
 * callback first store it in WebManager's static slot and then delegate, so the callback is set
 * before the target screen starts. The photo screens share the "max_num", "from", "index" and
 * "type" keys, which the receiving activities must read under the same names.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;

import app.res.AnimRes;
import app.webres.image.WebManager;

import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;

import java.util.ArrayList;

/**
 * 界面-切换器
 */
public class ActivitySwitcher {
    /**
     * Values written under "key_enter"; ENTER_PATTERN_INNER is the default used by the overloads
     * that take only a callback.
     */
    public static final int ENTER_PATTERN_INNER = 0;
    public static final int ENTER_PATTERN_OUTER = 1;

    /**
     * 切换到带输入的网页界面
     *
     * @param activity     当前界面活动类
     * @param url          网页网址
     * @param enterPattern 入口模式（0是内部进入，1是外部进入）
     */
    public static void switchToWithInputWebActivity(final Activity activity, final String url,
                                                    final int enterPattern) {
        // key_head is fixed to false here, and every overload that delegates to this one inherits
        // that; only the boolean overload lets the caller choose it.
        final Intent intent = new Intent();
        intent.setClass(activity, WithInputToolWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_head", false);
        intent.putExtra("key_enter", enterPattern);
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到带输入的网页界面
     *
     * @param activity      当前界面活动类
     * @param url           网页网址
     * @param closeCallBack 关闭回调
     * @param enterPattern  入口模式（0是内部进入，1是外部进入）
     */
    public static void switchToWithInputWebActivity(final Activity activity, final String url,
                                                    final OnWebViewCloseCallBack closeCallBack,
                                                    final int enterPattern) {
        // Registers the close callback before launching, then reuses the int overload so the same
        // extras are sent.
        WebManager.setCloseCallBack(closeCallBack);
        switchToWithInputWebActivity(activity, url, enterPattern);
    }

    /**
     * 切换到带输入的网页界面
     *
     * @param activity      当前界面活动类
     * @param url           网页网址
     * @param closeCallBack 关闭回调
     */
    public static void switchToWithInputWebActivity(final Activity activity, final String url,
                                                    final OnWebViewCloseCallBack closeCallBack) {
        // Same as the previous overload with enterPattern fixed to ENTER_PATTERN_INNER (0).
        WebManager.setCloseCallBack(closeCallBack);
        switchToWithInputWebActivity(activity, url, ENTER_PATTERN_INNER);
    }

    /**
     * 切换到带输入的网页界面
     *
     * @param activity 当前界面活动类
     * @param url      网页网址
     * @param head     是否需要头部（false没头，true有头）
     */
    public static void switchToWithInputWebActivity(final Activity activity, final String url,
                                                    final boolean head) {
        // Unlike the int overload, no "key_enter" extra is written, so the receiving screen gets
        // whatever it reads for a missing key.
        final Intent intent = new Intent();
        intent.setClass(activity, WithInputToolWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_head", head);
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到带输入的网页界面
     *
     * @param activity        当前界面活动类
     * @param url             网页网址
     * @param webViewCallBack 网页回调
     */
    public static void switchToWithInputWebActivity(final Activity activity, final String url,
                                                    final OnWebCallBack webViewCallBack) {
        // Stores a general web callback rather than a close callback; the int constant makes this
        // call resolve to the (Activity, String, int) overload.
        WebManager.setWebCallBack(webViewCallBack);
        switchToWithInputWebActivity(activity, url, ENTER_PATTERN_INNER);
    }

    /**
     * 开启带特效的界面
     */
    private static void startActivityWithTransition(final Activity activity, final Intent intent) {
        // overridePendingTransition must follow startActivity directly so the slide-in animation
        // applies to this launch rather than to a later transition.
        activity.startActivity(intent);
        activity.overridePendingTransition(AnimRes.sdk_base_slide_right_in, AnimRes.sdk_base_slide_remain);
    }

    /**
     * 切换回到带输入的网页界面（内部使用）
     *
     * @param activity 当前界面活动类
     */
    public static void switchBackToWithInputWebActivity(final Activity activity) {
        // With both flags, an existing WithInputToolWebActivity in the task receives this Intent
        // through onNewIntent instead of a new instance being created.
        final Intent intent = new Intent();
        intent.setClass(activity, WithInputToolWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                        // 取出当前栈顶以上所有的Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);                       // 然后退回到setClass传入的Activity
        intent.putExtra("key_photo", true);                                     // 标志着是图片选择器
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到相册界面
     *
     * @param activity           当前界面活动类
     * @param selectBitmapCallBack 网页界面选择图片回调
     * @param maxCount           最多选择照片数
     */
    public static void switchToPhotoAlbumActivity(final Activity activity, final OnWebViewSelectBitmapCallBack selectBitmapCallBack,
                                                  final int maxCount) {
        // The selection callback is stored globally before launch, and withAlbums is always true
        // on this path.
        WebManager.setSelectBitmapCallBack(selectBitmapCallBack);
        switchToPhotoAlbumActivity(activity, maxCount, true);
    }

    /**
     * 切换到相册界面
     *
     * @param activity   当前界面活动类
     * @param maxCount   最多选择照片数
     * @param withAlbums 带相册集合
     */
    public static void switchToPhotoAlbumActivity(final Activity activity, final int maxCount, final boolean withAlbums) {
        // The "from" extra carries withAlbums; maxCount caps how many photos may be chosen.
        final Intent intent = new Intent();
        intent.setClass(activity, PhotoAlbumActivity.class);
        intent.putExtra("max_num", maxCount);
        intent.putExtra("from", withAlbums);
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到相册选择界面
     *
     * @param activity 当前界面活动类
     * @param maxCount 最多选择照片数
     */
    public static void switchToPhotoSelectActivity(final Activity activity, final int maxCount,
                                                   final boolean withAlbums) {
        // Sends the same extras as switchToPhotoAlbumActivity but targets PhotoSelectActivity.
        final Intent intent = new Intent();
        intent.setClass(activity, PhotoSelectActivity.class);
        intent.putExtra("max_num", maxCount);
        intent.putExtra("from", withAlbums);
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到相册预览界面
     *
     * @param activity 当前界面活动类
     * @param page     内部当前所在页码
     * @param type     相册预览类型
     * @param withAlbums 带相册集合
     */
    public static void switchToPhotoPreviewActivity(final Activity activity, final int page, final int type,
                                                    final boolean withAlbums) {
        // page goes under "index" and type under "type"; no "urls" list is sent here, unlike the
        // list overload below.
        final Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);
        intent.putExtra("index", page);
        intent.putExtra("type", type);
        intent.putExtra("from", withAlbums);
        startActivityWithTransition(activity, intent);
    }

    /**
     * 切换到相册预览界面
     *
     * @param activity 当前界面活动类
     * @param page            内部当前所在页码
     * @param bucketPathList 路径集合
     * @param withAlbums      带相册集合
     */
    public static void switchToPhotoPreviewActivity(final Activity activity, final int page,
                                                    final ArrayList<String> bucketPathList,
                                                    final boolean withAlbums) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);
        intent.putExtra("index", page);
        // The type is fixed to 3 whenever an explicit path list is supplied under "urls"; the
        // other overload lets the caller choose type and sends no list.
        intent.putExtra("type", 3);
        intent.putStringArrayListExtra("urls", bucketPathList);
        intent.putExtra("from", withAlbums);
        startActivityWithTransition(activity, intent);
    }
}

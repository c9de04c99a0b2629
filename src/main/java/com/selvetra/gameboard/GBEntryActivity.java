/*
 * Hosts a ForumView page on top of a Unity game, either filling the screen or inside a centered
 * box of a given size. Callers use a static Open method, which stores the URL, size and isOther
 * flag in static fields and starts this activity from UnityPlayer.currentActivity. onCreate then
 * reads those fields, builds the layout, records itself in mGBEntryActivity and calls
 * _OpenDYGameBoard to create and show the view. The close callback and the back key finish the
 * activity and clear isOther, and activity and permission results are forwarded to the current
 * ForumView.
 */
package com.selvetra.gameboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

public class GBEntryActivity extends Activity {
    /**
     * Read only in onCreate, so whatever the last Open call stored decides the page of the next
     * launch.
     */
    private static String targetUrl = "http://www.baidu.com";

    private static RelativeLayout mRelativeLayout;
    private static RelativeLayout mFRelativeLayout;
    private static GBEntryActivity mGBEntryActivity;

    private static ForumView mForumView;

    private static int layoutX;
    private static int layoutY;
    private static int layoutWidth;
    private static int layoutHeight;
    /**
     * Chooses the layout in onCreate: true gives the transparent, sized box and false the
     * full-screen black one. Only OpenCustomizeDYGameBoard sets it, and the close callback and the
     * back key clear it.
     */
    private static boolean isOther;

    /**
     * Dereferences mForumView, so it must run after a _OpenDYGameBoard overload has assigned the
     * new view. Clearing isOther in the callback makes the next plain launch full-screen again.
     */
    public static void InitCloseViewCB(){

        mForumView.setOnWebViewCloseCallback(new OnWebViewCloseCallBack(){
            @Override
            public void callBack(){
                Log.d("GBEntryActivity","~~~~~~~~~~~~~OnWebViewCloseCallBack");
                mGBEntryActivity.finish();
                isOther = false;
            }
        });
    }

    /**
     * The casts truncate toward zero, so a width of 320.9 becomes 320 pixels in the box's
     * LayoutParams. The fields are set before startActivity because the new activity reads them in
     * its onCreate.
     */
    public static void OpenCustomizeDYGameBoard(String url,float x,float y,float width,float height){
        layoutX = (int)x;
        layoutY = (int)y;
        layoutWidth = (int)width;
        layoutHeight = (int)height;

        isOther = true;

        targetUrl = url;

        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity,GBEntryActivity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * Leaves isOther untouched, so if a customized board was opened and never closed through the
     * callback or the back key, this call still takes the sized layout path.
     */
    public static void OpenDYGameBoard(String url){
        targetUrl = url;

        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity,GBEntryActivity.class);
        currentActivity.startActivity(intent);
    }

    /**
     * Needs mGBEntryActivity and mRelativeLayout from onCreate, since onShow attaches the view to
     * that container of that activity. Each call replaces mForumView and registers a fresh close
     * callback.
     */
    public static void _OpenDYGameBoard(String url){
        mForumView = new ForumView(url);

        mForumView.isLog(true);

        InitCloseViewCB();

        //设置显示的方式
        mForumView.setPattern(0);

        //参数1：上下文
        //参数2：需要在哪个view的基础上进行显示
        mForumView.onShow(mGBEntryActivity,mRelativeLayout);
    }

    /**
     * Same steps as the one-argument overload but without turning on logging. The box size was
     * already set on mRelativeLayout's LayoutParams in onCreate before this runs.
     */
    public static void _OpenDYGameBoard(String url,int layoutWidth,int layoutHeight){
        mForumView = new ForumView(url);

        //关闭View的回调
        InitCloseViewCB();

        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity,mRelativeLayout);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is on Start" + event);
        // Logs each key event and passes it on unchanged, so the back key still reaches onKeyDown.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mForumView) {
            mForumView.onActResultWebView(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("GBEntryActivity","~~~~~~~~~~~~~on create");
        super.onCreate(savedInstanceState);

        mFRelativeLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams mFLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mFRelativeLayout.setLayoutParams(mFLayoutParams);

        // Stored before either branch so that the static _OpenDYGameBoard calls and the close
        // callback act on this instance.
        mGBEntryActivity = this;

        if(!isOther){
            // Full-screen case: the outer and inner layouts both fill the parent in opaque black.
            mFRelativeLayout.setBackgroundColor(Color.argb(255,0,0,0));

            mRelativeLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mRelativeLayout.setLayoutParams(mLayoutParams);

            mRelativeLayout.setBackgroundColor(Color.argb(255,0,0,0));

            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes each touch that reaches the container, so it does
                    // not pass further up to the outer layout.
                    return true;
                }
            });

            mFRelativeLayout.addView(mRelativeLayout);

            this.setContentView(mFRelativeLayout);

            _OpenDYGameBoard(targetUrl);
        } else {
            // Box case: the outer layout is fully transparent (alpha 0), while the inner layout is
            // layoutWidth by layoutHeight pixels, opaque black and centered.
            mFRelativeLayout.setBackgroundColor(Color.argb(0,0,0,0));
            mRelativeLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    layoutWidth,
                    layoutHeight);

            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mRelativeLayout.setLayoutParams(mLayoutParams);

            mRelativeLayout.setBackgroundColor(Color.argb(255,0,0,0));

            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Only API level O skips the request; every other level is set to sensor landscape.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
             {
            	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
             }

            mFRelativeLayout.addView(mRelativeLayout);

            this.setContentView(mFRelativeLayout);

            _OpenDYGameBoard(targetUrl,layoutWidth,layoutHeight);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (null != mForumView){
                Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown");
                // A true result means the view took the back press and the key is consumed.
                // Otherwise the activity finishes, isOther is cleared, and the event still goes to
                // super.onKeyDown.
                if (mForumView.onBackKeyDown()) {
                    Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown return true");
                    return true;
                } else {
                    Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown finish");
                    finish();
                    isOther = false;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~ is OnPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mForumView != null){

            mForumView.onRequestPermissionsResult(requestCode,permissions,grantResults);

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~ is onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~ is onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is on Start");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("GBEntryActivity","~~~~~~~~~~~~~this is OnStop");
    }
}

/*
 * Unity player activity that starts itself from a Context supplied by the caller and lets the game
 * block or allow screenshots by setting or clearing FLAG_SECURE on its window. The choice is also
 * kept in a static flag that GetScreenShotStatus reports.
 */
package com.zallarix.androidpubcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.telvelor.m3a5.UnityPlayerActivity;

public class ScreenShotActivity extends UnityPlayerActivity{
	public static Context nContext;
	static boolean screenShotStatus = true;//截屏开启默认允许
	
	/**
	 * paramObj must be a Context; it is stored in the static nContext and used to launch a new
	 * instance of this activity.
	 */
	public static void Init(Object paramObj){
		nContext = (Context)paramObj;
		Intent nActiton = new Intent();
		nActiton.setClass(nContext, ScreenShotActivity.class);
		nContext.startActivity(nActiton);
	}
	
	public Boolean GetScreenShotStatus() {
		return screenShotStatus;
	}
	
	/**
	 * 设置是否允许截屏
	 * @param mStatus true允许截屏，false禁止截屏
	 * @return 设置结果提示
	 */
	public String SetScreenShot(boolean mStatus) {
		// The flag is static and shared by every instance, but FLAG_SECURE changes only this
		// instance's window, so this must be called on the running activity.
		if(mStatus) {  
            //允许截屏  
			screenShotStatus = true;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);  
			return "设置成功：当前状态下允许截屏！";
        }else {  
            //禁止截屏  
			screenShotStatus = false;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			return "设置成功：当前状态下不允许截屏！";
        }  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}

package com.telvelor.m3a5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer unityPlayer;

	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before super.onCreate and setContentView, otherwise
		// Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		String cmdLine = getIntent().getStringExtra("unity");
		// The returned value is discarded, so an override only takes effect if it changes the
		// intent itself; cmdLine may be null when no "unity" extra was passed.
		updateUnityCommandLineArguments(cmdLine);
		getIntent().putExtra("unity", cmdLine);

		// The player is created after the intent is updated so it reads the final command line.
		unityPlayer = new UnityPlayer(this);
		setContentView(unityPlayer);
		unityPlayer.requestFocus();
	}

	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	@Override protected void onNewIntent(Intent intent)
	{
		// Replace the intent so the latest one can be read later.
		setIntent(intent);
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// Destroy the player before the activity goes away so it shuts down while the activity is
		// still valid.
		unityPlayer.destroy();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		unityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		unityPlayer.resume();
	}

	// Start Unity
	@Override protected void onStart()
	{
		super.onStart();
		unityPlayer.start();
	}

	// Stop Unity
	@Override protected void onStop()
	{
		super.onStop();
		unityPlayer.stop();
	}

	// Low Memory
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		unityPlayer.lowMemory();
	}

	// Trim Memory
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level reaches Unity; lower trim levels are ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			unityPlayer.lowMemory();
		}
	}

	// Notify Unity of the configuration change.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

	// Force injection of multiple-key events by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events skip normal view dispatch and go straight to Unity; all other
		// keys take the standard path.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return unityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event)  { return unityPlayer.injectEvent(event); }
}

/*
 * Opens files from the APK assets of Unity's current activity, either wrapped in an AssetInfo for
 * reading or only to test that they exist.
 */
package com.zallarix.assetreader;

import android.app.Activity;
import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class AssetReader {

	public static AssetInfo CreateAsset(String filename){
		AssetInfo assetInfo = null;
		try {
			// Casts to AssetInputStream; a missing file throws IOException, so the method returns
			// null.
			AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream)GetUnityActivity().getAssets().open(filename);
			if(ais != null){
				assetInfo = new AssetInfo(ais);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return assetInfo;
	}

	private static Activity GetUnityActivity(){
		return UnityPlayer.currentActivity;
	}

	public static boolean IsAssetExist(String filename){
		boolean result = false;
		try {
			// Existence is tested by opening and closing the stream; any IOException, including a
			// missing file, gives false.
			AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream)GetUnityActivity().getAssets().open(filename);
			if(ais != null){
				result = true;
				ais.close();
			}
		} catch (IOException e) {

		}
		return result;
	}
}

/*
 * Static helpers that a Unity game calls to copy bundled assets to disk, read assets into memory,
 * and report device, network, locale and installed-app details. Every method reaches Android
 * through the activity held in UnityPlayer.currentActivity, so that activity must be set before
 * any call. Network lookups are passed to NativeNet and the installed-app report to NativeNormal.
 */
package com.zallarix.nativehelp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class NativeHelp 
{
	//copy assets
	public static void CopyAssets(String assetFileName, String outFileName, boolean forceRewrite) 
	{
        try 
        {
            // list() returns child names for an asset directory and an empty array for a plain
            // file, so the length test decides between recursing and copying.
            String[] list = GetUnityActivity().getAssets().list(assetFileName);
            if (list.length > 0) 
            {
            	File file = new File(outFileName);
                // Creates the target directory, including any missing parents, before the children
                // are copied into it.
                file.mkdirs();
                for(String child : list)
                {
                	// Appends "/" and the child name to both paths, so asset directory "data" with
                	// child "a.txt" copies to outFileName/a.txt.
                	CopyAssets(assetFileName + "/" + child, outFileName + "/" + child, forceRewrite);
                }
            }
            else
            {
                InputStream in = GetUnityActivity().getAssets().open(assetFileName);
                File file = new File(outFileName);
                
                // An existing file is kept unless forceRewrite is set, and the input stream is
                // closed before returning.
                if(file.exists() && !forceRewrite)
                {
                	in.close();
                	return;
                }
                
                if (!file.getParentFile().exists())
                {
                    if (!file.getParentFile().mkdirs())
                    {
                        System.out.println("创建失败");
                    }
                }
                OutputStream out = new FileOutputStream(file);
                //进行文件拷贝的代码
                byte[] buffer = new byte[1024];
                int temp;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // asset.
                while ((temp = in.read(buffer)) != -1) 
                {
                    out.write(buffer, 0, temp);
                }
                out.flush();
                in.close();
                out.close();
            }

        } 
        catch (Exception e) 
        {
        	// Any failure, such as a missing asset, is only printed, and the method returns
        	// normally.
        	e.printStackTrace();
        }
    }

	public static String GetIp() {
		return NativeNet.getIPAddress(GetUnityActivity().getApplicationContext());
	}

	public static String GetMac() {
		return NativeNet.getMacAddress();
	}

	public static String GetImei()
	{
		String result = "";
		try{
			TelephonyManager tm = (TelephonyManager) GetUnityActivity().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// The identifier is read only when READ_PHONE_STATE is granted; otherwise the empty
			// string is returned.
			if (GetUnityActivity().getBaseContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				// API 26 and later use getImei, and older releases use getDeviceId.
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
					result = tm.getImei();
				}else{
					//低于 8.0
					result = tm.getDeviceId();
				}
				
				// When no identifier comes back, Build.SERIAL is used instead, unless it is the
				// Build.UNKNOWN value, which gives the empty string.
				if(result == null || result.isEmpty()){
					String unknown = Build.UNKNOWN;
					String serial = android.os.Build.SERIAL;
					if(serial != unknown){
						//不是未知才赋值
						result = serial;
					}else{
						result = "";
					}
				}
			}
		}catch(Exception e)
        {
            StringWriter sw = new StringWriter();  
      	  	PrintWriter pw = new PrintWriter(sw);  
            e.printStackTrace(pw);
            // Any exception, such as a SecurityException, gives the empty string.
            result = "";
        }

        return result;
	}

	public static String GetNetType(){
		return NativeNet.getNetType(GetUnityActivity().getApplicationContext());
	}

	public static String GetBuildVersion(){
		return android.os.Build.ID;
	}

	public static String GetAndroidID() {
		ContentResolver cr = GetUnityActivity().getContentResolver();
		return Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
	}

	public static String GetLC() 
	{
		String result = "";
		// Joins the language and country codes with an underscore: "en" and "US" give "en_US", and
		// an empty country gives "en_".
		result += Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		return result;
	}

	public static String GetSystemModel() {
		return android.os.Build.MODEL;
	}

	public static String GetDeviceBrand(){
		return android.os.Build.BRAND;
	}

	public static String GetAppsTimeInfo()
	{
	 	return NativeNormal.GetAppsTimeInfo(GetUnityActivity().getPackageManager());
	}

	private static Activity GetUnityActivity() 
	{
		// Every helper in this class depends on this activity being non-null.
		return UnityPlayer.currentActivity;
	}

	public static boolean HasPermission(String permission) 
	{
		// Checks against the application context and is true only for PERMISSION_GRANTED.
		return(GetUnityActivity().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean IsAssetsFile(String fileName)
	{
		boolean ret = false;
		AssetManager am = GetUnityActivity().getAssets();
		try 
		{
			// Opening the asset is the existence test: a missing asset throws IOException, which
			// leaves ret false.
			InputStream is = am.open(fileName);
			if (is != null)
			{
				is.close();
				ret = true;
			}
		}
		catch (IOException e)
		{
			
		}
		return ret;
	}

	public static byte[] LoadAssetsFile(String fileName) throws Exception
	{
		byte[] data = null;
		
		AssetManager am = GetUnityActivity().getAssets();
		try
		{
			// Reads the whole asset into memory. On IOException the trace is printed and null is
			// returned, so callers must handle null.
			InputStream is = am.open(fileName);
			if (is != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1)
				{
					baos.write(buf,0,len);
				}
				baos.close();
				is.close(); 
				data = baos.toByteArray();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	
}

/*
 * Builds a hardware description by joining the Hardware field from /proc/cpuinfo with the
 * ro.hardware.alter system property, which is read by reflection on android.os.SystemProperties.
 * Both lookups swallow their exceptions and fall back to an empty string.
 */
package com.zallarix.getcpuname;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallMain {

    static public String GetCPU(Activity activity)
    {
        String name = "";
        try {
           FileReader fr = new FileReader("/proc/cpuinfo");
           BufferedReader br=new BufferedReader(fr,8192);
           String line;
           while ((line=br.readLine()) !=null){
              // Matches "hardware" case-insensitively anywhere in the line, and only the first
              // matching line is used.
              if (line.toLowerCase().indexOf("hardware")== -1)
                 continue;
              // Keeps the text after the first colon, including its leading space: "Hardware\t:
              // Qualcomm" gives " Qualcomm".
              name=line.split(":")[1];
              break;
           }
           br.close();
        }catch (Exception e){
        }
        // A space always joins the two parts, so if both lookups fail the result is a single
        // space.
        return name + " " + get("ro.hardware.alter");
    }

    static public String get(String key)
    {
        String ret = "";

        try{
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get",String.class);
            // The receiver argument is ignored because get is static.
            ret = (String) get.invoke(SystemProperties,key);
        }catch(ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
        }
        return ret;
    }
    static public String gpu = "";
}

/*
 * Static helpers for device and environment facts. They build a Context for another installed
 * package, guess whether the device is in China from the SIM or locale, read a uid stored as a raw
 * resource in a fixed package, and read a flag from shared preferences. readUid relies on
 * createContextFor and keeps the returned context in appContext.
 */
package com.jb.launcher.extra.gotheme.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.config.common.StoragePaths;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class DeviceInfo {
	private static Context appContext;
  private static final String deviceIdPath =  StoragePaths.storageRoot + "/GOLauncherEX/statistics/statistics/deviceId.txt";
  private static String deviceId = "";

  /**
   * Returns null when context or packageName is null or empty, or when the package is not
   * installed. The flags load the package's code and ignore the security check.
   */
  public static Context createContextFor(Context context, String packageName) {
	Context packageContext;
	packageContext = null;
    if ((context != null) && (packageName != null) && (!"".equals(packageName))) {
        try {
        	packageContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        }
        catch (PackageManager.NameNotFoundException  e) {
           e.printStackTrace();
        }
    }
    return packageContext;
  }

  public static boolean isInChina(Context context) {
    if (null != context) {
      TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // With no ready SIM or an empty operator code, the default locale's country decides.
      // Otherwise only the operator prefix counts, and a null context gives false.
      boolean simNotReady = telephonymanager.getSimState() != TelephonyManager.SIM_STATE_READY;
      String simOperator = telephonymanager.getSimOperator();
      if (simNotReady || TextUtils.isEmpty(simOperator)) {
        String country = Locale.getDefault().getCountry();
        return country != null && country.contains("CN");
      }
      // 460 为中国的移动国家代码
      else if (simOperator.startsWith("460"))
        return true;
    }
    return false;
  }
  
  public static String readUid(Context context)
  {
	  if (null != context) {
        // "999999" is the result when the package cannot be opened, the resource yields no bytes,
        // or the read throws IOException.
        String uid = "999999";
    	appContext = createContextFor(context, "com.gau.go.launcherex.os");
        if (appContext != null) {
        	String packageName = "com.gau.go.launcherex.os";
            int resId = appContext.getResources().getIdentifier("uid", "raw", packageName);
            InputStream inputStream = appContext.getResources().openRawResource(resId);
        	try {
	            byte[] buffer = new byte[64];
	            // One read of at most 64 bytes; trimming keeps surrounding spaces or a trailing
	            // newline out of the uid.
	            int count = inputStream.read(buffer);
		        if (count > 0) {
		        	uid = new String(buffer, 0, count).trim();
		        }
		        return uid;
           }
           catch (IOException e) {
	          e.printStackTrace();
	          return uid;
           }
           finally {
              try {
                  inputStream.close();
              }
              catch (IOException e) {
                  e.printStackTrace();
              }
           }
        }
        return uid;
	  }
	  return "999999";
  }

  public static String readDiscoverFlag(Context context){
    try{
      // Any exception, including one from a null context, yields the same "1" as a missing key.
      return context.getSharedPreferences("statisticsusercommon", Context.MODE_PRIVATE).getString("useriscover", "1");
    }catch (Exception e){

    }

    return "1";
  }
}

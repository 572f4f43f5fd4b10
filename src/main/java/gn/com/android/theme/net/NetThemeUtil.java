package gn.com.android.theme.net;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import gn.com.android.theme.R;
import gn.com.android.theme.utils.DebugUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description:网络主题吧工具类
 */
public class NetThemeUtil {
	/**
	 * Read and written through getmItemInfo and setmItemInfo.
	 */
	public static NetThemeItemInfo sItemInfo;
	private static NetThemeUtil sNetThemeUtil;
	public static final int DOWNLOADING = 20121221;
	public static final int DOWNLOADFINISH = 20121222;
	public static final int DOWNLOADFAIL = 20121223;
	public static final int DOWNLOADRESUME = 20130311;
	public static final int DOWNLOADPAUSE = 20130312;
	/**
	 * Select which callback slot registerCallbackPlugin and unregisterCallbackPlugin act on; other
	 * values are ignored by both.
	 */
	public static final int CALLBACKFRAGMENT = 1;
	public static final int CALLBACKLIST = 2;
	public static final int CALLBACKPRE = 3;

	/**
	 * web
	 */
	public static final long WEB_APP_CACHE = 10 * 1024 * 1024;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	public static String sLoadUrl;

	/**
	 * The device and app strings below stay null until initParams sets them.
	 */
	public static String sUAString = null;
	public static String sPHONEIMSI = null;
	public static String sPHONEIMEI = null;
	public static String sPHONEANDROIDVERSION = null;
	public static String sPHONEMODEL = null;
	public static String sPHONESUPPORLOCKSTYLE = null;
	public static String sPHONELOCAL = null;
	public static String sPHONEDISPLAY = null;
	public static String sAPPVER = null;
	public static String sPHONEROMVERSION = null;
	public static String sPHONEPLATFORM = null;
	public static String sIdentify = null;
	public static String sPreurl = null;
	public static String sDownloadurl = null;
	/**
	 * Callback slots read by NetThemePlugin when the web page sends an action.
	 */
	public static NetThemePlugin.CallbackPlugin sCallbackFragment = null;
	public static NetThemePlugin.CallbackPlugin sCallbackList = null;
	public static NetThemePlugin.CallbackPlugin sCallbackPre = null;
	public static NetThemePlugin.CallbackPluginConnect sCallbackCon = null;
	public static String sBaseUrl = "https://theme.example/index/type";
	public static boolean sUpdate = false;

	private static final String TAG = "NetThemeUtil";

	public static NetThemeUtil getInstance() {
		// Created lazily on first call; every field is static, so the instance carries no state of
		// its own.
		if (sNetThemeUtil == null) {
			sNetThemeUtil = new NetThemeUtil();
		}

		return sNetThemeUtil;
	}

	public void setContext(Context mContext) {
		initParams(mContext);
	}

	public static void initParams(Context mContext) {
		/*
		 * imsi
		 */
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		sPHONEIMSI = tm.getSubscriberId();

		/*
		 * imei
		 */
		try {
			Field field;
			// The SIM slot index is read from a constant of an internal Phone class, and a
			// TelephonyManager built through its hidden no-arg constructor is asked for
			// getDeviceIdGemini; any failure leaves sPHONEIMEI at its previous value.
			field = Class.forName("com.android.internal.telephony.Phone")
					.getField("GEMINI_SIM_1");
			field.setAccessible(true);
			int geminiSim = (Integer) field.get(int.class);
			Class<?> tc = Class.forName("android.telephony.TelephonyManager");
			Constructor<?> construct = tc.getDeclaredConstructor();
			construct.setAccessible(true);
			Object obj = construct.newInstance();
			Method method = tc.getMethod("getDeviceIdGemini", int.class);
			sPHONEIMEI = (String) method.invoke(obj, geminiSim);
			DebugUtil.debug(TAG, "imei" + sPHONEIMEI);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * UA
		 */
		try {
			Class<?> c;
			// The UA string is computed from the IMEI, so the IMEI block has to run before this
			// one; on failure sUAString keeps its previous value.
			c = Class.forName("com.gionee.utils.ProductConfiguration");
			Object obj = c.newInstance();
			Method method = c.getMethod("getUAString", String.class);
			sUAString = (String) method.invoke(obj, sPHONEIMEI);
			DebugUtil.debug(TAG, "ua" + sUAString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//For those device who have special properties.
		sPHONEANDROIDVERSION = Build.VERSION.RELEASE;
		sPHONEMODEL = Build.MODEL;
		try {
			Class<?> c;
			// SystemProperties.get is static, so it is invoked with a null receiver; an empty
			// result means the property is unset and the default is used.
			c = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method method = c
					.getMethod("get", String.class);
			sPHONESUPPORLOCKSTYLE = (String) method.invoke(obj,
					"ro.gn.theme.lssupport.set");
			if(sPHONESUPPORLOCKSTYLE.equalsIgnoreCase("")){
				sPHONESUPPORLOCKSTYLE = "403";
			}
			sPHONELOCAL = (String) method.invoke(obj,
					"ro.gn.theme.local.support");
			if(sPHONELOCAL.equalsIgnoreCase("")){
				sPHONELOCAL = "1";
			}
			DebugUtil.debug(TAG, "lock" + sPHONESUPPORLOCKSTYLE);
			DebugUtil.debug(TAG, "local" + sPHONELOCAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "404" is rewritten to the same value as an unset property.
		if ("404".equals(sPHONESUPPORLOCKSTYLE)) {
			sPHONESUPPORLOCKSTYLE = "403";
		}
		/*
		 * Display
		 */
		int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		// Maps densityDpi to a bucket name; unlisted densities such as 480 fall to the else branch
		// and get "hdpi".
		if (dpi == 240) {
			sPHONEDISPLAY = "hdpi";
		} else if (dpi == 160) {
			sPHONEDISPLAY = "mdpi";
		} else if (dpi == 120) {
			sPHONEDISPLAY = "ldpi";
		} else if (dpi == 320) {
			sPHONEDISPLAY = "xhdpi";
		} else {
			sPHONEDISPLAY = "hdpi";
		}

		// The second argument "0" is returned when the property is unset, and in that case the
		// computed bucket is kept.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method method = c.getMethod("get", String.class, String.class);
			String mDisplay = (String) method.invoke(obj,
					"ro.gn.theme.display", "0");
			if (!"0".equalsIgnoreCase(mDisplay)) {
				sPHONEDISPLAY = mDisplay;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sAPPVER = "3.3";
		/*
		 * ROMVERSION and CPU Type
		 */
		String ROMVERSION = "ROM4.0.1";
		// These defaults remain if the reflective property read throws.
		String platForm = "MTK";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Object obj = null;
			Method method = c.getMethod("get", String.class);
			ROMVERSION = (String) method.invoke(obj, "ro.gn.gnromvernumber");
			platForm = (String) method.invoke(obj, "ro.mediatek.platform");
			DebugUtil.debug(TAG, "romVersion" + ROMVERSION);
			DebugUtil.debug(TAG, "phonePla" + platForm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps the second space-separated token, so "abc 4.0.2" gives "4.0.2"; a value with no
		// space throws on index 1, is caught, and keeps the whole string, while "" stays "" and
		// becomes the default on the next line.
		if (!"ROM4.0.1".equals(ROMVERSION)) {
			try {
				ROMVERSION = ROMVERSION.split(" ")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An unset property reads as the empty string, which keeps the default.
		sPHONEROMVERSION = "".equals(ROMVERSION) ? "ROM4.0.1" : ROMVERSION;
		// sPHONEPLATFORM is assigned only here, so other platforms leave it at its previous value,
		// null at first.
		if (platForm.contains("MT") || platForm.contains("mt")) {
			sPHONEPLATFORM = "MTK";
		}
	}

	public static NetThemeItemInfo getmItemInfo() {
		return sItemInfo;
	}

	public static void setmItemInfo(NetThemeItemInfo mItemInfo) {
		NetThemeUtil.sItemInfo = mItemInfo;
	}

	/**
	 * A new registration replaces the callback already in that slot.
	 */
	public static void registerCallbackPlugin(int flag, NetThemePlugin.CallbackPlugin mCallback) {
		switch (flag) {
		case CALLBACKFRAGMENT:
			sCallbackFragment = mCallback;
			break;
		case CALLBACKLIST:
			sCallbackList = mCallback;
			break;
		case CALLBACKPRE:
			sCallbackPre = mCallback;
			break;
		}
	}
	
	public static void unregisterCallbackPlugin(int flag) {
		switch (flag) {
		case CALLBACKFRAGMENT:
			sCallbackFragment = null;
			break;
		case CALLBACKLIST:
			sCallbackList = null;
			break;
		case CALLBACKPRE:
			sCallbackPre = null;
			break;
		}
	}

	/**
	 * True only when there is an active, connected network; otherwise, if isToast is set, an alert
	 * intent carrying the app package name is broadcast, and a null context returns false without
	 * broadcasting.
	 */
	public static boolean isNetworkAvailable(boolean isToast,Context mContext) {
		boolean available = false;
		if (mContext != null) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				available = true;
			}

			else if (isToast) {
				Intent intent = new Intent(
						"gn.android.intent.action.SHOW_3GWIFIALERT");
				intent.putExtra("appname", "gn.com.android.theme");
				mContext.sendBroadcast(intent);
			}
		}
		
		return available;
	}

	public static String unicodeToString(final String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		String changeStr = str;
		while (matcher.find()) {
			char temp = (char) Integer.parseInt(matcher.group(2), 16);
			changeStr = changeStr.replace(matcher.group(1), temp + "");
		}
		return changeStr;
	}

	/**
	 * Copies the WebView's drawing cache into the transition ImageView, then slides the WebView in
	 * and the image out, each over 1000 ms with fill-after, and hides the image when its animation
	 * ends; without a context no animation is set.
	 */
	public static void startAnimation(final WebView mView,
			final ImageView mTransitionImageView, Context mContext) {
		if (mTransitionImageView != null) {
			DebugUtil.debug(TAG, "no1");
			mTransitionImageView.setVisibility(View.VISIBLE);
		}

		mView.setDrawingCacheEnabled(true);
		Bitmap bitmap = mView.getDrawingCache();

		if (bitmap != null && mTransitionImageView != null) {
			DebugUtil.debug(TAG, "no4");
			Bitmap b = Bitmap.createBitmap(bitmap);
			mTransitionImageView.setImageBitmap(b);
		}
		if(mContext != null){
			Animation mTranslatein = AnimationUtils.loadAnimation(mContext,
					R.anim.gn_theme_anim_webview_in);
			mTranslatein.setFillAfter(true);
			mTranslatein.setDuration(1000);
			mTranslatein.setDetachWallpaper(true);
			mView.setAnimation(mTranslatein);

			Animation mTranslateout = AnimationUtils.loadAnimation(mContext,
					R.anim.gn_theme_anim_webview_out);
			mTranslateout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mTransitionImageView.setVisibility(View.GONE);
				}
			});
			mTranslateout.setFillAfter(true);
			mTranslateout.setDuration(1000);
			mTranslateout.setDetachWallpaper(true);
			if (mTransitionImageView != null) {
				mTransitionImageView.setAnimation(mTranslateout);
				DebugUtil.debug(TAG, "no2");
			}
		}
	}

	
	/**
	 * Joins IMEI, model, app version and ROM version with "_", so "123", "M1", "3.3" and "4.0.2"
	 * give "&pt=123_M1_3.3_4.0.2".
	 */
	public static String getParams() {
		String spilt = "_";
		StringBuilder builder = new StringBuilder();
		builder.append("&pt=").append(NetThemeUtil.sPHONEIMEI).append(spilt)
				.append(NetThemeUtil.sPHONEMODEL).append(spilt)
				.append(NetThemeUtil.sAPPVER).append(spilt)
				.append(NetThemeUtil.sPHONEROMVERSION);
		return builder.toString();
	}

}

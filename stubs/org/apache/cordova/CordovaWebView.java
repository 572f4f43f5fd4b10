/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaWebView (no registry serves Cordova
 * 2.x), written from its callers (gn.com.android.theme.widget.GnWebView and the net screens).
 * It reads the plugins that res/xml/config.xml declares (<plugin name=".." value="class"/>) and
 * gives the page one bridge entry, exec(service, action, argsJson, callbackId), exposed to its
 * script as "cordovaNative". Each call runs on its own thread, as Cordova 2.x ran plugins; the
 * plugin is created once, given the host (CordovaInterface) and this view, and its PluginResult
 * goes back to the page as javascript:cordova.callbackFromNative(id, success, status, message).
 */
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class CordovaWebView extends WebView {

	private static final String TAG = "CordovaWebView";

	private final HashMap<String, String> pluginClasses = new HashMap<String, String>();
	private final HashMap<String, IPlugin> plugins = new HashMap<String, IPlugin>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context) {
		super(context);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		setup();
	}

	private void setup() {
		getSettings().setJavaScriptEnabled(true);
		loadPlugins();
		addJavascriptInterface(this, "cordovaNative");
	}

	private void loadPlugins() {
		Context ctx = getContext();
		int id = ctx.getResources().getIdentifier("config", "xml", ctx.getPackageName());
		if (id == 0) {
			Log.e(TAG, "res/xml/config.xml is missing");
			return;
		}
		XmlResourceParser xml = ctx.getResources().getXml(id);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "reading config.xml", ex);
		} finally {
			xml.close();
		}
	}

	private CordovaInterface host() {
		Context c = getContext();
		while (!(c instanceof CordovaInterface) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return (c instanceof CordovaInterface) ? (CordovaInterface) c : null;
	}

	private synchronized IPlugin plugin(String service) throws Exception {
		IPlugin p = plugins.get(service);
		if (p == null) {
			String cls = pluginClasses.get(service);
			if (cls == null) {
				return null;
			}
			p = (IPlugin) Class.forName(cls).newInstance();
			p.setContext(host());
			p.setView(this);
			plugins.put(service, p);
		}
		return p;
	}

	/**
	 * The bridge entry that a page's script calls (cordova.exec): runs the named plugin's action
	 * with the JSON arguments on a worker thread and hands its result back to the page.
	 */
	@JavascriptInterface
	public String exec(final String service, final String action, final String argsJson, final String callbackId) {
		new Thread(new Runnable() {
			public void run() {
				PluginResult r;
				try {
					IPlugin p = plugin(service);
					r = (p == null) ? new PluginResult(PluginResult.Status.ERROR, false)
							: p.execute(action, new JSONArray(argsJson == null ? "[]" : argsJson), callbackId);
				} catch (Exception ex) {
					Log.e(TAG, "exec " + service + "." + action, ex);
					r = new PluginResult(PluginResult.Status.ERROR, false);
				}
				boolean ok = r.getStatus() != PluginResult.Status.ERROR;
				final String js = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
						+ ok + "," + r.getStatus().ordinal() + "," + r.getMessage() + ",false);";
				uiHandler.post(new Runnable() {
					public void run() {
						loadUrl(js);
					}
				});
			}
		}, "cordova-exec").start();
		return "";
	}

	/** The host pauses: timers stop unless the page is to keep running. */
	public void handlePause(boolean keepRunning) {
		if (!keepRunning) {
			pauseTimers();
		}
	}

	public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
		resumeTimers();
	}

	/** The host is destroyed: the page is left and the plugins are dropped. */
	public void handleDestroy() {
		loadUrl("about:blank");
		synchronized (this) {
			plugins.clear();
		}
	}

	/** No plugin of this app takes new intents. */
	public void onNewIntent(Intent intent) {
	}

	/** Goes back in the page history; false when there is none. */
	public boolean backHistory() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}
}

/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.api.Plugin, written from its callers
 * (gn.com.android.theme.net.NetThemePlugin extends it): keeps the host and the web view that the
 * web view hands it before it runs execute.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class Plugin implements IPlugin {

	public CordovaInterface cordova;
	public CordovaWebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void setContext(CordovaInterface ctx) {
		this.cordova = ctx;
	}

	public void setView(CordovaWebView webView) {
		this.webView = webView;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}

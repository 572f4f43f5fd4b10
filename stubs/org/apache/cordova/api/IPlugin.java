/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.api.IPlugin, written from its callers: the
 * web view creates plugins through it, and the hosts hand activity results to it.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public interface IPlugin {

	PluginResult execute(String action, JSONArray args, String callbackId);

	void setContext(CordovaInterface ctx);

	void setView(CordovaWebView webView);

	void onActivityResult(int requestCode, int resultCode, Intent intent);
}

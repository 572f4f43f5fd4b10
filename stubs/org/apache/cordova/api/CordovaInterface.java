/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.api.CordovaInterface (no registry serves
 * Cordova 2.x), written from its callers: the activities that host a CordovaWebView implement it.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface CordovaInterface {

	void startActivityForResult(IPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(IPlugin plugin);

	Activity getActivity();

	Context getContext();

	void cancelLoadUrl();

	Object onMessage(String id, Object data);
}

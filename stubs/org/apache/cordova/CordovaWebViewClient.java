/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaWebViewClient, written from its
 * callers (the store's web view clients extend it and call the WebViewClient supers).
 */
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {

	protected CordovaInterface cordova;
	protected CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}
}

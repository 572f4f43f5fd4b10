/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaChromeClient, written from its callers
 * (the store's chrome clients extend it for onProgressChanged). The page's calls into the app come
 * through CordovaWebView's bridge entry instead of a JavaScript prompt.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {

	protected CordovaInterface cordova;
	protected CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}
}

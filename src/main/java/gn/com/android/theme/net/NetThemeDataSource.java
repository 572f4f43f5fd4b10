/*
 * Fetches the list of theme categories from a server over HTTP GET and turns the JSON reply into
 * NetThemeCatagoryItem objects. postHttpJson builds a new client with the shared user agent and
 * timeouts, runs the request and, for a 200 reply only, hands the body text to
 * parseJsonS2Catagorylist. Failures are logged and come back as a null result instead of an
 * exception.
 */
package gn.com.android.theme.net;

import gn.com.android.theme.utils.DebugUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public   class NetThemeDataSource {
	
	private final static String TAG="NetThemeDataSource";

	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds, so a silent
	 * server can block the caller about 6 s to connect and 6 s per read.
	 */
	private static  int sTimeOutDelay = 6000;
	
	/**
	 * Despite its name this sends a GET and blocks the calling thread; it returns an ArrayList
	 * typed as Object, or null when the status is not 200, an IOException occurs or parsing fails.
	 */
	public Object postHttpJson(final String requestURl){
		
		
            ArrayList<NetThemeCatagoryItem> themeCatagoryList=null;
			HttpGet mRequest;
            DefaultHttpClient	mHttpClient=null;
			
			try{
	                mRequest = new HttpGet(requestURl);
	                mRequest.addHeader("Content-Type", "application/json");
	                final HttpParams httpParams = new BasicHttpParams();
	                HttpProtocolParams.setUserAgent(httpParams, NetThemeUtil.sUAString);
	    			mHttpClient = new DefaultHttpClient(httpParams);
	                mHttpClient.getParams().setIntParameter(
	                        HttpConnectionParams.SO_TIMEOUT, sTimeOutDelay);
	                mHttpClient.getParams().setIntParameter(
	                        HttpConnectionParams.CONNECTION_TIMEOUT, sTimeOutDelay);
	                HttpResponse hResponse = mHttpClient.execute(mRequest);
	                DebugUtil.debug(TAG, "connect"+requestURl);
	                DebugUtil.debug(TAG, "connect respone"+String.valueOf(hResponse.getEntity()));
	                if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                   themeCatagoryList = parseJsonS2Catagorylist(EntityUtils.toString(hResponse.getEntity()));
	                }
            }catch (IOException e){
	            	e.printStackTrace();
            }finally{
            	// A fresh client is built on every call, so its connection manager is shut down
            	// here and no connections are pooled between calls.
            	mHttpClient.getConnectionManager().shutdown();
            }
			
			return themeCatagoryList;
	}

	
	/**
	 * Expects an object such as {"themeTypes":[{"id":..,"name":..}]}. Null input gives null. If
	 * "themeTypes" is missing the list is never created, so the result is null. If the third entry
	 * is bad, the exception stops the loop and the two items already added are returned.
	 */
	private ArrayList<NetThemeCatagoryItem> parseJsonS2Catagorylist(String jsonData) {
		ArrayList<NetThemeCatagoryItem> themeCatagoryList = null;
		if (jsonData != null) {
			NetThemeCatagoryItem mThemeType;

			try {
				JSONArray jsonListThemeArray = (new JSONObject(jsonData)).getJSONArray("themeTypes");
				JSONObject jsonListTheme;
				themeCatagoryList = new ArrayList<NetThemeCatagoryItem>();
				for (int i = 0; i < jsonListThemeArray.length(); i++) {
					mThemeType = new NetThemeCatagoryItem();
					// An element that is not an object fails this cast, and the catch below treats
					// it like any other parse error.
					jsonListTheme = (JSONObject) jsonListThemeArray.opt(i);
					DebugUtil.debug("ThemeDebug","parseJsonS2Catagorylist");
					mThemeType.mId = jsonListTheme.getString("id");
					// The id is stored as received, while the name first goes through
					// NetThemeUtil.unicodeToString.
					mThemeType.mName = NetThemeUtil.unicodeToString(jsonListTheme.getString("name"));
					
					themeCatagoryList.add(mThemeType);
				}
			} catch (Exception e) {
				DebugUtil.debug("NetThemeDataSource","parseJsonS2Catagorylist to error");
				e.printStackTrace();
			}
		}

		return themeCatagoryList;
	}
	

}

/*
 * Hosts a Cordova web view that shows the online theme store, plus a loading bar and an image used
 * for failures and retries. onCreateView only wires the views, the web and chrome clients and the
 * static plugin callbacks in NetThemeUtil; the page is loaded when initNetThemeFragment runs,
 * whether called from outside or by a tap on the failure image. The URL is the base address from
 * NetThemeUtil with device fields added as one parameter. Page start shows the loading bar,
 * progress above 50 ends loading, and onReceivedError sets mIsEorro so that webViewStop shows the
 * failure image instead of the page. Plugin messages from the page open the preview and list
 * activities, and the lifecycle methods pass pause and resume to the web view, guarded by
 * activityState and keepRunning.
 */
package gn.com.android.theme.net;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeGridActivity;
import gn.com.android.theme.push.RidAssist;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.widget.GnWebView;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NetThemeFragment extends Fragment implements View.OnClickListener {

	private Context mContext;

	private ImageView mTransitionImageView;
	private LinearLayout mLoadingBar;
	private GnWebView mWebView;

	private ProgressDialog mLoadDialog = null;
	/**
	 * Holds the full address built by combinLoadUrl, not the base address.
	 */
	private String mLoadUrl;
	/**
	 * Added as the last underscore-separated field of the params value.
	 */
	private String mThemeStyle ="white";

	/**
	 * Set true once any page finishes loading and never reset.
	 */
	private boolean mIsLoadWeb = false;
	/**
	 * Makes sure the APP_START broadcast is sent only once per fragment instance, even if the page
	 * is reloaded.
	 */
	private boolean mIsToast=true;
	/**
	 * Set by onReceivedError and cleared by webViewStart, so an error holds until the next page
	 * load starts.
	 */
	private boolean mIsEorro;
	
	private NetWebViewClient mWebViewClient;
	private NetCordovaChromeClient mWebViewChromeClient;
	
	private NetThemeUtil mNetThemeUtil;
	
	private static int ACTIVITY_STARTING = 0;
	private static int ACTIVITY_RUNNING = 1;
	private static int ACTIVITY_EXITING = 2;

	protected boolean activityResultKeepRunning;

	protected boolean keepRunning = true;

	/**
	 * The first onResume only moves this from starting to running; endActivity sets exiting, after
	 * which onPause no longer pauses the web view.
	 */
	private int activityState = 0; // 0=starting, 1=running (after 1st resume),
									// 2=shutting down
	protected IPlugin activityResultCallback = null;
	
	
	protected boolean cancelLoadUrl = false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host activity is cast to CordovaInterface below, so a host that does not implement
		// it makes view creation throw ClassCastException.
		mContext = getActivity();
		RidAssist assist = new RidAssist(getActivity());
		assist.registerRid();
		
		View mView = inflater.inflate(R.layout.gn_theme_net_main, null);
		mTransitionImageView = (ImageView) mView
				.findViewById(R.id.transimageView);
		mWebView = (GnWebView) mView.findViewById(R.id.webView);

		mLoadingBar = (LinearLayout) mView.findViewById(R.id.list_loading);

		mWebViewClient= new NetWebViewClient((CordovaInterface) mContext, mWebView);
		mWebViewChromeClient = new NetCordovaChromeClient((CordovaInterface) mContext, mWebView);


		mNetThemeUtil = NetThemeUtil.getInstance();
		mNetThemeUtil.setContext(mContext);
		// Both registrations are static, so the most recently created fragment receives the plugin
		// callbacks and answers the connection checks.
		NetThemeUtil.registerCallbackPlugin(NetThemeUtil.CALLBACKFRAGMENT, new CallbackFragment());
		NetThemeUtil.sCallbackCon = new CallBackCon();
		

		mTransitionImageView.setOnClickListener(this);

		DebugUtil.debug("ThemeDebug", "<<<>>>>>onCreateView");

		
		return mView;
	}

	/**
	 * Network images stay blocked until onPageFinished so text can render first; the app cache is
	 * limited to 1024*1024*10 = 10,485,760 bytes.
	 */
	private void initWebView() {
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebViewChromeClient);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setUserAgentString(NetThemeUtil.sUAString);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(NetThemeUtil.WEB_APP_CACHE);
		mWebView.getSettings().setAppCachePath(mContext.getApplicationContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
		mWebView.setBackgroundColor(android.graphics.Color.WHITE);

		mWebViewClient.setWebView(mWebView);
		mWebViewChromeClient.setWebView(mWebView);

		// The URL is rebuilt from the base address each time, so repeated retries do not add the
		// parameters twice.
		mLoadUrl = combinLoadUrl(NetThemeUtil.sLoadUrl);
		DebugUtil.debug("ThemeDebug", "loadurl" + mLoadUrl);
		keepRunning = this.getBooleanProperty("keepRunning", true);
		mWebView.loadUrl(mLoadUrl);
		// Hidden until webViewStop shows it; webViewStart, run when the page starts, makes it
		// INVISIBLE and shows the loading bar meanwhile.
		mWebView.setVisibility(View.GONE);
	}

	/**
	 * Also overwrites the static NetThemeUtil.sPHONEANDROIDVERSION with "4.0.4" for all other
	 * readers. With lock style L, locale C, display D, ROM R and model M the result is
	 * base?params=L_C_D_1_android4.0.4_R_M_white followed by whatever NetThemeUtil.getParams()
	 * returns.
	 */
	private String combinLoadUrl(String loadUrl) {
		NetThemeUtil.sPHONEANDROIDVERSION = "4.0.4";
		String spilt = "_";
		String androidVersion = "android";
		androidVersion += NetThemeUtil.sPHONEANDROIDVERSION;
		loadUrl = loadUrl
				+ ("?params="  + NetThemeUtil.sPHONESUPPORLOCKSTYLE + spilt
						+ NetThemeUtil.sPHONELOCAL + spilt + NetThemeUtil.sPHONEDISPLAY + spilt + "1"
						+ spilt + androidVersion + spilt + NetThemeUtil.sPHONEROMVERSION + spilt + NetThemeUtil.sPHONEMODEL + spilt
						+ mThemeStyle) + NetThemeUtil.getParams();
		return loadUrl;
	}

	/**
	 * Called from onPageStarted; the title and message arguments do not affect what is shown.
	 */
	public void webViewStart(String title, String message) {
		mLoadingBar.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);
		mIsEorro = false;

	}

	/**
	 * Called on every progress report above 50, so it can run many times in one page load.
	 */
	public void webViewStop() {
		DebugUtil.debug("ThemeDebug", " Fragment webViewStop is " + mIsEorro);
		if (!mIsEorro) {
			mLoadingBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mTransitionImageView.setVisibility(View.GONE);
		} else {
			mLoadingBar.setVisibility(View.GONE);
		
			// The net_load_fail image replaces the one set in onReceivedError only when the
			// network check fails; otherwise the page-error image stays.
			if(!NetThemeUtil.isNetworkAvailable(true,getActivity()))  {
				mTransitionImageView
						.setImageResource(R.drawable.net_load_fail);
			}
			mWebView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Sends APP_START only on the first call, then shows the loading bar and starts the page load;
	 * retries from onClick come through here too.
	 */
	public void initNetThemeFragment(){
		DebugUtil.debug("ThemeDebug", "<<<>>>>>initNetThemeFragment");
		if(mIsToast){
			Intent intent = new Intent("gn.android.intent.action.APP_START");
			intent.putExtra("appname", "gn.com.android.theme");
			mContext.sendBroadcast(intent);
			mIsToast=false;
		}
	
		mTransitionImageView.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.VISIBLE);
	
		initWebView();
	}
	
	
	public void startPreActivity(String identify,String title,String preurl,String downloadurl){

        // When the network check fails the preview is silently not opened.
        if(NetThemeUtil.isNetworkAvailable(true,getActivity())){
        	  Intent intent = new Intent(mContext,NetThemePreActivity.class);
              intent.putExtra("identify", identify);
              intent.putExtra("title", title);
              intent.putExtra("preurl", preurl);
              intent.putExtra("downloadurl", downloadurl);
              mContext.startActivity(intent);  
        }
      
	}
	
	
	public void startListActivity(String listurl,String topic){

		if(NetThemeUtil.isNetworkAvailable(true,getActivity())){
		
		Intent intent = new Intent(mContext,NetThemeListActivity.class);
		intent.putExtra("listurl",listurl);
		intent.putExtra("topic",topic);
		mContext.startActivity(intent);
		
		}
	}
	

	@Override
	public void onAttach(Activity activity) {
		// The host must be a ThemeGridActivity, which receives this fragment through initFragment;
		// any other host throws ClassCastException.
		super.onAttach(activity);
		((ThemeGridActivity) activity).initFragment(this);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtil.debug("ThemeDebug", "<<<>>>>>onDestroy");
		mWebView.stopLoading();
		// IllegalArgumentException from teardown is swallowed so the APP_EXIT broadcast below,
		// which pairs with APP_START, is still sent.
		try {
			mWebView.handleDestroy();
		} catch (IllegalArgumentException e) {

		}
		mWebView.setVisibility(View.GONE);
		NetThemeUtil.unregisterCallbackPlugin(NetThemeUtil.CALLBACKFRAGMENT);
		NetThemeUtil.sCallbackCon = null;
		Intent intent = new Intent("gn.android.intent.action.APP_EXIT");
		intent.putExtra("appname", "gn.com.android.theme");
		mContext.sendBroadcast(intent);
	}

	public boolean getIsLoadWeb() {
		return mIsLoadWeb;
	}

	public void setAnimation(WebView view) {
		 NetThemeUtil.startAnimation(view,mTransitionImageView,getActivity());
	}


	@Override
	public void onClick(View v) {
		DebugUtil.debug("ThemeDebug", "<<<>>>>>onClick");
		if(NetThemeUtil.isNetworkAvailable(true,getActivity())){
			initNetThemeFragment();
        }
	}

	/**
	 * Receives page commands through NetThemePlugin. The reload and back-press hooks do nothing
	 * here, and the start methods read their arguments by position in the array.
	 */
	class CallbackFragment implements NetThemePlugin.CallbackPlugin{

		@Override
		public void reloadPreTheme(JSONArray message) {
			
		}

		@Override
		public void backPressedTheme(JSONArray message) {
		
		}

		@Override
		public void startNetThemePreActivity(JSONArray message) {
			DebugUtil.debug("ThemeDebug", "startNetThemePreActivity");
			String identify=null;
			String preurl=null;
			String title=null;
			String downloadurl=null;
			// Reads positions 0 to 3 as identify, title, preview URL and download URL; if a
			// position is missing the rest stay null but the activity is still started.
			try {
				identify=message.getString(0);
				title=message.getString(1);
				preurl=message.getString(2);
				downloadurl=message.getString(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			startPreActivity(identify,title,preurl,downloadurl);
		}

		@Override
		public void startNetThemeListActivity(JSONArray message) {
			String mListurl=null;
			String topic=null;
			try {
				// Position 0 is the list URL and position 1 the topic; a missing entry leaves the
				// remaining values null.
				mListurl=message.getString(0);
				topic=message.getString(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			startListActivity(mListurl,topic);
		}
		
	}

	
	public void onStart() {
		super.onStart();
		DebugUtil.debug("ThemeDebug", "<<<>>>>>onStart");
	}


	public void onPause() {
		super.onPause();
		DebugUtil.debug("ThemeDebug", "<<<>>>>>onPause");
		// Once endActivity has run, the web view is no longer paused during shutdown.
		if (this.activityState == ACTIVITY_EXITING) {
			return;
		}
		if (this.mWebView != null) {
			this.mWebView.handlePause(this.keepRunning);
		}
	}

	
	public void onResume() {
		super.onResume();
		DebugUtil.debug("ThemeDebug", "<<<>>>>>onResume");
		
		// The first resume comes before any pause, so it only marks the fragment as running and
		// skips handleResume.
		if (this.activityState == ACTIVITY_STARTING) {
			this.activityState = ACTIVITY_RUNNING;
			return;
		}
		
		if (this.mWebView != null) {
			this.mWebView.handleResume(this.keepRunning, this.activityResultKeepRunning);
			// If keepRunning was false, or a pending activity result asked to keep running,
			// keepRunning takes that request. For example, false with a pending true becomes true,
			// and the request flag is then cleared.
			if (!this.keepRunning || this.activityResultKeepRunning) {
				this.keepRunning = this.activityResultKeepRunning;
				this.activityResultKeepRunning = false;
			}
		}
	}
	

	public void endActivity() {
		this.activityState = ACTIVITY_EXITING;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result is passed on only when a plugin has set activityResultCallback.
		IPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	
	/**
	 * Reads the flag from the host activity's intent extras, returning the default when there are
	 * no extras or no key. A value that is not a Boolean counts as true only if its text is
	 * exactly "true", so the String "true" gives true and the Integer 1 gives false.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}
		Boolean p;
		try {
			p = (Boolean) bundle.get(name);
		} catch (ClassCastException e) {
			 String s = bundle.get(name).toString();
	            if ("true".equals(s)) {
	                p = true;
	            } else {
	                p = false;
	            }
		}
		
		if (p == null) {
			return defaultValue;
		}
		return p.booleanValue();
	}


	public void setBooleanProperty(String name, boolean value) {
		// Stored in the activity's intent so a later getBooleanProperty call with the same name
		// reads it.
		getActivity().getIntent().putExtra(name, value);
	}
	

	class NetWebViewClient extends CordovaWebViewClient {

		public NetWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			webViewStart("", "");

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mIsLoadWeb = true;
			// Lifts the image block set in initWebView once the page text has loaded.
			mWebView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			DebugUtil.debug("ThemeDebug", " Fragment onReceivedError");
			
			// The image is shown and enabled so a tap reaches onClick and retries the load;
			// webViewStop then picks the final failure image.
			mTransitionImageView.setVisibility(View.VISIBLE);
			mTransitionImageView .setImageResource(R.drawable.net_webview_load_fail);
			mTransitionImageView .setEnabled(true);
			mIsEorro = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	
	class CallBackCon implements NetThemePlugin.CallbackPluginConnect{

		@Override
		public boolean getConnectionInfo() {
			// Lets page scripts ask, through NetThemePlugin, whether the network is available.
			return  NetThemeUtil.isNetworkAvailable(true,mContext);
		}
		
	}
	
	class NetCordovaChromeClient extends CordovaChromeClient{

		public NetCordovaChromeClient(CordovaInterface ctx, CordovaWebView app) {
			super(ctx, app);
		}
		
		
		@Override
		public void onProgressChanged(WebView view, int mProgress) {
			super.onProgressChanged(view, mProgress);
			DebugUtil.debug("ThemeDebug", "onProgressChanged"+mProgress);
			// Loading counts as finished once progress passes 50, so the page is shown before it
			// has fully loaded.
			if(mProgress>50){	
				webViewStop();
			}
		}
		
	}
	
}

/*
 * Shows an online theme list in a Cordova web view and lets the user filter it by category and
 * sort order. onCreate reads the intent extras and lets spiltParamter replace the topic and list
 * URL. When the topic is the literal string "null", it attaches the shared NetThemeModel, which
 * fills the category spinner on a worker thread and then signals mHandler to enable the spinner
 * and the order buttons. Every reload goes through loadWebView, which builds the query from
 * mCatagoryId and mSort, while the web view clients switch between the loading bar, the page and
 * the failure image. The registered CallbackList lets page scripts open a preview or close the
 * screen, and mActivityState and mKeepRunning carry the lifecycle state handed to the Cordova
 * view.
 */
package gn.com.android.theme.net;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import gn.com.android.theme.R;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.widget.GnWebView;

import java.util.ArrayList;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NetThemeListActivity extends Activity implements CordovaInterface,
		View.OnClickListener,View.OnLongClickListener{
	
	private static final String TAG = "NetThemeListActivity";
	
	private LinearLayout mLoadingBar = null;
	private String mListurl;
	private Context mContext;
	private Spinner mSpinner;
	private ArrayAdapter<String> mCatagoryAdapter;//分类adapter
	private NetThemeModel mNetThemeModel;
	private String mTopic = null;
	private String mSource;
	private String mSort;
	private NetThemeUtil mNetThemeUtil;
	private Button mHotBtn;
	private ImageView mTransitionImageView;
	private boolean mDissTransView;
	private GnWebView mWebView;
	private Button mNewBtn;
	private LinearLayout mListTitle;
	
    private CordovaWebViewClient mWebViewClient;
    private CordovaChromeClient mWebViewChromeClient;
    
    private String mCatagoryId;  //分类id
    private boolean mIsEorro;
    /**
     * Passed to the web view on pause and resume; loadWebView rereads it from the keepRunning
     * extra, and it is cleared while a plugin waits for an activity result.
     */
    protected boolean mKeepRunning = true;
    
    // 居于starting状态
    private static int sACTIVITYSTARTING = 0;
    // 居于running状态
    private static int sACTIVITYRUNNING = 1;
    /**
     * Set by endActivity during finish, so onPause skips handlePause once the view has been
     * destroyed.
     */
    private static int sACTIVITYEXITING = 2;
    
    
    //保存当前activity生命周期的变量
    private int mActivityState = sACTIVITYSTARTING;
    
    // Plugin to call when activity result is received
    protected IPlugin mActivityResultCallback = null;
    /**
     * Copy of mKeepRunning taken in startActivityForResult; onResume restores it and then resets
     * it to false.
     */
    protected boolean mActivityResultKeepRunning;
    protected boolean mCancelLoadUrl = false;
    /**
     * Read by SpinnerOnSelectListener so that only selections after the first one reload the list.
     */
    private boolean mIsFirst = true;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.gn_theme_list_main);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		mListurl = getIntent().getStringExtra("listurl");
		mTopic = getIntent().getStringExtra("topic");
		String parameter = getIntent().getStringExtra("parameter");
		// These defaults match the first spinner entry, the "all" category with id "0", and
		// ordering by id; the first load passes neither value, so its URL has no tid or orderby.
		mCatagoryId = "0";
		mSort = "id";
		mNetThemeUtil = NetThemeUtil.getInstance();
		mNetThemeUtil.setContext(this);
		// Must run before the topic check and before initView, because a parameter extra replaces
		// mTopic and mListurl, and both of those steps read them.
		spiltParamter(parameter);
		// Only the literal string "null" selects the category mode; the model must have this
		// activity's handler and context before initView asks it for categories.
		if("null".equals(mTopic)){
			DebugUtil.debug("chenql", "list onCreate");
			mNetThemeModel = NetThemeModel.getInstance();
			mNetThemeModel.setHandler(mHandler);
			mNetThemeModel.setContext(this);
		}
		
		setTitle(("null".equals(mTopic)) ? getResources().getString(R.string.online) : mTopic);
		initView();
		// Page scripts reach this activity through the callback until finish unregisters it.
		NetThemeUtil.registerCallbackPlugin(NetThemeUtil.CALLBACKLIST,
				new CallbackList());
		mDissTransView = true;
		mTransitionImageView.setOnClickListener(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	/**
     * 主界面以及子view的初始化
     */
	private void initView() {
		mWebView = (GnWebView) findViewById(R.id.webView);
		mSpinner = (Spinner) findViewById(R.id.net_theme_spinner);
		mHotBtn = (Button) findViewById(R.id.gn_net_hot_btn);
		// The buttons and the spinner stay disabled until mHandler receives the finished message
		// from the model.
		mHotBtn.setEnabled(false);
		mNewBtn = (Button) findViewById(R.id.gn_net_new_btn);
		mNewBtn.setEnabled(false);
		// An existing adapter is emptied and reused so categories are not added twice.
		if(mCatagoryAdapter != null){
			mCatagoryAdapter.clear();
		}else{
			mCatagoryAdapter = new ArrayAdapter<String>(mContext, R.layout.gn_theme_net_spinner);
		}
		mSpinner.setAdapter(mCatagoryAdapter);
		mSpinner.requestFocus();
		mSpinner.setSelected(true);
		mSpinner.setOnItemSelectedListener(new SpinnerOnSelectListener());
		mSpinner.setEnabled(false);
		mTransitionImageView = (ImageView) findViewById(R.id.transimageView);
		mLoadingBar = (LinearLayout) findViewById(R.id.list_loading);
		mListTitle = (LinearLayout) findViewById(R.id.net_theme_list_title);
		if("null".equals(mTopic)){
			mListTitle.setVisibility(View.VISIBLE);
			mNetThemeModel.getCatagoryDataSource(mCatagoryAdapter);
		}
		// The clients must exist before initWebView installs them, and the view must be set up
		// before the first loadWebView.
		mWebViewClient = new NetPreWebViewClient(this, mWebView);
        mWebViewChromeClient = new NetCordovaChromeClient(this, mWebView);
		initWebView();
		loadWebView(mListurl, null, null);
	} 
	
	private void initWebView() {
        //设置WebViewClient的具体实例  
		mWebView.setWebViewClient(mWebViewClient);  
        // 设置WebViewChromeClient的具体实例  
		mWebView.setWebChromeClient(mWebViewChromeClient);  
		
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until the first page finishes;
		// NetPreWebViewClient.onPageFinished then unblocks them.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		// 启用WebView的缓存机制
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(NetThemeUtil.WEB_APP_CACHE);
		mWebView.getSettings().setAppCachePath(
				this.getActivity().getApplicationContext().getDir("appcache", Context.MODE_PRIVATE)
						.getPath());
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebViewClient.setWebView(mWebView);
		mWebViewChromeClient.setWebView(mWebView);
		mWebView.setOnLongClickListener(this);
    }

	/**
     * 网页开始加载时调用
     * @param title
     * @param message
     */
	public void webViewStart(String title, String message){
		DebugUtil.debug("chenql", "webViewStart");
		mLoadingBar.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);
		// Clears the error flag so onProgressChanged may hide the loading bar for this new load.
		mIsEorro = false;
	}
	
	public void webViewStop() {
		DebugUtil.debug("chenql", "webViewStop");
		mLoadingBar.setVisibility(View.INVISIBLE);
		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void cancelLoadUrl() {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(IPlugin plugin) {
		this.mActivityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(IPlugin plugin, Intent intent, int requestCode) {
        this.mActivityResultCallback = plugin;
        this.mActivityResultKeepRunning = this.mKeepRunning;

        // A plugin waiting for a result stops keepRunning until it is back
        if (plugin != null) {
            this.mKeepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void finish() {
		NetThemeUtil.unregisterCallbackPlugin(NetThemeUtil.CALLBACKLIST);
		// The Cordova view is stopped and destroyed here; an IllegalArgumentException from
		// handleDestroy is ignored so finishing still completes.
		mWebView.stopLoading();
		try {
			mWebView.handleDestroy();
		} catch (IllegalArgumentException exception) {
		}
		// Marks the state as exiting before super.finish, which keeps onPause from calling
		// handlePause on the destroyed view.
		endActivity();
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change, such as a rotation, closes this screen.
		finish();
	}
	
	class NetPreWebViewClient extends CordovaWebViewClient {

        public NetPreWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        	super(cordova, view);
        }

        @Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Each navigation is loaded into this same view, and returning false lets the view
        	// carry it on.
        	view.loadUrl(url);
        	return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	// Each page start shows the loading bar and hides the view until progress passes 50.
        	webViewStart("","");
        }

        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	mWebView.getSettings().setBlockNetworkImage(false);
        	// Re-arms the one-time hide in onProgressChanged for the next load.
        	mDissTransView =  true;
        }

        public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	DebugUtil.debug("chenqinglin", "onReceivedError=");
            mTransitionImageView.setVisibility(View.VISIBLE);
            mTransitionImageView
					.setImageResource(R.drawable.net_webview_load_fail);
			mWebView.setVisibility(View.INVISIBLE);
			mLoadingBar.setVisibility(View.INVISIBLE);
			// Stops onProgressChanged from revealing the failed page.
			mIsEorro = true;
		}
    }
	
	class NetCordovaChromeClient extends CordovaChromeClient{

        public NetCordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}

		@Override
        public void onProgressChanged(WebView view, int progress) {
        	super.onProgressChanged(view, progress);
        	// Acts once per load: at progress 51 with no error the bar is hidden and
        	// mDissTransView turns false, so later values up to 100 do nothing until
        	// onPageFinished sets it again.
        	if(progress > 50 && mDissTransView && !mIsEorro){
        		DebugUtil.debug("chenql", "onProgressChanged close");
        		webViewStop();
        		mDissTransView = false;
        	}
        }
    }
	
	/**
	 * 打开webview详情页面，并将preurl地址传入
	 * @param identify
	 * @param title
	 * @param preurl
	 * @param downloadUrl
	 */
	public void startPreActivity(final String identify,final String title,final String preurl, final String downloadUrl)
	{
		Intent intent = new Intent(mContext, NetThemePreActivity.class);
		intent.putExtra("identify", identify);
		intent.putExtra("title", title);
		intent.putExtra("preurl", preurl);
		intent.putExtra("downloadurl", downloadUrl);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		DebugUtil.debug(TAG, "onOptionsItemSelected=" + item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class CallbackList implements NetThemePlugin.CallbackPlugin {

		@Override
		public void backPressedTheme(JSONArray message) {
			// A back request from the page closes the screen through finish, which also
			// unregisters this callback.
			NetThemeListActivity.this.finish();
		}

		@Override
		public void startNetThemePreActivity(JSONArray message) {
			DebugUtil.debug("chenql", "startNetThemePreActivity");
			String identify = null;
			String preurl = null;
			String title = null;
			String downloadurl = null;
			// The array holds identify, title, preview URL and download URL at indices 0 to 3. If
			// one is missing, the exception is printed, later values stay null, and the preview
			// still opens when the network is available.
			try {
				identify = message.getString(0);
				title = message.getString(1);
				preurl = message.getString(2);
				downloadurl = message.getString(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (NetThemeUtil.isNetworkAvailable(true,mContext)) {
				startPreActivity(identify, title,preurl, downloadurl);
			}
		}

		@Override
		public void startNetThemeListActivity(JSONArray message) {

		}

		@Override
		public void reloadPreTheme(JSONArray message){
			
		}
	}
	
	public void onClickHot(View v){
		// Hot keeps the current category and orders by down; onClickNew orders by id.
		setBtnState(true);
		mSort = "down";
		loadWebView(mListurl, mCatagoryId, mSort);
	}
	
	public void onClickNew(View v){
		setBtnState(false);
		mSort = "id";
		loadWebView(mListurl, mCatagoryId, mSort);
	}
	
	class SpinnerOnSelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adpter, View view, int pos,
				long id) {
			DebugUtil.debug("chenql", "url pos " + pos);
			// 首次选中由初始化触发，不重新加载
			if(mIsFirst){
				mIsFirst = false;
			}else{
				// Spinner positions match the model's list indices, where index 0 is the prepended
				// "all" entry with id "0".
				ArrayList<NetThemeCatagoryItem> catagoryList = mNetThemeModel
						.getCatagoryList();
				if (catagoryList != null) {
					mCatagoryId = catagoryList.get(pos).getId();
					loadWebView(mListurl, mCatagoryId, mSort);
				}
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadWebView(String url, String id, String sort){
		// keepRunning comes from the intent extras and defaults to true.
		mKeepRunning = getBooleanProperty("keepRunning", true);
		// Ensures a query part so every parameter can be joined with "&": base L with id "3" and
		// sort "down" becomes L?&tid=3&orderby=down before the device params are added.
		if(!url.contains("?")){
			url = url + "?";
		}
		// tid and orderby are added only in category mode, where mTopic is the string "null".
		if(id != null && "null".equals(mTopic)){
			url = url + "&" + "tid" + "=" + id;
		}
		if(sort != null && "null".equals(mTopic)){
			url = url + "&" + "orderby" + "=" + sort;
		}
		// Without a network nothing loads; the failure image is shown, and tapping it retries
		// through onClick.
		if(NetThemeUtil.isNetworkAvailable(true,mContext)){
			mTransitionImageView.setVisibility(View.INVISIBLE);
			mLoadingBar.setVisibility(View.VISIBLE);
			mWebView.clearView();
			// The device params from NetThemeUtil are appended last, and only when a load actually
			// starts.
			url = url + NetThemeUtil.getParams();
			DebugUtil.debug("chenql", "list onCreate" + url);
			mWebView.loadUrl(url);
		}else{
            mTransitionImageView.setVisibility(View.VISIBLE);
            mTransitionImageView
					.setImageResource(R.drawable.net_load_fail);
			mLoadingBar.setVisibility(View.INVISIBLE);
		}
		DebugUtil.debug("NetThemeListActivity", "url chenql " + url);
	}
	
	/**
	 * Swaps the two buttons' backgrounds to mark which ordering is active.
	 */
	private void setBtnState(boolean isHot){
		if(isHot){
			mNewBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_bt_select));
			mHotBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_bt));
		}else{
			mNewBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_bt));
			mHotBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_bt_select));
		}
	}
	
	private void setAnimation(WebView view){
		NetThemeUtil.startAnimation(view,mTransitionImageView, this);
	}
	
	/**
	 * Created on the main thread, so the model's posts from its worker run there. The model posts
	 * the adapter fill before sending this message, so the adapter already holds the categories
	 * when position 0 is selected.
	 */
	private Handler mHandler = new Handler(){	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NETSPINNERFINISH:
					mSpinner.setSelection(0);
					mSpinner.setSelected(true);
					mSpinner.setEnabled(true);
					mHotBtn.setEnabled(true);
					mNewBtn.setEnabled(true);
					mListTitle.setVisibility(View.VISIBLE);
					
					break;
				default:
					break;
			}
			
		};
	};
	
	/**
	 * Must equal the value that NetThemeModel sends.
	 */
	private final static int NETSPINNERFINISH = 0;

	@Override
	public void onClick(View v) {
		// Retry for the transition image: in category mode with a network it clears and refetches
		// the categories, then reloads with the current category and order.
		if("null".equals(mTopic) && NetThemeUtil.isNetworkAvailable(false,this)){
			mListTitle.setVisibility(View.VISIBLE);
			mCatagoryAdapter.clear();
			mNetThemeModel.getCatagoryDataSource(mCatagoryAdapter);
		}
		loadWebView(mListurl, mCatagoryId, mSort);
	}
	
	public boolean getBooleanProperty(String name, boolean defaultValue) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        Boolean p;
        try{
        	// A missing key yields null without an exception and returns the default; a value of
        	// another type counts as true only if its text is exactly "true".
        	p = (Boolean) bundle.get(name);
        }catch(ClassCastException e){
        	String strValue = bundle.get(name).toString();
            if ("true".equals(strValue)){
            	p = true;
            }else{
            	p = false;
            }
        }
        if (p == null) {
            return defaultValue;
        }
        return p.booleanValue();
    }
	
	/**
	 * Stores the value in this activity's intent, where getBooleanProperty reads it later.
	 */
	public void setBooleanProperty(String name, boolean value) {
        this.getIntent().putExtra(name, value);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mActivityState != sACTIVITYEXITING && mWebView != null) {
			mWebView.handlePause(mKeepRunning);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWebView.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate only marks the activity as running; handleResume runs
		// only on later resumes.
		if (mActivityState == sACTIVITYSTARTING) {
			mActivityState = sACTIVITYRUNNING;
			return;
		} else if (mWebView != null) {
			mWebView.handleResume(mKeepRunning, mActivityResultKeepRunning);

			// Restore keepRunning saved before starting an activity for a result
			if (mActivityResultKeepRunning) {
				mKeepRunning = mActivityResultKeepRunning;
				mActivityResultKeepRunning = false;
			}
		}
	}
	
	public void endActivity() {
		mActivityState = sACTIVITYEXITING;
	}

	/**
     * The final call you receive before your activity is destroyed.
     */
	@Override
	protected void onDestroy() {
		// Runs after finish, which has already called handleDestroy; an IllegalArgumentException
		// here is ignored as well.
		super.onDestroy();
		try {
			mWebView.stopLoading();
			mWebView.handleDestroy();
		} catch (IllegalArgumentException exception) {
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		IPlugin callback = this.mActivityResultCallback;
		// Hands the result to the plugin recorded by setActivityResultCallback or
		// startActivityForResult; when there is none, the result is dropped.
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void spiltParamter(final String paramter){
		if(paramter != null){
			try{
				// Expects comma-space separated parts, where parts 1 to 3 each hold a value
				// between the first pair of single quotes. For x, 'A', 'B', 'C' the topic is A,
				// the source is B and the list URL is C. Any failure is printed, and fields
				// already assigned keep their new values.
				String [] Arr = paramter.split(", ");
				mTopic = Arr[1].split("'")[1];
				mSource = Arr[2].split("'")[1];
				mListurl = Arr[3].split("'")[1];		
				// Adds a source marker and a params value built from NetThemeUtil's device fields
				// joined by underscores, after the shared Android version field is overwritten
				// with a fixed value.
				mListurl = mListurl + "&" + "source" + "=" + "browser";
				NetThemeUtil.sPHONEANDROIDVERSION = "4.0.4";
				String split = "_";
				String support = NetThemeUtil.sPHONESUPPORLOCKSTYLE,
						local = NetThemeUtil.sPHONELOCAL,
						screen = NetThemeUtil.sPHONEDISPLAY,
						androidVersion = "android" + NetThemeUtil.sPHONEANDROIDVERSION,
						rom = NetThemeUtil.sPHONEROMVERSION,
						phoneName = NetThemeUtil.sPHONEMODEL,
						iconcontent = "white";
				mListurl = mListurl + "&" + "params" + "=" + support + split + local + split + screen + split + 
						"1" + split + 
						androidVersion + split + rom + split + phoneName +split + iconcontent;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes long presses on the web view so no other long-press handling runs.
		return true;
	}
	
}

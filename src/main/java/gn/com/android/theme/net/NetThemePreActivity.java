/*
 * Shows a web preview page for one downloadable theme and drives its download, apply and delete
 * buttons. The launch extras give the preview URL, download URL, title and identify, and the URL's
 * second and third values enable the previous and next menu items. URLs loaded inside the page can
 * carry a new theme's fields, which are parsed and passed to postChange to refresh the whole
 * screen. Download progress comes in through DownloadCallback and is turned into messages on the
 * static sHandler. The handler sends them to the static DownloadOperator, DeleteOperator and
 * ReloadWebViewOperator set in onCreate, which switch the buttons with setStateBtn. The activity
 * is also the Cordova host for its GnWebView and forwards pause, resume, destroy and activity
 * results to it.
 */
package gn.com.android.theme.net;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.download.DownloadItemInfo;
import gn.com.android.theme.local.LocalApplyOperator;
import gn.com.android.theme.module.ApplyUpdateDB;
import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.module.ThemeAction;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;
import gn.com.android.theme.widget.GnImageTextButton;
import gn.com.android.theme.widget.GnWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.json.JSONArray;

public class NetThemePreActivity extends Activity implements CordovaInterface,
        View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "NetThemePreActivity";

    /**
     * Button layouts passed to setStateBtn. APPLAY shows apply and delete for an installed theme.
     * DOWNLOAD is the queued layout with only cancel. DOWNLOADING adds the progress bar and
     * percentage, DOWNLOADFAIL adds retry, and DEFAULT shows only the download button.
     */
    private static final int APPLAY = 0;
    private static final int DOWNLOAD = 1; // 主题正在下载或者正在排队
    private static final int DOWNLOADING = 2; // 主题正在下载
    private static final int DOWNLOADFAIL = 3; // 主题下载失败
    private static final int DEFAULT = 4; // 默认，可下载
    /**
     * Flags read by NetConfigDialogFragment. DELETEDIALOG is also the sHandler code that triggers
     * deletion, and RELOADWEBVIEW is the handler code routed to ReloadWebViewOperator.
     */
    private static final int CONFIGDIALOG = 201301017;
    private static final int DELETEDIALOG = 201301018;
    private static final int RELOADWEBVIEW = 20130128;

    /**
     * These are static so the static handler can reach them. Each onCreate that gets a preurl
     * replaces them, so handler messages go to the operators of the most recently set-up instance.
     */
    private static DeleteOperator sDeleteOperator;
    private static DownloadOperator sDownloadOperator;
    private static ReloadWebViewOperator sWebViewOperator;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that loads
     * this class. It turns DownloadCallback and dialog messages into UI updates. For DOWNLOADING,
     * obj carries the percent as an Integer: obj 42 moves the bar to 42 and shows "42%".
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetThemeUtil.DOWNLOADING:
                    int percent = (Integer) msg.obj;
                    sDownloadOperator.downloadIng(percent);

                    break;
                case NetThemeUtil.DOWNLOADFINISH:
                    DebugUtil.debug(TAG, "DOWNLOADFINISH");
                    sDownloadOperator.downloadSuc();
                    break;
                case NetThemeUtil.DOWNLOADFAIL:
                    sDownloadOperator.downloadFail();
                    break;
                // DownloadCallback forwards this same code, and the handler uses it to switch the
                // buttons to the retry layout through downloadRefresh.
                case 20121224:
                    sDownloadOperator.downloadRefresh();
                    break;
                // Posted by the OK button of the delete confirmation dialog.
                case NetThemePreActivity.DELETEDIALOG:
                    sDeleteOperator.deleteItem();
                    break;
                case RELOADWEBVIEW:
                    sWebViewOperator.reloadWebView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * setStateBtn shows mPretool only in the APPLAY state and shows mPrefoot in every other state.
     */
    private RelativeLayout mPretool;
    private RelativeLayout mPrefoot;
    private RelativeLayout mDownloadbar;
    private ProgressBar mDownloadProgressbar;
    private GnImageTextButton mApplybtn;
    private GnImageTextButton mDeletebtn;
    private GnImageTextButton mDownloadbtn;
    private GnImageTextButton mPausebtn;
    private GnImageTextButton mContinebtn;
    private GnImageTextButton mCanclebtn;
    private GnImageTextButton mRetrybtn;
    private TextView mProgresstxt;
    private TextView mDownloadedxt;
    private ImageView mTransitionImageView;
    /**
     * Fields of the theme now shown. The launch intent sets them, and onNewIntent or theme URLs
     * loaded in the page overwrite them.
     */
    private String mDownloadurl;
    private String mPreurl;
    private String mTitle;
    private String mIdentify;
    private GnWebView mWebView;
    private LinearLayout mLoadingBar = null;
    private NetThemeUtil mNetThemeUtil;
    private Context mContext;
    private NetThemeDownloadFactory mFactory;
    private CordovaWebViewClient mWebViewClient;
    private CordovaChromeClient mWebViewChromeClient;
    private DbOperator mDbOperator;
    /**
     * Values of the preview URL's second and third parameters, kept as strings. After trimming,
     * "0" disables the matching previous or next menu item.
     */
    private String mNetLeft = "0";
    private String mNetRight = "0";
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why setMenuItem checks them.
     */
    private MenuItem mMenuLeft;
    private MenuItem mMenuRigth;
    /**
     * mDissTransView is set when each page starts and cleared once the page has been revealed, so
     * the reveal happens once per load. mIsEorro blocks that reveal after a load error. mReloadJs
     * is cleared by previous and next so that the following onPageStarted skips webViewStart once.
     */
    private boolean mDissTransView;
    private boolean mIsEorro;
    private boolean mReloadJs = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mContext = this;
        // When the preurl extra is missing, nothing below runs: no layout is inflated and no
        // operator or callback is created.
        mIdentify = getIntent().getStringExtra("identify");
        mPreurl = getIntent().getStringExtra("preurl");
        if (mPreurl != null) {
            mDownloadurl = getIntent().getStringExtra("downloadurl");
            mTitle = getIntent().getStringExtra("title");
            // The URL needs at least three '&'-separated parts, each with a value after '='. For
            // "p?id=9&left=3&right=0", mNetLeft becomes "3" and mNetRight "0". A shorter URL
            // throws ArrayIndexOutOfBoundsException.
            mNetLeft = mPreurl.split("&")[1].split("=")[1];
            mNetRight = mPreurl.split("&")[2].split("=")[1];
            setContentView(R.layout.gn_theme_pre_main);
            mNetThemeUtil = NetThemeUtil.getInstance();
            mNetThemeUtil.setContext(this);
            mDbOperator = new DbOperator(this);
            // Replacing the static operators makes sHandler dispatch into this instance.
            sDeleteOperator = new DeleteOperator();
            sDownloadOperator = new DownloadOperator();
            sWebViewOperator = new ReloadWebViewOperator();
            // The page's plugin reaches this screen under the CALLBACKPRE key. finish() removes
            // the registration again.
            NetThemeUtil.registerCallbackPlugin(NetThemeUtil.CALLBACKPRE,
                    new CallbackPre());
            initView();
            // Hardware acceleration is turned on for the window, while initWebView puts the web
            // view itself on a software layer.
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Looks up the views, builds the Cordova clients and installs them in initWebView. It then
     * calls postChange, which needs mFactory, so the factory must be created first.
     */
    private void initView() {
        DebugUtil.debug(TAG, "preurl" + mPreurl + "mIdentify" + mIdentify);
        mWebView = (GnWebView) findViewById(R.id.webView);
        // The web view calls CallbackFinish when it wants this activity closed.
        mWebView.registerCallback(new CallbackFinish());
        mDownloadbtn = (GnImageTextButton) findViewById(R.id.btn_download);
        mPausebtn = (GnImageTextButton) findViewById(R.id.btn_pause);
        mContinebtn = (GnImageTextButton) findViewById(R.id.btn_continue);
        mCanclebtn = (GnImageTextButton) findViewById(R.id.btn_cancle);
        mRetrybtn = (GnImageTextButton) findViewById(R.id.btn_retry);
        mDownloadProgressbar = (ProgressBar) findViewById(R.id.download_progress);
        mPretool = (RelativeLayout) findViewById(R.id.pre_tools);
        mPrefoot = (RelativeLayout) findViewById(R.id.pre_foot);
        mApplybtn = (GnImageTextButton) findViewById(R.id.btn_apply);
        mDeletebtn = (GnImageTextButton) findViewById(R.id.btn_delete);
        mProgresstxt = (TextView) findViewById(R.id.progress_txt);
        mDownloadedxt = (TextView) findViewById(R.id.downloaded_txt);
        mTransitionImageView = (ImageView) findViewById(R.id.transimageView);
        // Tapping the failure image calls onClick, which reruns postChange and so retries the
        // load.
        mTransitionImageView.setOnClickListener(this);
        mLoadingBar = (LinearLayout) findViewById(R.id.list_loading);
        mDownloadbar = (RelativeLayout) findViewById(R.id.download_bar);
        mWebViewClient = new NetPreWebViewClient(this, mWebView);
        mWebViewChromeClient = new NetCordovaChromeClient(this, mWebView);
        initWebView();
        mFactory = new NetThemeDownloadFactory();
        postChange();
    }

    /**
     * The app cache goes in the private "appcache" directory, limited to
     * NetThemeUtil.WEB_APP_CACHE. Over-scroll is switched off, and long presses go to onLongClick,
     * which consumes them.
     */
    private void initWebView() {
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebViewChromeClient);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(NetThemeUtil.WEB_APP_CACHE);
        mWebView.getSettings().setAppCachePath(
                getActivity().getApplicationContext().
                getDir("appcache", Context.MODE_PRIVATE).getPath());
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setOnLongClickListener(this);
        mWebViewClient.setWebView(mWebView);
        mWebViewChromeClient.setWebView(mWebView);
    }

    /**
     * Hides the page behind the loading bar while it loads; both arguments are ignored.
     * onPageStarted calls it unless mReloadJs has been cleared.
     */
    public void webViewStart(String description, String url) {

        mLoadingBar.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        DebugUtil.debug("chenql", "chenql webViewStart");
    }

    /**
     * Undoes webViewStart. The chrome client calls it once load progress passes 50.
     */
    public void webViewStop() {
        mLoadingBar.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        DebugUtil.debug("chenql", "chenql webViewStop");
    }

    /**
     * startDownload is reached only when NetThemeUtil.isNetworkAvailable returns true. The other
     * button handlers make the same check.
     */
    public void onClickDownLoad(View v) {
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            startDownload();
        }
    }

    public void onClickPauseDownload(View v) {
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            DebugUtil.debug("chenql", "onClickPauseDownload");
            // After the pause, the progress layout stays and setStateBtn copies the factory's
            // current percent into it.
            mFactory.pauseDownload(mIdentify);
            setStateBtn(DOWNLOADING);
        }
    }

    public void onClickContinueDownload(View v) {
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            DebugUtil.debug("chenql", "onClickContinueDownload");
            // A download the factory knows as cancelled is resumed in place and the layout goes
            // back to DOWNLOAD. Otherwise startDownload queues a new download, which still reuses
            // any stored path and partial length.
            if (mFactory.isDownloadCancle(mIdentify)) {
                DebugUtil.debug("chenql", "isDownloadCancle");
                mFactory.resumeDownload(mIdentify);
                setStateBtn(DOWNLOAD);
            } else {
                startDownload();
            }
        }
    }

    public void onClickCancleDownload(View v) {
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            DebugUtil.debug("chenql", "onClickCancleDownload");
            // Cancelling returns the screen to the plain download button.
            mFactory.cancleDownload(mIdentify);
            setStateBtn(DEFAULT);
        }
    }

    /**
     * Checks the network, the SD card mount and selectSDPath, then queues a DownloadItemInfo with
     * mFactory and shows the DOWNLOAD layout. If selectSDPath returns false, nothing is queued and
     * the buttons stay as they are.
     */
    private void startDownload() {
        String url = mDownloadurl;
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            if (!StaticFunctionUtil.checkSDCardMount(this)) {
                Toast.makeText(mContext, R.string.theme_sd_unmount,
                        Toast.LENGTH_LONG).show();
            } else {
                boolean downloadFlag = StaticFunctionUtil.selectSDPath(mContext);
                if (downloadFlag) {
                    String mDownloadDir = StaticUtils.CURRENT_SDCARD_THEME_PATH
                            + "/";
                    // mkdir creates only the last directory level, so the parent theme path has to
                    // exist already.
                    if (!new File(mDownloadDir).exists()) {
                        new File(mDownloadDir).mkdir();
                    }
                    // If a path is stored for this identify, an interrupted download continues
                    // into the same file. Otherwise the name is the theme directory, then the
                    // current millisecond clock, then ".gnz".
                    String downedPath = mFactory
                            .downloadedPathDatabase(mIdentify);
                    if (downedPath.isEmpty()) {
                        downedPath = mDownloadDir
                                + String.valueOf(System.currentTimeMillis())
                                + ".gnz";
                    }
                    // The byte count already stored for this identify goes into mPartlen, so the
                    // download can start from that offset.
                    long partlen = mFactory.downloadedFromDatabase(mIdentify);
                    DebugUtil.debug("chenql", "url" + url +"identify" +mIdentify+ "Path"+downedPath+"len"
                            +partlen );
                    // The callback is registered before addDownload so that every progress report
                    // for this identify reaches this screen.
                    mFactory.registerDownloadCallBack(mIdentify,
                            new DownloadCallback());
                    DownloadItemInfo mDLInfo = new DownloadItemInfo();
                    mDLInfo.mUrl = url;
                    mDLInfo.mPath = downedPath;
                    mDLInfo.mIdentify = mIdentify;
                    mDLInfo.mTitle = mTitle;
                    mDLInfo.mPreurl = mPreurl;
                    mDLInfo.mPartlen = partlen;
                    mFactory.addDownload(mDLInfo);
                    setStateBtn(DOWNLOAD);
                }
            }

        }

    }

    /**
     * Only changes visibility and enabled state. The DOWNLOADING case also copies
     * mFactory.downloadProgress into the bar and text; a value of 37 shows "37%". A flag outside
     * the five states changes nothing.
     */
    private void setStateBtn(int flag) {
        switch (flag) {
            case APPLAY:
                mPrefoot.setVisibility(View.GONE);
                mPretool.setVisibility(View.VISIBLE);
                mDownloadbtn.setVisibility(View.GONE);
                mApplybtn.setVisibility(View.VISIBLE);
                mDeletebtn.setVisibility(View.VISIBLE);
                mDownloadbar.setVisibility(View.GONE);
                break;
            case DOWNLOAD:
                mPrefoot.setVisibility(View.VISIBLE);
                mPretool.setVisibility(View.GONE);
                mPausebtn.setVisibility(View.GONE);
                mCanclebtn.setVisibility(View.VISIBLE);
                mRetrybtn.setVisibility(View.GONE);
                mContinebtn.setVisibility(View.GONE);
                mDownloadbtn.setVisibility(View.GONE);
                mDownloadbar.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                mPrefoot.setVisibility(View.VISIBLE);
                mPausebtn.setVisibility(View.GONE);
                mPausebtn.setEnabled(false);
                mCanclebtn.setVisibility(View.VISIBLE);
                mContinebtn.setVisibility(View.GONE);
                mRetrybtn.setVisibility(View.GONE);
                mDownloadbtn.setVisibility(View.GONE);
                mPretool.setVisibility(View.GONE);
                mDownloadbar.setVisibility(View.VISIBLE);
                mDownloadProgressbar
                        .setProgress(mFactory.downloadProgress(mIdentify));
                mProgresstxt.setText(mFactory.downloadProgress(mIdentify) + "%");
                break;
            case DOWNLOADFAIL:
                mPrefoot.setVisibility(View.VISIBLE);
                mPretool.setVisibility(View.GONE);
                mPausebtn.setVisibility(View.GONE);
                mCanclebtn.setVisibility(View.VISIBLE);
                mContinebtn.setVisibility(View.GONE);
                mDownloadbtn.setVisibility(View.GONE);
                mRetrybtn.setVisibility(View.VISIBLE);
                break;
            case DEFAULT:
                mPrefoot.setVisibility(View.VISIBLE);
                mPretool.setVisibility(View.GONE);
                mDownloadbtn.setVisibility(View.VISIBLE);
                mPausebtn.setVisibility(View.GONE);
                mCanclebtn.setVisibility(View.GONE);
                mContinebtn.setVisibility(View.GONE);
                mDownloadbar.setVisibility(View.GONE);
                mRetrybtn.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Teardown happens here instead of in onDestroy, so every exit that calls finish() releases
     * the plugin callback, the web view and the download callback. Those exits include home, the
     * page's back request, deletion and configuration changes.
     */
    @Override
    public void finish() {
        super.finish();
        NetThemeUtil
                .unregisterCallbackPlugin(NetThemeUtil.CALLBACKPRE);
        mWebView.stopLoading();
        try {
            // handleDestroy may throw IllegalArgumentException. It is ignored so that the download
            // callback is still unregistered.
            mWebView.handleDestroy();
        } catch (IllegalArgumentException ex) {
            // Do Nothing
        }
        // mFactory is null when onCreate skipped setup because preurl was missing.
        if (mFactory != null) {
            DebugUtil.debug("chenql", "unregisterDownloadCallBack");
            mFactory.unregisterDownloadCallBack(mIdentify);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the previous and next items, and setMenuItem enables them from mNetLeft
        // and mNetRight.
        getMenuInflater().inflate(R.menu.localpre_action_menu, menu);
        mMenuLeft = menu.findItem(R.id.menu_left);
        mMenuRigth = menu.findItem(R.id.menu_right);
        setMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_left:
                onClickLeft();
                break;
            case R.id.menu_right:
                onClickRight();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * reloadLeftRight already shows the loading bar, so mReloadJs is cleared to stop onPageStarted
     * from hiding the page a second time. The URL gets "&pam=pre" appended.
     */
    private void onClickLeft() {
        DebugUtil.debug(TAG, "onClickLeft");
        mReloadJs = false;
        reloadLeftRight("&pam=pre");
    }

    private void onClickRight() {
        DebugUtil.debug(TAG, "onClickRight");
        mReloadJs = false;
        reloadLeftRight("&pam=next");
    }

    /**
     * Loads the preview URL plus the flag plus NetThemeUtil.getParams(), for example mPreurl +
     * "&pam=next" + params. The download callback for the old identify is removed. postChange
     * passes a fresh DownloadCallback once new theme fields are parsed.
     */
    private void reloadLeftRight(String flag) {

        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            String url = mPreurl + flag;
            if (NetThemeUtil.isNetworkAvailable(true, this)) {
                mTransitionImageView.setVisibility(View.INVISIBLE);
                mLoadingBar.setVisibility(View.VISIBLE);
                mWebView.clearView();
                url = url + NetThemeUtil.getParams();
                mWebView.loadUrl(url);
            } else {
                mTransitionImageView.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.INVISIBLE);
            }
            mFactory.unregisterDownloadCallBack(mIdentify);
        }
    }

    /**
     * Called from onCreateOptionsMenu and from postChange, and it does nothing before the menu
     * exists. A value of " 0 " trims to "0" and disables its item; any other value enables it.
     */
    private void setMenuItem() {
        Log.d("chenql", "left" + mNetLeft + "right" + mNetRight);

        if (mMenuLeft != null && mMenuRigth != null) {
            if (("0").equals(mNetLeft.trim())) {
                mMenuLeft.setEnabled(false);
            } else {
                mMenuLeft.setEnabled(true);
            }
            if (("0").equals(mNetRight.trim())) {
                mMenuRigth.setEnabled(false);
            } else {
                mMenuRigth.setEnabled(true);
            }
        }

    }

    /**
     * Shows a progress dialog that cannot be cancelled. The stored path for mIdentify is then
     * looked up off the UI thread and the theme is applied with applyTheme. The dialog reuses the
     * batch-delete title resource but shows only the apply-loading message.
     */
    public void onClickApply(View v) {
        if (!StaticFunctionUtil.checkSDCardMount(getActivity())) {
            Toast.makeText(this, R.string.theme_sd_unmount, Toast.LENGTH_LONG)
                    .show();
        } else {
            DialogFragment mNewFragment = NetConfigDialogFragment.newInstance(
                    R.string.batch_del_title, CONFIGDIALOG);
            mNewFragment.show(getFragmentManager(), "dialog");

            // The database query and the apply run on the AsyncTask thread. doInBackground never
            // reads the APPLAY argument passed to execute.
            new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    String mPath = null;
                    Cursor mCursor = mDbOperator.query(
                            ThemeModel.Columns.CONTENT_URI,
                            ThemeModel.Columns.THEME_QUERY_COLUMNS,
                            "identify=?", new String[] {
                                mIdentify
                            }, "_id ASC");
                    if (mCursor != null) {
                        mCursor.moveToFirst();
                        mPath = mCursor.getString(ThemeModel.Columns.PATH_INDEX);
                        Log.d("chenql", "mPath >>>>" + mPath);
                        mCursor.close();
                    }
                    applyTheme(mIdentify, mPath);
                    return 1;
                }
            }.execute(APPLAY);
        }

    }

    /**
     * Refuses to delete the theme in use. Otherwise it asks for confirmation, and the confirmed
     * delete runs later through sHandler and DeleteOperator.
     */
    public void onClickDelete(View v) {
        if (!StaticFunctionUtil.checkSDCardMount(getActivity())) {
            Toast.makeText(this, R.string.theme_sd_unmount, Toast.LENGTH_LONG)
                    .show();
        } else {
            String mThemePackageName = null;
            try {
                // The THEME_PACKEAGE_NAME field is read by reflection to get the Settings.System
                // key whose value is used as the active theme's zip path. If the lookup fails, the
                // key stays null.
                Class<?> mSettingClass = Class.forName("android.provider.Settings");
                Field field = mSettingClass.getField("THEME_PACKEAGE_NAME");
                field.setAccessible(true);
                // For a static field the object passed to get is ignored, so String.class has no
                // effect.
                mThemePackageName = (String) field.get(String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String mPath = Settings.System.getString(
                    mContext.getContentResolver(), mThemePackageName);
            Log.d("chenql ", "onDelete" + mThemePackageName + "mPath" + mPath);
            ThemeItemInfo mItemInfo = null;
            try {
                // Any failure here leaves mItemInfo null, and then only the stored-preference
                // check below can block the delete.
                mItemInfo = StaticFunctionUtil.readZipToItem(mPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String currentIdentify = StaticFunctionUtil.readCurrentPreference(mContext);
            // The delete is blocked when this identify matches the one saved as the current
            // preference or the one inside the active theme zip. Either match shows a toast and no
            // dialog.
            if (mIdentify.equals(currentIdentify)
                    || (mItemInfo != null && mIdentify.equals(mItemInfo.mIdentify))) {
                Toast.makeText(this, R.string.delete_alert_current,
                        Toast.LENGTH_LONG).show();
            } else {
                // The dialog's OK button posts DELETEDIALOG to sHandler, and the handler calls
                // sDeleteOperator.deleteItem.
                DialogFragment newFragment = NetConfigDialogFragment
                        .newInstance(R.string.batch_del_title, DELETEDIALOG);
                newFragment.show(getFragmentManager(), "dialog");
            }
        }

    }

    public void onClickRetry(View v) {
        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            // Same choice as continue: resume a cancelled download that is still known, or else
            // call startDownload.
            if (mFactory.isDownloadCancle(mIdentify)) {
                DebugUtil.debug("chenql", "onClickRetry");
                mFactory.resumeDownload(mIdentify);
                setStateBtn(DOWNLOAD);
            } else {
                startDownload();
            }
        }

    }

    /**
     * Returns true only when the query has a first row whose identify column equals the argument.
     * A null cursor or an empty result gives false. The cursor is closed in finally, including on
     * the early return.
     */
    private boolean isExistTheme(String identify) {

        boolean result = true;
        Cursor cursor = null;

        try {
            cursor = mDbOperator.query(ThemeModel.Columns.CONTENT_URI,
                    ThemeModel.Columns.THEME_QUERY_COLUMNS, "identify=?",
                    new String[] {
                        identify
                    }, "_id ASC");

            if (cursor == null) {
                return false;
            } else {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    result = false;
                } else {
                    String identifyDB = cursor.getString(ThemeModel.Columns.IDENTIFY_INDEX);
                    if (!identify.equals(identifyDB)) {
                        result = false;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Refreshes the screen for the current theme fields: title, download binding, button layout,
     * menu state and page load. A row in the theme database wins and gives APPLAY, an active
     * download comes next and gives DOWNLOADING, and anything else gives DEFAULT. Setup,
     * onNewIntent, in-page theme URLs, the failure image and ReloadWebViewOperator all call it.
     */
    public void postChange() {
        DebugUtil.debug("chenql", "postChange  s<<<<>>>>>"
                + mIdentify);
        setTitle(mTitle);
        // Binds the factory to this identify, with a new DownloadCallback and the static handler.
        mFactory.initDownloadFactory(this, new DownloadCallback(), sHandler,
                mIdentify);
        if (isExistTheme(mIdentify)) {
            DebugUtil.debug("chenql", "apply");
            setStateBtn(APPLAY);
        } else if (mFactory.isExistsDownload(mIdentify)) {
            DebugUtil.debug("chenql", "isExistsDownload");
            setStateBtn(DOWNLOADING);
        } else {
            DebugUtil.debug("chenql", "default");
            setStateBtn(DEFAULT);
        }
        setMenuItem();

        if (NetThemeUtil.isNetworkAvailable(true, this)) {
            mTransitionImageView.setVisibility(View.INVISIBLE);
            mLoadingBar.setVisibility(View.VISIBLE);
            mWebView.clearView();
            // keepRunning comes from the intent extra of the same name, default true. onPause and
            // onResume pass it to the web view.
            keepRunning = this.getBooleanProperty("keepRunning", true);
            mWebView.loadUrl(mPreurl + NetThemeUtil.getParams());
        } else {
            // When offline, the failure image is shown in place of the page. It is clickable, so a
            // tap retries through onClick.
            mTransitionImageView.setVisibility(View.VISIBLE);
            mTransitionImageView.setImageResource(R.drawable.net_load_fail);
            mLoadingBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here closes the preview, and finish() releases its
        // resources.
        finish();
    }

    /**
     * Reuses this instance for another theme. The new intent replaces the old one so
     * getBooleanProperty reads its extras, the fields are parsed as in onCreate, and postChange
     * reloads the page. mIdentify and mPreurl are overwritten even when preurl is missing, but
     * nothing else changes in that case.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIdentify = getIntent().getStringExtra("identify");
        mPreurl = getIntent().getStringExtra("preurl");
        if (mPreurl != null) {
            mDownloadurl = getIntent().getStringExtra("downloadurl");
            DebugUtil.debug("chenql", "onNewIntent" + mIdentify + mPreurl
                    + mPreurl);
            mTitle = getIntent().getStringExtra("title");
            mNetLeft = mPreurl.split("&")[1].split("=")[1];
            mNetRight = mPreurl.split("&")[2].split("=")[1];
            mWebView.onNewIntent(intent);
            postChange();
        }

    }

    /**
     * LocalApplyOperator gets the path and identify, UpdateDb is registered as its ApplyUpdateDB,
     * and ThemeAction.apply carries the apply out. When called from onClickApply, this runs on the
     * AsyncTask thread.
     */
    private void applyTheme(String identify, String path) {
        LocalApplyOperator applyOperator = new LocalApplyOperator();
        applyOperator.initParams(path, this, identify);
        UpdateDb updateDb = new UpdateDb(getActivity(), path);
        applyOperator.registerApplyUpdateDB(updateDb);
        ThemeAction action = new ThemeAction(this);
        action.apply(applyOperator);
    }

    /**
     * CordovaInterface members. Only getActivity, getContext and startActivityForResult do
     * anything, and startActivityForResult passes the intent straight to the activity without
     * keeping the plugin.
     */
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
    }

    @Override
    public void startActivityForResult(IPlugin command, Intent intent,
            int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the transition between the page and mTransitionImageView to NetThemeUtil.
     */
    private void setAnimation(WebView view) {
        NetThemeUtil.startAnimation(view, mTransitionImageView, mContext);
    }

    class NetPreWebViewClient extends CordovaWebViewClient {

        public NetPreWebViewClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);
        }

        /**
         * Loads the URL in the same view and then returns false. If the URL splits into at least
         * seven '&' parts, it is read as a theme link. Parts 0–2 become the preview URL and the
         * left and right values, part 4 the title with unicode escapes decoded and backslashes
         * removed, part 5 the download URL and part 6 the identify; part 3 is not read. For
         * "p?x=1&l=2&r=0&a=b&t=T&d=D&i=I", mPreurl becomes "p?x=1&l=2&r=0" and mIdentify "I", and
         * then postChange runs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugUtil.debug("chenql", "NetPreWebViewClient" + url);
            view.loadUrl(url);
            try {
                String[] msgStrr = url.split("&");
                if (msgStrr.length < 7) {
                    return false;
                }
                mNetLeft = msgStrr[1].split("=")[1];
                mNetRight = msgStrr[2].split("=")[1];
                mPreurl = msgStrr[0] + "&" + msgStrr[1] + "&" + msgStrr[2];
                mTitle = NetThemeUtil.unicodeToString(
                        (msgStrr[4].split("=")[1])).replace("\\", "");
                mDownloadurl = msgStrr[5].split("=")[1];
                mIdentify = msgStrr[6].split("=")[1];
                postChange();
            } catch (Exception e) {

            }

            return false;
        }

        /**
         * Sets up the one-time reveal in onProgressChanged and clears the error flag. If previous
         * or next cleared mReloadJs, webViewStart is skipped this once and the flag is set back to
         * true.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mDissTransView = true;
            mIsEorro = false;
            if (mReloadJs) {
                webViewStart("", "");
            } else {
                mReloadJs = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Shows the web failure image over a hidden web view. mIsEorro stops onProgressChanged
         * from revealing the page afterwards.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadingBar.setVisibility(View.INVISIBLE);
            mTransitionImageView.setVisibility(View.VISIBLE);
            mTransitionImageView
                    .setImageResource(R.drawable.net_webview_load_fail);
            mWebView.setVisibility(View.INVISIBLE);
            mIsEorro = true;
        }

    }

    /**
     * Only mTransitionImageView registers this listener, so a tap on the failure image retries the
     * full refresh.
     */
    @Override
    public void onClick(View v) {
        postChange();
    }

    /**
     * A static class, so the framework can recreate it. The title and flag live in the arguments
     * bundle and therefore survive that recreation.
     */
    public static class NetConfigDialogFragment extends DialogFragment {

        public static NetConfigDialogFragment newInstance(int title, int flag) {
            NetConfigDialogFragment frag = new NetConfigDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("flag", flag);
            frag.setArguments(args);
            return frag;
        }

        /**
         * CONFIGDIALOG gives a progress dialog that cannot be cancelled. DELETEDIALOG gives a
         * confirmation whose OK posts DELETEDIALOG to sHandler, while Cancel only closes it. Any
         * other flag returns null, and only the delete dialog uses the title argument.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            int flag = getArguments().getInt("flag");
            int title = getArguments().getInt("title");
            switch (flag) {
                case CONFIGDIALOG:
                    dialog = new ProgressDialog(getActivity(), 6);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    ((ProgressDialog) dialog).setMessage(getActivity()
                            .getString(R.string.apply_loading));
                    break;
                case DELETEDIALOG:
                    dialog = new AlertDialog.Builder(getActivity(), 6)
                            .setMessage(R.string.batch_del_body)
                            .setTitle(title)
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            sHandler.sendEmptyMessage(DELETEDIALOG);
                                        }
                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    })
                            .create();
                    break;

            }
            return dialog;
        }

    }

    /**
     * The download factory calls this. Each known state becomes an sHandler message with the same
     * code, and only DOWNLOADING attaches the percent. For any other state a message is obtained
     * but never sent.
     */
    private class DownloadCallback implements IDownloadCallback {
        @Override
        public void setDownloadState(int downloadState, int precent) {
            Message message = sHandler.obtainMessage();
            switch (downloadState) {
                case NetThemeUtil.DOWNLOADING:
                    message.what = NetThemeUtil.DOWNLOADING;
                    message.obj = precent;
                    sHandler.sendMessage(message);
                    break;
                case NetThemeUtil.DOWNLOADFINISH:
                    DebugUtil.debug("chenql", "pre suc");
                    message.what = NetThemeUtil.DOWNLOADFINISH;
                    sHandler.sendMessage(message);
                    break;
                case NetThemeUtil.DOWNLOADFAIL:
                    message.what = NetThemeUtil.DOWNLOADFAIL;
                    sHandler.sendMessage(message);
                    break;
                case 20121224:
                    message.what = 20121224;
                    sHandler.sendMessage(message);
                    break;
            }

        }
    }

    /**
     * Lets a RELOADWEBVIEW message rerun postChange on the current instance.
     */
    private class ReloadWebViewOperator {
        public void reloadWebView() {
            postChange();
        }
    }

    /**
     * Runs on the handler's thread. Failure resets the bar, returns to DEFAULT and shows a toast.
     * The refresh code shows the retry layout. Progress updates the bar and text, and success
     * hides the bar and switches to APPLAY.
     */
    private class DownloadOperator {

        public void downloadFail() {
            mDownloadbar.setVisibility(View.GONE);
            mDownloadProgressbar.setProgress(0);
            setStateBtn(DEFAULT);
            Toast.makeText(mContext, R.string.net_download_fail,
                    Toast.LENGTH_SHORT).show();
            DebugUtil.debug("chenql", "downloadFail= ");
        }

        public void downloadRefresh() {
            setStateBtn(DOWNLOADFAIL);
        }

        public void downloadIng(int precent) {
            DebugUtil.debug("chenql", "pre downloading");
            mDownloadbar.setVisibility(View.VISIBLE);
            mDownloadProgressbar.setProgress(precent);
            mProgresstxt.setText(precent + "%");
            mPausebtn.setEnabled(false);
            mCanclebtn.setEnabled(true);
        }

        public void downloadSuc() {
            mDownloadbar.setVisibility(View.GONE);
            setStateBtn(APPLAY);
        }
    }

    private class DeleteOperator {
        /**
         * Looks up the stored path for mIdentify, deletes the database row and the file, then
         * closes the screen. Nothing is deleted when no path is found. Exceptions are caught, and
         * the cursor is closed in finally.
         */
        public void deleteItem() {
            String mPath = null;
            Cursor mCursor = null;
            try {
                mCursor = mDbOperator.query(ThemeModel.Columns.CONTENT_URI,
                        ThemeModel.Columns.THEME_QUERY_COLUMNS, "identify=?",
                        new String[]
                            {
                             mIdentify
                        }, "_id ASC");
                Log.d("chenql", "identify" + mIdentify);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                    mPath = mCursor.getString(ThemeModel.Columns.PATH_INDEX);
                    Log.d("chenql", "mPath<<<<<<" + mPath);
                }

                if (mPath != null) {
                    mDbOperator.delete(ThemeModel.Columns.CONTENT_URI,
                            "identify=?", new String[] {
                                mIdentify
                            });
                    File file = new File(mPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    deleteFinish();
                }
            } catch (Exception e) {
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        }

        public void deleteFinish() {
            finish();
        }
    }

    /**
     * Records the applied theme as the row whose identify is "0". Its fields come from the theme
     * zip at mPath, both names are the local_current string, and the zip's identify goes into
     * post_time. The row is updated first and inserted only when no row matched, so repeated
     * applies do not add rows.
     */
    class UpdateDb implements ApplyUpdateDB {
        private String mPath;
        private String mEnName;
        private String mZhName;

        public UpdateDb(Context mContext, String path) {
            mPath = path;
            mZhName = mContext.getResources().getString(R.string.local_current);
            mEnName = mContext.getResources().getString(R.string.local_current);

        }

        @Override
        public void applayUpdateDB() {
            ThemeItemInfo mInfo = null;
            try {
                mInfo = StaticFunctionUtil.readZipToItem(mPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mInfo != null) {
                ContentValues mValues = new ContentValues();
                mValues.put("identify", "0");
                mValues.put("zh_name", mZhName);
                mValues.put("en_name", mEnName);
                mValues.put("path", mInfo.mPath);
                mValues.put("lock_style", mInfo.mLockStyle);
                mValues.put("post_time", mInfo.mIdentify);
                mValues.put("is_system", 0);
                mValues.put("pre_imgs", "");
                int rows = mDbOperator.update(ThemeModel.Columns.CONTENT_URI,
                        mValues, "identify=?", new String[] {
                            "0"
                        });
                if (rows == 0) {
                    mDbOperator.insert(ThemeModel.Columns.CONTENT_URI, mValues);
                }
            }

        }

    }

    class NetCordovaChromeClient extends CordovaChromeClient {

        public NetCordovaChromeClient(CordovaInterface ctx, CordovaWebView app) {
            super(ctx, app);
        }

        /**
         * Once progress passes 50 for a load that started and has not failed, hides the loading
         * bar, shows the page and runs the transition. mDissTransView is then cleared so later
         * progress does not repeat it: progress 30, 60, 100 acts only at 60.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress > 50 && mDissTransView && !mIsEorro) {
                DebugUtil.debug("chenql", "chenql webViewStop close");
                webViewStop();
                setAnimation(view);
                mDissTransView = false;
            }
        }

    }

    /**
     * Plugin callback registered in onCreate. Only backPressedTheme acts, by closing the screen;
     * reloadPreTheme only logs.
     */
    class CallbackPre implements NetThemePlugin.CallbackPlugin {

        @Override
        public void reloadPreTheme(JSONArray message) {
            DebugUtil.debug("chenql", "reloadPreTheme s" + message);
        }

        @Override
        public void backPressedTheme(JSONArray message) {
            finish();
        }

        @Override
        public void startNetThemeListActivity(JSONArray message) {

        }

        @Override
        public void startNetThemePreActivity(JSONArray message) {

        }

    }

    /**
     * Lets the web view close the activity through finish(), so the same teardown runs.
     */
    class CallbackFinish implements GnWebView.CallbackFinish {

        @Override
        public void gioneeFinish() {

            DebugUtil.debug("chenql", "CallbackFinish");
            finish();
        }

    }

    /**
     * Cordova lifecycle state. onResume copies activityResultKeepRunning into keepRunning and then
     * clears it, and onPause and onResume pass keepRunning to the web view.
     */
    protected boolean activityResultKeepRunning;
    private static int ACTIVITY_STARTING = 0;
    private static int ACTIVITY_RUNNING = 1;
    private static int ACTIVITY_EXITING = 2;

    // Plugin to call when activity result is received
    protected IPlugin activityResultCallback = null;
    protected boolean keepRunning = true;
    /**
     * Moves from starting to running on the first resume, and endActivity sets it to exiting.
     */
    private int activityState = 0; // 0=starting, 1=running (after 1st resume),
                                   // 2=shutting down
    protected boolean cancelLoadUrl = false;
    
    /**
     * Reads a boolean extra from the current intent and also accepts a string, where "true" gives
     * true and any other string false. A missing bundle or extra gives defaultValue. For example,
     * keepRunning="false" yields false.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        Boolean p;
        try {
            p = (Boolean) bundle.get(name);
        } catch (ClassCastException e) {
            // The extra may be stored as a string
            String s = bundle.get(name).toString();
            p = "true".equals(s);
        }
        return (p == null ? defaultValue : p.booleanValue());
    }
    
    public void setBooleanProperty(String name, boolean value) {
        // Writes into the current intent, so a later getBooleanProperty sees the value.
        this.getIntent().putExtra(name, value);
    }
    
    /**
     * Default onPause handler for Android.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The pause is forwarded to the web view unless endActivity has marked the activity as
        // exiting.
        if (this.activityState != ACTIVITY_EXITING) {
            if (this.mWebView != null)
                mWebView.handlePause(keepRunning);
        }

    }

    /**
     * Default onResume handler for Android.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation only marks the activity running, because postChange has
        // just loaded the page. Later resumes are forwarded to handleResume.
        if (this.activityState == ACTIVITY_STARTING) {
            this.activityState = ACTIVITY_RUNNING;
            return;
        }
        if (this.mWebView != null) {
            mWebView.handleResume(this.keepRunning,
                    this.activityResultKeepRunning);

            // If app doesn't want to run in background
            if (!this.keepRunning || this.activityResultKeepRunning) {
                // Restore multitasking state
                if (this.activityResultKeepRunning) {
                    this.keepRunning = this.activityResultKeepRunning;
                    this.activityResultKeepRunning = false;
                }
            }
        }
    }

    /**
     * Marks this activity as exiting.
     */
    public void endActivity() {
        // After this call, onPause stops forwarding to the web view.
        this.activityState = ACTIVITY_EXITING;
    }

    /*
     * Forwards activity results to the registered plugin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IPlugin callback = this.activityResultCallback;
        // Results are forwarded only to a plugin stored in activityResultCallback.
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

	/**
	 * Returning true consumes long presses on the web view, so its default long-press handling
	 * does not run.
	 */
	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}

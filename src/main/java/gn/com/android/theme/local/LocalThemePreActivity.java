/*
 * Shows a full-screen preview of one locally installed theme taken from a shared grid adapter, and
 * pages between themes with action-bar buttons and a 3D flip animation. For each theme,
 * postChanage finds its preview image names and feeds them as "path#name" keys to a GalleryAdapter
 * backed by an ImageFetcher. The names come from the theme's database row, or on first view from
 * probing the theme package through a reflectively created AssetManager, and are then written
 * back. Applying runs a LocalApplyOperator through ThemeAction on a worker thread behind a
 * progress dialog, and UpdateDb records the applied theme under identify "0". Deleting goes
 * through a confirmation dialog fragment whose OK button posts to a static handler, which removes
 * the row and file through the static sDeleteOperator. mPos, mInfo, mPath and mIdentify are shared
 * by every action, so postChanage must run after each change of mPos.
 */
package gn.com.android.theme.local;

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
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import gn.com.android.theme.DisplayNextView;
import gn.com.android.theme.R;
import gn.com.android.theme.Rotate3dAnimation;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.ThemeUtilsService;
import gn.com.android.theme.bitmap.util.IBitmapProcessor;
import gn.com.android.theme.bitmap.util.ImageCache;
import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.module.ApplyUpdateDB;
import gn.com.android.theme.module.DataHelper;
import gn.com.android.theme.module.ThemeAction;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.widget.DesktopIndicator;
import gn.com.android.theme.widget.GalleryFlow;
import gn.com.android.theme.widget.GnImageTextButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * IGalleryScene supplies initGaleryRes, the item-selected callback tracks which gallery image is
 * showing, and the gesture callbacks count flings at either end of the gallery.
 */
public class LocalThemePreActivity extends Activity implements IGalleryScene,
        AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

    private static final String TAG = "LocalThemePreActivity";

    /**
     * Cache subdirectory name given to ImageCacheParams, so this screen's preview bitmaps are
     * cached apart from other screens.
     */
    private static final String IMAGE_CACHE_DIR = "local_pre";

    /**
     * Flag stored in the dialog fragment's arguments that makes onCreateDialog build the
     * non-cancelable progress dialog.
     */
    private static final int CONFIGDIALOG = 20130115;

    /**
     * Flag that selects the delete confirmation dialog, and also the message code that sHandler
     * turns into the actual deletion.
     */
    private static final int DELETEDIALOG = 20130116;

    private static final int REMOVE_ITEM = 1;

    /**
     * Created without an explicit Looper, so it is bound to the thread that first initializes this
     * class; deletion therefore runs after the dialog click has returned.
     */
    private static final Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case DELETEDIALOG:
                    // sDeleteOperator is replaced in every onCreate, so the message always acts on
                    // the most recently created instance of this activity.
                    sDeleteOperator.deleteThemeItem();
                    break;

                default:
                    break;
            }
        };
    };

    private Context mContext;

    private RelativeLayout mGalleryLayout;

    private ImageView mTransitionImageView;

    private GalleryFlow galleryFlow;

    private GalleryAdapter mGalleryAdapter;

    /**
     * Index of the selected image inside the gallery, set by onItemSelected and compared in
     * onFling against the first and last index.
     */
    private int mChildIndex;

    /**
     * Normally 0 to mCount - 1; moveToNext and moveToPre can leave it one step past either end
     * until onRight or onLeft clamps it back.
     */
    private int mPos; // 当前显示图片的下标索引

    private gn.com.android.theme.GridAdapter mGridAdapter;

    /**
     * Read once in onCreate, so the edge checks in initMenu, onRight and moveToNext use the size
     * the adapter had when the screen opened.
     */
    private int mCount;// 主题列表总数

    private DesktopIndicator mDesktopIndicator;

    /**
     * Picture of the gallery taken just before a page flip; the previous one is recycled each time
     * a new one is drawn.
     */
    private Bitmap mSnapshotBitmap;

    private ArrayList<GalleryItem> mItems;

    private DbOperator mDbOperator;

    private ImageFetcher mImageFetcher;

    /**
     * Theme shown at mPos, refreshed by postChanage; onDelete, onApply, initCurrentGalleryRes and
     * UpdateDb all read it.
     */
    private ThemeItemInfo mInfo;

    private MenuItem mMenuLeft, mMenuRight;

    private RelativeLayout mFootView;

    private GnImageTextButton mDelete;

    /**
     * Static so that the static sHandler can reach the activity's deletion code without holding a
     * reference to the activity itself.
     */
    private static DeleteOperator sDeleteOperator;

    /**
     * Copy of mInfo.mPath made at the end of postChanage; the apply thread and deleteThemeItem use
     * this copy.
     */
    private String mPath;

    private String mIdentify;

    private ThemeAction mThemeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity",
                "onCreate");
        mContext = this;
        setContentView(R.layout.local_pre);

        // Index of the theme to show inside the shared grid adapter; defaults to the first theme
        // when the extra is absent.
        mPos = getIntent().getIntExtra("pos", 0);
        mGridAdapter = (gn.com.android.theme.GridAdapter) DataHelper.getInstance().getDataAdapter();
        // Without the shared adapter there is nothing to preview, so the activity closes and
        // returns before any view setup.
        if (mGridAdapter == null) {
            finish();
            return;
        }
        mCount = mGridAdapter.getCount();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mGalleryLayout = (RelativeLayout) findViewById(R.id.gallery_show);
        mTransitionImageView = (ImageView) findViewById(R.id.transition_view);
        galleryFlow = (GalleryFlow) findViewById(R.id.pre_gallery);
        galleryFlow.setUnselectedAlpha(1.1f);
        mDesktopIndicator = (DesktopIndicator) findViewById(R.id.pre_indicator);
        mFootView = (RelativeLayout) findViewById(R.id.pre_footView);

        mDelete = (GnImageTextButton) findViewById(R.id.pre_del_bt);

        mDbOperator = new DbOperator(this);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        // The gallery cell size from resources is given to both the fetcher and the bitmap
        // processor, so decoded previews match the cells.
        final int width = getResources().getInteger(R.integer.gallery_itemwidth);
        final int height = getResources().getInteger(R.integer.gallery_itemheight);
        mImageFetcher = new ImageFetcher(this, width, height);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        // The cache is attached through the fragment manager with the parameters built above,
        // including the 0.25 memory fraction.
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
        IBitmapProcessor processor = new LocalProcessor();
        processor.setBitmapWH(width, height);
        mImageFetcher.registBitmapProcessor(processor);

        // Must run after mImageFetcher exists because it binds the fetcher to the new adapter; its
        // initMenu call does nothing yet because the menu items are still null.
        postChanage();
        mThemeAction = new ThemeAction(this);
        sDeleteOperator = new DeleteOperator();
        // Gallery touches are passed through this detector; every gesture callback below returns
        // false, so onTouch never consumes an event and the gallery keeps its own scrolling.
        mDetector = new GestureDetector(this);
        galleryFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return mDetector.onTouchEvent(arg1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.localpre_action_menu, menu);
        mMenuLeft = menu.findItem(R.id.menu_left);
        mMenuRight = menu.findItem(R.id.menu_right);
        // Called again here because the call from postChanage in onCreate ran before the menu
        // items existed.
        initMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity",
                "onOptionsItemSelected=" + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_left:
                onLeft();
                break;

            case R.id.menu_right:
                onRight();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity",
                "onBackPressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugUtil.debug("LocalThemePreActivity", "onDestroy");
        // Clears pending REMOVE_ITEM messages from the shared static handler when this instance
        // goes away.
        sHandler.removeMessages(REMOVE_ITEM);
        if (mGalleryAdapter != null) {
            // The adapter is unbound from the fetcher before both references are dropped.
            mGalleryAdapter.unBindImageFetcher();
            mGalleryAdapter = null;
        }

        mImageFetcher = null;
        mGridAdapter = null;
    }

    /**
     * Snapshots the current gallery before moveToPre swaps in the previous theme, so the flip
     * starts from the old page. Example: at mPos 0, moveToPre makes it -1 without calling
     * postChanage, and the else branch restores 0 without animating.
     */
    private void onLeft() {
        getGalleryView();
        moveToPre();
        if (mPos >= 0) {
            // Turns the layout from 0 to 90 degrees; DisplayNextView receives 1 as its position
            // argument.
            applyRotation(1, 0, 90f);
        } else if (mPos < 0) {
            mPos = 0;
        }
    }

    /**
     * Mirror of onLeft. Example: with mCount 5 and mPos 4, moveToNext makes it 5, the check 5 <= 4
     * fails, and mPos is set back to 4 with no rotation.
     */
    private void onRight() {
        getGalleryView();
        moveToNext();
        if (mPos <= mCount - 1) {
            applyRotation(-1, 0, -90f);
        } else {
            mPos = mCount - 1;
        }
    }

    /**
     * Finds the Settings key name by reading the static field THEME_PACKEAGE_NAME of
     * android.provider.Settings through reflection. The system setting stored under that key gives
     * the path of the active theme package. If the field lookup fails, the name stays null.
     */
    public void onDelete(View v) {
        String mThemePackageName = null;
        try {
            Class clazz = Class.forName("android.provider.Settings");
            Field filed = clazz.getField("THEME_PACKEAGE_NAME");
            filed.setAccessible(true);
            mThemePackageName = (String) filed.get(String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The active theme package's path from the system setting, not the displayed theme's path.
        String activePath = Settings.System.getString(mContext.getContentResolver(),
                mThemePackageName);
        Log.d("themedev ", "onDelete" + mThemePackageName + "mPath" + activePath);
        ThemeItemInfo activeInfo = null;
        try {
            // Any failure while reading the package leaves activeInfo null, so only the first two
            // checks below apply.
            activeInfo = StaticFunctionUtil.readZipToItem(activePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Deletion is refused in three cases: the item is flagged current, its identify matches
        // the stored current preference, or it matches the identify read from the active package.
        // System themes (mIsSystem == 1) are refused next. Otherwise only a confirmation dialog is
        // shown, and the deletion happens later through sHandler.
        if (mInfo.mIsCurrent
                || mInfo.mIdentify
                        .equals(StaticFunctionUtil.readCurrentPreference(mContext))
                || (activeInfo != null && mInfo.mIdentify.equals(activeInfo.mIdentify))) {
            Toast.makeText(this, R.string.delete_alert_current,
                    Toast.LENGTH_LONG).show();
        } else {
            if (1 == mInfo.mIsSystem) {
                Toast.makeText(this, R.string.delete_alert_system,
                        Toast.LENGTH_LONG).show();
            } else {
                showDeleteDialog();
            }

        }

    }

    public void onEdit(View v) {

    }

    public void onApply(View v) {
        // Only non-system themes need a mounted SD card; system themes skip this check.
        if (1 != mInfo.mIsSystem && !StaticFunctionUtil.checkSDCardMount(this)) {
            Toast.makeText(mContext, R.string.apply_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The progress dialog is shown on the UI thread first, and the apply work then runs on a
        // new thread. mPath and mIdentify are read when that thread runs, so they belong to the
        // theme displayed at that moment.
        showConfigDialog();
        new Thread(new Runnable() {
            public void run() {
                LocalApplyOperator mOperator = new LocalApplyOperator();
                mOperator.initParams(mPath, mContext, mIdentify);
                // UpdateDb is the ApplyUpdateDB callback handed to the operator, so the database
                // can record the applied theme.
                mOperator.registerApplyUpdateDB(new UpdateDb(mContext));
                mThemeAction.apply(mOperator);
            }
        }).start();

    }

    public void onDIYTheme(View v) {

    }

    @Override
    public List<GalleryItem> initGaleryRes(String path, List<String> list) {
        List<GalleryItem> endList = new ArrayList<GalleryItem>();
        for (String str : list) {
            GalleryItem mItem = new GalleryItem();
            mItem.mKeyPath = path + "#" + str;
            gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity", "initGaleryRes KeyPath= " + mItem.mKeyPath);
            endList.add(mItem);
        }
        return endList;
    }

    /**
     * Changes the given items in place by appending "#" and mInfo.mUpdateTime to each key, so the
     * same image has a different key after each change of update time.
     */
    public List<GalleryItem> initCurrentGalleryRes(List<GalleryItem> list) {
        List<GalleryItem> endList = new ArrayList<GalleryItem>();
        for (GalleryItem mItem : list) {
            mItem.mKeyPath = mItem.mKeyPath + "#" + mInfo.mUpdateTime;
            gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity", "initGaleryRes KeyPath= " + mItem.mKeyPath);
            endList.add(mItem);
        }
        return endList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        gn.com.android.theme.utils.DebugUtil.debug("LocalThemePreActivity",
                "onItemSelected position = " + position);
        mChildIndex = position;
        // Keeps the page indicator in step with the image the user scrolled to.
        mDesktopIndicator.fullIndicate(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Checks each candidate in the local_pre_imgs array against the theme package at path. It
     * makes an AssetManager by reflection, adds the package, and tries to open the last
     * "#"-separated part of each entry as a non-asset file. Entries that open are kept whole.
     * Example: "a#b#c.png" is probed as "c.png" and kept as "a#b#c.png". If the class or the
     * methods cannot be obtained, it returns an empty list.
     */
    private List<String> getValidImgs(String path) {
        String[] tem = getResources().getStringArray(
                R.array.local_pre_imgs);
        ArrayList<String> tempList = new ArrayList<String>();
        Class<?> assetManagerClass = null;
        Method addAssetPath = null;
        Method openNonAsset = null;
        Method close = null;
        Object assetManager = null;
        try {
            assetManagerClass = Class
                    .forName("android.content.res.AssetManager");
            assetManager = assetManagerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (assetManagerClass != null) {
            try {
                addAssetPath = assetManagerClass.getMethod("addAssetPath",
                        String.class);
                openNonAsset = assetManagerClass.getMethod("openNonAsset",
                        int.class, String.class);

                close = assetManagerClass.getMethod("close");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (addAssetPath == null || assetManager == null) {
            return tempList;
        }
        try {
            // A cookie of 0 means the package could not be added, so no entry is probed and the
            // list stays empty.
            int cookie = (Integer) addAssetPath.invoke(assetManager, path);
            InputStream mIs = null;
            if (cookie != 0 && openNonAsset != null && assetManager != null) {
                for (int i = 0; i < tem.length; i++) {
                    String[] mTemArray = tem[i].split("#");
                    gn.com.android.theme.utils.DebugUtil.debug("NNMM", "len===" + mTemArray.length);
                    try {
                        gn.com.android.theme.utils.DebugUtil.debug("NNMM", "----------------tempArr[tempArr.length - 1]="
                                + mTemArray[mTemArray.length - 1]);
                        // A missing file surfaces as an InvocationTargetException, which skips
                        // tempList.add, so only entries that open are kept.
                        mIs = (InputStream) openNonAsset.invoke(assetManager,
                                cookie, mTemArray[mTemArray.length - 1]);
                        tempList.add(tem[i]);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        gn.com.android.theme.utils.DebugUtil.debug("NNMM", "---", e);
                        e.printStackTrace();
                    } finally {
                        // Only whether the file exists matters, so each stream is closed right
                        // away in the finally block.
                        try {
                            if (mIs != null) {
                                mIs.close();
                                mIs = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            gn.com.android.theme.utils.DebugUtil.debug("NNMM", "---", e);
            e.printStackTrace();
        }

        // Runs whether or not the probing succeeded, so the reflectively created AssetManager is
        // always closed once it has been made and close was found.
        if (close != null && assetManager != null) {
            try {
                close.invoke(assetManager);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return tempList;
    }

    /**
     * Joins the names with "$" and stores them as pre_imgs on the row that matches both identify
     * and path. Example: ["a","b"] becomes "a$b". An empty list writes nothing, so the package is
     * probed again the next time it is viewed.
     */
    void writeDataToDb(String identify, String path, ArrayList<String> list) {
        int size = list.size();
        if (size == 0) {
            return;
        }
        StringBuffer buffer = null;
        buffer = new StringBuffer().append(list.get(0));
        for (int i = 1; i < size; i++) {
            buffer.append("$" + list.get(i));
        }
        String str = buffer.toString();
        // Reached when the list holds one empty string; nothing is stored in that case either.
        if ("".equals(str)) {
            return;
        }
        ContentValues mValues = new ContentValues();
        mValues.put("pre_imgs", str);
        mDbOperator.update(ThemeModel.Columns.CONTENT_URI, mValues,
                "identify=? and path=?", new String[] { identify,
                path });
    }

    /**
     * Reads pre_imgs from the row with the lowest _id for this identify. With no row, or with an
     * empty value, it returns an empty list.
     */
    List<String> readDataFromDb(String identify) {
        List<String> data = new ArrayList<String>();
        String temStr = "";
        Cursor cur = mDbOperator.query(ThemeModel.Columns.CONTENT_URI,
                ThemeModel.Columns.THEME_QUERY_COLUMNS, "identify=?",
                new String[] { identify }, "_id ASC");
        if (cur != null && cur.moveToFirst()) {
            // column 11 holds the "$"-separated preview image list
            temStr = cur.getString(11);
            gn.com.android.theme.utils.DebugUtil.debug("NNJJ", "data=" + temStr + "---.equals(data)" + ""
                    .equals(temStr));
        }
        if (cur != null) {
            cur.close();
        }
        if (!"".equals(temStr)) {
            // "$" is a regex metacharacter, so it is escaped for split.
            String[] tem = temStr.split("\\$");
            for (String str : tem) {
                data.add(str);
            }
        }
        return data;
    }

    /**
     * The database is tried first, and the package is probed only when that returns nothing.
     * Example: stored "a$b" gives [a, b] without opening the package. The cast to ArrayList holds
     * because getValidImgs returns an ArrayList.
     */
    List<String> initDataList(String identify, String path) {
        List<String> data = new ArrayList<String>();
        data = readDataFromDb(identify);
        if (data.size() == 0) {
            data = getValidImgs(path);
            gn.com.android.theme.utils.DebugUtil.debug("NNMM", "init size =" + data.size());
            writeDataToDb(identify, path, (ArrayList<String>) data);
        }

        return data;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent service = new Intent(this, ThemeUtilsService.class);
        startService(service);
        finish();
    }

    private void showConfigDialog() {
        // The title argument is passed along, but the CONFIGDIALOG branch of onCreateDialog does
        // not use it.
        DialogFragment newFragment = LocalConfigDialogFragment.newInstance(
                R.string.delete_theme_btn, CONFIGDIALOG);
        newFragment.show(getFragmentManager(), "dialog");
    }

    private void showDeleteDialog() {

        DialogFragment newFragment = LocalConfigDialogFragment.newInstance(
                R.string.delete_theme_btn, DELETEDIALOG);
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Records the applied theme as the row with identify "0", using the same local_current string
     * for both names.
     */
    class UpdateDb implements ApplyUpdateDB {

        String mZhName;

        String mEnName;

        public UpdateDb(Context context) {
            mZhName = context.getResources().getString(R.string.local_current);
            mEnName = context.getResources().getString(R.string.local_current);
        }

        @Override
        public void applayUpdateDB() {
            String mThemePackageName = null;
            try {
                Class clazz = Class.forName("android.provider.Settings");
                Field filed = clazz.getField("THEME_PACKEAGE_NAME");
                filed.setAccessible(true);
                mThemePackageName = (String) filed.get(String.class);
            } catch (Exception e) {
            }

            String path = Settings.System.getString(
                    mContext.getContentResolver(), mThemePackageName);
            ContentValues mValues = new ContentValues();
            mValues.put("identify", "0");
            mValues.put("zh_name", mZhName);
            mValues.put("en_name", mEnName);
            mValues.put("path", path);
            mValues.put("lock_style", mInfo.mLockStyle);
            mValues.put("post_time", mInfo.mIdentify);
            mValues.put("is_system", Integer.valueOf(0));
            mValues.put("pre_imgs", "");
            int rows = mDbOperator.update(ThemeModel.Columns.CONTENT_URI, mValues,
                    "identify=?",
                    new String[] { "0" });

            if (rows == 0) {
                mDbOperator.insert(ThemeModel.Columns.CONTENT_URI, mValues);
            }
        }
    };

    /**
     * Public static with a no-argument constructor, so the framework can recreate it; everything
     * it needs travels in the arguments bundle.
     */
    public static class LocalConfigDialogFragment extends DialogFragment {

        public static LocalConfigDialogFragment newInstance(int title,
                int flag) {
            LocalConfigDialogFragment frag = new LocalConfigDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("flag", flag);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int flag = getArguments().getInt("flag");
            int title = getArguments().getInt("title");
            Dialog dialog = null;
            // Any flag other than the two handled here leaves dialog null.
            switch (flag) {
                case CONFIGDIALOG:
                    dialog = new ProgressDialog(getActivity(), 6);
                    // Neither an outside touch nor the back key closes it, so the user waits for
                    // the apply to finish.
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
                                            // The deletion is not run here: it runs when sHandler
                                            // handles the message and calls sDeleteOperator.
                                            sHandler.sendEmptyMessage(DELETEDIALOG);
                                        }
                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                        }
                                    }).create();
                    break;
            }
            return dialog;
        }
    }

    /**
     * Deletes every database row with mIdentify, then the package file at mPath if it exists, then
     * closes the screen; the row is removed even when the file is already gone.
     */
    class DeleteOperator {

        public void deleteThemeItem() {
            mDbOperator.delete(ThemeModel.Columns.CONTENT_URI, "identify=?",
                    new String[] { mIdentify });
            File file = new File(mPath);
            if (file.exists()) {
                file.delete();
            }
            Deletefinish();
        }

        public void Deletefinish() {
            finish();
        }
    };

    /**
     * Precondition: mPos must be a valid adapter index. It loads mInfo, hides the footer for the
     * current theme, and disables delete when the theme matches the stored preference. It picks
     * the Chinese or English title by a language check for "zh", then builds a new gallery adapter
     * from the preview list. Only the theme at index 0 gets update-time keys.
     */
    private void postChanage() {
        initMenu();
        mInfo = mGridAdapter.getItem(mPos);
        if (mInfo.mIsCurrent) {
            mFootView.setVisibility(View.INVISIBLE);
        } else {
            mFootView.setVisibility(View.VISIBLE);
        }
        if (mInfo.mIdentify.equals(StaticFunctionUtil.readCurrentPreference(mContext))) {
            mDelete.setImageResource(R.drawable.ic_delete_disable);
            mDelete.setEnabled(false);
        } else {
            mDelete.setImageResource(R.drawable.ic_delete);
            mDelete.setEnabled(true);
        }
        String title = mInfo.mEnName;
        if (StaticFunctionUtil.getLanguage(mContext).contains("zh")) {
            title = mInfo.mZhName;
        }
        setTitle(title);
        List<String> list = initDataList(mInfo.mIdentify, mInfo.mPath);
        mItems = (ArrayList<GalleryItem>) initGaleryRes(mInfo.mPath, list);
        if (mPos == 0) {
            mItems = (ArrayList<GalleryItem>) initCurrentGalleryRes(mItems);
        }
        mGalleryAdapter = new GalleryAdapter(this, R.layout.gallery_item, mItems);
        mGalleryAdapter.bindImageFetcher(mImageFetcher);

        galleryFlow.setAdapter(mGalleryAdapter);
        mDesktopIndicator.setItems(mGalleryAdapter.getCount());
        galleryFlow.setOnItemSelectedListener(this);
        // Opens on the second image. The indicator is filled for index 1 directly, so it matches
        // even before any onItemSelected callback arrives.
        galleryFlow.setSelection(1);

        mDesktopIndicator.fullIndicate(1);
        mGalleryAdapter.notifyDataSetChanged();
        // Updated last, so the apply and delete paths see the theme that was just loaded.
        mPath = mInfo.mPath;
        mIdentify = mInfo.mIdentify;
    }

    /**
     * Both buttons are enabled for a middle position; at an end the button pointing past it is
     * disabled, and with a single theme both are. It does nothing while the menu items are still
     * null.
     */
    private void initMenu() {
        if (mPos == 0) {
            if (mMenuLeft != null) {
                mMenuLeft.setEnabled(false);
                mMenuRight.setEnabled(mCount > 1);
            }
        } else if (mPos == mCount - 1) {
            if (mMenuRight != null) {
                mMenuRight.setEnabled(false);
                mMenuLeft.setEnabled(true);
            }
        } else {
            if (mMenuLeft != null && mMenuRight != null) {
                mMenuLeft.setEnabled(true);
                mMenuRight.setEnabled(true);
            }
        }
    }

    /**
     * Recycles the previous snapshot and draws the gallery into a bitmap the size of the layout.
     * It shows that bitmap in the transition view and hides the gallery until DisplayNextView
     * swaps the views back.
     */
    private synchronized void getGalleryView() {
        if (mSnapshotBitmap != null && !mSnapshotBitmap.isRecycled()) {
            mSnapshotBitmap.recycle();
        }
        mSnapshotBitmap = Bitmap.createBitmap(mGalleryLayout.getWidth(),
                mGalleryLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mSnapshotBitmap);
        galleryFlow.draw(c);
        mTransitionImageView.setImageBitmap(mSnapshotBitmap);
        mTransitionImageView.setVisibility(View.VISIBLE);
        galleryFlow.setVisibility(View.GONE);
    }

    private void applyRotation(int position, float start, float end) {
        // The rotation pivots on the center of the gallery layout, for example (360, 240) for a
        // 720 by 480 layout.
        final float centerX = mGalleryLayout.getWidth() / 2.0f;
        final float centerY = mGalleryLayout.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
                centerY, 310.0f, true);
        rotation.setDuration(500);
        // fillAfter keeps the end angle after the 500 ms turn, until DisplayNextView takes over at
        // the end of the animation.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position,
                mGalleryLayout, galleryFlow, mTransitionImageView));
        mGalleryLayout.startAnimation(rotation);
    }

    private boolean moveToNext() {
        synchronized (this) {
            boolean changed = false;
            synchronized (this) {
                // mPos is incremented before the bounds check, so a failed move leaves it at
                // mCount; onRight then clamps it.
                mPos = mPos + 1;
                if (mPos < mCount) {
                    postChanage();
                    changed = true;
                }
            }
            return changed;
        }
    }

    private boolean moveToPre() {
        synchronized (this) {
            boolean changed = false;
            synchronized (this) {
                // mPos is decremented before the check, so a failed move leaves it at -1; onLeft
                // then resets it to 0.
                mPos = mPos - 1;
                if (mPos >= 0) {
                    postChanage();
                    changed = true;
                }
            }
            return changed;
        }
    }

    private GestureDetector mDetector;

    /**
     * Incremented in onFling when a fling starts while the first gallery image is selected.
     */
    private int mFlingPreCount;

    /**
     * Incremented in onFling when a fling starts while the last gallery image is selected.
     */
    private int mFlingNexCount;

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Returning false here keeps the detector from claiming the gesture, so the gallery
        // handles the touch itself.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        // The edge is judged by mChildIndex as last set by onItemSelected; returning false lets
        // the gallery still perform the fling.
        if (mChildIndex == 0) {
            mFlingPreCount++;
        }
        if (mChildIndex == (mGalleryAdapter.getCount() - 1)) {
            mFlingNexCount++;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {

        return false;
    }

}

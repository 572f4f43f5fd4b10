/*
 * Shows the locally installed themes in a grid and keeps that grid in step with database changes.
 * The list is loaded once through a theme load manager, and later changes arrive from the shared
 * DataHelper through LocalDbNotify. A long press starts a multi-select action mode that records
 * positions in mSelectMap. The delete menu item opens a confirmation dialog whose buttons post
 * messages to a static Handler, which calls the static DeleteOperator to remove database rows and
 * theme files. Current and system themes are refused both when checked and again at delete time.
 */
package gn.com.android.theme.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeGridActivity;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.bitmap.util.IBitmapProcessor;
import gn.com.android.theme.bitmap.util.ImageCache;
import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.module.DataHelper;
import gn.com.android.theme.module.IDbNotify;
import gn.com.android.theme.module.ILoadManager;
import gn.com.android.theme.module.LoadThemeHelper;
import gn.com.android.theme.module.ThemeLoadManager;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalThemeFragment extends Fragment implements
        AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, View.OnKeyListener {

    /**
     * Separate disk cache folders keep ordinary thumbnails and current-theme thumbnails apart, one
     * for each image fetcher.
     */
    private static final String IMAGE_CACHE_DIR = "local";
    private static final String CURRENT_CACHE_DIR = "current";
    /**
     * Preview image paths inside a theme package, joined by '#'; the grid scenes put this after
     * the theme path with one more '#'.
     */
    private static final String RES_IMAG = "other/preview/pre_one.png#other/preview/pre_lockscreen.png#other/preview/pre_face.png";
    private GridView mGridView;
    private gn.com.android.theme.GridAdapter mGridAdapter;
    private ImageFetcher mImageFetcher;
    private CurrentImageFetcher mCurrentImageFetcher;
    private ActionMode mActionMode;
    private TextView mActionText;
    private DbOperator mDbOperator;
    private LocalDbNotify mLocalDbNotify;
    private DataHelper mDataHelper;
    private LoadThemeHelper mLoadManager;
    /**
     * Maps grid position to checked state for the active action mode. It is shared with the
     * adapter through bindSelectMap and read by DeleteOperator. Unchecked positions stay as false
     * entries until resetSelectMap clears the map.
     */
    private SparseBooleanArray mSelectMap = new SparseBooleanArray();
    private Context mContext;
    /**
     * Counts only deletable checked items, so it can differ from the GridView's own checked count
     * when current or system themes are checked.
     */
    private int mSelection;
    /**
     * Static so the static dialog callbacks can reach it. It is created in onCreate only when
     * absent and set to null in onDestroy.
     */
    private static DeleteOperator mStaticDeleteOperator;
    private DialogFragment mNewFragment;
    private static final String TAG = "LocalThemeFragment";
    private static final int QUERY_THEME = 0;
    private static final int DIALOG_POSITIVE_CLICK = 1;
    private static final int DIALOG_NEGATIVE_CLICK = 2;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first
     * initialises this class. The posted query, the database refreshes and the dialog button
     * messages all run there in order.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIALOG_POSITIVE_CLICK:
                    doPositiveClick();
                    break;
                // A negative click only logs; the selection and the action mode stay as they are.
                case DIALOG_NEGATIVE_CLICK:
                    doNegativeClick();
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mStaticDeleteOperator == null) {
            mStaticDeleteOperator = new DeleteOperator();
        }
        mContext = getActivity();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                getActivity(), IMAGE_CACHE_DIR);
        // Each of the two caches gets 0.25 of the memory budget that setMemCacheSizePercent
        // computes, so together they may take half of it.
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

        ImageCache.ImageCacheParams currentCacheParams = new ImageCache.ImageCacheParams(
                getActivity(), CURRENT_CACHE_DIR);
        currentCacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

        int imageWidth = getResources().getInteger(R.integer.imag_width);
        int imageHeight = getResources().getInteger(R.integer.imag_height);
        mImageFetcher = new ImageFetcher(getActivity(), imageWidth,
                imageHeight);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getActivity().getFragmentManager(),
                cacheParams);
        // The processor decodes bitmaps to the same width and height as the fetcher, taken from
        // integer resources.
        IBitmapProcessor processor = new LocalProcessor();
        processor.setBitmapWH(imageWidth, imageHeight);
        mImageFetcher.registBitmapProcessor(processor);

        mDbOperator = new DbOperator(getActivity());
        mLocalDbNotify = new LocalDbNotify();
        mDataHelper = DataHelper.getInstance();
        // After registration, DataHelper reports insert, delete and update events to
        // LocalDbNotify; onDestroy removes it again.
        mDataHelper.addNotifier(mLocalDbNotify);

        // mLoadManager wraps a ThemeLoadManager. queryTheme in onCreateView goes through it, and
        // onDestroy unregisters it before dropping the reference.
        ILoadManager loadManager = new ThemeLoadManager(getActivity());
        mLoadManager = new LoadThemeHelper();
        mLoadManager.registLoadManager(loadManager);

        mCurrentImageFetcher = new CurrentImageFetcher(getActivity(),
                imageWidth, imageHeight);
        mCurrentImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mCurrentImageFetcher.addImageCache(getActivity().getFragmentManager(),
                currentCacheParams);
        IBitmapProcessor currentProcessor = new CurrentLocalProcessor();
        currentProcessor.setBitmapWH(imageWidth, imageHeight);
        mCurrentImageFetcher.registBitmapProcessor(currentProcessor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_main, null);
        mGridView = (GridView) view.findViewById(R.id.local_grid);
        // The adapter starts empty. Items come from the posted query below and later from
        // LocalDbNotify.
        mGridAdapter = new gn.com.android.theme.GridAdapter(getActivity(), 0, new ArrayList<ThemeItemInfo>());
        mGridView.setAdapter(mGridAdapter);
        mGridAdapter.bindImageFetcher(mImageFetcher);
        mGridAdapter.bindCurrentImageFetcher(mCurrentImageFetcher);
        IGridScene localGridScene = new LocalGridScene();
        localGridScene.setResImage(RES_IMAG);
        // Slot 0 builds image paths for ordinary themes and slot 1 for the current theme; only the
        // current scene adds the in-use flag image.
        mGridAdapter.setGridScene(localGridScene, 0);
        IGridScene currentGridScene = new LocalCurrentGridScene();
        currentGridScene.setResImage(RES_IMAG);
        mGridAdapter.setGridScene(currentGridScene, 1);
        mGridAdapter.bindSelectMap(mSelectMap);

        // The query is posted rather than run inline, so it runs after onCreateView returns, in
        // queue order with the handler's other work.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ThemeItemInfo> infos = mLoadManager.queryTheme();
                addIntoAdapter(infos);
                DebugUtil.debug(TAG, "infos size = " + infos.size());
                // When StaticUtils.sFullHandler is set, it gets this empty message 1200 ms after
                // the grid is filled.
                if (StaticUtils.sFullHandler != null) {
                    StaticUtils.sFullHandler.sendEmptyMessageDelayed(StaticUtils.FULLGRIDLOADACTIVITY, 1200);
                }
            }
        });

        // Modal multi-choice means a long press starts an action mode with this fragment as its
        // listener, while plain taps still reach onItemClick.
        mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        mGridView.setMultiChoiceModeListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnKeyListener(this);

        mDataHelper.setDataAdapter(mGridAdapter);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ThemeGridActivity) activity).initFragment(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The action mode is finished first, while mGridAdapter is still set, because both
        // destroyActionMode and onDestroyActionMode use the adapter.
        destroyActionMode();
        mDataHelper.removeNotifier(mLocalDbNotify);
        mLoadManager.unregistLoadManager();
        mGridAdapter.unBindImageFetcher();// unbind Image Cache 
        mGridAdapter.unBindCurrentImageFetcher();
        // Pending dialog messages are removed before the static operator is cleared. Otherwise a
        // queued confirmation would call deleteCheckedItems on null.
        sHandler.removeMessages(DIALOG_POSITIVE_CLICK);
        sHandler.removeMessages(DIALOG_NEGATIVE_CLICK);
        mStaticDeleteOperator = null;
        //resource recover & GC
        mGridAdapter.setGridScene(null, 0);
        mGridAdapter.setGridScene(null, 1);
        mGridAdapter.bindSelectMap(null);
        mGridAdapter.clear();
        mDataHelper.setDataAdapter(null);
        mGridAdapter = null;
        mLoadManager = null;
        DebugUtil.debug(TAG, "onDestroy ");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each new action mode starts from an empty selection; the label text is rewritten from
        // mSelection on every later check change.
        resetSelectMap();
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.actionbar_layout, null);
        mActionText = (TextView) v.findViewById(R.id.action_text);
        mActionText.setText(formatString(mGridView.getCheckedItemCount()));
        mode.setCustomView(v);
        mActionMode = mode;
        DebugUtil.debug(TAG, "onCreateActionMode=====" + mActionMode);
        getActivity().getMenuInflater().inflate(R.menu.action_menu, menu);
        // Tells the adapter to draw items in choice mode until onDestroyActionMode or
        // destroyActionMode turns it off.
        mGridAdapter.bindChoiceMode(true);
        mSelection = 0;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_delete:
            // Deleting here only opens the confirmation dialog; rows are removed after the
            // positive button, through sHandler and DeleteOperator.
            showDeleteDialog();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mGridAdapter != null) {
            // Redraws the grid so the check marks are no longer shown once the mode ends.
            mGridAdapter.notifyDataSetChanged();
        }
        DebugUtil.debug(TAG, "onDestroyActionMode");
        resetSelectMap();
        mGridAdapter.bindChoiceMode(false);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
            long id, boolean checked) {
        boolean isExists = false;
        DebugUtil.debug(TAG, "onItemCheckedStateChanged checked=" + checked
                + "mode" + mode);
        // The count is moved first and then moved back below for undeletable items. For example,
        // checking a system theme adds 1 and then takes 1 away, so mSelection stays the same and
        // the user sees a toast.
        if (checked) {
            mSelection += 1;
        } else {
            mSelection -= 1;
        }
        ThemeItemInfo info = mGridAdapter.getItem(position);
        // An item counts as undeletable when it is flagged current, when its identify equals the
        // stored current-theme preference, or when mIsSystem is 1.
        if (info.mIsCurrent
                || StaticFunctionUtil.readCurrentPreference(getActivity())
                        .equals(info.mIdentify) || 1 == info.mIsSystem) {
            if (1 == info.mIsSystem) {
                Toast.makeText(getActivity(), R.string.delete_alert_system,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.delete_alert_current,
                        Toast.LENGTH_SHORT).show();
            }
            if (checked) {
                mSelection -= 1;
            } else {
                mSelection += 1;
            }
        }
        mActionText.setText(formatString(mSelection));
        // The checked state is stored even for undeletable items; DeleteOperator checks each entry
        // again before deleting.
        mSelectMap.put(position, checked);
        mode.invalidate();
        // The mode closes when no deletable item is left. For example, long-pressing only a system
        // theme leaves mSelection at 0, so the mode ends at once after the toast; unchecking the
        // last deletable item does the same.
        isExists = mSelectMap.size() <= 0 ? true : false;
        if (isExists || mSelection == 0) {
            destroyActionMode();
        }
    }

    private String formatString(int count) {
        // Fills the count into the R.string.selection format string for the action bar label.
        return String.format(getString(R.string.selection), count);
    }

    /**
     * Appends the items in list order; each add goes through the adapter's own change
     * notification.
     */
    void addIntoAdapter(List<ThemeItemInfo> infos) {
        for (ThemeItemInfo info : infos) {
            mGridAdapter.add(info);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        DebugUtil.debug(TAG, "onItemClick *****=");
        Intent intent = new Intent();
        // Only the grid position travels in the intent, under the key "pos".
        intent.putExtra("pos", position);
        intent.setClass(getActivity(), LocalThemePreActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back only clears the selection record. Returning false leaves the key unconsumed, so
        // normal back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetSelectMap();
        }
        return false;
    }

    /**
     * Can be called when no mode is active; it then only clears the selection and takes the
     * adapter out of choice mode. With a null adapter, as after onDestroy, the adapter step is
     * skipped.
     */
    public void destroyActionMode() {
        DebugUtil.debug(TAG, "destoryActionMode *****=" + mActionMode);
        resetSelectMap();
        if (mActionMode != null) {
            // ActionMode.finish calls onDestroyActionMode on this listener, which clears the
            // selection again and redraws the grid.
            mActionMode.finish();
            mActionMode = null;
        }
        if (mGridAdapter != null) {
            mGridAdapter.bindChoiceMode(false);
        }
    }

    private void resetSelectMap() {
        mSelectMap.clear();
        mSelection = 0;
    }

    /**
     * Turns DataHelper database events into adapter changes; inserts and updates are applied
     * through sHandler.
     */
    class LocalDbNotify implements IDbNotify {
        @Override
        public void insert(final String identify) {
            DebugUtil.debug(TAG, "insert(String identify)" + identify);
            // The query runs on the calling thread; only filling the adapter is posted. The cursor
            // is closed in fillThemeFromCusor.
            final Cursor cursor = mDbOperator.query(ThemeModel.Columns.CONTENT_URI,
                    ThemeModel.Columns.THEME_QUERY_COLUMNS,
                    "identify=?", new String[] {identify}, "_id ASC");
            sHandler.post(new Runnable() {
                public void run() {
                    fillThemeFromCusor(cursor);
                }
            });
        }

        @Override
        public void delete(final String identify) {
            // Like insert and update, the removal is posted, whatever thread DataHelper calls from.
            DebugUtil.debug(TAG, "delete(String identify)=" + identify);
            sHandler.post(new Runnable() {
                public void run() {
                    mGridAdapter.remove(mGridAdapter.queryThemeItem(identify));
                }
            });
        }

        @Override
        public void update(String where, final String[] whereArgs) {
            DebugUtil.debug(TAG, "update where=" + where
                    + "   whereArgs[0]=" + whereArgs[0]);
            // Only updates whose where clause mentions identify are applied, with whereArgs[0]
            // taken as that identify; all other updates are ignored.
            if (where.contains("identify")) {
                final ThemeItemInfo info =
                        mGridAdapter.queryThemeItem(whereArgs[0]);
                sHandler.post(new Runnable() {
                    public void run() {
                        // The old item is removed without a redraw, and insert then queries the
                        // row again and adds a fresh item. In effect the entry is replaced by a
                        // reloaded copy.
                        mGridAdapter.setNotifyOnChange(false);
                        mGridAdapter.remove(info);
                        mGridAdapter.setNotifyOnChange(true);
                        insert(whereArgs[0]);
                    }
                });
            }
        }

        /**
         * Reads only the first row, using column indexes in the order of THEME_QUERY_COLUMNS. For
         * example, identify "0" marks the current theme, which gets its names from
         * R.string.local_current and mPrio -1, a system theme gets 1, ahead of the others, and
         * identify "12" gets mPrio 12. A non-numeric identify makes parseLong throw.
         */
        void fillThemeFromCusor(Cursor cursor) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    ThemeItemInfo info = new ThemeItemInfo();
                    info.mIdentify = cursor.getString(1);
                    info.mIsCurrent = ("0".equals(info.mIdentify)) ? true
                            : false;
                    info.mZhName = (info.mIsCurrent) ? mContext.getResources()
                            .getString(R.string.local_current) : cursor
                            .getString(2);
                    info.mEnName = (info.mIsCurrent) ? mContext.getResources()
                            .getString(R.string.local_current) : cursor
                            .getString(3);
                    info.mPath = cursor.getString(4);
                    info.mLockStyle = cursor.getString(8);
                    info.mIsSystem = cursor.getInt(9);
                    info.mUpdateTime = cursor.getString(7);
                    info.mPrio = (info.mIsCurrent) ? -1 : (1 == info.mIsSystem) ? 1 : Long
                            .parseLong(info.mIdentify);
                    mGridAdapter.add(info);
                }
            } finally {
                // The cursor is closed whether the row was added, the cursor was empty or parsing
                // threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deletes the checked themes after confirmation. Stored positions are read against the adapter
     * as it is now.
     */
    class DeleteOperator {
        public void deleteCheckedItems() {
            int count = mSelectMap.size();
            String identify;
            // Notifications are off during the batch and turned back on just before updateDataSet
            // refreshes the grid once.
            mGridAdapter.setNotifyOnChange(false);
            ThemeItemInfo info;
            ArrayList<ThemeItemInfo> delItems = new ArrayList<ThemeItemInfo>();
            for (int i = 0; i < count; i++) {
                int pos = mSelectMap.keyAt(i);
                // Skips unchecked entries and positions that no longer exist, for example after
                // the list shrank while the mode was open.
                if (mSelectMap.get(pos)
                        && pos < mGridAdapter.getCount()) {
                    info = mGridAdapter.getItem(pos);
                    identify = info.mIdentify;
                    // Items are only collected in this loop and deleted afterwards, so the
                    // positions stay valid while they are read. Current themes are skipped with a
                    // toast, system themes only get a toast, and all others are queued.
                    if (info.mIsCurrent
                            || StaticFunctionUtil
                                    .readCurrentPreference(mContext).equals(
                                            info.mIdentify)) {
                        Toast.makeText(getActivity(),
                                R.string.delete_alert_current,
                                Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    if (1 == info.mIsSystem) {
                        Toast.makeText(getActivity(),
                                R.string.delete_alert_system,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        delItems.add(info);
                    }
                }
            }

                // For each queued item, the database row is deleted by identify and then the theme
                // file at mPath, if it exists. The adapter itself is not edited here.
                for (ThemeItemInfo itemInfo : delItems) {
                    identify = itemInfo.mIdentify;
                    mDbOperator.delete(ThemeModel.Columns.CONTENT_URI, "identify=?",
                            new String[]{identify});
                    File file = new File(itemInfo.mPath);
                    if (file != null && file.exists()) {
                        DebugUtil.debug(TAG, "deleteCheck Items!"
                                + itemInfo.mPath);
                        file.delete();
                    }
                }
            mGridAdapter.setNotifyOnChange(true);
            mGridAdapter.updateDataSet();
            // Ends the action mode, which also clears mSelectMap and mSelection.
            destroyActionMode();
        }
    }

    public static class LocalThemeDialogFragment extends DialogFragment {
        /**
         * The title resource id is kept in the arguments so the dialog can rebuild itself from
         * them when it is recreated.
         */
        public static LocalThemeDialogFragment newInstance(int title) {
            LocalThemeDialogFragment frag = new LocalThemeDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");
            // The buttons only post messages to the static handler, so the dialog keeps no
            // reference to the fragment that opened it.
            return new AlertDialog.Builder(getActivity(), 6)
                    .setMessage(R.string.batch_del_body)
                    .setTitle(title)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    sHandler.sendEmptyMessage(DIALOG_POSITIVE_CLICK);
                                }
                            }
                    )
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    sHandler.sendEmptyMessage(DIALOG_NEGATIVE_CLICK);
                                }
                            }
                    ).create();
        }
    }

    void showDeleteDialog() {
        // The reference is kept so dismissDialog can close the dialog later.
        mNewFragment = LocalThemeDialogFragment.newInstance(R.string.batch_del_title);
        mNewFragment.show(getFragmentManager(), "dialog");
    }

    static void doPositiveClick() {
        // Needs mStaticDeleteOperator to be set, which holds between onCreate and onDestroy;
        // onDestroy also removes any queued confirmations.
        mStaticDeleteOperator.deleteCheckedItems();
        DebugUtil.debug(TAG, "Positive click!");
    }

    static void doNegativeClick() {
        DebugUtil.debug(TAG, "Negative click!");
    }

    @SuppressWarnings("unused")
    class LocalGridScene implements IGridScene {
        private String mResImagPath = null;
        private String mSplitStr = "#";

        @Override
        public void setResImage(String resPath) {
            mResImagPath = resPath;
        }

        @Override
        public String getResImage(String path) {
            return path + mSplitStr + mResImagPath;
        }
    }
    @SuppressWarnings("unused")
    class LocalCurrentGridScene implements IGridScene {
        private String mResImagPath = null;
        private String mSplitStr = "#";
        private String mFlagImage = "res/drawble/flag_using.png";

        @Override
        public void setResImage(String resPath) {
            mResImagPath = resPath;
        }

        @Override
        public String getResImage(String path) {
            return path + mSplitStr + mResImagPath + mSplitStr + mFlagImage;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugUtil.debug(TAG, "onConfigurationChanged");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any exception from dismiss is caught and printed. The action mode is closed either way, and
     * the reference is cleared only when dismiss succeeds.
     */
    public void dismissDialog() {
        try {
            if (mNewFragment != null) {
                mNewFragment.dismiss();
                mNewFragment = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        destroyActionMode();
    }
}

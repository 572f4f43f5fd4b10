/*
 * Wraps Android's system DownloadManager to fetch theme packages, tracking each download by a
 * string identify. Two static maps are shared by all callers. One maps identify to a DownloadInfo
 * holding the download id and a callback. The other maps the id, as a decimal string, back to
 * identify. A preferences file also keeps identify → id, with "-1" meaning none. setContext must
 * run before anything else because it supplies the context, the DownloadManager and the completion
 * receiver. Progress reaches callbacks through a content observer on the download's row.
 * Completion reaches them through the broadcast receiver, which also records the finished package
 * in the theme table and clears all tracking.
 */
package gn.com.android.theme.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.module.IDownloadManager;
import gn.com.android.theme.net.NetThemeUtil;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.NetDLThemeModel;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class NetThemeDownloaderSystem implements IDownloadManager {

    private static final String TAG = "NetThemeDownloaderSystem";
    /**
     * Keyed by identify. Entries are created by addDownload or registerDownloadCallBack and
     * removed by cancleDownload or on completion. Being static, they outlive any single caller and
     * are seen by every method here.
     */
    private static HashMap<String, DownloadInfo> sHashMapDownload = new HashMap<String, DownloadInfo>();
    /**
     * Reverse index from download id (decimal string) to identify, filled by addDownloadData and,
     * from the saved id, by registerDownloadCallBack. The completion broadcast carries just the id,
     * so the receiver needs this to find the item. It lives only in memory, unlike the preference
     * record.
     */
    private static HashMap<String, String> sHaMapDownloadId = new HashMap<String, String>();

    /**
     * Identify last passed to register or unregister of a callback; the content observer reports
     * progress only for this one item.
     */
    private String mIdentify;
    private Context mContext;
    private DownloadManager mDownloadManager;
    private DownloadCompleteReceiver mCompleteReceiver;
    private DownloadsChangeObserver mObserver;
    private DbOperator mDbOperator;

    private NetThemeDownloaderSystem() {

    }

    /**
     * Holder idiom: the single instance is built when NetThemeDownloaderSystemInner is first
     * loaded, i.e. on the first getInstance call.
     */
    public static NetThemeDownloaderSystem getInstance() {
        return NetThemeDownloaderSystemInner.sManager;
    }

    private static class NetThemeDownloaderSystemInner {
        private static NetThemeDownloaderSystem sManager = new NetThemeDownloaderSystem();
    }

    @Override
    public void addDownload(DownloadItemInfo mItemInfo) {
        DebugUtil.debug("themedebug", " addDownload= " + mItemInfo + mItemInfo.mPath + mItemInfo.mIdentify + mItemInfo.mTitle + mItemInfo.mPreurl
                + mItemInfo.mPartlen);
        DownloadManager.Request request;
        // A second request for an identify already in the map is silently ignored, so one identify
        // never has two enqueued downloads through this path.
        if (!sHashMapDownload.containsKey(mItemInfo.mIdentify)) {
            request = new DownloadManager.Request(Uri.parse(mItemInfo.mUrl));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setShowRunningNotification(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The current time in milliseconds is part of the file name, so repeated downloads of
            // the same theme get distinct files in the public directory.
            request.setDestinationInExternalPublicDir("/主题/", "theme" + System.currentTimeMillis() + ".gnz");
            request.setTitle(mItemInfo.mTitle);
            // The returned id is the key for every later DownloadManager query, remove and
            // reflective pause/restart call.
            Long mId = mDownloadManager.enqueue(request);
            DownloadInfo mInfo = new DownloadInfo();
            mInfo.mId = mId;
            mInfo.mIdentify = mItemInfo.mIdentify;
            DebugUtil.debug(TAG, " mId" + mId + "exists" + !sHashMapDownload.containsKey(mItemInfo.mIdentify));
            sHashMapDownload.put(mItemInfo.mIdentify, mInfo);
            // Persists identify → id in preferences and fills the reverse map, so the id can still
            // be found after the in-memory entry is gone.
            addDownloadData(mItemInfo.mIdentify, mItemInfo.mUrl, mItemInfo.mPath, mId);
        }
    }

    @Override
    public void pauseDownload(String identify) {
        methodDownload("pause", identify);
    }

    @Override
    public void resumeDownload(String identify) {
        methodDownload("restart", identify);
    }

    /**
     * Resolves the download id (map first, then preferences), then loads a class by name and
     * invokes its two-argument method called name with the resolver and that id. Every reflective
     * failure is printed and swallowed, so a missing class or method leaves the download unchanged
     * with no error returned.
     */
    private void methodDownload(String name, String identify) {
        try {
            long downloadId = queryDownloadId(identify);
            ContentResolver resolver = mContext.getContentResolver();

            Class<?> c = Class.forName("com.android.providers.downloads.GnDownloadManagerTools");
            Object obj = c.newInstance();
            Method method = c.getMethod(name, ContentResolver.class, long.class);
            method.invoke(obj, resolver, downloadId);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancleDownload(String identify) {
        String mPath = "";
        Cursor cursor = null;

        // Proceeds if the item is tracked in memory or has a saved id in preferences; otherwise
        // only the preference reset at the end runs.
        if (sHashMapDownload.containsKey(identify) || isExistsDownload(identify)) {
            long id = queryDownloadId(identify);
            // 获取本地文件路径
            try {
                // The local URI is read before remove(), since after removal the download's row
                // can no longer be queried for its path.
                cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
                if (cursor != null) {
                    cursor.moveToFirst();
                    mPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            mDownloadManager.remove(id);
            sHashMapDownload.remove(identify);
            // 删除文件
            if (null != mPath && !mPath.isEmpty()) {
                // COLUMN_LOCAL_URI holds a file URI, so its path part gives the file to delete; a
                // null path or missing file skips deletion.
                String filePath = Uri.parse(mPath).getPath();
                File mFile = filePath != null ? new File(filePath) : null;
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
            }
        }
        // Runs whether or not anything was found, so the preference for this identify always ends
        // as "-1".
        delDownloadData(identify);
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
        // Registered on the application context so the receiver stays tied to the application
        // rather than to the passed context.
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mCompleteReceiver = new DownloadCompleteReceiver();
        mContext.getApplicationContext().registerReceiver(mCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void registerDownloadCallBack(String identify, IDownloadCallback mCallback) {
        DebugUtil.debug("themedebug", "registerDownloadCallBack<<<<<<AAAAAAAAAAAAAAAAAAAAAAA" + identify);
        // The fresh DownloadInfo takes its id from the saved preference. For example, a saved "42"
        // gives mId 42 and maps "42" back to identify, while a missing entry or "-1" leaves mId at 0.
        DownloadInfo mInfo = new DownloadInfo();
        mInfo.mCallback = mCallback;
        String savedId = StaticFunctionUtil.readPreference(mContext, "gn.com.android.theme_manager", identify, "-1");
        if (!"-1".equals(savedId)) {
            mInfo.mId = Long.parseLong(savedId);
            sHaMapDownloadId.put(savedId, identify);
        }
        // An existing entry wins: its id and identify are kept and only the callback is replaced.
        if (sHashMapDownload.containsKey(identify)) {
            mInfo = sHashMapDownload.get(identify);
            mInfo.mCallback = mCallback;
            sHashMapDownload.remove(identify);
        }
        sHashMapDownload.put(identify, mInfo);
        mIdentify = identify;
    }

    @Override
    public void unregisterDownloadCallBack(String identify) {
        DebugUtil.debug("themedebug", "unregisterDownloadCallBack<>>MM>>>>>>>>>" + identify);
        // The entry is kept with its callback cleared, so tracking and completion handling
        // continue but nothing is reported. The remove and put pair stores the same object back.
        DownloadInfo mInfo = sHashMapDownload.get(identify);
        if (mInfo != null) {
            mInfo.mCallback = null;
            sHashMapDownload.remove(identify);
            sHashMapDownload.put(identify, mInfo);
        }
        mIdentify = identify;
    }

    public void registerDownloadChangeObserver(Handler mHandler, String mIdentify) {
        // Any earlier observer is dropped first, so at most one row is observed at a time.
        unregisterDownloadChangeObserver();
        mObserver = new DownloadsChangeObserver(mHandler);
        // For an unknown identify the observer is created but never registered, so no progress
        // arrives.
        if (mIdentify != null && sHashMapDownload.get(mIdentify) != null) {
            DebugUtil.debug("themedebug", "registerDownloadChangeObserver<<<<<<BBBBBBBBBBBB" + mIdentify + "  " + sHashMapDownload.get(mIdentify) + (mContext == null));
            // Observes the download's row in the downloads provider by id; true also delivers
            // changes on descendant URIs.
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads/" + sHashMapDownload.get(mIdentify).mId), true, mObserver);
        }
    }

    public void unregisterDownloadChangeObserver() {
        try {
            // Any exception is ignored so this can be called before an observer was ever
            // registered.
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        } catch (Exception e) {
        }
    }

    /**
     * mId is the DownloadManager id (0 until known), mCallback may be null, and mIdentify is set
     * only by addDownload.
     */
    class DownloadInfo {
        public long mId;
        public IDownloadCallback mCallback;
        public String mIdentify;
    }

    private class DownloadsChangeObserver extends ContentObserver {
        public DownloadsChangeObserver(Handler handler) {
            super(handler);

        }

        /**
         * Reports the download progress of the current item to its
         * registered callback.
         */
        @Override
        public void onChange(boolean selfChange) {
            // Queries the row of the tracked download and derives a percent from bytes so far over
            // total bytes.
            if (mIdentify != null && sHashMapDownload.containsKey(mIdentify)) {
                IDownloadCallback mCallback = sHashMapDownload.get(mIdentify).mCallback;
                DebugUtil.debug("themedebug", "DownloadsChangeObserver= " + (mCallback == null) + mIdentify);
                long mId = sHashMapDownload.get(mIdentify).mId;
                long mTotalSize = 0L;
                long mCurrentSize = 0L;
                int percent = 0;
                Cursor mCursor = null;
                try {
                    mCursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mId));
                    mCursor.moveToFirst();
                    if (!mCursor.isAfterLast()) {
                        mTotalSize = mCursor.getLong(mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        mCurrentSize = mCursor.getLong(mCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Float division before scaling: 512 of 2048 bytes gives 0.25 × 100 = 25.
                        percent = (int) ((float) mCurrentSize / mTotalSize * 100);
                        // Only strictly intermediate progress above 1 percent is reported; the
                        // finished state is left to the completion receiver.
                        if (mCurrentSize < mTotalSize && percent <= 100 && percent > 1) {
                            if (mCallback != null) {
                                DebugUtil.debug("themedebug", "DownloadsChangeObserver= @@@@@#############");
                                mCallback.setDownloadState(NetThemeUtil.DOWNLOADING, percent);
                            }
                        }
                    }
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Handles a finished download by id. On success it reads the package into ThemeItemInfo when
     * the SD card is mounted and upserts it into the theme table. It then looks up the callback
     * under the package's own identify, if the package was read. On failure it deletes the local
     * file. Either way it reports a state code to a callback found and then clears the preference,
     * the reverse entry and the map entry.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtil.debug("themedebug", "DownloadCompleteReceiver= " + intent.getAction());
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // May be null when the id was neither enqueued through addDownload nor registered
                // from its saved id in this process, since the reverse map is in memory only.
                String mlocalIdentify = sHaMapDownloadId.get(String.valueOf(id));

                Cursor c = null;
                IDownloadCallback mCallback = null;
                try {
                    c = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
                    if (c != null) {
                        c.moveToFirst();
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String loackPathName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        // 判断是否下载成功
                        boolean downloadSuccessful = (DownloadManager.STATUS_SUCCESSFUL == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));

                        if (downloadSuccessful) {
                            if (mDbOperator == null) {
                                mDbOperator = new DbOperator(mContext);
                            }

                            String mPath = loackPathName;
                            ThemeItemInfo mItemInfo = null;
                            try {
                                if (StaticFunctionUtil.checkSDCardMount(context)) {
                                    mItemInfo = StaticFunctionUtil.readZipToItem(mPath);
                                }

                                if (mItemInfo != null) {
                                    ContentValues values = new ContentValues();
                                    values.put("identify", mItemInfo.mIdentify);
                                    values.put("zh_name", mItemInfo.mZhName);
                                    values.put("en_name", mItemInfo.mEnName);
                                    values.put("lock_style", mItemInfo.mLockStyle);
                                    values.put("path", mItemInfo.mPath);
                                    values.put("post_time", mItemInfo.mUpdateTime);
                                    values.put("is_system", Integer.valueOf(mItemInfo.mIsSystem));

                                    // Update first and insert only when no row matched, so each
                                    // theme identify keeps a single row in the theme table.
                                    int rows = mDbOperator.update(ThemeModel.Columns.CONTENT_URI, values, "identify=?", new String[]{
                                            mItemInfo.mIdentify
                                    });
                                    // 更新数据库
                                    if (rows == 0) {
                                        mDbOperator.insert(ThemeModel.Columns.CONTENT_URI, values);
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // From here the identify comes from the package contents, when read,
                            // rather than the reverse map, and the callback and cleanup use it.
                            if (mItemInfo != null) {
                                mlocalIdentify = mItemInfo.mIdentify;
                            }
                            if (sHashMapDownload.containsKey(mlocalIdentify)) {
                                mCallback = sHashMapDownload.get(mlocalIdentify).mCallback;
                            }

                            if (mCallback != null) {
                                mCallback.setDownloadState(NetThemeUtil.DOWNLOADFINISH, 0);
                            }
                        } else {

                            String mPath = loackPathName;
                            // 如果dowanloadmanager下载失败删除本地文件
                            if (null != mPath && new File(mPath).exists()) {
                                // Removes the partial or failed file at COLUMN_LOCAL_FILENAME so
                                // nothing incomplete stays on storage.
                                new File(mPath).delete();
                            }
                            if (sHashMapDownload.containsKey(mlocalIdentify)) {
                                mCallback = sHashMapDownload.get(mlocalIdentify).mCallback;
                            }
                            if (mCallback != null) {
                                mCallback.setDownloadState(NetThemeUtil.DOWNLOADFAIL, 0);
                            }
                        }
                    }
                    DebugUtil.debug("themedebug", "DownloadsChangeObserver= " + (mCallback == null) + mlocalIdentify);
                    // Resets the preference to "-1" and drops the id → identify entry, so
                    // queryIsExistsDatabase later reports false.
                    delDownloadData(mlocalIdentify, String.valueOf(id));
                    if (sHashMapDownload.containsKey(mlocalIdentify)) {
                        sHashMapDownload.remove(mlocalIdentify);
                    }

                } catch (Exception ex) {
                    // Any exception ends handling early, skipping the cleanup above; the finally
                    // block still closes the cursor.
                    return;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Hands out the live static map itself, so callers see and change the same entries this class
     * uses.
     */
    public static HashMap<String, DownloadInfo> getHashMapDownload() {
        return sHashMapDownload;
    }

    @Override
    public boolean isExistsDownload(String identify) {
        DebugUtil.debug("Themedebug", " isExistsDownload" + sHashMapDownload.containsKey(identify) + identify);
        // The result comes only from the preference record; the in-memory map is consulted just
        // for the log line.
        return queryIsExistsDatabase(identify);
    }

    @Override
    public boolean isDownloadCancle(String identify) {
        return false;
    }

    @Override
    public boolean queryIsExistsDatabase(String identify) {
        String savedId = StaticFunctionUtil.readPreference(mContext, "gn.com.android.theme_manager", identify, "-1");
        // True exactly when a saved id exists; addDownloadData writes it, and both forms of
        // delDownloadData overwrite it with "-1".
        return !"-1".equalsIgnoreCase(savedId);
    }

    @Override
    public long downloadedFromDatabase(String identify) {
        return 0;
    }

    public void addDownloadData(String mIdentify, String mUrl, String mPath, Long mId) {
        // Stored in preferences so the id survives beyond this process's static maps.
        StaticFunctionUtil.writePreference(mContext, "gn.com.android.theme_manager", mIdentify, String.valueOf(mId));
        sHaMapDownloadId.put(String.valueOf(mId), mIdentify);
    }

    public void delDownloadData(String mIdentify) {
        StaticFunctionUtil.writePreference(mContext, "gn.com.android.theme_manager", mIdentify, String.valueOf(-1));
    }

    public void delDownloadData(String mIdentify, String mId) {
        // Besides resetting the preference, drops the reverse-map entry for this download id.
        delDownloadData(mIdentify);
        sHaMapDownloadId.remove(mId);
    }

    /**
     * Prefers the in-memory id and falls back to the preference, giving -1 when neither has one.
     */
    public long queryDownloadId(String mIdentify) {
        long downloadId;
        if (sHashMapDownload.containsKey(mIdentify)) {
            downloadId = sHashMapDownload.get(mIdentify).mId;
        } else {
            String id = StaticFunctionUtil.readPreference(mContext, "gn.com.android.theme_manager", mIdentify, String.valueOf(-1));
            downloadId = Long.valueOf(id);
        }
        return downloadId;
    }

    /**
     * Unlike queryDownloadId, the fallback reads the download table through DbOperator, not
     * preferences. It returns 0 when DownloadManager has no row for that id.
     */
    public int downloadProgress(String mIdentify) {
        if (mDbOperator == null) {
            mDbOperator = new DbOperator(mContext);
        }

        long mId;
        if (sHashMapDownload.containsKey(mIdentify)) {
            mId = sHashMapDownload.get(mIdentify).mId;
        } else {
            mId = queryIdDatabase(mIdentify);
        }

        Cursor mCursor = null;
        long mTotalSize = 0L;
        long mCurrentSize = 0L;
        int percent = 0;
        try {
            mCursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mId));
            mCursor.moveToFirst();
            if (!mCursor.isAfterLast()) {
                mTotalSize = mCursor.getLong(mCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                mCurrentSize = mCursor.getLong(mCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Same arithmetic as the observer, e.g. 300 of 1200 bytes gives 25.
                percent = (int) ((float) mCurrentSize / mTotalSize * 100);
            } else {
                return 0;
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return percent;
    }

    /**
     * Takes the first row matching identify and parses its column 1 as a long. It returns 0 when
     * there is no row or when any exception occurs.
     */
    private long queryIdDatabase(String mIdentify) {
        if (mDbOperator == null) {
            mDbOperator = new DbOperator(mContext);
        }
        long id = 0L;
        Cursor cursor = null;
        try {
            cursor = mDbOperator.query(NetDLThemeModel.DownloadColumns.CONTENT_URI, NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS, "identify=?",
                    new String[]{
                            mIdentify
                    }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = Long.parseLong(cursor.getString(NetDLThemeModel.DownloadColumns.IDENTIFY_INDEX));
                    return id;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }
}

/*
 * Builds the list of installed themes by reconciling theme package files on disk with rows in the
 * theme database. queryTheme drives a fixed sequence: scan /system/app and the two SD card theme
 * folders for .gnz files, read the stored rows, delete rows whose file or path is gone, parse and
 * store each file not yet in the database, and rebuild the current theme (identify "0") from
 * system settings if no such row was found. The lists and map below carry state between these
 * steps. clearResources and queryTheme null them afterwards, so an instance supports one
 * queryTheme call.
 */
package gn.com.android.theme.module;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ThemeLoadManager implements ILoadManager {

    private static final String SDCARD_THEME_PATH = StaticUtils.SDCARD_THEME_PATH;

    /**
     * The path of the system apps.
     */
    private static final String SYS_THEME_PATH = "/system/app";

    /**
     * The identify of the current theme.
     */
    private static final String CURRENTIDENTIFY = "0";

    /**
     * Value of is_system that marks a system theme; also the start value of mPro, so the first
     * system theme gets priority 2.
     */
    private static final int SYSTEMTHEME = 1;

    private static final String TAG = "ThemeLoadManager";

    private DbOperator mDbOperator;

    private Context mContext;

    /**
     * Value written to the identify preference at the end of initCurrentTheme; stays null if
     * neither the database nor the settings yield a current theme.
     */
    private String mCurrentIdentify;

    /**
     * Database items built in getPersistTheme, kept alongside mMap until clearResources empties
     * the list.
     */
    private ArrayList<ThemeItemInfo> mAllItems = new ArrayList<ThemeItemInfo>();

    /**
     * Absolute .gnz paths found on disk; getPersistTheme removes those already stored, so
     * finishLoadingTheme parses only new files.
     */
    private ArrayList<String> mPathArr = new ArrayList<String>();

    /**
     * Paths of database rows whose file no longer exists; finishLoadingTheme deletes these rows by
     * path.
     */
    private ArrayList<String> mDelThemeArr = new ArrayList<String>();

    /**
     * Column 0 values of rows with a null path; finishLoadingTheme deletes these rows by _id.
     */
    private ArrayList<String> mDelPathThemeArr = new ArrayList<String>();

    /**
     * Result themes keyed by identify; a later put with the same identify replaces the earlier
     * item, so one theme per identify is returned.
     */
    private HashMap<String, ThemeItemInfo> mMap = new HashMap<String, ThemeItemInfo>();

    /**
     * Set when a row with identify "0" is read; while false, initCurrentTheme rebuilds the current
     * theme from system settings.
     */
    private boolean mCurrentTheme = false;

    /**
     * Running priority counter shared by getPersistTheme and readFromZip; each system theme takes
     * the next value in the order it is met.
     */
    private int mPro;

    public ThemeLoadManager(Context context) {
        mDbOperator = new DbOperator(context);
        mContext = context;
        mPro = SYSTEMTHEME;
    }

    @Override
    public List<ThemeItemInfo> queryTheme() {
        // The disk scan must come before getPersistTheme, which strikes already stored paths from
        // mPathArr, and finishLoadingTheme relies on both lists being complete.
        getFileFromFloder();
        getPersistTheme();
        finishLoadingTheme();
        initCurrentTheme();
        clearResources();

        ArrayList<ThemeItemInfo> list = new ArrayList<ThemeItemInfo>();
        for (Map.Entry<String, ThemeItemInfo> entry : mMap.entrySet()) {
            list.add(entry.getValue());
        }
        // After this the map and working lists are null, so each instance can answer queryTheme
        // only once.
        mMap.clear();
        mMap = null;
        return list;
    }

    /**
     * get the themes form database.
     */
    private void getPersistTheme() {
        // Rows come back in _id order; the column positions read below follow
        // ThemeModel.Columns.THEME_QUERY_COLUMNS.
        Cursor cursor = mDbOperator.query(ThemeModel.Columns.CONTENT_URI,
                ThemeModel.Columns.THEME_QUERY_COLUMNS, null, null,
                "_id ASC");
        try {
            if (cursor != null) {
                // On an empty cursor isAfterLast is true right after moveToFirst, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(4);
                    // Rows without a path are queued by their column 0 value, which
                    // finishLoadingTheme uses as the _id to delete.
                    if (path == null) {
                        mDelPathThemeArr
                                .add(cursor.getString(0));
                    } else {
                        File f = new File(path);
                        // A row whose file was removed from storage is queued for deletion by path
                        // and left out of the result.
                        if (!f.exists()) {
                            mDelThemeArr.add(path);
                        } else {
                            ThemeItemInfo item = new ThemeItemInfo();

                            item.mIdentify = cursor.getString(1);
                            item.mIsCurrent = CURRENTIDENTIFY
                                    .equals(item.mIdentify);
                            item.mZhName = item.mIsCurrent ? mContext
                                    .getResources().getString(
                                            R.string.local_current)
                                    : cursor.getString(2);
                            item.mEnName = item.mIsCurrent ? mContext
                                    .getResources().getString(
                                            R.string.local_current)
                                    : cursor.getString(3);
                            item.mPath = path;
                            item.mPkgSize = cursor.getLong(5);
                            item.mUpdateTime = cursor.getString(7);
                            item.mLockStyle = cursor.getString(8);
                            item.mIsSystem = cursor.getInt(9);
                            item.mIsCustom = cursor.getInt(10);

                            // Example: a stored identify "1400000000" gives mPrio 1400000000; a
                            // system row instead takes the next counter value, 2 for the first and
                            // 3 for the second; the current theme ends at -1 whatever came before.
                            // A non-numeric identify throws here, and the catch outside the loop
                            // ends the scan, leaving later rows unread.
                            item.mPrio = Long.parseLong(item.mIdentify);
                            if (item.mIsSystem == SYSTEMTHEME) {
                                item.mPrio = (++mPro);
                            }
                            if (item.mIsCurrent) {
                                item.mPrio = -1;
                            }
                            DebugUtil.debug(TAG, "mPrio "+item.mPrio+item.mIsCurrent+item.mIsSystem);
                            if (CURRENTIDENTIFY.equals(item.mIdentify)) {
                                mCurrentTheme = true;
                                // The preference value comes from the same column as mUpdateTime,
                                // not from the identify "0".
                                mCurrentIdentify = cursor.getString(7);
                            }

                            mMap.put(item.mIdentify, item);
                            mAllItems.add(item);
                            DebugUtil.debug(TAG,
                                    "getPersistTheme path=" + item.mPath);
                            // Striking the path keeps finishLoadingTheme from parsing a file
                            // already held in the database.
                            if (mPathArr.contains(item.mPath)) {
                                mPathArr.remove(item.mPath);
                            }

                        }

                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.debug(TAG, "getPersistTheme error");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * get theme files from the system folder and the sdcards.
     */
    private void getFileFromFloder() {
        // /system/app is searched recursively; the SD folders are searched, and created if absent,
        // only when checkSDCardMount reports a mounted card.
        getFile(new File(ThemeLoadManager.SYS_THEME_PATH));

        DebugUtil.debug(TAG, "getFileFromFloder begin");
        // SD0
        if (StaticFunctionUtil.checkSDCardMount(mContext)) {
            File mFile = new File(StaticUtils.SD + SDCARD_THEME_PATH);
            if (!mFile.exists()) {
                DebugUtil.debug(TAG, "isExist=" + mFile.exists()
                        + "-----file path=" + mFile.getAbsolutePath());
                // mkdir creates only the last folder; if its parent is missing it fails, and the
                // following getFile finds nothing because listFiles returns null.
                mFile.mkdir();
            }
            getFile(mFile);
            DebugUtil.debug(TAG, "isExist SD0-----file path=");

            // SD1
            File mFileSD1 = new File(StaticUtils.SD1 + SDCARD_THEME_PATH);
            if (!mFileSD1.exists()) {
                DebugUtil.debug(TAG, "isExist SD1-----file path=");
                mFileSD1.mkdir();
            }

            getFile(mFileSD1);

            DebugUtil.debug(TAG, "getFileFromFloder end");
        }

    }

    /**
     * Walks a directory tree depth first and keeps each file whose text after the first dot is
     * exactly "gnz": "blue.gnz" matches, but "blue.v2.gnz" yields "v2.gnz" and is skipped, as is a
     * name with no dot.
     */
    private void getFile(File file) {
        if (file.isFile()) {
            String fileName = file.getName();
            int index = fileName.indexOf(".");
            if (index != -1) {
                String strSuffix = fileName.substring(index + 1);
                if ("gnz".equals(strSuffix)) {
                    String pathName = file.getAbsolutePath();
                    DebugUtil.debug(TAG, pathName);
                    mPathArr.add(pathName);
                }
            }
        } else {
            File[] array = file.listFiles();
            // listFiles returns null for a missing or unreadable path, which ends this branch
            // without error.
            if (array == null) {
                return;
            }
            for (File f : array) {
                getFile(f);
            }
        }
    }

    /**
     * read theme infors from zipfiles.
     */
    private ThemeItemInfo readFromZip(String path)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException, IOException {

        // The .gnz package is opened through a reflectively created AssetManager: addAssetPath
        // returns a cookie, and openNonAsset reads language.properties and since.properties from
        // that package by the cookie.
        Class<?> assetClass = null;
        Method addAssetPathMethod = null;
        Method openNonAssetMethod = null;
        Method closeMethod = null;
        Object assetObject = null;
        int cookie = 0;
        String lanPropertiesName = "language.properties";
        String sincePropertiesName = "since.properties";
        try {
            assetClass = Class.forName("android.content.res.AssetManager");
            assetObject = assetClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (assetClass != null) {
            try {
                addAssetPathMethod = assetClass.getMethod("addAssetPath",
                        new Class[] { String.class });
                openNonAssetMethod = assetClass.getMethod("openNonAsset",
                        new Class[] { int.class, String.class });
                closeMethod = assetClass.getMethod("close", new Class[] {});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (addAssetPathMethod != null && assetObject != null) {
            cookie = (Integer) addAssetPathMethod.invoke(assetObject, new Object[] { path });
        }

        ThemeItemInfo info = new ThemeItemInfo();
        InputStream lanInStream = null;
        InputStream isSince = null;
        boolean densityMatches = true;
        try {
            if (openNonAssetMethod != null) {
                Properties mLanguageProperties = new Properties();
                // A missing language.properties is only logged; the properties stay empty, so
                // lock_style falls back to "102" and screen_density to "hdpi".
                try {
                    lanInStream = (InputStream) openNonAssetMethod.invoke(
                            assetObject, new Object[]{cookie, lanPropertiesName});
                    mLanguageProperties.load(new InputStreamReader(
                            lanInStream));
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugUtil.debug(TAG,
                            "readFromZip language.properties not findpath"
                                    + path);
                }

                Properties mSinceProperties = new Properties();
                // since.properties is required: a failure here jumps to the outer catch and skips
                // every field set below, so the theme is not stored.
                isSince = (InputStream) openNonAssetMethod.invoke(
                        assetObject, new Object[] { cookie, sincePropertiesName });
                mSinceProperties.load(new InputStreamReader(isSince));
                // The same entry is opened a second time because the first stream is consumed by
                // Properties.load; this copy feeds the date conversion.
                InputStream sinceUp = (InputStream) openNonAssetMethod.invoke(
                        assetObject, new Object[] { cookie, sincePropertiesName });
                info.mPath = path;
                info.mIdentify = info.mIsCurrent ? CURRENTIDENTIFY
                        : mSinceProperties.getProperty("since", "-100");
                info.mZhName = StaticFunctionUtil.unicodeToString(
                        mLanguageProperties.getProperty("zh_CN"));
                info.mEnName = StaticFunctionUtil.unicodeToString(
                        mLanguageProperties.getProperty("en_US"));
                info.mLockStyle = mLanguageProperties.getProperty(
                        "lock_style", "102");
                // A package whose screen_density differs from the value readDisplaySystem returns
                // is read but neither stored nor returned.
                densityMatches =  StaticFunctionUtil.readDisplaySystem().equals(
                        mLanguageProperties.getProperty("screen_density", "hdpi"));

                String updateTime = StaticFunctionUtil.convertDateTextToTime(sinceUp);

                info.mUpdateTime = updateTime;
                DebugUtil.debug(TAG, "readFromZip updateTime ########"
                        + info.mUpdateTime+"identify"+Long.valueOf(info.mIdentify)/1000);
                // Any path containing /system/app marks the theme as a system theme.
                if (info.mPath.contains(ThemeLoadManager.SYS_THEME_PATH)) {
                    info.mIsSystem = SYSTEMTHEME;
                }

                // Same priority rule as getPersistTheme, sharing the same mPro counter.
                info.mPrio = Long.parseLong(info.mIdentify);
                if (info.mIsSystem == SYSTEMTHEME) {
                    info.mPrio = (++mPro);
                }
                if (info.mIsCurrent) {
                    info.mPrio = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.debug(TAG, "readFromZip error");
        } finally {
            if (lanInStream != null) {
                lanInStream.close();
            }
            if (isSince != null) {
                isSince.close();
            }
        }
        try {
            ContentValues values = new ContentValues();
            values.put("identify", info.mIdentify);
            values.put("zh_name", info.mZhName);
            values.put("en_name", info.mEnName);
            values.put("lock_style", info.mLockStyle);
            values.put("path", info.mPath);
            values.put("post_time", info.mUpdateTime);
            values.put("is_system", info.mIsSystem);

            // Upsert by identify: the row is updated first and inserted only when no row matched.
            if (info.mIdentify != null && densityMatches) {
                int rows = mDbOperator.update(ThemeModel.Columns.CONTENT_URI,
                        values, "identify=?",
                        new String[] { info.mIdentify });

                DebugUtil.debug(TAG, "readFromZip rows=" + rows
                        + info.mIdentify+"Prio"+info.mPrio);

                if (rows == 0) {
                    mDbOperator.insert(ThemeModel.Columns.CONTENT_URI, values);
                }

                mMap.put(info.mIdentify, info);


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The AssetManager is closed even when storing the theme fails.
            if (closeMethod != null && assetObject != null) {
                closeMethod.invoke(assetObject, new Object[] {});
            }
        }
        return info;
    }

    /**
     * Applies the queued changes in order: deletes rows by path, then rows by _id, then parses and
     * stores each remaining new file.
     */
    private void finishLoadingTheme() {
        int delLen = mDelThemeArr.size();
        int updateLen = mPathArr.size();
        int delIdLen = mDelPathThemeArr.size();
        DebugUtil.debug(TAG, "finishLoadingTheme updateLen=" + updateLen
                + "delete" + delLen);

        for (int i = 0; i < delLen; i++) {
            mDbOperator.delete(ThemeModel.Columns.CONTENT_URI,
                    "path=?",
                    new String[] { mDelThemeArr.get(i) });
        }

        // 按id删除数据库中路径为空的数据
        for (int i = 0; i < delIdLen; i++) {
            DebugUtil.debug(TAG,
                    "finishLoadingTheme id=" + mDelPathThemeArr.get(i));
            mDbOperator.delete(ThemeModel.Columns.CONTENT_URI,"_id=?", new String[]{mDelPathThemeArr.get(i)});
        }

        // 读取数据库中没有的主题文件并保存
        for (int i = 0; i < updateLen; i++) {
            // Exceptions are caught per file, so one unreadable package does not stop the rest.
            try {
                DebugUtil.debug(TAG,
                        "finishLoadingTheme path" + mPathArr.get(i));

                readFromZip(mPathArr.get(i));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the working lists; mMap is released separately by queryTheme once its items are copied
     * out.
     */
    private void clearResources() {
        mDelThemeArr.clear();
        mPathArr.clear();
        mAllItems.clear();
        mAllItems = null;
        mPathArr = null;
        mDelThemeArr = null;
    }

    /**
     * check if the current theme exit,if not,add the theme set in the system settings as current
     */
    private void initCurrentTheme() {
        DebugUtil.debug(TAG, "initCurrentTheme");

        // The settings key name is read reflectively from a THEME_PACKEAGE_NAME field on Settings,
        // and the stored setting is used as the path of the current theme package.
        if (!mCurrentTheme) {
            String themePackageName = null;
            try {
                // If the field does not exist, the exception is swallowed and the key stays null.
                Class<?> settingsClass = Class.forName("android.provider.Settings");
                Field field = settingsClass.getField("THEME_PACKEAGE_NAME");
                field.setAccessible(true);
                themePackageName = (String) field.get(String.class);
            } catch (Exception e) {
            }
            String path = Settings.System.getString(
                    mContext.getContentResolver(), themePackageName);

            ThemeItemInfo currentInfo = null;
            try {
                currentInfo = StaticFunctionUtil.readZipToItem(path);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (currentInfo != null) {
                DebugUtil.debug(TAG, "initCurrentTheme currentInfo != null"
                        + currentInfo.mPath);
                // Both names are replaced with the localized current-theme label, as
                // getPersistTheme does for a stored current row.
                currentInfo.mEnName = mContext.getResources().getString(
                        R.string.local_current);
                currentInfo.mZhName = mContext.getResources().getString(
                        R.string.local_current);
                // post_time receives the package's own identify before that identify is replaced
                // by "0", so the row keeps it and mCurrentIdentify reads it back from values.
                ContentValues values = new ContentValues();
                values.put("identify", CURRENTIDENTIFY);
                values.put("zh_name", currentInfo.mZhName);
                values.put("en_name", currentInfo.mEnName);
                values.put("lock_style",
                        currentInfo.mLockStyle);
                values.put("path", currentInfo.mPath);
                values.put("post_time",
                        currentInfo.mIdentify);
                values.put("is_system", currentInfo.mIsSystem);
                currentInfo.mIdentify = CURRENTIDENTIFY;
                currentInfo.mIsCurrent = true;
                currentInfo.mPrio = -1;
                DebugUtil.debug(TAG, "  current Identify = " + currentInfo.mIdentify);
                // Keyed on identify "0": an existing current row is overwritten, and a new one is
                // inserted only when none matched.
                int currentrows = mDbOperator.update(ThemeModel.Columns.CONTENT_URI,
                        values, "identify=?",
                        new String[] { currentInfo.mIdentify });
                if (currentrows == 0) {
                    mDbOperator.insert(ThemeModel.Columns.CONTENT_URI, values);
                }
                mMap.put(currentInfo.mIdentify, currentInfo);
                mCurrentIdentify = values.getAsString("post_time");
            }
        }
        // Runs on every call, saving mCurrentIdentify, possibly null, under "identify" in the
        // gn.com.android.theme_manager preferences.
        StaticFunctionUtil.writePreference(mContext,
                "gn.com.android.theme_manager", "identify", mCurrentIdentify);
    }

}

/*
 * Serves the theme table in theme.db through a content provider, routing table and single-row URIs
 * like the download provider. Beyond the usual notifyChange on each write, it also informs the
 * IDbNotify listeners held by the DataHelper singleton. An insert notifies them with the new
 * identify unless it is "0". An update notifies them when exactly one where argument was given and
 * a row changed. A delete notifies them when the where text mentions identify. The insert fills
 * every missing column with a default before writing.
 */
package gn.com.android.theme.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import gn.com.android.theme.module.DataHelper;
import gn.com.android.theme.module.IDbNotify;
import gn.com.android.theme.provider.ThemeModel.Columns;
import gn.com.android.theme.utils.DebugUtil;

import java.util.ArrayList;

public class ThemeProvider extends ContentProvider {
    private static final String TAG = "ThemeProvider";
    /**
     * Matcher codes: THEMES for the whole table, THEMES_ID for theme/<digits>.
     */
    private static final int THEMES = 1;
    private static final int THEMES_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    public static final String TABLE_NAME = "theme";

    private SQLiteOpenHelper mOpenHelper;

    static {
        sURLMatcher.addURI("gn.com.android.theme", "theme", THEMES);
        sURLMatcher.addURI("gn.com.android.theme", "theme/#", THEMES_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "theme.db";
        private static final int DATABASE_VERSION = 9;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SIZE is declared LONG, which SQLite gives integer affinity; flag columns default to
            // 0.
            db.execSQL("CREATE TABLE theme (_id INTEGER PRIMARY KEY,"
                    + Columns.IDENTIFY + " TEXT, " + Columns.ZH_NAME + " TEXT, "
                    + Columns.EN_NAME + " TEXT, " + Columns.PATH + " TEXT, "
                    + Columns.SIZE + " LONG, " + Columns.AUTHOR + " TEXT, "
                    + Columns.UPDATE_TIME + " TEXT, " + Columns.LOCK_STYLE
                    + " TEXT, " + Columns.SYSTEM_FLAG + " INTEGER DEFAULT 0,"
                    + Columns.CUSTOM_FLAG + " INTEGER DEFAULT 0,"
                    + Columns.PRE_IMGS + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int currentVersion) {
            DebugUtil.debug(TAG, "Upgrading theme database from version "
                    + oldVersion + " to " + currentVersion
                    + ", which will destroy all old data");
            // SQLiteOpenHelper calls onUpgrade only when the new version is higher, so this branch
            // runs on each upgrade and the theme table is rebuilt empty, losing every stored row.
            if (oldVersion <= currentVersion) {
                DebugUtil.debug(TAG, "Upgrading theme database from DROP");
                db.execSQL("DROP TABLE IF EXISTS " + "theme");
                onCreate(db);
            }
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURLMatcher.match(url);

        switch (match) {
        case THEMES: {
            qb.setTables(TABLE_NAME);
            break;
        }
        case THEMES_ID: {
            qb.setTables(TABLE_NAME);
            qb.appendWhere(Columns._ID + "=");
            // Index 1 of theme/7's segments is "7", already checked as digits by the matcher.
            qb.appendWhere(url.getPathSegments().get(1));
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The caller's selection is combined with any id clause added above.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null,
                null, sort);

        if (ret == null) {
            DebugUtil.debug(TAG, "Themes.query: failed");
        } else {
            // Registers for this URI so notifyChange calls from the write methods reach cursor
            // observers.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    @Override
    public String getType(Uri url) {
        int match = sURLMatcher.match(url);
        switch (match) {
        case THEMES:
            // Directory type for the table URI, item type for one row; unknown URIs throw.
            return "vnd.android.cursor.dir/theme";
        case THEMES_ID:
            return "vnd.android.cursor.item/theme";
        default:
            throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
            String[] whereArgs) {
        int count = 0;
        long rowId = 0;
        int match = sURLMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (match) {
        case THEMES: {
            count = db.update(TABLE_NAME, values, where, whereArgs);
            break;
        }
        case THEMES_ID: {
            String segment = url.getPathSegments().get(1);
            // Digits only, but a number beyond the long range still makes parseLong throw
            // NumberFormatException.
            rowId = Long.parseLong(segment);
            // The caller's where and whereArgs are not part of this SQL; the id alone selects the
            // row.
            count = db.update(TABLE_NAME, values, "_id=" + rowId, null);
            break;
        }
        default: {
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        }
        DebugUtil.debug(TAG, "*** notifyChange() rowId: " + rowId + " url "
                + url);
        // Resolver observers are told of the change even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);

        //notify DB changed when one column changed only.
        if (whereArgs != null && 1 == whereArgs.length) {
            // Reached only when exactly one where argument is passed, for example where
            // "identify=?" with one value; each listener then gets the caller's where and args,
            // but only if at least one row changed.
            ArrayList<IDbNotify> notifies = getNotify();
            if (notifies != null) {
                for (IDbNotify notify : notifies) {
                    //update ui if the value changed
                    if (count != 0) {
                        notify.update(where, whereArgs);
                    }
                }
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        if (sURLMatcher.match(url) != THEMES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues mValues;
        if (values != null) {
            // The copy receives the defaults below without altering the caller's values.
            mValues = new ContentValues(values);
        } else {
            mValues = new ContentValues();
        }
        // Every column left out gets a default; the text columns are given integer 0, which SQLite
        // stores as the text "0" under TEXT affinity, and pre_imgs gets an empty string.
        if (!mValues.containsKey(Columns.IDENTIFY)) {
            mValues.put(Columns.IDENTIFY, 0);
        }
        if (!mValues.containsKey(Columns.ZH_NAME)) {
            mValues.put(Columns.ZH_NAME, 0);
        }
        if (!mValues.containsKey(Columns.EN_NAME)) {
            mValues.put(Columns.EN_NAME, 0);
        }
        if (!mValues.containsKey(Columns.PATH)) {
            mValues.put(Columns.PATH, 0);
        }
        if (!mValues.containsKey(Columns.SIZE)) {
            mValues.put(Columns.SIZE, 0);
        }
        if (!mValues.containsKey(Columns.AUTHOR)) {
            mValues.put(Columns.AUTHOR, 0);
        }
        if (!mValues.containsKey(Columns.UPDATE_TIME)) {
            mValues.put(Columns.UPDATE_TIME, 0);
        }
        if (!mValues.containsKey(Columns.LOCK_STYLE)) {
            mValues.put(Columns.LOCK_STYLE, 0);
        }
        if (!mValues.containsKey(Columns.SYSTEM_FLAG)) {
            mValues.put(Columns.SYSTEM_FLAG, 0);
        }
        if (!mValues.containsKey(Columns.CUSTOM_FLAG)) {
            mValues.put(Columns.CUSTOM_FLAG, 0);
        }
        if (!mValues.containsKey(Columns.PRE_IMGS)) {
            mValues.put(Columns.PRE_IMGS, "");
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // With the defaults filled in, the values are never empty, so the identify column named
        // here does not come into play.
        long rowId = db.insert(TABLE_NAME, Columns.IDENTIFY, mValues);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        DebugUtil.debug(TAG, "Added alarm rowId = " + rowId);
        Uri newUrl = ContentUris.withAppendedId(Columns.CONTENT_URI, rowId);

        getContext().getContentResolver().notifyChange(newUrl, null);

        // the identify column defaults to 0 when not given
        String identify = mValues.getAsString(Columns.IDENTIFY);

        // getAsString turns the default integer 0 into "0", so an insert without identify, or with
        // identify 0, sends no listener call.
        if(!"0".equals(identify)){
            ArrayList<IDbNotify> notifies = getNotify();
            if (notifies != null) {
                for (IDbNotify notify : notifies) {
                    // Each listener receives only the identify string, not the new row id.
                    notify.insert(identify);
                }
            }
        }
        return newUrl;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sURLMatcher.match(uri);
        switch (match) {
        case THEMES: {
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;
        }
        case THEMES_ID: {
            // For theme/7 with where "identify=?" the clause becomes "_id=7 AND (identify=?)";
            // with no where it is just "_id=7".
            String segment = uri.getPathSegments().get(1);
            if (TextUtils.isEmpty(where)) {
                where = Columns._ID + "=" + segment;
            } else {
                where = Columns._ID + "=" + segment + " AND (" + where + ")";
            }
            // The caller's whereArgs still bind to any placeholders kept inside the combined
            // clause.
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;
        }
        default: {
            throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        }

        // Observers are notified whether or not any row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        //notify DB changed when delete theme from DB
        if (where != null && where.contains(Columns.IDENTIFY)
                && whereArgs != null && whereArgs.length > 0) {
            // The test is a substring check on the where text, and the first argument is passed as
            // the identify of the deleted theme, so a where naming identify must put that value
            // first among the arguments.
            ArrayList<IDbNotify> notifies = getNotify();
            for (IDbNotify notify : notifies) {
                notify.delete(whereArgs[0]);
            }
        }
        return count;
    }

    //return DB notify modules arraylist
    private ArrayList<IDbNotify> getNotify() {
        // The listener list comes from the DataHelper singleton; insert and update skip notifying
        // when it returns null.
        return DataHelper.getInstance().getNotifier();
    }
}

/*
 * Serves the download table in download.db through a content provider. A URI matcher sorts each
 * request into the whole table or a single row by numeric id, and rejects any other URI. For a
 * single row the id from the path is added to the selection. Every write calls notifyChange on the
 * URI it acted on, and query results register for that same URI, so open cursors learn of changes.
 * The open helper is built in onCreate and opens the database lazily on first use.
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

import gn.com.android.theme.provider.NetDLThemeModel.DownloadColumns;
import gn.com.android.theme.utils.DebugUtil;

public class NetThemeProvider extends ContentProvider {
    private static final String TAG = "NetThemeProvider";
    /**
     * Codes returned by the matcher: DOWNLOAD for the table URI, DOWNLOAD_ID for a single row.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;
    public static final String TABLE_NAME_DL = "download";
    static {
        sURLMatcher.addURI("gn.com.android.theme.download", "download", DOWNLOAD);
        // "#" matches one all-digit segment, so download/12 matches DOWNLOAD_ID but download/abc
        // matches nothing and is rejected.
        sURLMatcher.addURI("gn.com.android.theme.download", "download/#", DOWNLOAD_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "download.db";
        private static final int DATABASE_VERSION = 9;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            DebugUtil.debug(TAG, "create theme database from version");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The identify column is named by a literal equal to DownloadColumns.IDENTIFY; total
            // defaults to 0, so a row inserted without it reads back 0.
            db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY, "
                    + "identify" + " TEXT ,"
                    + DownloadColumns.DL_URL + " TEXT ,"
                    + DownloadColumns.LOCALPATH + " TEXT,"
                    + DownloadColumns.DL_TOTAL + " INTEGER DEFAULT 0" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
                DebugUtil.debug(TAG, "Upgrading theme database from version " + oldVersion + " to "
                        + currentVersion + ", which will destroy all old data");
                if(currentVersion<=7) {
                db.execSQL("DROP TABLE IF EXISTS netdownload");
                onCreate(db);
                }
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file; the first getReadableDatabase or
        // getWritableDatabase call creates or upgrades it.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection
            , String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURLMatcher.match(url);

        switch (match) {
            case DOWNLOAD: {
                qb.setTables(TABLE_NAME_DL);
                break;
            }
            case DOWNLOAD_ID: {
                qb.setTables(TABLE_NAME_DL);
                // So the key is now part of the where clause
                qb.appendWhere("_id=");
                // For download/12 the path segments are [download, 12], so index 1 is the id; the
                // matcher has already ensured it is digits only.
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + url);
            }
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The caller's selection is combined with the appended id clause, so a single-row query
        // can only narrow further.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);

        if (ret == null) {
            DebugUtil.debug(TAG, "Themes.query: failed");
        } else {
            // Lets the cursor's observers hear notifyChange calls that the write methods make for
            // this URI.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    @Override
    public String getType(Uri url) {
        // Item type for one row and directory type for the whole table; unknown URIs throw.
        int match = sURLMatcher.match(url);
        switch (match) {
            case DOWNLOAD_ID:
            {
                return "vnd.android.cursor.item/download";
            }
            case DOWNLOAD:
            {
                return "vnd.android.cursor.dir/download";
            }
            default: {
                throw new IllegalArgumentException("Unknown URL");
            }
        }
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count;
        long rowId = 0;
        int match = sURLMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (match) {
            case DOWNLOAD: {
                count = db.update(TABLE_NAME_DL, values, where, whereArgs);
                break;
            }
            case DOWNLOAD_ID: {
                String segment = url.getPathSegments().get(1);
                // Digits only, but a value beyond the long range still makes parseLong throw
                // NumberFormatException.
                rowId = Long.parseLong(segment);
                // For a single-row URI the caller's where and whereArgs are not applied; the
                // parsed id alone selects the row.
                count = db.update(TABLE_NAME_DL, values, "_id=" + rowId, null);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Cannot update URL: " + url);
            }
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (sURLMatcher.match(url) != DOWNLOAD) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values;
        if (initialValues != null) {
            // Copying keeps the caller's values object unchanged.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // With an empty values set, the identify column is written as NULL so SQLite still gets a
        // valid insert statement.
        long rowId = db.insert(TABLE_NAME_DL, DownloadColumns.IDENTIFY, values);
        if (rowId < 0) {
            // A negative id means the insert failed, which is turned into an exception rather than
            // a null URI.
            throw new SQLException("Failed to insert row into " + url);
        }
        DebugUtil.debug(TAG, "Added alarm rowId = " + rowId);
        Uri newUrl = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sURLMatcher.match(uri);
        switch (match) {
            case DOWNLOAD: {
                count = db.delete(TABLE_NAME_DL, selection, selectionArgs);
                break;
            }
            case DOWNLOAD_ID: {
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    // For download/5 with selection "url=?", the result is "_id=5 AND (url=?)", so
                    // the caller's clause cannot widen the delete past that row.
                    selection = "_id=" + segment;
                } else {
                    selection = "_id=" + segment + " AND (" + selection + ")";
                }
                count = db.delete(TABLE_NAME_DL, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}

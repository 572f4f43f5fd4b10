/*
 * Wraps the content resolver of the given context so callers can query, insert, update and delete
 * through any content URI, such as the theme and download tables, without holding a resolver
 * themselves. Each method forwards its arguments unchanged and returns the resolver's result.
 */
package gn.com.android.theme.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DbOperator {
    /**
     * Obtained once in the constructor and reused by every call, so the context passed in must be
     * usable for as long as this object is.
     */
    private ContentResolver mResolver;

    public DbOperator(Context context) {
        mResolver = context.getContentResolver();
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int delete(Uri url, String where, String[] selectionArgs) {
        return mResolver.delete(url, where, selectionArgs);

    }

    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return mResolver.update(uri, values, selection, selectionArgs);
    }

    public Uri insert(Uri uri, ContentValues values) {
        return mResolver.insert(uri, values);
    }

}

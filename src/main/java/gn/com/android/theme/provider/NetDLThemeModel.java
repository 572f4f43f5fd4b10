/*
 * Defines the contract for the download table served by NetThemeProvider: its column names, a
 * fixed projection, the positions of each column in that projection, a default sort order and the
 * content URI.
 */
package gn.com.android.theme.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class NetDLThemeModel {
    public static class DownloadColumns implements BaseColumns {
        public static final String IDENTIFY = "identify";
        public static final String DL_URL = "url";
        public static final String LOCALPATH = "path";
        public static final String DL_TOTAL = "total";
        /**
         * These positions hold only for cursors queried with THEME_QUERY_COLUMNS, whose order they
         * mirror; a cursor with another projection needs its own indexes.
         */
        public static final int ID_INDEX = 0;
        public static final int IDENTIFY_INDEX = 1;
        public static final int DL_URL_INDEX = 2;
        public static final int LOCALPATH_INDEX = 3;
        public static final int DL_TOTAL_INDEX = 4;

        public static final String[] THEME_QUERY_COLUMNS = new String[]{
                _ID,
                IDENTIFY,
                DL_URL,
                LOCALPATH,
                DL_TOTAL,
        };
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * The authority and path must match the patterns NetThemeProvider registers, otherwise the
         * resolver cannot route calls to it.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://gn.com.android.theme.download/download");
    }
}

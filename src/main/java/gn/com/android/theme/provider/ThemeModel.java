/*
 * Defines the contract for the theme table served by ThemeProvider: column names, a full
 * projection and a two-column lock style projection, the position of each column in the full
 * projection, the default sort order and the content URI.
 */
package gn.com.android.theme.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ThemeModel {
    public static class Columns implements BaseColumns {
        public static final String IDENTIFY = "identify";
        public static final String ZH_NAME = "zh_name";
        public static final String EN_NAME = "en_name";
        public static final String PATH = "path";
        public static final String SIZE = "size";
        public static final String AUTHOR = "author";
        /**
         * The constant is named for update time, but the stored column is post_time.
         */
        public static final String UPDATE_TIME = "post_time"; 
        public static final String LOCK_STYLE = "lock_style";
        public static final String SYSTEM_FLAG = "is_system";
        public static final String CUSTOM_FLAG = "custom_flag";
        public static final String PRE_IMGS = "pre_imgs";
        /**
         * Positions match THEME_QUERY_COLUMNS only; for example AUTHOR_INDEX 6 is valid only on a
         * cursor queried with that full projection.
         */
        public static final int ID_INDEX = 0;
        public static final int IDENTIFY_INDEX = 1;
        public static final int ZH_NAME_INDEX = 2;
        public static final int EN_NAME_INDEX = 3;
        public static final int PATH_INDEX = 4;
        public static final int SIZE_INDEX = 5;
        public static final int AUTHOR_INDEX = 6;
        public static final int UPDATE_TIME_INDEX = 7;
        public static final int LOCK_STYLE_INDEX = 8;
        public static final int SYSTEM_FLAG_INDEX = 9;
        public static final int CUSTOM_FLAG_INDEX = 10;
        public static final int PRE_IMGS_INDEX = 11;
        
        public static final String[] THEME_QUERY_COLUMNS = new String[] { 
            _ID, 
            IDENTIFY, 
            ZH_NAME, 
            EN_NAME, 
            PATH, 
            SIZE,
            AUTHOR, 
            UPDATE_TIME, 
            LOCK_STYLE,
            SYSTEM_FLAG,
            CUSTOM_FLAG,
            PRE_IMGS,
        };
        /**
         * A cursor from this projection has _id at 0 and lock_style at 1, so ID_INDEX applies but
         * LOCK_STYLE_INDEX (8) does not.
         */
        public static final String[] THEME_QUERY_COLUMNS_LOCKSTYLE = new String[] { 
            _ID, 
            LOCK_STYLE, 
        };
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * Must match the authority and path that ThemeProvider registers.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://gn.com.android.theme/theme");
    }
}

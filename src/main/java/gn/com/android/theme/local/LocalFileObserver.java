/*
 * Keeps the theme database in step with files deleted from a watched directory. When a delete
 * event arrives, the file's full path under the current sdcard theme path is looked up, and every
 * theme row sharing that entry's identify is removed. Other events are ignored.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;

import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticUtils;

public class LocalFileObserver extends FileObserver
{
 
   private Context mContext;
   private static final String TAG = "LocalFileObserver";
    

	public LocalFileObserver(String path,Context context) {
        super(path);//监听目录下的所有种类的事件
        this.mContext=context;
       
    }
    @Override
    public void onEvent(int event, String delpath) {
    	// The event path is relative to the watched directory, so it is joined to the theme path
    	// to match the stored path column.
    	delpath = StaticUtils.CURRENT_SDCARD_THEME_PATH + "/" + delpath;
        switch(event) {
        case FileObserver.DELETE:
        	 DebugUtil.debug(TAG, "themedbg path " + delpath);
			 DbOperator dbOperator = new DbOperator(mContext);
			 Cursor cursor = null;
			 String identify = null;
			 try {
			  cursor = dbOperator.query(ThemeModel.Columns.CONTENT_URI,
					  ThemeModel.Columns.THEME_QUERY_COLUMNS, "path=?",
					  new String[] { delpath }, "_id ASC");
			 
			 
			  if (cursor != null) {
				  if(cursor.moveToFirst()){
					  // Only the first match in ascending _id order is used; identify is read from
					  // the second column of the query projection.
					  identify = cursor.getString(1);
					  DebugUtil.debug(TAG, "themedbg identify " + identify);
					  // Deletes by identify rather than by path, so every row with that identify
					  // goes, not only the one for this file.
					  int result = dbOperator.delete(ThemeModel.Columns.CONTENT_URI,"identify=?", new String[]{ identify });
					  DebugUtil.debug(TAG, "themedbg path result " + result);
				  }
			  }
			 } finally{
				  // Runs even if the query or the delete throws, so the cursor is not leaked.
				  if(cursor != null){
					  cursor.close();
				  }
			 }
            break;
        default:
            break;
        }
    }
}

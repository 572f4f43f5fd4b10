/*
 * Process-wide singleton that downloads the theme category list on one background thread and feeds
 * the names into a spinner adapter. setContext and setHandler must be called before
 * getCatagoryDataSource, because the worker reads the context for the "all" label and posts
 * through the handler. Results reach the UI thread in two steps: a runnable fills the adapter,
 * then message 0 tells the activity the list is ready. getCatagoryList returns the list that
 * spinner position lookups rely on.
 */
package gn.com.android.theme.net;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import gn.com.android.theme.R;
import gn.com.android.theme.utils.DebugUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetThemeModel {
	private NetThemeDataSource mNetThemeDataSource;
	private ArrayList<NetThemeCatagoryItem> mArrayList;
	private ExecutorService mExecutorService;
	private ArrayAdapter<String> mCatagoryadapter; //分类适配器
	private Handler mHandler;
	private Context mContext;
	private NetThemeModel() {
		// A single worker thread runs repeated requests one after another, in the order they are
		// submitted.
		mExecutorService = Executors.newFixedThreadPool(1);
		mArrayList = new ArrayList<NetThemeCatagoryItem>();
		mNetThemeDataSource = new NetThemeDataSource();
	}
	
	public static NetThemeModel getInstance() {
		return NetThemeModelInner.sNetThemeModel;
	}
	
	private static class NetThemeModelInner {
		/**
		 * Built on the first getInstance call through class initialization.
		 */
		private static NetThemeModel sNetThemeModel = new NetThemeModel();
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void getCatagoryDataSource(ArrayAdapter<String> adapter){
		mCatagoryadapter = adapter;
		mExecutorService.execute(new NetDownloadCatagory());
	}
	
	class NetDownloadCatagory implements Runnable{
		
		@Override
		public void run() {
			final String url = NetThemeUtil.sBaseUrl;
			if(mArrayList != null){
				mArrayList.clear();
			}
			NetThemeCatagoryItem data = new NetThemeCatagoryItem();
			data.mId = "0";
			data.mName = mContext.getString(R.string.net_all);          
			// The download replaces the list object; a null result leaves the field null, nothing
			// is posted, and the spinner stays disabled.
			mArrayList = (ArrayList<NetThemeCatagoryItem>) mNetThemeDataSource.postHttpJson(url);
			if(mArrayList != null){
				// Prepending keeps adapter positions aligned with list indices, so position 0 is
				// "all" with id "0".
				mArrayList.add(0, data);
			}
			if (mArrayList != null && mArrayList.size() > 0) {
				// The UI thread iterates this copy, not the field that the next download replaces.
				final ArrayList<NetThemeCatagoryItem> items = new ArrayList<NetThemeCatagoryItem>(mArrayList);
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						for (NetThemeCatagoryItem item : items) {
							mCatagoryadapter.add(item.mName);
						}
						DebugUtil.debug("chenql", "chenql " + mCatagoryadapter.getCount());
						mCatagoryadapter.notifyDataSetChanged();
					}
				});
				mHandler.sendEmptyMessage(NETSPINNERFINISH);
				
			}
		}
		
	}
	
	public ArrayAdapter<String> getCatagoryAdapter(){
		return mCatagoryadapter;
	}
	
	public ArrayList<NetThemeCatagoryItem> getCatagoryList(){
		return mArrayList;
	}
	
	private final static int NETSPINNERFINISH = 0;
	
}

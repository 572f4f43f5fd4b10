/*
 * Process-wide singleton, built by the holder class on the first getInstance call, that keeps a
 * list of IDbNotify listeners and one shared ArrayAdapter of ThemeItemInfo. The list is a plain
 * ArrayList without locking, and getNotifier returns it directly, so callers share the live list.
 */
package gn.com.android.theme.module;

import android.widget.ArrayAdapter;

import gn.com.android.theme.ThemeItemInfo;

import java.util.ArrayList;

/**
 * 数据处理单例类,管理数据变化通知和主题列表的adapter
 */
public class DataHelper {
	
	//数据变化分发器
	private ArrayList<IDbNotify> mNotifiers = new ArrayList<IDbNotify>();
	//主题list的adapter
	private ArrayAdapter<ThemeItemInfo> mDataAdapter;
	
	private static class DataHelperHolder{
		private static DataHelper sInstance = new DataHelper();	
	}
	
	private DataHelper(){}
	
	public static DataHelper getInstance(){
		return DataHelperHolder.sInstance;
	}
	
	public ArrayList<IDbNotify> getNotifier(){
		return mNotifiers;
	}
	
	public void addNotifier(IDbNotify notifier) {
		// No duplicate check, so one listener can be added twice.
		mNotifiers.add(notifier);
	}
	
	public void removeNotifier(IDbNotify notify){
		// Removes only the first equal entry; a listener added twice stays once.
		mNotifiers.remove(notify);
	}
	
	/**
	 * The list is dropped, not just emptied; later add, remove or getNotifier calls use a new one.
	 */
	public void removeAllNotifier(){
		mNotifiers.clear();
		mNotifiers = new ArrayList<IDbNotify>();
	}
	
	public void setDataAdapter(ArrayAdapter<ThemeItemInfo> dataAdapter){
		mDataAdapter = dataAdapter;
	}
	
	public ArrayAdapter<ThemeItemInfo> getDataAdapter(){
		return mDataAdapter;
	}
}

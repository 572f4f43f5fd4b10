/*
 * Backs a grid of theme entries, where each cell shows the entry's mZhName and an image whose key
 * the grid scene derives from the entry path. Besides the adapter's displayed list it keeps a
 * master list, mAllInfos, locked on itself. add and remove change both lists and then run the
 * filter, which copies the master list on a worker thread and republishes it by clearing and
 * re-adding. setGridScene and bindImageFetcher must both be called before cells draw.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.widget.GridItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GridAdapter extends ArrayAdapter<ThemeItemInfo> implements
	IBindFetcher {
    private static final String TAG = "GridAdapter";

    /**
     * Master copy of the entries, guarded by synchronizing on itself; every filter pass rebuilds
     * the displayed list from it.
     */
    private ArrayList<ThemeItemInfo> mAllInfos = new ArrayList<ThemeItemInfo>();

    private CatalogueFilter mFilter = null;
    private IGridScene mGridScene;

    private ImageFetcher mImageFetcher;
    private Context mContext = null;

    
	 public GridAdapter(Context context, int textViewResourceId){
		 super(context, textViewResourceId);
		 mContext=context;
	 }
   
	 
    public GridAdapter(Context context, int textViewResourceId,
    		List<ThemeItemInfo> objects) {
	    super(context, textViewResourceId, objects);
	    mContext=context;
	}

    @Override
    public void add(ThemeItemInfo object) {
	// Duplicates are matched by mIdentify, so a second entry with the same identifier is dropped
	// and no refresh runs.
	if (!isInAdapter(object)) {
	    super.add(object);
	    synchronized (mAllInfos) {
		mAllInfos.add(object);
	    }

	    updateDataSet();
	}
    }
    
    @Override
    public void addAll(ThemeItemInfo... items) {
    	// Items added here reach only the displayed list and not mAllInfos, so the next filter
    	// pass, which rebuilds from mAllInfos, leaves them out.
    	super.addAll(items);
    }

    @Override
    public void remove(ThemeItemInfo object) {
	// An entry missing from both lists changes nothing, but the refresh still runs.
	super.remove(object);
	synchronized (mAllInfos) {
	    mAllInfos.remove(object);
	}
	updateDataSet();
    }

    @Override
    public ThemeItemInfo getItem(int position) {
	return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	GridItem view;
	if (convertView == null) {
	    //动态生成复杂布局
	    GridItem mView = new GridItem(mContext);
	    mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
	    view = mView;
	} else {
	    view =(GridItem) convertView;
	}

	// 数据来源
	final ThemeItemInfo info = getItem(position);

	if (info != null) {
	    DebugUtil.debug(TAG, "info.mZhName = " + info.mZhName);
	    view.setTextValue(info.mZhName);
	    
		ImageView imgView = view.getImagView();
        	// The scene maps the entry path to the fetcher key, and with no scene or fetcher set
        	// this line throws.
        	String keyPath=mGridScene.getResImage(info.mPath);
        	mImageFetcher.loadImage(keyPath, imgView);

    }
	return view;

    }
    


    /**
     * A linear search of the master list by mIdentify that returns the first match or null; name
     * must not be null.
     */
    public ThemeItemInfo queryThemeItem(String name){
	ThemeItemInfo item = null;
	for(ThemeItemInfo theInfo:mAllInfos){
	    if(name.equals(theInfo.mIdentify)){
		item = theInfo;
		break;
	    }
	}
	return item;
    }
    
    // 绑定ImageFetcher
    @Override
    public void bindImageFetcher(ImageFetcher imageFetcher) {
	mImageFetcher = imageFetcher;

    }

    @Override
    public void unBindImageFetcher() {
	mImageFetcher = null;
    }

    public void setGridScene(IGridScene gridScene) {
	mGridScene = gridScene;
    }

    public void updateDataSet() {
	// Filtering ignores the constraint, so null is passed, and each call queues a rebuild of the
	// displayed list from mAllInfos.
	this.getFilter().filter(null);
    }

    @Override
    public android.widget.Filter getFilter() {
	if (mFilter == null) {
	    mFilter = new CatalogueFilter();
	}
	return mFilter;
    }

    /**
     * Clears theFiltered and copies every entry of theItems into it in order, and a null source
     * leaves it empty. No entry is excluded.
     */
    private void filterApps(ArrayList<ThemeItemInfo> theFiltered,
	    ArrayList<ThemeItemInfo> theItems) {
	theFiltered.clear();

	if (theItems == null) {
	    return;
	}

	final int count = theItems.size();

	for (int x = 0; x < count; x++) {
	    final ThemeItemInfo info = theItems.get(x);
	    theFiltered.add(info);

	}

    }

    //内部类
    final class CatalogueFilter extends Filter {

	@Override
	protected android.widget.Filter.FilterResults performFiltering(
		CharSequence theConstraint) {
	    FilterResults aResults = new Filter.FilterResults();

	    ArrayList<ThemeItemInfo> aFiltered = new ArrayList<ThemeItemInfo>();

	    // Copying under the lock gives the worker thread a consistent snapshot while add or remove
	    // run elsewhere.
	    synchronized (mAllInfos) {

		filterApps(aFiltered, mAllInfos);
	    }
	    aResults.values = aFiltered;
	    aResults.count = aFiltered.size();

	    return aResults;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,
		FilterResults results) {
	    ArrayList<ThemeItemInfo> localFiltered = (ArrayList<ThemeItemInfo>) results.values;
	    // This keeps the clear and each re-add from firing a change, so one notifyDataSetChanged
	    // at the end refreshes the grid. That call also turns automatic notification back on.
	    setNotifyOnChange(false);

	    superClear();

	    for (int i = 0; i < results.count; i++) {
		superAdd(localFiltered.get(i));
	    }
	    notifyDataSetChanged();

	}
    }

    /**
     * Adds straight to the displayed list, skipping null, and bypasses this class's add so the
     * master list is untouched.
     */
    void superAdd(ThemeItemInfo object) {
	if(object!=null){
		 super.add(object);
	}
    }

    void superClear() {
	super.clear();
    }

    //这个元素不在adapter里面的时候，才添加
    boolean isInAdapter( ThemeItemInfo object) {
	// Checks the master list, not the displayed one, by mIdentify, and object must not be null.
	boolean ret = false;
	for(ThemeItemInfo item:mAllInfos){
	
		if(item.mIdentify.equals(object.mIdentify)){
	    ret = true;
	    break;
	    	}
	}
	
	

	return ret;
    }

    /**
     * A comparator to sort the contents by their priority.
     */
    static final class ThemeInfoComparator implements Comparator<ThemeItemInfo> {

	/**
	 * Orders by ascending mPrio: with a at 2 and b at 5 it returns -1, and equal priorities give
	 * 0.
	 */
	public final int compare(ThemeItemInfo a, ThemeItemInfo b) {
	    long aOrder = a.mPrio;
	    long bOrder = b.mPrio;

	    if (aOrder < bOrder) {
		return -1;
	    } else if (aOrder > bOrder) {
		return 1;
	    }
	    return 0;
	}
    }
}

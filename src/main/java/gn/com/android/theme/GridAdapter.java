/*
 * Shows theme items as grid cells, keeping its own list ordered by ascending mPrio and free of
 * duplicate mIdentify values. getCount and getItem read that list, while add and remove update it
 * and then run CatalogueFilter, which rebuilds the ArrayAdapter's internal list from a copy and
 * sends a single change notification. getView builds or reuses GridItem cells, sets each cell's
 * choice state from the bound selection map, and loads thumbnails through one of two fetcher and
 * scene pairs. Callers must bind both fetchers and both scenes before any cell is drawn.
 */
package gn.com.android.theme;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.local.CurrentImageFetcher;
import gn.com.android.theme.local.IGridScene;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;
import gn.com.android.theme.widget.GridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridAdapter extends ArrayAdapter<ThemeItemInfo> {

    private static final String TAG = "GridAdapter";
    /**
     * Master list that adapter positions refer to; add, remove and the filter lock on this object
     * while they touch it.
     */
    private ArrayList<ThemeItemInfo> mAllInfos = new ArrayList<ThemeItemInfo>();
    /**
     * Scene used for the current item, set by setGridScene with a nonzero index.
     */
    private IGridScene mCurrentGridScene;
    private IGridScene mGridScene;
    private ImageFetcher mImageFetcher;
    private CatalogueFilter mFilter = null;
    private Context mContext = null;
    private CurrentImageFetcher mCurrentImageFetcher;
    /**
     * Per-position selection flags supplied by the caller; getView reads them only when the map
     * holds at least one entry.
     */
    private SparseBooleanArray mSelectMap;
    private boolean mChoiceMode;
    public GridAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    public GridAdapter(Context context, int textViewResourceId, List<ThemeItemInfo> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public void add(ThemeItemInfo info) {
        // Duplicates are matched by mIdentify, so a second info with an identify already present
        // is ignored and neither list changes.
        if (!isInAdapter(info)) {
            super.add(info);
            synchronized (mAllInfos) {
                mAllInfos.add(info);
                // Sorting after every insert keeps ascending mPrio order; Collections.sort is
                // stable, so items with equal priority keep their insertion order.
                Collections.sort(mAllInfos, new ThemeInfoComparator());
            }
            // Runs the filter so the superclass list is rebuilt from the sorted master list.
            updateDataSet();
        }
    }

    @Override
    public void addAll(ThemeItemInfo... infos) {
        // Items added here go only into the superclass list, and the next filter pass replaces
        // that list with the contents of mAllInfos.
        super.addAll(infos);
    }

    @Override
    public void remove(ThemeItemInfo info) {
        super.remove(info);
        synchronized (mAllInfos) {
            mAllInfos.remove(info);
            Collections.sort(mAllInfos, new ThemeInfoComparator());
        }
        updateDataSet();
    }

    @Override
    public ThemeItemInfo getItem(int position) {
        return mAllInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever a sort moves it.
        return position;
    }

    @Override
    public int getCount() {
        return mAllInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItem item;
        // A new cell gets its size from dimension resources, while a recycled view is cast back to
        // GridItem and reused.
        if (convertView == null) {
            item = new GridItem(mContext);
            item.setLayoutParams(new AbsListView.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.grid_itemwidth),
                    mContext.getResources().getDimensionPixelSize(R.dimen.grid_itemheight)));
        } else {
            item = (GridItem) convertView;
        }
        if (mSelectMap != null && mSelectMap.size() >= 1) {
            DebugUtil.debug( TAG, "selectMap ");
            ThemeItemInfo info = mAllInfos.get(position);
            // Cells are not selectable when choice mode is off, or when the item is current, is a
            // system item (mIsSystem equal to 1), or matches the identify stored as the current
            // preference.
            if (!mChoiceMode || info.mIsCurrent || 1 == info.mIsSystem || StaticFunctionUtil.readCurrentPreference(mContext).equals(info.mIdentify)) {
                item.setChoiceMode(false);
                item.setChecked(mSelectMap.get(position) == true ? false : mSelectMap.get(position));
            } else {
                item.setChoiceMode(true);
                item.setChecked(false);
            }
        } else {
            item.setChoiceMode(false);
        }
        ThemeItemInfo info = getItem(position);
        if (info != null) {
            DebugUtil.debug( TAG, "info.mZhName = " + info.mZhName);
            // Any language string containing "zh" shows mZhName; all others show mEnName.
            if (StaticFunctionUtil.getLanguage(mContext).contains("zh")) {
                item.setTextValue(info.mZhName);
            } else {
                item.setTextValue(info.mEnName);
            }
            ImageView imgView = item.getImagView();
            if (info.mIsCurrent) {
                DebugUtil.debug( TAG, "= path"+info.mPath);
                // The key joins update time and path, so a time of 5 and a path of "a" give "5#a",
                // and a newer update time produces a new key.
                String url = info.mUpdateTime + "#" +info.mPath;
                mCurrentImageFetcher.loadImage(mCurrentGridScene.getResImage(url),
                        imgView);
            } else {
                // Requires mImageFetcher and mGridScene to be bound.
                mImageFetcher.loadImage(mGridScene.getResImage(info.mPath), imgView);
            }
        }
        return item;
    }

    /**
     * Linear scan that returns the first item whose mIdentify equals identify, or null when none
     * does; identify must not be null.
     */
    public ThemeItemInfo queryThemeItem(String identify) {
        ThemeItemInfo themeInfo = null;
        for (ThemeItemInfo info : mAllInfos) {
            if (identify.equals(info.mIdentify)) {
                themeInfo =  info;
                break;
            }
        }
        return themeInfo;
    }

    public void bindImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }
    public void unBindImageFetcher() {
        mImageFetcher = null;
    }

    public void bindCurrentImageFetcher(CurrentImageFetcher currentImageFetcher) {
        mCurrentImageFetcher = currentImageFetcher;
    }
    public void unBindCurrentImageFetcher() {
        mCurrentImageFetcher = null;
    }
    /**
     * Index 0 sets the scene for ordinary items, and every other index sets the scene for the
     * current item.
     */
    public void setGridScene(IGridScene scene, int index) {
        if (index == 0) {
            mGridScene = scene;
        } else {
            mCurrentGridScene = scene;
        }
    }

    public void updateDataSet() {
        // The constraint is null because filterApps ignores it.
        getFilter().filter(null);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CatalogueFilter();
        }
        return mFilter;
    }

    /**
     * Orders by mPrio ascending, so a priority of 1 comes before 3.
     */
    static final class ThemeInfoComparator implements Comparator<ThemeItemInfo> {
        @Override
        public final int compare(ThemeItemInfo a, ThemeItemInfo b) {
            long aNumb = a.mPrio;
            long bNumb = b.mPrio;
            return aNumb < bNumb ? -1 : (aNumb > bNumb ? 1 : 0);
        }
    }

    final class CatalogueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            ArrayList<ThemeItemInfo> filtered = new ArrayList<ThemeItemInfo>();
            // The copy is made under the lock, so publishResults works on a snapshot.
            synchronized(mAllInfos) {
                filterApps(filtered, mAllInfos);
            }
            result.values = filtered;
            result.count = filtered.size();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                            FilterResults results) {
            ArrayList<ThemeItemInfo> localFiltered = (ArrayList<ThemeItemInfo>)results.values;
            // Auto-notify is turned off so the clear and each add do not fire separate updates;
            // the one notifyDataSetChanged at the end covers them all.
            setNotifyOnChange(false);
            superClear();
            for(int i = 0; i < results.count; i++) {
                superAdd(localFiltered.get(i));
            }
            notifyDataSetChanged();
        }
    }

    void superAdd(ThemeItemInfo info) {
        if (info != null) {
            super.add(info);
        }
    }

    void superClear() {
        super.clear();
    }

    /**
     * Copies every item unchanged, so the filter only snapshots the list.
     */
    private void filterApps(ArrayList<ThemeItemInfo> theFiltered, ArrayList<ThemeItemInfo> theItems) {
        theFiltered.clear();
        if (theItems != null) {
            int N = theItems.size();
            for (int i = 0; i < N; i++) {
                ThemeItemInfo info = theItems.get(i);
                theFiltered.add(info);
            }
        }
    }

    boolean isInAdapter(ThemeItemInfo info) {
        for (ThemeItemInfo themeInfo : mAllInfos) {
            // Every stored item must have a non-null mIdentify.
            if (themeInfo.mIdentify.equals(info.mIdentify)) {
                return true;
            }
        }
        return false;
    }

    public void bindSelectMap(SparseBooleanArray selectMap) {
        mSelectMap = selectMap;
    }

    public void bindChoiceMode(boolean choice) {
        mChoiceMode = choice;
    }
}

/*
 * Fills a grid with local themes from a list of LocalThemeBean. Each cell shows the name and a
 * mark when the theme's package matches the current skin. It also shows an icon for themes of type
 * "Getjar" and a preview loaded off the UI thread by UpdateImageTask. Cell clicks read the
 * position back from the cell's tag and pass that bean to the listener. setDataList swaps the list
 * and refreshes the grid; setCurrentSkin only changes the field, which shows the next time cells
 * are bound.
 */
package gn.com.android.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.theme.facade.LocalThemeBean;

import java.util.ArrayList;

public class GoThemeLocalAdapter extends BaseAdapter {

	public static interface LocalThemeClickedListener {
		public void onLocalThemeClicked(LocalThemeBean bean);
	}

	Context mContext;
	ArrayList<LocalThemeBean> mDataList;
	String mCurrentPkgName;

	private LocalThemeClickedListener mListener;

	public GoThemeLocalAdapter(Context c, ArrayList<LocalThemeBean> dataList,
			LocalThemeClickedListener listener) {
		mContext = c;
		mDataList = dataList;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is replaced.
		return position;
	}

	public void setCurrentSkin(String pkgname) {
		mCurrentPkgName = pkgname;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a missing one is inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.go_theme_local_gridview_item,
					null);
		}

		LocalThemeBean element = mDataList.get(position);
		// The context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		display.getWidth();
		// The image is the grid item width wide and 15 pixels shorter than the grid item height,
		// so a height of 200 gives 185.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mContext.getResources()
						.getDimensionPixelSize(R.dimen.grid_itemwidth),
				mContext.getResources()
						.getDimensionPixelSize(R.dimen.grid_itemheight) - 15);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView t = (TextView) convertView.findViewById(R.id.item_name);
		ImageView i = (ImageView) convertView.findViewById(R.id.item_image);
		ImageView current = (ImageView) convertView
				.findViewById(R.id.current_image);
		ImageView icon = (ImageView) convertView.findViewById(R.id.type_image);
		// Calling equals on the literal keeps a null theme type from throwing; it simply hides the
		// icon.
		if ("Getjar".equals(element.mThemeType)) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		// mPackageName must not be null; a null current skin leaves the mark hidden.
		if (element.mPackageName.equals(mCurrentPkgName)) {
			current.setVisibility(View.VISIBLE);
		} else {
			current.setVisibility(View.INVISIBLE);
		}
		t.setText(element.mName);
		i.setLayoutParams(params);
		// The click listener parses this tag back into the list index.
		convertView.setTag(Integer.valueOf(position));
		convertView.setOnClickListener(listener);
		// The task compares this tag with its bean to detect that the image view has been
		// recycled.
		i.setTag(element);
		new UpdateImageTask(i, element).execute();
		return convertView;
	}

	/**
	 * One listener is shared by all cells; the index comes from each cell's tag, not from a
	 * captured position.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = Integer.parseInt(v.getTag().toString());
			LocalThemeBean data = mDataList.get(i);
			if (null != mListener) {
				mListener.onLocalThemeClicked(data);
			}
		}
	};

	public void setDataList(ArrayList<LocalThemeBean> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Loads a theme preview in the background and applies it on the UI thread in onPostExecute.
	 */
	class UpdateImageTask extends AsyncTask<Object, Integer, Drawable> {
		private ImageView mImageView;
		private LocalThemeBean mThemeBean;

		public UpdateImageTask(ImageView imageView, LocalThemeBean theme) {
			mImageView = imageView;
			mThemeBean = theme;
		}

		@Override
		protected Drawable doInBackground(Object... params) {
			return mThemeBean.getDrawable(mContext);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A recycled view now shows another theme; its own task sets its image.
			if (mImageView.getTag() == mThemeBean) {
				mImageView.setImageDrawable(result);
			}
		}
	}
}

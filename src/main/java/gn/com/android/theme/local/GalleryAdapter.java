/*
 * Lists gallery items and fills each row's image through an ImageFetcher bound from outside. Rows
 * are inflated from the layout passed at construction, or recycled. The image view is found by id
 * and given to the fetcher with the item's key path. bindImageFetcher must be called before the
 * list draws, because getView uses the fetcher without a check.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import gn.com.android.theme.R;
import gn.com.android.theme.bitmap.util.ImageFetcher;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<GalleryItem> implements IBindFetcher {

	private int mResId;
	private ImageFetcher mImageFetcher;

	public GalleryAdapter(Context context, int textViewResourceId,
			List<GalleryItem> objects) {
		super(context, textViewResourceId, objects);
		mResId = textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout root's own layout parameters are dropped and the list
			// supplies its own.
			view = layoutInflater.inflate(mResId, null);
		} else {
			view = convertView;
		}

		final GalleryItem item = getItem(position);

		ImageView imgView = (ImageView) view
				.findViewById(R.id.gallery_image_item);

		if (item != null) {
			mImageFetcher.loadImage(item.getKeyPath(), imgView);
		}
		return view;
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

}

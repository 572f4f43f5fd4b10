/*
 * A grid cell that inflates an image, a check mark and a name label, and implements Checkable so a
 * list in choice mode can drive it. setChoiceMode must be called before setChecked: in choice
 * mode, checking stores the flag and swaps the background and check icon; outside it, the check
 * mark is hidden, the plain background is restored and the stored flag is left as it was. toggle
 * and isChecked both work on that stored flag.
 */
package gn.com.android.theme.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gn.com.android.theme.R;
import gn.com.android.theme.utils.DebugUtil;

public class GridItem extends RelativeLayout implements Checkable {

	private static final String TAG = "GridItem";
	private ImageView mImgView;
	private ImageView mCheckBox;
	private TextView mTextView;
	private Context mContext;
	private boolean mChecked;
	private boolean mChoiceMode;

	public GridItem(Context context) {
		this(context, null);
	}

	public GridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so every instance inflates grid_item into itself and
	 * caches the three child views.
	 */
	public GridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.grid_item, this);
		mImgView = (ImageView) findViewById(R.id.grid_image_item);
		mCheckBox = (ImageView) findViewById(R.id.grid_check_item);
		mTextView = (TextView) findViewById(R.id.grid_text_name);
	}

	@Override
	public void setChecked(boolean checked) {
		DebugUtil.debug(TAG, "setChecked checked=" + mChoiceMode);
		if (mChoiceMode) {
			mChecked = checked;
			// In choice mode the check view is visible in both states; only its icon and the cell
			// background change.
			setBackgroundDrawable(checked ? getResources().getDrawable(R.drawable.background) : getResources()
					.getDrawable(R.drawable.grid_item_bg));
			if (checked) {
				mCheckBox.setImageResource(R.drawable.checkbox_state_press);
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setImageResource(R.drawable.checkbox_state_normal);
				mCheckBox.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the check view's space, so the cell layout does not
			// shift between modes.
			mCheckBox.setVisibility(View.INVISIBLE);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_bg));
		}
	}

	@Override
	public boolean isChecked() {
		DebugUtil.debug(TAG, "isChecked mChecked=" + mChecked);
		return mChecked;
	}

	@Override
	public void toggle() {
		DebugUtil.debug(TAG, "toggle mChecked=" + mChecked);
		// Outside choice mode setChecked does not store the new value, so a toggle there leaves
		// isChecked unchanged.
		setChecked(!mChecked);
	}

	/**
	 * This overload sets the background while the Bitmap and Drawable overloads set the image
	 * content, so both can show at once.
	 */
	public void setImagView(int resId) {
		if (mImgView != null) {
			mImgView.setBackgroundResource(resId);
		}

	}

	public void setImagView(Bitmap bm) {
		if (mImgView != null) {
			mImgView.setImageBitmap(bm);
		}
	}

	public void setImagView(Drawable drawable) {
		if (mImgView != null) {
			mImgView.setImageDrawable(drawable);
		}
	}

	public void setTextValue(int resId) {
		if (mTextView != null) {
			mTextView.setText(resId);
		}

	}

	public void setTextValue(CharSequence str) {
		if (mTextView != null) {
			mTextView.setText(str);
		}
	}

	/**
	 * Getters hand out the cached children for callers that style them directly.
	 */
	public ImageView getCheckBox() {
		return mCheckBox;
	}

	public TextView getTextView() {
		return mTextView;
	}

	public ImageView getImagView() {
		return mImgView;
	}

	/**
	 * Takes effect at the next setChecked call; it does not redraw the cell by itself.
	 */
	public void setChoiceMode(boolean choiceMode) {
		mChoiceMode = choiceMode;
	}
}

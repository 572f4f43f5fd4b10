/*
 * A LinearLayout composite that inflates an icon and a label from gn_imagetext_button_layout and
 * fills them from four custom XML attributes. The attribute constructor reads the attributes,
 * resolves the text and drawable resources, then inflates the layout and binds the children; the
 * setters replace the image or text afterwards. Only that constructor inflates the layout, so the
 * setters depend on it having run.
 */
package gn.com.android.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.android.theme.R;
import gn.com.android.theme.utils.DebugUtil;

public final class GnImageTextButton extends LinearLayout {

	private static final String TAG = "GnImageTextButton";
	private ImageView mImageView;
	private TextView mTextView;
	private Drawable mDrawable;
	private String mText;
	private int mIconId;
	private int mTxtId;
	private int mTxtColor;
	private int mTextSize;

	public GnImageTextButton(Context context) {
		super(context);
	}

	public GnImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
		// Only attributes present in the XML are visited; unset ones keep their field default of
		// 0.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			// 属性索引依次为：图标、文字、字号、文字颜色
			switch (attr) {
			case R.styleable.ImageTextButton_icon:
				mIconId = a.getResourceId(attr, 0);
				break;
			case R.styleable.ImageTextButton_txt:
				mTxtId = a.getResourceId(attr, 0);
				break;
			case R.styleable.ImageTextButton_textSize:
				mTextSize = a.getDimensionPixelSize(attr, 0);
				break;
			case R.styleable.ImageTextButton_textColor:
				mTxtColor = a.getColor(attr, 0);
				break;
			}
		}

		a.recycle();

		// A resource id of 0 means unset, giving an empty label and no icon.
		if (mTxtId > 0) {
			mText = context.getResources().getText(mTxtId).toString();
		} else {
			mText = "";
		}

		if (mIconId > 0) {
			mDrawable = context.getResources().getDrawable(mIconId);
		}

		inflate(context, R.layout.gn_imagetext_button_layout, this);

		mImageView = (ImageView) findViewById(R.id.gnDrawable);
		if (mImageView != null) {
			if (mDrawable != null) {
				mImageView.setImageDrawable(mDrawable);
			} else {
				// With no icon the image view is GONE, so it takes no space next to the text.
				mImageView.setVisibility(View.GONE);
			}
		}

		mTextView = (TextView) findViewById(R.id.gnText);
		if (mTextView != null) {
			DebugUtil.debug(TAG, "mTextSize=" + mTextSize);
			mTextView.setText(mText);
			// A missing size or color attribute passes 0 here.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mTextView.setTextColor(mTxtColor);
		}
	}

	/**
	 * These setters use the child views found during inflation; after the single-argument
	 * constructor those fields are null.
	 */
	public void setText(CharSequence str) {
		mTextView.setText(str);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

}

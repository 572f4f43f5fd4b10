/*
 * Draws page dots sized from the screen density. setItems changes the dot count and asks for both
 * a new layout and a redraw, while fullIndicate only moves the filled dot and redraws. onMeasure
 * and onDraw use the same radius and gap, so the measured width fits the drawn row.
 */
package gn.com.android.theme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred: the current page's dot is full, the others are rings. A current
 * position outside the pages fills none.
 */
public class DesktopIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private int mCount;
	private int mCurrent = -1;

	public DesktopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 8 * density;
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStrokeWidth(density);
	}

	public void setItems(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void fullIndicate(int position) {
		mCurrent = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With density 2 (radius 8, gap 16) and three pages, the width is 3*16 + 2*16 = 80 pixels
		// plus padding; zero pages gives padding only.
		int w = (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * mRadius + mPaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = 2 * mRadius + mGap;
		float x = (getWidth() - (mCount * step - mGap)) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++, x += step) {
			mPaint.setStyle(i == mCurrent ? Paint.Style.FILL : Paint.Style.STROKE);
			// Rings shrink by half the stroke width so that their outer edge stays at mRadius, the
			// size of the filled dot.
			canvas.drawCircle(x, y, i == mCurrent ? mRadius : mRadius - mPaint.getStrokeWidth() / 2, mPaint);
		}
	}
}

/*
 * Makes a Gallery that moves one step per fling instead of scrolling freely. Each fling is turned
 * into a single left or right D-pad key press, and item changes animate over 400 ms.
 */
package gn.com.android.theme.widget;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryFlow extends Gallery {
    private Camera mCamera = new Camera();

    private int mMaxRotationAngle = 0;

    private int mMaxZoom = -100;

    private int mCoveflowCenter;

    public GalleryFlow(Context context) {
        super(context);
        this.setAnimationDuration(400);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAnimationDuration(400);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setAnimationDuration(400);
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 ：用户第一次按下的消息 e2 ：滑动最终事件
		// velocityX ：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒
		int keyCode;
		// If the finger ends to the right of where it started, for example x going from 100 to
		// 300, this becomes DPAD_LEFT, which moves toward the previous item. Equal x values fall
		// through to DPAD_RIGHT.
		if (e2.getX() > e1.getX()) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		this.onKeyDown(keyCode, null);
		// Returns true without calling super, so Gallery's own velocity-driven scroll never runs.
		return true;
	}
}

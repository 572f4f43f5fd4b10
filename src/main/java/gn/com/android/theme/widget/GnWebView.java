/*
 * Cordova web view that passes a back-history request to an optional listener and never steps back
 * through history itself. The caller pairs registerCallback with unregisterCallback, and the
 * listener field is the only state this class adds.
 */
package gn.com.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;

import gn.com.android.theme.utils.DebugUtil;

import org.apache.cordova.CordovaWebView;

public class GnWebView extends CordovaWebView {
	
	public GnWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public GnWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public GnWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GnWebView(Context context) {
		super(context);
	}
	private CallbackFinish mCallback;

	public interface CallbackFinish {
		void gioneeFinish();
	}
	
	@Override
	public boolean backHistory() {
		DebugUtil.debug("webdev", "backHistory");
		// With no listener registered, a back request is only logged.
		if (mCallback != null) {
			mCallback.gioneeFinish();
		}
		// Returns false whether or not a listener ran.
		return false;
	}
	
	public void registerCallback(CallbackFinish callback) {
		mCallback = callback;
	}
	
	public void unregisterCallback() {
		mCallback = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		invalidate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		// An IllegalArgumentException during detach is printed and swallowed, so removing the view
		// does not throw to the caller.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Loads theme images by handing each request to a registered bitmap processor that reads through
 * the parent fetcher's HTTP disk cache. The overridden processBitmap turns the request into a
 * string. It then waits on the cache lock until startup ends and delegates the work.
 * registBitmapProcessor must be called first or the request throws.
 */
package gn.com.android.theme.local;

import android.content.Context;
import android.graphics.Bitmap;

import gn.com.android.theme.bitmap.util.IBitmapProcessor;
import gn.com.android.theme.bitmap.util.ImageFetcher;
import gn.com.android.theme.utils.DebugUtil;

public class CurrentImageFetcher extends ImageFetcher{
     private static final String TAG="CurrentImageFetcher";
     private Context mContext;

    public CurrentImageFetcher(Context context, int imageWidth, int imageHeight) {
	super(context, imageWidth, imageHeight);
	mContext=context;
    }
    private IBitmapProcessor mBitmapProcessor;
    private Bitmap processBitmap(String data) {
	DebugUtil.debug(TAG, "processBitmap - " + data);
	// wait until disk cache started
	synchronized (mHttpDiskCacheLock) {
	    // This loops, so each wakeup rechecks the starting flag, and an interrupt is swallowed so
	    // the wait starts again.
	    while (mHttpDiskCacheStarting) {
		try {
		    mHttpDiskCacheLock.wait();
		} catch (InterruptedException e) {
		}
	    }
		if (mBitmapProcessor != null) {
			DebugUtil.debug(TAG, "processBitmap data=" + data);
			return mBitmapProcessor.processBitmap(mHttpDiskCache, data);
		} else {
			throw new RuntimeException(
					"the mBitmapProcessor is null!!!");
		}
	    
	}

    }
    
    @Override
    protected Bitmap processBitmap(Object data) {
	DebugUtil.debug(TAG, "processBitmap current ");
	
	// String.valueOf turns a null request into the text "null", so it never passes null on.
	return processBitmap(String.valueOf(data));
    }
    @Override
    public void registBitmapProcessor(IBitmapProcessor bitmapProcessor) {
	mBitmapProcessor=bitmapProcessor;
	((CurrentLocalProcessor)mBitmapProcessor).setContext(mContext);
    }

}

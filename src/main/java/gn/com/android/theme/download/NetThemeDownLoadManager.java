/*
 * Queues and runs theme downloads over HTTP, one DownLoadThread per item, resuming from a saved
 * byte offset with a Range header and writing into the local file at that offset. addDownload
 * places a thread in a waiting deque, and startDownload moves one thread at a time into the
 * running map while fewer than five are running. Each thread removes itself when it ends and calls
 * startDownload again, so the queue drains as slots free up. Worker threads do not touch
 * notifications or the database themselves: they post messages to DownloadHandler, which runs on
 * the looper of the thread that called setContext. The query helpers read the download table,
 * keyed by identify, to report saved length, path, total and progress, and a broadcast receiver
 * cancels every running download when the network or external storage goes away. setContext must
 * run before anything else, because mContext, mNotifiManager and mDownloadHandler are set only
 * there.
 */
package gn.com.android.theme.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeItemInfo;
import gn.com.android.theme.module.IDownloadCallback;
import gn.com.android.theme.net.NetThemePreActivity;
import gn.com.android.theme.net.NetThemeUtil;
import gn.com.android.theme.provider.DbOperator;
import gn.com.android.theme.provider.NetDLThemeModel;
import gn.com.android.theme.provider.ThemeModel;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticFunctionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetThemeDownLoadManager {

	/**
	 * Waiting threads in FIFO order; addDownload refuses new items once this holds TOTALTHREAD
	 * (20) entries.
	 */
	private static ArrayDeque<DownLoadThread> sAllDownload = new ArrayDeque<NetThemeDownLoadManager.DownLoadThread>();
	/**
	 * Running threads keyed by identify; startDownload keeps at most CURRENTHREAD (5) here, and
	 * each thread removes its own entry at the end of run.
	 */
	private static HashMap<String, DownLoadThread> sCurrentDownload = new HashMap<String, DownLoadThread>();
	/**
	 * Identifies of waiting threads, kept in step with sAllDownload so addDownload can reject
	 * duplicates by identify; an identify is removed when its thread starts.
	 */
	private static ArrayList<String> sAllDownloadlist = new ArrayList<String>();

	private static final int TOTALTHREAD = 20;
	private static final int CURRENTHREAD = 5;
	/**
	 * Values for Message.what; DownLoadThread picks one per message and
	 * DownloadHandler.handleMessage switches on it.
	 */
	private static final int NOTIFITOAST = 0;
	private static final int NOTIFICANCLE = 1;
	private static final int NOTIFIUPDATE = 2;
	private static final int ADD_DATABASE = 3;
	private static final int DEL_DATABASE = 4;
	private static final int DEL_DOWNLOAD = 6;
	private NotificationManager mNotifiManager;
	private Context mContext;
	private DbOperator mDbOperator;
	private DownloadHandler mDownloadHandler;

	/**
	 * One notification per started thread, and the list only grows; a thread's notification id is
	 * the list size right after its add, so id n sits at index n-1, which NOTIFIUPDATE relies on.
	 */
	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();

	private NetThemeDownLoadManager() {

	}

	/**
	 * The JVM initialises this holder class, and so creates sManager, only when getInstance first
	 * touches it, which gives a lazy, thread-safe singleton without locking.
	 */
	private static class NetThemeDownLoadManagerInner {
		private static NetThemeDownLoadManager sManager = new NetThemeDownLoadManager();
	}

	public static NetThemeDownLoadManager getInstance() {
		return NetThemeDownLoadManagerInner.sManager;
	}

	/**
	 * The handler binds to the caller's looper, so when this is called from the main thread,
	 * toasts, notifications and database writes all run there; if the caller has no looper,
	 * mDownloadHandler is left as it was.
	 */
	public void setContext(Context context) {
		if (Looper.myLooper() != null)
			mDownloadHandler = new DownloadHandler(Looper.myLooper(), context);
		this.mContext = context;
		mNotifiManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// startDownload unregisters this receiver once nothing is waiting or running, so it only
		// listens again after the next setContext call.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		context.registerReceiver(mReceiver, mFilter);
	}

	public void setHandler(Handler mHandler) {

	}

	/**
	 * Silently drops an item whose identify is already waiting or running, or when 20 are already
	 * waiting. Synchronized on the manager, the same lock that startDownload, the end of
	 * DownLoadThread.run and the receiver use around the shared collections.
	 */
	public synchronized void addDownload(DownloadItemInfo mItemInfo,
			IDownloadCallback callback) {
		if (!sAllDownloadlist.contains(mItemInfo.mIdentify)
				&& sAllDownload.size() < NetThemeDownLoadManager.TOTALTHREAD
				&& !sCurrentDownload.containsKey(mItemInfo.mIdentify)) {

			DownLoadThread thread = new DownLoadThread(mItemInfo.mUrl,
					mItemInfo.mPath, mItemInfo.mPartlen, mItemInfo.mIdentify,
					callback, mItemInfo.mTitle, mItemInfo.mPreurl);
			sAllDownload.offer(thread);
			sAllDownloadlist.add(mItemInfo.mIdentify);
			startDownload();
		}
	}

	/**
	 * Starts at most one thread per call. Example: with 5 running and 3 waiting nothing starts;
	 * when one thread finishes and calls back here, the head of the deque starts. The else branch
	 * can only unregister the receiver when nothing is waiting and nothing is running.
	 */
	private synchronized void startDownload() {
		if (null != sAllDownload.peek()
				&& sCurrentDownload.size() < CURRENTHREAD) {
			DownLoadThread thread = sAllDownload.poll();
			thread.start();
			// The thread starts before this put, but its own removal at the end of run locks the
			// manager, which this synchronized method holds, so the removal cannot happen before
			// the put.
			sCurrentDownload.put(thread.getIdentify(), thread);
			sAllDownloadlist.remove(thread.getIdentify());

		} else if (sCurrentDownload.isEmpty()) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only running threads can be found here, not waiting ones. Pausing just sets a flag; the
	 * thread blocks at its next buffer read until resumeDownload.
	 */
	public void pauseDownload(String identify) {

		if (sCurrentDownload.size() > 0) {
			DownLoadThread thread = sCurrentDownload.get(identify);
			thread.pauseDownload();
		}
	}

	public void resumeDownload(String identify) {

		if (sCurrentDownload.size() > 0) {
			DownLoadThread thread = sCurrentDownload.get(identify);
			thread.resumeDownload();
		}
	}

	/**
	 * The thread stops after its current buffer; run then reports failure and posts DEL_DOWNLOAD,
	 * which removes the table row and the partial file.
	 */
	public void cancleDownload(String identify) {
		DebugUtil.debug("chenql", "cancleDownload");
		if (sCurrentDownload.size() > 0) {
			DownLoadThread thread = sCurrentDownload.get(identify);
			thread.cancleDownload();
		}
	}

	/**
	 * Returns the live static map, so callers share it with the worker threads and the receiver.
	 */
	public static HashMap<String, DownLoadThread> getmCurrentDownload() {
		return sCurrentDownload;
	}

	/**
	 * Builds a download's notification; tapping it opens NetThemePreActivity with the identify,
	 * preview URL, download URL and title as extras. Using identify.hashCode() as the request code
	 * keeps the PendingIntents of different downloads apart instead of letting one replace
	 * another's extras.
	 */
	public Notification initNotification(String mTitle, RemoteViews mViews,
			String mIdentify, String mPreurl, String mUrl) {

		Notification notification = new Notification();

		notification.icon = android.R.drawable.stat_sys_download;
		notification.largeIcon = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.download);
		notification.tickerText = mTitle
				+ mContext.getString(R.string.download_bt);
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

		notification.contentView = mViews;
		// 设定为自动取消
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent mIntent = new Intent(mContext, NetThemePreActivity.class);
		mIntent.putExtra("identify", mIdentify);
		mIntent.putExtra("preurl", mPreurl);
		mIntent.putExtra("downloadurl", mUrl);
		mIntent.putExtra("title", mTitle);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				mIdentify.hashCode(), mIntent, 0);

		// setLatestEventInfo installs the platform's standard content view in place of mViews; the
		// NOTIFIUPDATE handler sets the custom view again before each notify.
		notification.setLatestEventInfo(mContext, "theme", "download",
				contentIntent);

		return notification;
	}

	/**
	 * Builds the payload that ADD_DATABASE, DEL_DATABASE and DEL_DOWNLOAD read; the total travels
	 * as a string and ADD_DATABASE parses it with Integer.valueOf.
	 */
	public DownloadItem setDownloadItem(String mUrl, String mPath,
			String mIdentify, String mTotalSize) {

		DownloadItem mItem = new DownloadItem();
		mItem.mUrl = mUrl;
		mItem.mPath = mPath;
		mItem.mIdentify = mIdentify;
		mItem.mTotalSize = mTotalSize;

		return mItem;
	}

	/**
	 * True only when the first row for this identify has a matching identify column; false for no
	 * row, a null cursor or any exception. Each query helper creates DbOperator lazily from
	 * mContext, so setContext must have run.
	 */
	public boolean queryDatabase(String mIdentify) {
		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}

		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			if (cursor != null) {
				cursor.moveToFirst();
				// On an empty cursor moveToFirst leaves the cursor after the last row, so this
				// check is the no-row case.
				if (!cursor.isAfterLast()) {

					if (mIdentify.equals(cursor.getString(NetDLThemeModel.DownloadColumns.IDENTIFY_INDEX))) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {

			return false;

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns the byte count already on disk: the first matching row gives the saved path, and the
	 * file's length is the answer (File.length gives 0 for a missing file). The while loops run at
	 * most once because every branch returns.
	 */
	public long downloadedFromDatabase(String mIdentify) {
		File file;
		long length = 0;
		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}

		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			while (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String mPath = cursor.getString(NetDLThemeModel.DownloadColumns.LOCALPATH_INDEX);
					file = new File(mPath);
					length = file.length();
					return length;

				}
				return 0;
			}
		} catch (Exception e) {

			return 0;

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Saved local path for this identify, or "" for no row, a null cursor or any exception.
	 */
	public String downloadedPathDatabase(String mIdentify) {
		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}

		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			while (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String mPath = cursor.getString(NetDLThemeModel.DownloadColumns.LOCALPATH_INDEX);

					return mPath;

				}
				return "";
			}
		} catch (Exception e) {

			return "";

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Deletes the partial file at the saved path, then the row. With no row, getString on the
	 * empty cursor throws; the empty catch swallows it, so the row delete still runs and simply
	 * matches nothing.
	 */
	public void deleteDownloadDatabase(String mIdentify) {
		File file;
		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}
		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			if (cursor != null) {
				cursor.moveToFirst();

				String mPath = cursor.getString(NetDLThemeModel.DownloadColumns.LOCALPATH_INDEX);
				file = new File(mPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		mDbOperator.delete(NetDLThemeModel.DownloadColumns.CONTENT_URI,
				"identify=?", new String[] { mIdentify });

	}

	/**
	 * Total size stored by ADD_DATABASE. A resumed DownLoadThread needs it because a ranged
	 * response only reports the remaining bytes. A stored value outside int range throws inside
	 * the try and yields 0.
	 */
	public long queryDownloadTotal(String mIdentify) {

		long mTotal = 0;

		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}

		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			while (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					mTotal = Integer.valueOf(cursor
							.getString(NetDLThemeModel.DownloadColumns.DL_TOTAL_INDEX));
					return mTotal;
				}
				return 0;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Percent equals file length divided by stored total, times 100, truncated: 3,000,000 of
	 * 12,000,000 gives 25. The double division does not throw on a stored total of 0: a non-empty
	 * file gives Integer.MAX_VALUE and an empty one gives 0.
	 */
	public int downloadProgress(String mIdentify) {

		if (mDbOperator == null) {
			mDbOperator = new DbOperator(mContext);
		}
		long current;
		long mTotal;

		Cursor cursor = null;
		try {

			cursor = mDbOperator
					.query(NetDLThemeModel.DownloadColumns.CONTENT_URI,
							NetDLThemeModel.DownloadColumns.THEME_QUERY_COLUMNS,
							"identify=?", new String[] { mIdentify }, null);

			while (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String mPath = cursor.getString(NetDLThemeModel.DownloadColumns.LOCALPATH_INDEX);
					mTotal = Long.parseLong(cursor
							.getString(NetDLThemeModel.DownloadColumns.DL_TOTAL_INDEX));
					File file = new File(mPath);
					current = file.length();

					return (int) (((double) current / mTotal) * 100);
				}
				return 0;
			}
		} catch (Exception e) {

			return 0;

		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return 0;

	}

	/**
	 * Runs every UI and database side effect the worker threads request on one looper thread, so
	 * database writes happen one at a time.
	 */
	class DownloadHandler extends Handler {

		private Context mContext;

		public DownloadHandler(Looper looper, Context context) {
			super(looper);
			this.mContext = context;

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null)
				return;

			switch (msg.what) {
			case NOTIFITOAST:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			// Upsert: update by identify and insert only if no row matched, so a resumed download
			// keeps a single row. A non-numeric or out-of-int-range total throws
			// NumberFormatException here, which nothing catches.
			case ADD_DATABASE:

				if (mDbOperator == null) {
					mDbOperator = new DbOperator(mContext);
				}
				ContentValues mValues;
				DownloadItem mItem = (DownloadItem) msg.obj;

				mValues = new ContentValues();
				DebugUtil.debug("zhuo", "chenq" + mItem.mIdentify
						+ mItem.mUrl
						+ mItem.mPath + mItem.mTotalSize);
				mValues.put("identify", mItem.mIdentify);
				mValues.put("url", mItem.mUrl);
				mValues.put("path", mItem.mPath);
				mValues.put("total",
						Integer.valueOf(mItem.mTotalSize));

				int mRow = mDbOperator
						.update(NetDLThemeModel.DownloadColumns.CONTENT_URI,
								mValues, "identify=?",
								new String[] { mItem.mIdentify });

				if (mRow == 0) {
					mDbOperator.insert(
							NetDLThemeModel.DownloadColumns.CONTENT_URI, mValues);
				}

				break;
			// After a successful download, removes the progress row, reads the finished zip's
			// metadata with readZipToItem, and upserts it into the theme table by identify. If
			// mDbOperator was never created by an earlier ADD_DATABASE or query helper, the
			// message does nothing.
			case DEL_DATABASE:
				if (mDbOperator != null) {

					DownloadItem finishedItem = (DownloadItem) msg.obj;
					DebugUtil.debug("zhuo", "mIdentify" + finishedItem.mIdentify);
					int count = mDbOperator
							.delete(NetDLThemeModel.DownloadColumns.CONTENT_URI,
									"identify=?", new String[] { finishedItem.mIdentify });
					DebugUtil.debug("zhuo", "count" + count);

					String mPath = finishedItem.mPath;
					try {
						ThemeItemInfo mItemInfo = StaticFunctionUtil
								.readZipToItem(mPath);

						ContentValues values = new ContentValues();
						values.put("identify", mItemInfo.mIdentify);
						values.put("zh_name", mItemInfo.mZhName);
						values.put("en_name", mItemInfo.mEnName);
						values.put("lock_style", mItemInfo.mLockStyle);
						values.put("path", mItemInfo.mPath);
						values.put("post_time", mItemInfo.mUpdateTime);
						values.put("is_system", Integer.valueOf(mItemInfo.mIsSystem));

						int rows = mDbOperator.update(
								ThemeModel.Columns.CONTENT_URI, values, "identify=?",
								new String[] { mItemInfo.mIdentify });

						if (rows == 0) {
							mDbOperator.insert(ThemeModel.Columns.CONTENT_URI,
									values);
						}
					} catch (IllegalArgumentException e) {

						e.printStackTrace();
					} catch (IllegalAccessException e) {

						e.printStackTrace();
					} catch (InvocationTargetException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
				break;
			// After a cancel, drops the row and the partial file, so the next attempt starts from
			// byte 0.
			case DEL_DOWNLOAD:

				if (mDbOperator != null) {

					DownloadItem cancelledItem = (DownloadItem) msg.obj;
					DebugUtil.debug("zhuo", "DEL_DOWNLOAD" + cancelledItem.mIdentify);
					int count = mDbOperator
							.delete(NetDLThemeModel.DownloadColumns.CONTENT_URI,
									"identify=?", new String[] { cancelledItem.mIdentify });
					DebugUtil.debug("zhuo", "DEL_DOWNLOAD" + count);
					File mFile = new File(cancelledItem.mPath);
					if (mFile.exists()) {
						mFile.delete();
					}
				}
				break;
			// arg2 carries the notification id assigned in DownLoadThread.run.
			case NOTIFICANCLE:

				mNotifiManager.cancel(msg.arg2);
				break;

			// arg1 is the percent, arg2 the notification id (index arg2 - 1 in mNotifications),
			// and obj the thread's RemoteViews, whose text and bar are refreshed before notify.
			case NOTIFIUPDATE:
				RemoteViews views = (RemoteViews) msg.obj;
				Notification notification = mNotifications.get(msg.arg2 - 1);
				views.setTextViewText(R.update_id.tvProcess, "已下载" + msg.arg1 + "%");
				views.setProgressBar(R.update_id.pbDownload, 100, msg.arg1, false);
				notification.contentView = views;
				mNotifiManager.notify(msg.arg2, notification);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Worker for one download. pauseDownload, resumeDownload and cancleDownload are called from
	 * other threads and set flags that the read loop checks once per 1024-byte buffer.
	 */
	class DownLoadThread extends Thread {

		private String mTitle = "download";

		private String mUrl;
		private String mPreurl;
		private String mPath;
		private String mIdentify;
		private boolean mPause = false;
		private boolean mCancle = false;
		private boolean mIsAdd = true;
		private boolean mDelFile = false;
		private IDownloadCallback mCallback;
		/**
		 * Bytes already saved: used as the Range start and the file seek offset, and when non-zero
		 * the total is taken from the database.
		 */
		private long mPartLen;

		public DownLoadThread(String mUrl, String mPath, long mPartLen,
				String identify, IDownloadCallback callback, String title,
				String mPrurl) {
			this.mUrl = mUrl;
			this.mPath = mPath;
			this.mIdentify = identify;
			this.mCallback = callback;
			this.mTitle = title;
			this.mPreurl = mPrurl;
			this.mPartLen = mPartLen;
		}

		@Override
		public void run() {

			RemoteViews mViews = new RemoteViews(NetThemeDownLoadManager.this.mContext.getPackageName(),
					R.layout.gn_theme_download);
			mViews.setTextViewText(R.update_id.theme_name, mTitle);
			Notification notification = NetThemeDownLoadManager.this.initNotification(mTitle, mViews,
					mIdentify, mPreurl, mUrl);
			int mNotificationId;
			// Locks the list so that two threads starting together get distinct ids; ids start at
			// 1.
			synchronized (mNotifications) {
				mNotifications.add(notification);
				mNotificationId = mNotifications.size();
			}

			InputStream is = null;
			int mDownloadPrecent = 0;
			mPause = false;
			mCancle = false;
			File downloadFile = new File(mPath);
			// Creates an empty file when none exists; a failure here is only logged.
			if (!downloadFile.exists()) {
				try {
					DebugUtil.debug("chenql", "path" + mPath);
					File file = new File(mPath);

					file.createNewFile();

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			try {
				HttpParams httpParams = new BasicHttpParams();
				NetThemeUtil mUtil = NetThemeUtil.getInstance();
				mUtil.setContext(NetThemeDownLoadManager.this.mContext);
		
				// 30 s connect timeout, 8 KB socket buffer, redirects not followed, and the user
				// agent taken from NetThemeUtil.
				HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
				HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

				HttpClientParams.setRedirecting(httpParams, false);

				HttpProtocolParams.setUserAgent(httpParams,
						NetThemeUtil.sUAString);

				HttpClient client = new DefaultHttpClient(httpParams);

				HttpGet get = new HttpGet(mUrl);
				// Example: mPartLen 500000 asks for byte 500000 onward, so the response length is
				// only the remaining size.
				get.setHeader("Range", "bytes=" + mPartLen + "-");
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();

				long length = entity.getContentLength();

				is = entity.getContent();

				// 内容过短时最多重试三次
				for (int i = 0; i < 3; i++) {
					// Each retry resends the same request; after three tries the last response is
					// used even if it is still 2048 bytes or less, and an unknown length (-1) also
					// counts as short.
					if (length > 2048) {
						break;
					} else {
						DebugUtil.debug("chenql", "path count");
						is.close();
						response = client.execute(get);
						entity = response.getEntity();
						length = entity.getContentLength();

						is = entity.getContent();
					}
				}

				
				byte[] buf = new byte[1024];

				// count is the absolute byte position in the file, starting at mPartLen, so it is
				// compared against the whole-file total.
				long count = mPartLen;
				

				// Example: for a 12,000,000-byte file with 4,000,000 cached, the response length
				// is 8,000,000, so mTotal must come from the database as 12,000,000.
				long mTotal = length;
				if (mPartLen != 0)// 之前有缓存
				{
					mTotal = NetThemeDownLoadManager.this.queryDownloadTotal(mIdentify);
					
				}
				DebugUtil.debug("chenql", "count" + count + "Partlen" + mPartLen
						+ "Url" + mUrl + "file name" + mPath + "length size"
						+ length + "mTotal" + mTotal + "PreUrl" + mPreurl);

				
				
				if (is != null) {
					BufferedInputStream bis = new BufferedInputStream(is);

					RandomAccessFile rndFile = new RandomAccessFile(
							new File(mPath), "rw");

					// New bytes go right after the cached part, overwriting anything already past
					// that offset.
					rndFile.seek(mPartLen);
				
					try {
						int ch = 0;

					
						while ((ch = bis.read(buf)) != -1) {

							// 线程暂停标志位
							synchronized (NetThemeDownLoadManager.DownLoadThread.this) {
								// Waits on this thread object's monitor, the same one
								// resumeDownload and cancleDownload notify; a buffer read just
								// before the pause is still written after waking unless cancel was
								// set.
								if (mPause) {

									try {
										wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}
							// 停止标志位
							if (mCancle) {
								break;
							}
							// 写入文件
							rndFile.write(buf, 0, ch);
							count += ch;
						

							// Example: count 6,000,000 of 12,000,000 gives 50. A message is posted
							// only when the percent rises by at least one point, so there are at
							// most about 100 updates.
							int mTmpPrecent = (int) (((double) count / mTotal) * 100);
							int temp = mTmpPrecent - mDownloadPrecent;
							
						
							if (temp >= 1) {
								mDownloadPrecent = mTmpPrecent;

								sendMessageHandler(NOTIFIUPDATE,
										mDownloadPrecent, mNotificationId,
										mViews);

							}

							// On the first buffer only, records url, path and total, so a later
							// resume can find the total and the cached path.
							if (mIsAdd) {

								mIsAdd = false;
								sendMessageHandler(ADD_DATABASE, 0, 0,
										setDownloadItem(mUrl, mPath, mIdentify,
												String.valueOf(mTotal)));

							}
							// Called on every buffer with the last notified percent, not the exact
							// one.
							if (null != mCallback) {

								mCallback.setDownloadState(
										NetThemeUtil.DOWNLOADING,
										mDownloadPrecent);
							}

						}
					} catch (Exception e) {
						DebugUtil.debug("chenql", " net IOException");
						e.printStackTrace();
					} finally {
						rndFile.close();
					}

				}
				boolean mSuc = false;

				// Success needs the file length to equal mTotal exactly; a short file from a
				// cancel or network error counts as failure.
				if ((mUrl != null) && (new File(mPath).exists())
						&& (new File(mPath).length() == mTotal)) {
					mSuc = true;
				}
				DebugUtil.debug("chenql", "length net"+mTotal + "file exists"
						+ new File(mPath).exists() + " download length"
						+ new File(mPath).length());

				if (mSuc) {

					DebugUtil.debug("chenql", "suc");
					if (null != mCallback) {

						mCallback.setDownloadState(
								NetThemeUtil.DOWNLOADFINISH, 0);
					}

					// 下载成功
					sendMessageHandler(DEL_DATABASE, length);
					sendMessageHandler(NOTIFICANCLE, 0, mNotificationId, 0);

				} else {

					DebugUtil.debug("chenql", "fail");
					if (null != mCallback) {

						mCallback.setDownloadState(
								NetThemeUtil.DOWNLOADFAIL, 0);
					}
					// On a plain failure the row and partial file stay, so downloadedFromDatabase
					// can report the saved length for a resume; only a cancel posts DEL_DOWNLOAD.
					sendMessageHandler(NOTIFICANCLE, 0, mNotificationId,
							mViews);
					if (mCancle) {

						sendMessageHandler(DEL_DOWNLOAD,
								length);

					}
				}
				DebugUtil.debug("chenql", "finish 1");
				if (sAllDownload.contains(mIdentify)) {
					DebugUtil.debug("chenql", "finish 1");
					sAllDownload.remove(mIdentify);
				}

				// Frees this slot under the manager lock, then startDownload starts the next
				// waiting item, if any.
				synchronized (NetThemeDownLoadManager.this) {
					if (sCurrentDownload.containsKey(mIdentify)) {
						DebugUtil.debug("chenql", "finish 2");
						sCurrentDownload.remove(mIdentify);
					}
				}

				NetThemeDownLoadManager.this.startDownload();
			} catch (IOException e) {
				DebugUtil.debug("chenql", " IOException");
				e.printStackTrace();
				if (null != mCallback) {
					mCallback.setDownloadState(NetThemeUtil.DOWNLOADFAIL, 0);
				}
				synchronized (NetThemeDownLoadManager.this) {
					sCurrentDownload.remove(mIdentify);
				}
				NetThemeDownLoadManager.this.startDownload();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		public synchronized void pauseDownload() {
			DebugUtil.debug("chenql", " manager pauseDownload");
			this.mPause = true;

		}

		/**
		 * Both this and the wait in run hold this object's monitor, so the woken thread only
		 * re-checks after mPause is already false; the order of the two lines does not matter.
		 */
		public synchronized void resumeDownload() {
			DebugUtil.debug("chenql", "manager resumeDownload");
			notifyAll();
			this.mPause = false;

		}

		/**
		 * Wakes a paused thread so it can reach the mCancle check; it can only proceed after this
		 * method returns, by which time the flag is set.
		 */
		public synchronized void cancleDownload() {
			DebugUtil.debug("chenql", "manager cancleDownload");
			if (mPause) {
				notifyAll();
			}
			this.mCancle = true;

		}

		public synchronized void setDelFile() {

			this.mDelFile = true;
		}

		public boolean isPauseDownload() {

			return this.mPause;
		}

		public String getIdentify() {

			return mIdentify;
		}

		/**
		 * Replaces the callback; run checks for null before each call, so unregisterCallBack just
		 * stops further reports.
		 */
		public void registerCallBack(IDownloadCallback mCallback) {
			this.mCallback = mCallback;

		}

		public void unregisterCallBack() {
			DebugUtil.debug("chenql", " unregisterCallBack");
			this.mCallback = null;

		}

		/**
		 * Wraps this thread's url, path and identify, with the given length as the total, into a
		 * DownloadItem for the database messages.
		 */
		public void sendMessageHandler(int what, long length) {
			Message mMessage = mDownloadHandler.obtainMessage();
			mMessage.what = what;
			mMessage.obj = setDownloadItem(mUrl, mPath, mIdentify, String.valueOf(length));

			mDownloadHandler.sendMessage(mMessage);
		}

		/**
		 * Generic form used for progress and notification messages, passing arg1, arg2 and obj
		 * unchanged.
		 */
		public void sendMessageHandler(int what, int arg1, int arg2, Object obj) {
			Message mMessage = mDownloadHandler.obtainMessage();
			mMessage.what = what;
			mMessage.arg1 = arg1;
			mMessage.arg2 = arg2;
			mMessage.obj = obj;

			mDownloadHandler.sendMessage(mMessage);
		}

	}

	/**
	 * Cancels every running thread on loss of connectivity or external storage; waiting threads
	 * stay queued, and each cancelled thread's run ends by calling startDownload.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			DebugUtil.debug("chenql", " onReceive ");
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				DebugUtil.debug("chenql", " onReceive CONNECTIVITY_ACTION "
						+ (wifiNetInfo != null) + (wifiNetInfo != null && !wifiNetInfo.isConnected())
						+ (mobNetInfo != null) + (mobNetInfo != null && !mobNetInfo.isConnected()));
				// Both network infos must be non-null and disconnected; getNetworkInfo gives null
				// for a type the device lacks, and then nothing is cancelled.
				if ((wifiNetInfo != null) && !wifiNetInfo.isConnected()
						&& (mobNetInfo != null) && !mobNetInfo.isConnected()) {
					DebugUtil.debug("chenql", " onReceive dddddddddddd ");
					// Holds the manager lock so finishing threads cannot remove map entries
					// mid-iteration; cancleDownload takes each thread's own lock, not this one.
					synchronized (NetThemeDownLoadManager.this) {
						Iterator iter = sCurrentDownload.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry mEntry = (Map.Entry) iter.next();

							DownLoadThread thread = (DownLoadThread) mEntry
									.getValue();
							thread.setDelFile();
							thread.cancleDownload();
						}
					}

				}
			}
			DebugUtil.debug("chenql", " onReceive ACTION_MEDIA_UNMOUNTED 1"
					+ action
							.equals(Intent.ACTION_MEDIA_SHARED)
					+ action
							.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					+ action
							.equals(Intent.ACTION_MEDIA_REMOVED));
			// Storage unmounted, shared over USB or removed: every running download is cancelled
			// the same way as on network loss.
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_SHARED)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				DebugUtil.debug("chenql", " onReceive ACTION_MEDIA_UNMOUNTED ");
				synchronized (NetThemeDownLoadManager.this) {
					Iterator iter = sCurrentDownload.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry mEntry = (Map.Entry) iter.next();

						DownLoadThread thread = (DownLoadThread) mEntry.getValue();
						thread.setDelFile();
						thread.cancleDownload();
					}
				}
			}
		}

	};

}

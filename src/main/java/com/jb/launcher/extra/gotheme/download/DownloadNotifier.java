/*
 * Singleton that queues theme APK downloads, shows their progress in status-bar notifications and
 * installs each finished file. addDownload skips URLs already queued. It records the request with
 * its notification, title, notification id and DownloadCallback in five parallel lists, then hands
 * the request to a two-thread DownloadExecutor. This object is each request's listener, so
 * onProgress, onFinish and onFail find the request by indexOf in requests and use that index in
 * the other lists. onFinish and onFail drop the entry from every list, which frees the URL to be
 * downloaded again.
 */
package com.jb.launcher.extra.gotheme.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.app.util.common.AdbInstaller;
import com.jb.launcher.extra.gotheme.grid.DownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DownloadNotifier implements DownloadListener {
	private static Context context;
	private static DownloadNotifier instance = null;
	private static NotificationManager notificationManager = null;
	DownloadExecutor downloader = new DownloadExecutor();
	/**
	 * Parallel lists: position i in requests, notifications, titles, notificationIds and listeners
	 * belongs to one download, so every add and remove must touch all five together.
	 */
	private List requests = new ArrayList(); // 下载队列
	private List notifications = new ArrayList(); //通知队列
	private List titles = new ArrayList();
	private List notificationIds = new ArrayList();
	private List listeners = new ArrayList();
	public static final String externalStorageRoot = Environment
			.getExternalStorageDirectory().getPath();
	public static final String downloadDirectory = externalStorageRoot
			+ "/air/download/";
	
	private DownloadNotifier(Context c) {
		context = c;
    }
	
	/**
	 * The Context and NotificationManager come from the first call only; contexts passed on later
	 * calls are ignored.
	 */
	public static DownloadNotifier getInstance(Context c) {
		if(instance == null) {
			instance = new DownloadNotifier(c); 
			notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE); 
		}
		return instance;
	}

	@Override
	public void onStart() {
		Log.i("ZSR", "开始下载------");
	}

	@Override
	public void onFinish(DownloadRequest request) {
		Log.i("ZSR", "下载完成并安装------");
		Notification notification = (Notification) notifications.get(requests.indexOf(request));
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The other lists are trimmed before requests itself because each call recomputes
		// requests.indexOf(request). Removing the request first would make indexOf return -1, and
		// the later removals would throw.
		notificationManager.cancel((Integer) notificationIds.get(requests.indexOf(request)));
		notifications.remove(requests.indexOf(request));
		titles.remove(requests.indexOf(request));
		notificationIds.remove(requests.indexOf(request));
		((DownloadCallback) listeners.get(requests.indexOf(request))).onComplete();
		listeners.remove(requests.indexOf(request));
		requests.remove(request);
		String filePath = request.filePath;
		// A null path skips installation. Otherwise AdbInstaller is tried first, and only when it
		// returns false and the file exists is the system package installer opened on the APK.
		if (filePath != null && !AdbInstaller.installApk(context, filePath)) {
			// 交由系统安装器安装
			File file = new File(filePath);
			if (context != null && file.exists()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is required because the stored context need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onProgress(DownloadRequest request, float progress) {
		Notification notification = (Notification) notifications.get(requests.indexOf(request));
		// View ids and strings are resolved by name at runtime in the context's package, so the
		// notification layout must define wait_and_finish_tip, name and progress.
		notification.contentView.setViewVisibility(context.getResources().getIdentifier("wait_and_finish_tip", "id", context.getPackageName()), View.GONE);
		notification.contentView.setViewVisibility(context.getResources().getIdentifier("name", "id", context.getPackageName()), View.VISIBLE);
		notification.contentView.setViewVisibility(context.getResources().getIdentifier("progress", "id", context.getPackageName()), View.VISIBLE);
		notification.contentView.setTextViewText(context.getResources().getIdentifier("name", "id", context.getPackageName()), (String) titles.get(requests.indexOf(request)));
        notification.contentView.setTextViewText(context.getResources().getIdentifier("progress", "id", context.getPackageName()), 
        		context.getResources().getString(context.getResources().getIdentifier("go_theme_had_download", "string", context.getPackageName())) + " " + (int) (progress * 100) + "%");
        // Posting again with the same id updates the existing notification instead of adding a new
        // one.
        notificationManager.notify((Integer) notificationIds.get(requests.indexOf(request)), notification);
        ((DownloadCallback) listeners.get(requests.indexOf(request))).onProgress(progress);
	}
	
	public void addDownload(String url, String title, Notification notification, int id, DownloadCallback listener) {
		Log.i("ZSR", "开始下载------");
		// A null url skips the duplicate scan, so such a request is always queued.
		boolean exists = false; 
		if (url != null) {
			for (Iterator iterator = requests.iterator(); iterator.hasNext();) { 
				DownloadRequest r = (DownloadRequest) iterator.next(); 
				if (url.equals(r.url)) { 
					exists = true; 
					break; 
				} 
			} 
		}
		if(!exists) {
			// The title names the file: title "Blue" gives downloadDirectory + "Blue.apk" under
			// the external storage root.
			String filePath = downloadDirectory + title + ".apk"; 
			DownloadRequest dr = new DownloadRequest(url, filePath, this);
			notifications.add(notification);
			titles.add(title);
			notificationIds.add(id);
			requests.add(dr);
			listeners.add(listener);
			downloader.enqueue(dr);
		}
	}

	@Override
	public void onPause() {
		Log.i("ZSR", "onPause-------------------");
	}
	
	@Override
	public void onFail(DownloadRequest request) {
        // The index is taken once before any removal, and requests is removed last, so the five
        // lists stay aligned for later downloads.
        int currentItem = requests.indexOf(request);
        Notification notification = (Notification) notifications.get(currentItem);
        notification.tickerText = context.getResources().getString(context.getResources().getIdentifier("go_theme_fail_download", "string", context.getPackageName()));
        notification.icon = context.getResources().getIdentifier("go_notification_download_icon", "drawable", context.getPackageName());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Failure view: the tip line shows the title plus the failure string, and the name and
        // progress views are hidden. Auto-cancel lets the user dismiss it by tapping.
        notification.contentView.setViewVisibility(context.getResources().getIdentifier("wait_and_finish_tip", "id", context.getPackageName()), View.VISIBLE);
		notification.contentView.setViewVisibility(context.getResources().getIdentifier("name", "id", context.getPackageName()), View.GONE);
		notification.contentView.setViewVisibility(context.getResources().getIdentifier("progress", "id", context.getPackageName()), View.GONE);
        notification.contentView.setTextViewText(context.getResources().getIdentifier("wait_and_finish_tip", "id", context.getPackageName()), 
        		(String) titles.get(currentItem) + context.getResources().getString(context.getResources().getIdentifier("go_theme_fail_download", "string", context.getPackageName())));
        notification.contentView.setTextViewText(context.getResources().getIdentifier("progress", "id", context.getPackageName()), "");
        notificationManager.notify((Integer) notificationIds.get(currentItem), notification);
        notifications.remove(currentItem);
        titles.remove(currentItem);
        notificationIds.remove(currentItem);
        ((DownloadCallback) listeners.get(currentItem)).onFailed();
        listeners.remove(currentItem);
        requests.remove(request);
	}

	@Override
	public void onStop() {
		Log.i("ZSR", "onStop-------------------");
	}

}

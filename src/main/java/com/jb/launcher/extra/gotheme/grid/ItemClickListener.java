/*
 * Handles clicks on grid cells: it finds the clicked row's ThemeInfo through the holder tag, then
 * either starts an in-app download or opens a store or web page. The choice goes to the first
 * non-null entry among the item's extras at indexes 1 to 5. A started download is tied to the
 * row's progress bar through a DownloadProgressListener, and the item's selected flag records that
 * the row should keep showing progress.
 */
package com.jb.launcher.extra.gotheme.grid;

import android.app.Notification;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.jb.launcher.IntentUtils;
import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.download.DownloadNotifier;

final class ItemClickListener implements View.OnClickListener
{
    final ThemeGridAdapter adapter;
    
    ItemClickListener(final ThemeGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Only the download area and the preview image act; their ids are looked up by name on
        // each click, and a view matching neither does nothing.
        if (id == this.adapter.context.getResources().getIdentifier("download_content", "id", this.adapter.context.getPackageName()) || id == this.adapter.context.getResources().getIdentifier("item_image", "id", this.adapter.context.getPackageName())) {
            // Both views carry the same ThemeViewHolder tag, whose position is refreshed on every
            // bind, so this index names the row shown now.
            final ThemeViewHolder themeViewHolder = (ThemeViewHolder)view.getTag();
            final ThemeInfo themeInfo = (ThemeInfo)this.adapter.items.get(themeViewHolder.position);
            final String apkUrl = (String)themeInfo.extras.get(1);
            final String marketUrl = (String)themeInfo.extras.get(2);
            final String marketFlag = (String)themeInfo.extras.get(3);
            final String marketFlag2 = (String)themeInfo.extras.get(4);
            final String pageUrl = (String)themeInfo.extras.get(5);
            // The extras decide the action in this order: a download URL wins, then a market URL,
            // then either of two flags, then a web page; if all are null nothing happens.
            if (view.getVisibility() == View.VISIBLE) {
                if (apkUrl != null) {
                    final View button = themeViewHolder.button;
                    final ProgressBar progressBar = themeViewHolder.progressBar;
                    // buildNotification posts the notification as well as returning it, using the
                    // item's state as its id.
                    final Notification notification = this.adapter.buildNotification(themeInfo);
                    DownloadNotifier.getInstance(this.adapter.context.getApplicationContext()).addDownload(apkUrl, themeInfo.name, notification, themeInfo.state, new DownloadProgressListener(this, themeInfo, progressBar));
                    Log.i("ZSR", "FTP:" + apkUrl);
                    progressBar.setVisibility(View.VISIBLE);
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                    // Setting selected makes getView show the progress bar instead of the button
                    // when the row is rebound.
                    themeInfo.selected = true;
                }
                else if (marketUrl != null) {
                    final String url = themeInfo.url;
                    // When the market link can't be opened, the Play store web page for the item's
                    // url is opened instead.
                    if (!IntentUtils.gotoMarket(this.adapter.context, marketUrl)) {
                        IntentUtils.gotoBrowser(this.adapter.context, "https://play.google.com/store/apps/details?id=" + url);
                    }
                }
                else if (marketFlag != null) {
                    final String marketUri = "market://details?id=" + themeInfo.url;
                    if (!IntentUtils.gotoMarket(this.adapter.context, marketUri)) {
                        IntentUtils.gotoBrowser(this.adapter.context, "https://play.google.com/store/apps/details?id=" + themeInfo.url);
                    }
                }
                else if (marketFlag2 != null) {
                    final String marketUri = "market://details?id=" + themeInfo.url;
                    if (!IntentUtils.gotoMarket(this.adapter.context, marketUri)) {
                        IntentUtils.gotoBrowser(this.adapter.context, "https://play.google.com/store/apps/details?id=" + themeInfo.url);
                    }
                }
                else if (pageUrl != null) {
                    IntentUtils.gotoBrowser(this.adapter.context, pageUrl);
                }
            }
        }
    }
}

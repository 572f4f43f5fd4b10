package com.jb.launcher.extra.gotheme.grid;

import android.widget.ProgressBar;

import com.jb.launcher.extra.gotheme.bean.ThemeInfo;

/**
 * Mirrors download state into the item and the progress bar captured at click time, while that
 * bar's row still shows the item (the adapter tags each bar with its row's item).
 */
final class DownloadProgressListener implements DownloadCallback
{
    final ItemClickListener clickListener;
    final ThemeInfo item;
    final ProgressBar progressBar;
    
    DownloadProgressListener(final ItemClickListener clickListener, final ThemeInfo item, final ProgressBar progressBar) {
        super();
        this.clickListener = clickListener;
        this.item = item;
        this.progressBar = progressBar;
    }
    
    @Override
    public void onComplete() {
        this.item.selected = false;
        // Finishing or failing clears selected and posts a refresh, so the row shows its download
        // button again.
        this.clickListener.adapter.handler.sendEmptyMessage(0);
    }
    
    @Override
    public void onProgress(final float n) {
        // The fraction is scaled to a percent, e.g. 0.42 gives 42.
        if (this.progressBar.getTag() == this.item) {
            this.progressBar.setProgress((int)(100.0f * n));
        }
        this.item.selected = true;
    }
    
    @Override
    public void onFailed() {
        this.item.selected = false;
        this.clickListener.adapter.handler.sendEmptyMessage(0);
    }
}

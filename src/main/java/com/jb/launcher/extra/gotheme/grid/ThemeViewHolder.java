/*
 * Per-row click state: the adapter stores one holder in the tags of a cell's content and image
 * views, refreshing it on each bind.
 */
package com.jb.launcher.extra.gotheme.grid;

import android.widget.Button;
import android.widget.ProgressBar;

final class ThemeViewHolder
{
    /**
     * The row's download button, hidden when its download starts.
     */
    public Button button;
    final ThemeGridAdapter adapter;
    public int position;
    public ProgressBar progressBar;
    
    public ThemeViewHolder(final ThemeGridAdapter adapter, final int position, final ProgressBar progressBar) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.progressBar = progressBar;
    }
}

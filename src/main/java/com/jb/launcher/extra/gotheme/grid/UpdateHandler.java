/*
 * Any message, whatever its code, rebinds the grid on the looper thread where the adapter built
 * this handler.
 */
package com.jb.launcher.extra.gotheme.grid;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler
{
    final ThemeGridAdapter adapter;
    
    UpdateHandler(final ThemeGridAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public void handleMessage(final Message message) {
        this.adapter.notifyDataSetChanged();
    }
}

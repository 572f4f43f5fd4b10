/*
 * Finishes an ImageLoader request for one item: it reads the item's image bytes from ThemeCache by
 * its language key and, if present, decodes them into the given view; if absent, nothing changes.
 */
package com.jb.launcher.extra.gotheme.grid;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;
import com.jb.launcher.extra.gotheme.util.ViewCallback;

final class ThemeImageCallback implements ViewCallback
{
    final ThemeGridAdapter adapter;
    final ThemeInfo item;
    
    ThemeImageCallback(final ThemeGridAdapter adapter, final ThemeInfo item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public void onViewReady(final View view) {
        final byte[] array = (byte[])ThemeCache.itemMap.get(this.item.language);
        if (array != null) {
            ((ImageView)view).setImageBitmap(BitmapFactory.decodeByteArray(array, 0, array.length));
            // Rebinding lets recycled cells pick up the cached bytes.
            this.adapter.notifyDataSetChanged();
        }
    }
}

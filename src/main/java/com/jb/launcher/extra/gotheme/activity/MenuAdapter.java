/*
 * List adapter for the activity's popup menu. Each row is a TextView showing one string from the
 * items array. The activity swaps in a new array with setItems and then calls
 * notifyDataSetChanged. A null array counts as an empty list.
 */
package com.jb.launcher.extra.gotheme.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class MenuAdapter extends BaseAdapter {
	final ThemeDetailActivity activity;
	private String[] items;
	private LayoutInflater inflater = null;

	public MenuAdapter(ThemeDetailActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
	}

	public final void setItems(String[] items) {
		this.items = items;
	}

	public final int getCount() {
		return items == null ? 0 : items.length;
	}

	public final Object getItem(int index) {
		return items == null ? null : items[index];
	}

	public final long getItemId(int index) {
		return index;
	}

	public final View getView(int index, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			Context context = activity;
			// The row layout is looked up by name at runtime. A recycled row is reused as it is,
			// and only its text and tag are reset.
			textView = (TextView) inflater.inflate(context.getResources()
					.getIdentifier("go_theme_detail_menu_item", "layout", context.getPackageName()), null);
		} else {
			textView = (TextView) convertView;
		}
		String text = items[index];
		textView.setText(text);
		textView.setTag(text);
		return textView;
	}

}

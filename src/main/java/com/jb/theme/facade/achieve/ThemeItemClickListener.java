/*
 * Shared click handler for local theme cells. It reads the position that LocalThemeAdapter.getView
 * stored as the view tag, takes that bean from the adapter's current list, and passes it to the
 * click callback when one is set.
 */
package com.jb.theme.facade.achieve;

import android.view.View;

import com.jb.theme.facade.LocalThemeBean;

/**
 * go主题item单击事件处理类
 */
final class ThemeItemClickListener implements View.OnClickListener {

    final LocalThemeAdapter adapter;

    /**
     * 构造函数
     * @param adapter  本地主题Grid视图适配器对象
     */
    ThemeItemClickListener(LocalThemeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 单击事件执行
     * @param v  触控事件View
     */
    @Override
    public final void onClick(final View v) {
        int position = Integer.parseInt(v.getTag().toString());
        LocalThemeBean bean = (LocalThemeBean) adapter.themes.get(position);
        if (adapter.clickCallback != null) {
            adapter.clickCallback.onThemeClick(bean);
        }
    }
}

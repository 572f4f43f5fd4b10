/*
 * Click handler for the hot themes button in TestGoThemeFacadeActivity; it shows the hot themes
 * view and hides the local themes grid, the reverse of GridToggleClickListener.
 */
package com.jb.theme.facade.achieve;

import android.view.View;

/**
 * 显示"go主题网络"视图的单击监听器
 */
final class HotThemesClickListener implements View.OnClickListener {

    final TestGoThemeFacadeActivity activity;

    /**
     * 构造函数
     * @param activity  activity持有者
     */
    HotThemesClickListener(TestGoThemeFacadeActivity activity) {
        this.activity = activity;
    }

    /**
     * 单击事件处理
     * @param v  触控事件
     */
    @Override
    public final void onClick(View v) {
        activity.hotThemesView.setVisibility(View.VISIBLE);
        activity.gridView.setVisibility(View.GONE);
    }
}

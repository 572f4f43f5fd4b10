/*
 * Click handler for the local themes button in TestGoThemeFacadeActivity; it hides the activity's
 * hot themes view and shows its local themes grid, the reverse of HotThemesClickListener.
 */
package com.jb.theme.facade.achieve;

import android.view.View;

/**
 * 显示本地主题Grid的单击监听器
 */
final class GridToggleClickListener implements View.OnClickListener {

    final TestGoThemeFacadeActivity activity;

    /**
     * 构造函数
     * @param activity  activity持有者
     */
    GridToggleClickListener(TestGoThemeFacadeActivity activity) {
        this.activity = activity;
    }

    /**
     * 单击事件
     * @param v  触控事件
     */
    @Override
    public final void onClick(View v) {
        activity.hotThemesView.setVisibility(View.GONE);
        activity.gridView.setVisibility(View.VISIBLE);
    }
}

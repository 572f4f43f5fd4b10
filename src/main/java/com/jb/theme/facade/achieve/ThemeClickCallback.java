package com.jb.theme.facade.achieve;

import com.jb.theme.facade.LocalThemeBean;

/**
 * go主题Item单击事件回调函数
 */
public interface ThemeClickCallback {
    /**
     * 事件函数
     * @param bean 参数值
     */
    void onThemeClick(LocalThemeBean bean);
}

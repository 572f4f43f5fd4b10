package com.jb.theme.facade;

import java.util.ArrayList;

/**
 * [接口]go主题更新监听器
 */
public interface GoThemesChangedListener {

    /**
     * 本地go主题集合更新
     * @param localThemes  最新的本地go主题集合
     */
    void onGoLocalThemesChanged(final ArrayList localThemes);
}

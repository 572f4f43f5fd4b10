package com.jb.launcher;

/**
 * 广播动作
 */
public final class BroadcastActions {

    /**
     * 关闭主题界面
     */
    public static final String themeCloseAction = "com.jb.launcher.action.THEME_CLOSE";
}

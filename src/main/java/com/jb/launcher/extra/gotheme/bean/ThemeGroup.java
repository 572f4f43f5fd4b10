package com.jb.launcher.extra.gotheme.bean;

/**
 * 主题分组: another name for ThemeListInfo, the element type of ThemeCache.themeItems.
 */
public class ThemeGroup extends ThemeListInfo {
}

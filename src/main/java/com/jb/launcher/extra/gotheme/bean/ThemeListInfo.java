package com.jb.launcher.extra.gotheme.bean;

import java.util.ArrayList;

/**
 * 网络主题列表: the themes of one list, each ThemeInfo owned by it.
 */
public class ThemeListInfo extends BaseInfo {

    /**
     * ThemeInfo集合
     */
    public ArrayList themes = new ArrayList();

}

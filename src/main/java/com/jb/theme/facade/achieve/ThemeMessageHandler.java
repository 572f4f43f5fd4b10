/*
 * Receives load results posted to the owner facade's handler and copies them from ThemeCache into
 * the owner. The two network cases flatten ThemeCache.themeItems, whose entries must all be
 * ThemeGroup, into a new netThemes list, then push it to the network view when present. The local
 * case makes ThemeCache.loadedItems the owner's localThemes and notifies the listener.
 */
package com.jb.theme.facade.achieve;

import android.os.Handler;
import android.os.Message;

import com.jb.launcher.extra.gotheme.bean.BaseInfo;
import com.jb.launcher.extra.gotheme.bean.ThemeGroup;
import com.jb.launcher.extra.gotheme.bean.ThemeInfo;
import com.jb.launcher.extra.gotheme.cache.ThemeCache;

import java.util.ArrayList;

/**
 * Handle主题资源的变化
 */
final class ThemeMessageHandler extends Handler {

    final AbstractGoThemeFacade owner;

    /**
     * 构造函数
     * @param owner  监听器持有者
     */
    ThemeMessageHandler(AbstractGoThemeFacade owner) {
        super();
        this.owner = owner;
    }

    /**
     * 事件触发器
     * @param msg  通知值
     */
    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            // 重建网络主题集合
            case 104:
                // A new list replaces the old one, so a list handed out earlier is no longer the
                // owner's netThemes.
                owner.netThemes = new ArrayList();
                for (BaseInfo baseItem : (ArrayList<BaseInfo>) ThemeCache.themeItems) {
                    ThemeGroup group = (ThemeGroup) baseItem;
                    for (ThemeInfo info : (ArrayList<ThemeInfo>) group.themes) {
                        owner.netThemes.add(info);
                    }
                }
                if (owner.contentLayout != null) {
                    owner.contentLayout.setData(owner.netThemes);
                }
                break;

            // 追加网络主题
            case 100:
                // 100 rebuilds the list from the kept copy, so opening the grid again shows each
                // theme once.
                owner.netThemes = new ArrayList();
                for (BaseInfo baseItem : (ArrayList<BaseInfo>) ThemeCache.themeItems) {
                    ThemeGroup group = (ThemeGroup) baseItem;
                    for (ThemeInfo info : (ArrayList<ThemeInfo>) group.themes) {
                        owner.netThemes.add(info);
                    }
                }
                if (owner.contentLayout != null) {
                    owner.contentLayout.setData(owner.netThemes);
                }
                break;
            // 本地主题加载完成
            case 102: {
                // The owner now shares one list object with ThemeCache.loadedItems, so later
                // changes to that object show through localThemes.
                owner.localThemes = ThemeCache.loadedItems;
                if (owner.listener != null) {
                    owner.listener.onGoLocalThemesChanged(owner.localThemes);
                }
            }
            break;
            default:
                break;
        }
    }
}

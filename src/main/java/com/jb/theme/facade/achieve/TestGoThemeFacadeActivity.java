/*
 * Screen that exercises GoThemeFacade. It hosts the network themes view and a three-column local
 * themes grid in one FrameLayout, and two buttons switch between them. It acts as the facade's
 * listener, so loaded local themes flow from ThemeMessageHandler into onGoLocalThemesChanged and
 * then into the adapter. It is also the grid's click callback, so tapping a theme opens its detail
 * screen. onResume refreshes the current-theme mark, and onDestroy releases the facade.
 */
package com.jb.theme.facade.achieve;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.app.util.common.Logger;
import com.jb.theme.facade.GoThemeFacade;
import com.jb.theme.facade.GoThemesChangedListener;
import com.jb.theme.facade.LocalThemeBean;

import gn.com.android.theme.R;

import java.util.ArrayList;

/**
 * go主题facade测试单元
 */
public class TestGoThemeFacadeActivity extends Activity implements GoThemesChangedListener, ThemeClickCallback {
    private LocalThemeAdapter adapter;

    private GoThemeFacade facade;

    View hotThemesView;

    GridView gridView;

    private FrameLayout container;

    /**
     * 打开go主题详情视图
     * @param localThemeBean go主题信息
     */
    @Override
    public final void onThemeClick(LocalThemeBean localThemeBean) {
        facade.gotoThemeDetailView(localThemeBean);
    }

    /**
     * 创建Activity
     * @param savedInstanceState  Activity参数包
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_theme_facade_test);

        // The activity is passed both as context, which gotoThemeDetailView casts to Activity, and
        // as listener.
        facade = new GoThemeFacade(this, this);
        hotThemesView = facade.getHotThemesView();

        gridView = new GridView(this);
        // The initial list may still be empty while loading runs; the filled list arrives later
        // through onGoLocalThemesChanged.
        adapter = new LocalThemeAdapter(this, facade.getLocalThemes(), this);
        adapter.setCurrentPackageName(facade.getCurrGOThemePkgName());
        gridView.setAdapter(adapter);
        gridView.setNumColumns(3);

        container = (FrameLayout) findViewById(R.id.facade_container);
        container.addView(hotThemesView);
        container.addView(gridView);
        // The network view is shown first; the two buttons below swap the visibility of the two
        // views.
        hotThemesView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        findViewById(R.id.facade_hot_btn).setOnClickListener(new HotThemesClickListener(this));
        findViewById(R.id.facade_local_btn).setOnClickListener(new GridToggleClickListener(this));
    }

    /**
     * 销毁activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the facade's package receiver, which was registered with this activity as
        // context.
        facade.onDestroy();
    }

    /**
     * 打印本地go主题信息集合
     * @param localThemes  本地go主题信息集合
     */
    @Override
    public void onGoLocalThemesChanged(ArrayList localThemes) {
        // The adapter takes the new list reference as given; null shows an empty grid. Everything
        // after this only logs.
        adapter.setThemes(localThemes);
        //打印日志
        if (localThemes == null) {
            Logger.log("alex", "localThemes is null!!!!");
        } else {
            Logger.log("alex", "localThemes===print begin====size:" + localThemes.size());
            for (int i = 0; i < localThemes.size(); i++) {
                String tips = localThemes.get(i).toString();
                Logger.log("alex", tips);
            }
            Logger.log("alex", "localThemes===print end====");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && facade != null) {
            // Rereads the stored current package each time the activity comes to the front, so the
            // mark follows the value in ThemeFileStore.
            adapter.setCurrentPackageName(facade.getCurrGOThemePkgName());
            adapter.notifyDataSetChanged();
        }
    }
}

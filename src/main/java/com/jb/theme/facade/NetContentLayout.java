/*
 * Layout for the network themes panel, inflated by AbstractGoThemeFacade from the go_net_content
 * layout. Every child view, string and drawable is looked up by name at runtime with getIdentifier
 * against the host package. onFinishInflate wires the grid, its adapter and the store button.
 * ThemeMessageHandler and PackageChangeReceiver then call setData to push the current network
 * theme list and to switch between the grid panel and the loading view.
 */
package com.jb.theme.facade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jb.launcher.IntentUtils;
import com.jb.launcher.extra.gotheme.grid.ThemeGridAdapter;

import java.util.ArrayList;

/**
 * 网络内容视图展示层
 *
 */
public class NetContentLayout extends FrameLayout implements View.OnClickListener {

    ThemeGridAdapter adapter;

    Context context;

    GridView gridView;

    View selectPanel, loadingView;

    /**
     * 构造函数
     * @param context  上下文
     * @param attrs    属性
     */
    public NetContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 单击事件监听器
     * @param v  触控事件元素
     */
    @Override
    public void onClick(View v) {
        // The button id is resolved by name on each click because it belongs to the host package's
        // resources rather than a compiled constant here.
        if (v.getId() == context.getResources().getIdentifier("more_theme_btn", "id", context.getPackageName())) {
            try {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.gau.go.launcherex.os", "com.jiubang.ggheart.apps.gowidget.gostore.GoStore");
                intent.setComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("sort", "1");
                bundle.putInt("jinlientrance", 1);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);

                // Reached only when startActivity did not throw, so the flag is set only after the
                // store activity was actually started.
                GoThemeFacade.saveIsNeedKillGO(context,true);
            } catch (Exception e) {
                e.printStackTrace();
                // 无法打开GO商店时，先尝试电子市场，再尝试浏览器
                Resources r = getResources();
                // Fallback order: first a market search built from the host's go_theme_search_name
                // string, then, only if gotoMarket reports failure, the fixed web page in a
                // browser.
                String url = "market://search?q=" + r.getString(context.getResources().getIdentifier("go_theme_search_name", "string", context.getPackageName()));
                if (!IntentUtils.gotoMarket(context, url)) {
                    String browserUrl = "http://theme.store.example/xuan/xuanList.php?fr=golauncherxuan";
                    IntentUtils.gotoBrowser(context, browserUrl);
                }
            }
        }
    }

    /**
     * 创建UI
     */
    @Override
    public void onFinishInflate() {
        selectPanel = findViewById(context.getResources().getIdentifier("nice_select_panel", "id", context.getPackageName()));
        loadingView = findViewById(context.getResources().getIdentifier("loading", "id", context.getPackageName()));
        adapter = new ThemeGridAdapter(context, new ArrayList());

        findViewById(context.getResources().getIdentifier("more_theme_btn", "id", context.getPackageName())).setOnClickListener(this);
        gridView = (GridView) findViewById(context.getResources().getIdentifier("nice_select_gridview", "id", context.getPackageName()));
        gridView.setSelector(context.getResources().getIdentifier("go_no_selector", "drawable", context.getPackageName()));
        gridView.setAdapter(adapter);
        ListAdapter listAdapter = gridView.getAdapter();
        // 按每行3列计算GridView的高度
        if ((listAdapter != null) && (listAdapter.getCount() != 0)) {
            View outerAdapterView = listAdapter.getView(0, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so the first item reports its natural
            // height, which is then used as the height of every row.
            outerAdapterView.measure(0, 0);
            // Rounds up to whole rows of three: 7 items give 7 / 3 = 2 full rows plus 1 for the
            // remainder, so 3 rows.
            int countOfRow = listAdapter.getCount() / 3;
            if (listAdapter.getCount() % 3 != 0) {
                countOfRow += 1;
            }
            int height = outerAdapterView.getMeasuredHeight() * countOfRow;

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Adds 10 pixels per row for spacing. With a measured item height of 200 and 3 rows,
            // the grid height becomes 600 + 30 = 630.
            params.height = height + countOfRow * 10;
            Log.i("QLN", "height--------------" + params.height);
            gridView.setLayoutParams(params);
        }

    }

    /**
     * 展现待加载的网络主题内容(数据)
     * @param themes  将要展现的数据内容
     */
    public void setData(ArrayList themes) {
        // Must be called after onFinishInflate, which creates the adapter and finds both panels. A
        // null or empty list shows the loading view instead of the grid.
        adapter.setItems(themes);
        adapter.notifyDataSetChanged();

        if (themes != null && themes.size() > 0) {
            selectPanel.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            selectPanel.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

    }
}

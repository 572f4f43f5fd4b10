/*
 * Grid adapter over a list of LocalThemeBean items. Each cell shows the theme name and a preview
 * image, marks the theme whose package equals currentPkgName, and shows a type icon for one
 * specific theme type. Preview images come from a soft-reference cache keyed by bean, and a cache
 * miss starts a DrawableLoadTask that fills the cache. Cell clicks go through one shared
 * ThemeItemClickListener, which reads the position stored in the view tag and calls clickCallback.
 */
package com.jb.theme.facade.achieve;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.theme.facade.LocalThemeBean;

import gn.com.android.theme.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地主题Grid视图适配器
 */
public final class LocalThemeAdapter extends BaseAdapter {

    /**
     * Maps each bean to a SoftReference of its drawable. LocalThemeBean does not override equals
     * or hashCode, so lookups match by object identity, and beans in a newly loaded list miss
     * until their images load again.
     */
    private Map drawableCache = new HashMap();

    Context context;
    ArrayList themes;
    String currentPkgName;

    ThemeClickCallback clickCallback;

    View.OnClickListener itemClickListener = new ThemeItemClickListener(this);

    /**
     * 构造函数
     * @param context            上下文
     * @param themes             本地主题信息集合
     * @param clickCallback      单击事件回调函数
     */
    public LocalThemeAdapter(Context context, ArrayList themes, ThemeClickCallback clickCallback) {
        this.context = context;
        this.themes = themes;
        this.clickCallback = clickCallback;
    }

    /**
     * 获取缓存Drawable
     * @param modelData  本地缓存数据源
     * @return
     */
    private synchronized Drawable getCachedDrawable(final Object modelData) {
        SoftReference ref = (SoftReference) drawableCache.get(modelData);
        if (ref == null) {
            return null;
        }
        // Returns null both when no entry exists and when the garbage collector has cleared the
        // soft reference.
        return (Drawable) ref.get();
    }

    /**
     * 设置Drawable缓存
     * @param data  go主题信息Bean对象
     * @param drawable Drawable类型
     */
    final synchronized void cacheDrawable(final Object data, final Drawable drawable) {
        drawableCache.put(data, new SoftReference(drawable));

    }
    /**
     * 设置当前包名
     * @param pkgName  包名
     */
    public final void setCurrentPackageName(final String pkgName) {
        currentPkgName = pkgName;
    }
    /**
     * 设置go主题集合
     * @param themes  参数值
     */
    public final void setThemes(final ArrayList themes) {
        this.themes = themes;
        // Swapping the list reference and notifying redraws the grid; the drawable cache is kept.
        notifyDataSetChanged();
    }
    /**
     * 获取Grid中Item数量
     * @return
     */
    @Override
    public final int getCount() {
        // A null list gives an empty grid.
        return themes == null ? 0 : themes.size();
    }
    /**
     * 获取Item
     * @param position  参数值
     * @return
     */
    @Override
    public final Object getItem(int position) {
        // Unlike getCount, this assumes a non-null list and a position in range.
        return themes.get(position);
    }
    /**
     * 获取编号
     * @param position  参数值
     * @return
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * 返回指定位置的View
     * @param position     位置
     * @param convertView  每个view视图
     * @param parent       视图容器
     * @return
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given; every field of a recycled cell is
            // reset below.
            convertView = LayoutInflater.from(context).inflate(R.layout.go_theme_local_gridview_item, null);
        }
        LocalThemeBean bean = (LocalThemeBean) themes.get(position);
        // The preview is sized from screen width, and the cast requires the context to be an
        // Activity. For a 1080-pixel width the image is 1080 / 4 = 270 wide and 1080 * 18 / 44 =
        // 441 high after integer division.
        int windowWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(windowWidth / 4, windowWidth * 18 / 44);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView text = (TextView) convertView.findViewById(R.id.item_name);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.item_image);
        ImageView currentImage = (ImageView) convertView.findViewById(R.id.current_image);
        ImageView getJarIcon = (ImageView) convertView.findViewById(R.id.type_image);
        if ("Getjar".equals(bean.mThemeType)) {
            getJarIcon.setVisibility(View.VISIBLE);
        } else {
            getJarIcon.setVisibility(View.INVISIBLE);
        }
        // 标记当前正在使用的主题
        if (!bean.mPackageName.equals(currentPkgName)) {
            currentImage.setVisibility(View.INVISIBLE);
        } else {
            currentImage.setVisibility(View.VISIBLE);
        }
        text.setText(bean.mName);
        imgView.setLayoutParams(lp);
        // ThemeItemClickListener parses this position tag back to find the bean.
        convertView.setTag(position);
        convertView.setOnClickListener(itemClickListener);

        Drawable drawable = getCachedDrawable(bean);
        if (drawable != null) {
            imgView.setImageDrawable(drawable);
        } else {
            // Clears any image left from a recycled cell until the asynchronous load finishes.
            imgView.setImageDrawable(null);
            DrawableLoadTask task = new DrawableLoadTask(this, imgView, bean);
            task.execute();
        }
        return convertView;
    }
}

/*
 * Handler that builds the preview pages. On any message it inflates one page per preview name,
 * from the activity's startIndex to the end of the list, loads that name's drawable from the theme
 * package, and adds the page to the scroll layout. It is created in the activity's field
 * initialiser, so it is tied to the main thread's looper, and the work runs on the UI thread after
 * HandlerKickThread sends its message.
 */
package com.jb.launcher.extra.gotheme.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jb.launcher.extra.gotheme.util.res.ResourceUtils;

final class PreviewHandler extends Handler {
  final ThemeDetailActivity activity;

  PreviewHandler(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  public final void handleMessage(Message msg) {
    int index = activity.startIndex;
    try {
      for (; index < activity.previewNames.size(); index++) {
        LayoutInflater itemInflater = LayoutInflater.from(activity);
        Context inflateContext = activity;
        View previewItemView =
            itemInflater.inflate(
                inflateContext.getResources().getIdentifier("go_theme_detail_item", "layout",
                    inflateContext.getPackageName()),
                null);
        // With more than three previews, each image is decoded as a bitmap through decodeOptions,
        // which onCreate sets to inSampleSize 2. That halves each side, so a 480x800 image loads
        // as 240x400. With three or fewer previews, the drawable is loaded at full size through
        // ResourceUtils.
        if (activity.previewNames.size() > 3) {
          Bitmap image =
                BitmapFactory.decodeResource(activity.themeContext.getResources(),
                    activity.themeContext.getResources().getIdentifier(
                        (String) activity.previewNames.get(index), "drawable", activity.themePackageName),
                    activity.decodeOptions);
          ImageView imageView =
              (ImageView) previewItemView.findViewById(activity.getResources().getIdentifier(
                  "detail_item", "id", activity.getPackageName()));
          imageView.setImageBitmap(image);
        } else {
          Drawable image =
              ResourceUtils.getDrawable(activity.themeContext, (String) activity.previewNames.get(index),
                  "drawable", activity.themePackageName);
          ImageView imageView =
              (ImageView) previewItemView.findViewById(activity.getResources().getIdentifier(
                  "detail_item", "id", activity.getPackageName()));
          imageView.setImageDrawable(image);
        }
        activity.scrollLayout.addView(previewItemView);
      }

    } catch (Exception e) {
      // drop the preview that failed and every one after it, one indicator each from the end, so
      // the dots left match the pages added
      while (index < activity.previewNames.size()) {
        // The catch is outside the loop, so no later page is tried. remove(index) shifts the rest
        // down, so the same index is removed until size equals index. For example, with five
        // names, startIndex 1 and a failure at 3, pages 1 and 2 stay, and two names and two dots
        // are dropped.
        activity.previewNames.remove(index);
        activity.indicatorLayout.removeViewAt(activity.indicatorLayout.getChildCount() - 1);
      }
    }
  }
}

/*
 * Click listener for one indicator dot: it keeps the dot's position and, when tapped, snaps the
 * activity's scroll layout to that screen number.
 */
package com.jb.launcher.extra.gotheme.activity;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener {
  final ThemeDetailActivity activity;
  final int index;

  IndicatorClickListener(ThemeDetailActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public final void onClick(View view) {
    activity.scrollLayout.snapToScreen(index);
  }
}

/*
 * Finishes the detail activity when a broadcast's data URI names its theme package, comparing the
 * URI's scheme-specific part with themePackageName. Other packages and intents without data are
 * ignored.
 */
package com.jb.launcher.extra.gotheme.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the detail screen when its theme package is removed.
 */
final class PackageRemovedReceiver extends BroadcastReceiver {
  final ThemeDetailActivity activity;

  PackageRemovedReceiver(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getData() != null
        && intent.getData().getSchemeSpecificPart().equals(activity.themePackageName)) {
      activity.finish();
    }
  }
}

/*
 * Background thread that waits 20 ms, then sends an empty message to the activity's handler, which
 * builds the preview pages.
 */
package com.jb.launcher.extra.gotheme.activity;

final class HandlerKickThread extends Thread {
  final ThemeDetailActivity activity;

  HandlerKickThread(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  public final void run() {
    try {
      Thread.sleep(20);
      activity.handler.sendEmptyMessage(0);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}

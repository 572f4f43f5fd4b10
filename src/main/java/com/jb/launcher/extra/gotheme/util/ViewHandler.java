/*
 * Handler bound to one view: a message whose what is 101 calls listener.onViewReady(view), and
 * every other message is ignored.
 */
package com.jb.launcher.extra.gotheme.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewHandler extends Handler
{
  final ViewCallback listener;
  final View view;

  ViewHandler(ViewCallback listener, View view)
  {
    this.listener = listener;
    this.view = view;
  }

  public final void handleMessage(Message message)
  {
    if (message.what == 101)
    {
      listener.onViewReady(view);
    }
  }
}

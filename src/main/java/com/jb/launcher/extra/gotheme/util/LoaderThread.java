/*
 * Worker thread that performs one ImageLoader call, chosen by the action code given to the
 * constructor. It passes on the context, the handler and the same action code. A code outside
 * 100–102 and 104–106 does nothing.
 */
package com.jb.launcher.extra.gotheme.util;

import android.content.Context;
import android.os.Handler;

final class LoaderThread extends Thread
{
        String argument;
        Context context;
        int action;
        Handler handler;

        public LoaderThread(Context context, int action, Handler handler)
        {
                this.context = context;
                this.action = action;
                this.handler = handler;
        }

        /**
         * Only action 101 reads argument, handing it to fetchImage; set it before start(), since
         * run reads it on the new thread.
         */
        public final void setArgument(String argument)
        {
                this.argument = argument;
        }

        public final void run()
        {
                switch (action)
                {
                case 100:
                {
                    ImageLoader.readCachedThemes(context, handler, action);
                    break;
                }
                case 101:
                {
                        ImageLoader.fetchImage(context, argument, handler, action);
                        break;
                }
                case 102:
                {
                        ImageLoader.loadData(context, handler, action);
                        break;
                }
                case 104:
                {
                        // Actions 104 and 105 both call fetchThemes and differ only in the last
                        // argument, 0 or 1.
                        ImageLoader.fetchThemes(context, handler, action, 0);
                        break;
                }
                case 105:
                {
                        ImageLoader.fetchThemes(context, handler, action, 1);
                        break;
                }
                case 106:
                {
                        ImageLoader.clearCachedThemes(context, handler, action);
                        break;
                }
                default:
                        break;
                }
        }
}

/*
 * Starts the LocalApplyThemeLoading activity whenever any broadcast reaches this receiver,
 * whatever its action; the action is only logged.
 */
package gn.com.android.theme.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gn.com.android.theme.utils.DebugUtil;

public class LocalApplyThemeReceiver extends BroadcastReceiver{
	private static final String TAG = "LocalApplyThemeReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) {
           DebugUtil.debug(TAG, "onreceiver 1" + intent.getAction());
    	 Intent iLoad = new Intent(context,LocalApplyThemeLoading.class);
         // A receiver's context is not an Activity, so a new task is needed to start an activity
         // from it.
         iLoad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(iLoad);
    }
}

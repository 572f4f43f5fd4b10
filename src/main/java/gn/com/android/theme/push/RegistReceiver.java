/*
 * On each connectivity change with Wi-Fi or mobile data connected, re-sends the stored
 * registration id through a new InfoSendThread unless the stored id is "-1". The thread itself
 * skips the post when the "aps" flag already records success.
 */
package gn.com.android.theme.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RegistReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(wifiNetInfo.isConnected()||mobNetInfo.isConnected()){

                String rids = RidAssist.readrid(context);
                // Each connection event starts a new thread with its own retry counters and timer.
                if (!"-1".equals(rids)) {
                    ReceiverNotifier.getInstance()
                        .notifyRidGot(rids);
                    InfoSendThread infoSend = new InfoSendThread(context, rids);
                    infoSend.start();
                }
            }
        }
    }
}

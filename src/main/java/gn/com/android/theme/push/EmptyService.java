package gn.com.android.theme.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that does nothing: while it is started the process counts as running a service, so
 * the system keeps it alive for the network work a push broadcast starts.
 */
public class EmptyService extends Service {

    public static void keepApplication(Context context) {
        context.startService(new Intent(context, EmptyService.class));
    }

    public static void cancelKeep(Context context) {
        context.stopService(new Intent(context, EmptyService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

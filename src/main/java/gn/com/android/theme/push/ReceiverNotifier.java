package gn.com.android.theme.push;

import gn.com.android.theme.utils.DebugUtil;

/**
 * Tells of each push event: a registration id got, cancelled or failed, and a message. The
 * callers do the work themselves (InfoSendThread posts the id, PushReceiver shows the message),
 * and nothing else in the program listens, so each event is written to the log.
 */
public class ReceiverNotifier {

    private static final String TAG = "PUSHHH";

    private static class ReceiverNotifierHolder {
        private static ReceiverNotifier sInstance = new ReceiverNotifier();
    }

    private ReceiverNotifier() {}

    public static ReceiverNotifier getInstance() {
        return ReceiverNotifierHolder.sInstance;
    }

    public void notifyRidGot(String rid) {
        DebugUtil.debug(TAG, "rid got: " + rid);
    }

    public void notifyRidCanceled(String rid) {
        DebugUtil.debug(TAG, "rid canceled: " + rid);
    }

    public void notifyRidError(String error) {
        DebugUtil.debug(TAG, "rid error: " + error);
    }

    public void notifyMessage(String message) {
        DebugUtil.debug(TAG, "message: " + message);
    }
}

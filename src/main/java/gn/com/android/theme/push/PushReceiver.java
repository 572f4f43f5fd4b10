/*
 * Handles the push service's broadcasts: registration results, incoming messages and
 * unregistration. A new registration id is stored, the "aps" flag is reset to false, listeners are
 * told through ReceiverNotifier, and an InfoSendThread is started to report the id. A cancelled id
 * or an error stores "-1" instead. An incoming message is parsed from JSON and shown as an
 * auto-cancelling notification that opens ThemeGridActivity with the message's push_id.
 * EmptyService.keepApplication is called for every broadcast, and cancelKeep is called on the
 * cancel, error and message paths.
 */
package gn.com.android.theme.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import gn.com.android.theme.R;
import gn.com.android.theme.ThemeGridActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Called before the action is checked, so it also runs for actions this receiver does not
        // handle.
        EmptyService.keepApplication(context);

        if ("com.gionee.cloud.intent.REGISTRATION".equals(action)) {
            Log.d("PUSHHH", "recevicer!!!---"
                    + intent.getStringExtra("registration_id"));
            if (intent.getStringExtra("registration_id") != null) {
                String rid = intent
                        .getStringExtra("registration_id");
                RidAssist.launcher_log("registration_id = " + rid, true);
                // A repeat of the stored id does nothing, so the device details are not sent again
                // here; RegistReceiver resends when the network comes back.
                if (!rid.equals(RidAssist.readrid(context))) {
                    RidAssist.writerid(context, "rid", rid);
                    // Clearing the flag makes the new thread post instead of skipping.
                    RidAssist.writeaps(context, "aps", false);

                    ReceiverNotifier.getInstance().notifyRidGot(rid);
                    InfoSendThread infoSend = new InfoSendThread(context, rid);
                    infoSend.start();
                }

            } else if (intent
                    .getStringExtra("cancel_RID") != null) {
                String rid = intent
                        .getStringExtra("cancel_RID");

                RidAssist.launcher_log("cancel_RID = " + rid, true);
                // "-1" marks that there is no valid id; InfoSendThread and RegistReceiver both
                // skip posting for it.
                RidAssist.writerid(context, "rid", "-1");
                RidAssist.writeaps(context, "aps", false);
                ReceiverNotifier.getInstance().notifyRidCanceled(rid);
                EmptyService.cancelKeep(context);
            } else if (intent.getStringExtra("error") != null) {
                String error = intent.getStringExtra("error");
                RidAssist.launcher_log("error = " + error, true);
                RidAssist.writerid(context, "rid", "-1");
                RidAssist.writeaps(context, "aps", false);
                ReceiverNotifier.getInstance().notifyRidError(error);
                EmptyService.cancelKeep(context);
            }

        } else if ("com.gionee.cloud.intent.RECEIVE".equals(action)) {

            // A null message makes paraseMsgInfo return null, so no notification is shown.
            String message = intent.getStringExtra("message");
            ReceiverNotifier.getInstance().notifyMessage(message);

            showInNotification(context, message);

            EmptyService.cancelKeep(context);

        } else if ("com.gionee.cloud.intent.UNREGISTRATION".equals(action)) {
            RidAssist ridAssist = new RidAssist(context);
            ridAssist.unregisterRid();
            RidAssist.writeaps(context, "aps", false);
        }
    }

    /**
     * Picks the part of the content for the device's locale, wraps it in the push_msg prefix and
     * suffix strings, and posts it. A null message, or JSON that fails before content is read,
     * shows nothing.
     */
    public void showInNotification(Context context, String message) {
        MsgInfo msg = this.paraseMsgInfo(message);
        if (msg == null || msg.content == null) {
            return;
        }
        String title = msg.title;
        String shortTitle = context.getResources().getString(
                R.string.push_title);

        // content holds the Chinese text and the other-language text separated by "]];"
        String country = context.getResources().getConfiguration().locale
                .getCountry();
        Log.d("language", "language" + country);
        // Example: content "A]];B" shows "A" when the country contains CN and "B" otherwise;
        // without the separator, the whole text is used in both cases.
        if (country.contains("CN")) {
            msg.content = msg.content.split("]];")[0];
        } else {
            if (msg.content.split("]];").length < 2)
                msg.content = msg.content;
            else
                msg.content = msg.content.split("]];")[1];
        }

        String content = context.getResources().getString(
                R.string.push_msg_prefix)
                + msg.content
                + context.getResources().getString(R.string.push_msg_suffix);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Vibration is added only when the system's notification vibrate setting is on.
        if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) == AudioManager.VIBRATE_SETTING_ON) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.defaults |= 21;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = shortTitle;

        Intent i = new Intent(context, ThemeGridActivity.class);
        i.putExtra("push_id", msg.msgId);
        // The unique time-based action keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite an earlier notification's push_id.
        i.setAction(System.currentTimeMillis() + "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, shortTitle, content, pi);
        // The id is the clock value cast to int, so each message gets its own notification rather
        // than replacing the last one.
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Returns null only for a null message. Bad JSON or a missing field keeps the fields read so
     * far and leaves the rest null. Because getJSONArray requires "ids", a message without it
     * still keeps push_id, title and content.
     */
    MsgInfo paraseMsgInfo(String message) {
        MsgInfo info = null;
        if (message != null) {
            info = new MsgInfo();
            JSONObject jsonRoot = null;
            try {
                jsonRoot = new JSONObject(message);

                info.msgId = jsonRoot.getString("push_id");
                info.title = jsonRoot.getString("title");
                info.content = jsonRoot.getString("content");
                JSONArray idArray = jsonRoot.getJSONArray("ids");
                if (idArray != null && idArray.length() > 0) {
                    info.ids = new String[idArray.length()];
                    for (int i = 0; i < idArray.length(); i++) {
                        info.ids[i] = idArray.getString(i);
                    }
                }
            } catch (JSONException e) {

            }
        }
        return info;
    }

    /**
     * Plain holder filled by paraseMsgInfo; ids stays null when the array is missing or empty.
     */
    class MsgInfo {
        public String msgId;
        public String title;
        public String content;
        public String[] ids;
    }
}

/*
 * Keeps a registration id string and boolean flags in one private SharedPreferences file, where
 * "-1" stands for no stored id. registerRid reads the stored id: when there is none it starts a
 * service with a register intent carrying the package name; otherwise it hands the id to
 * ReceiverNotifier and starts an InfoSendThread with it. unregisterRid resets the id to "-1" so
 * the next registerRid sends the request again. Debug logging is gated by the static
 * Launcher_Debug flag and writes stack-frame-tagged lines to logcat, and also appends them to a
 * file on external storage when that storage is mounted.
 */
package gn.com.android.theme.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.FileOutputStream;

public class RidAssist {

    private String rid;

    private Context mContext;

    private final static String LAUNCHERTAG = "theme";

    public static boolean Launcher_Debug = false;

    public RidAssist(Context context) {
        mContext = context;
    }

    public void registerRid() {
        // readrid returns "-1" when no "rid" key exists, so a first run and an unregistered state
        // both take the request branch below.
        rid = readrid(mContext);
        Log.d("shared rid", "rid="+rid);
        // not previously registered
        if ("-1".equals(rid)) {
            // request to generate a registration id
            Intent appIntent = new Intent()
                    .setAction("com.gionee.cloud.intent.REGISTER")
                    .putExtra("packagename", "gn.com.android.theme");
            mContext.startService(appIntent);
        } else {
            ReceiverNotifier.getInstance().notifyRidGot(rid);
            new InfoSendThread(mContext, rid).start();
        }
    }

    public void unregisterRid() {
        // Writing "-1" instead of removing the key matches readrid's default, so both cases are
        // treated the same by registerRid.
        writerid(mContext, "rid", "-1");
    }

    public static void writerid(Context mContext, String key, String value) {
        SharedPreferences mPreference = mContext.getSharedPreferences("gn.com.android.theme_manager",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.putString(key, value);
        // commit writes synchronously, so the caller blocks until the preference file is saved.
        mEditor.commit();
    }

    public static void writeaps(Context mContext, String key, boolean value) {
        SharedPreferences mPreference = mContext.getSharedPreferences("gn.com.android.theme_manager",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public static  boolean readaps(Context mContext, String key) {
        SharedPreferences mPreference = mContext.getSharedPreferences("gn.com.android.theme_manager",
                Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return mPreference.getBoolean(key, false);
    }

    public static String readrid(Context mContext) {
        SharedPreferences mPreference = mContext.getSharedPreferences("gn.com.android.theme_manager",
                Context.MODE_PRIVATE);
        return mPreference.getString("rid", "-1");
    }

    public static void WriteLogFile(String message) {
        try {
            String state = Environment.getExternalStorageState();
            // Without mounted storage the method returns silently; if reading the state throws,
            // the stack trace is printed and the call also ends.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Time mTime = new Time();
            mTime.setToNow();
            // Time.month is zero-based, so a January entry starts with "0-".
            String logMessageString = mTime.month + "-" + mTime.monthDay + " " + mTime.hour + ":"
                    + mTime.minute + ":" + mTime.second + " "
                    + message;
            FileOutputStream fout = new FileOutputStream("/mnt/sdcard/themepush.log", true);
            byte[] bytes = logMessageString.getBytes();
            fout.write(bytes);
            // Errors while writing are swallowed, so logging never throws to the caller.
            fout.close();
        } catch (Exception e) {
        }
    }

    public static void launcher_log(String str, boolean printcallstack) {
        if (!Launcher_Debug) {
            return;
        }
        int max_length = 4;
        if (printcallstack) {
            // With printcallstack the loop covers every frame from index 3 to the end of the
            // trace; otherwise the limit of 4 prints only frame 3.
            max_length = Thread.currentThread().getStackTrace().length;
        } else {
            max_length = 4;
        }
        if (printcallstack) {
            Log.v(LAUNCHERTAG, "start*************************************************");
        }
        for (int i = 3; i < max_length; i++) {
            String log_string = new String("");
            log_string += "[File Name] : "
                + Thread.currentThread().getStackTrace()[i].getFileName() + " ";
            log_string += "[Line No] : "
                + Thread.currentThread().getStackTrace()[i].getLineNumber() + " ";
            log_string += "[MethodName] : "
                + Thread.currentThread().getStackTrace()[i].getMethodName() + " ";
            log_string += "[Content] : " + str;
            Log.v(LAUNCHERTAG, log_string);
            // Each frame line is also appended to the file with a CRLF line ending.
            WriteLogFile(log_string + "\r\n");
        }
        if (printcallstack) {
            Log.v(LAUNCHERTAG, "end*************************************************");
        }
    }

}

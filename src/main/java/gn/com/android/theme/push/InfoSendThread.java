/*
 * Reports this device's details, together with a registration id, to the server at
 * StaticUtils.APSSERVER on a background thread, and keeps retrying until the reply body is
 * "success". run() posts once through sendInfoToAps. When the reply is not "success", the post is
 * repeated at once until count reaches 3; after that a daemon Timer fires RegistTask one hour
 * later, and it posts again while tcount stays at or below 6. count, tcount, mTimer and
 * mRegistTask are shared by the thread and the timer task. A stored "aps" flag of true, or an id
 * of "-1", skips the post and cancels any pending timer.
 */
package gn.com.android.theme.push;

import android.content.Context;

import gn.com.android.theme.net.NetThemeUtil;
import gn.com.android.theme.utils.DebugUtil;
import gn.com.android.theme.utils.StaticUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InfoSendThread extends Thread {

    /**
     * Held weakly so a running thread or pending timer task does not keep the Context alive; each
     * use reads it again and skips the post once it is gone.
     */
    private WeakReference<Context> mContextRef;
    private String mRid;
    /**
     * Counts the immediate attempts in the current round. It is reset to 0 before each round from
     * run() or RegistTask, and the round falls back to the timer once it reaches 3.
     */
    private int count = 0;
    /**
     * Counts timer rounds for this instance; RegistTask stops posting once this passes 6, so at
     * most six delayed rounds run.
     */
    private int tcount = 0;
    /**
     * Daemon timer for the hourly retry; it is replaced on each failed round and cancelled on
     * success or when registration is already recorded.
     */
    private Timer mTimer;
    private RegistTask mRegistTask;

    public InfoSendThread(Context context, String rid) {
        this.mContextRef = new WeakReference<Context>(context);
        this.mRid = rid;
        tcount = 0;
    }

    @Override
    public void run() {
        Context context = this.mContextRef.get();
        if (context != null) {
            count = 0;
            this.sendInfoToAps(context, this.mRid);
            // Runs after the post returns, whatever its outcome, including when the failure path
            // has only scheduled a timer.
            EmptyService.cancelKeep(context);
        }
    }

    /**
     * Builds the form fields, then posts them unless registration is already recorded. A body of
     * "success" stores the flag as true; any other body retries in place up to three attempts,
     * then schedules one retry an hour later and stores the flag as false. Example: three
     * non-success replies give count 1, 2, 3; the first two recurse and the third starts the
     * timer.
     */
    private void sendInfoToAps(Context context, String rid) {

        List<NameValuePair> postParam = new ArrayList<NameValuePair>(2);

        String apsServer = StaticUtils.APSSERVER;
        DebugUtil.debug("PUSHHH", "apsServer=" + apsServer);
        NetThemeUtil mNetThemeUtils = NetThemeUtil.getInstance();
        mNetThemeUtils.setContext(context);
        postParam.add(new BasicNameValuePair("at",
                NetThemeUtil.sPHONEIMEI));
        postParam.add(new BasicNameValuePair("rid", rid));
        postParam.add(new BasicNameValuePair("mod",
                NetThemeUtil.sPHONEMODEL));
        postParam.add(new BasicNameValuePair("ver", "Android"
                + NetThemeUtil.sPHONEANDROIDVERSION));
        postParam.add(new BasicNameValuePair("th_ver",
                NetThemeUtil.sAPPVER));
        postParam.add(new BasicNameValuePair("ui_ver", "Android"
                + NetThemeUtil.sPHONEANDROIDVERSION));
        postParam.add(new BasicNameValuePair("plat",
                NetThemeUtil.sPHONEPLATFORM));
        postParam.add(new BasicNameValuePair("ls",
                NetThemeUtil.sPHONESUPPORLOCKSTYLE));
        postParam.add(new BasicNameValuePair("sr",
                NetThemeUtil.sPHONEDISPLAY));
        postParam.add(new BasicNameValuePair("sa", "1"));
        DebugUtil.debug("PUSHHH", "PHONE_IMEI="
                + NetThemeUtil.sPHONEIMEI);
        DebugUtil.debug("PUSHHH", "PHONE_MODEL="
                + NetThemeUtil.sPHONEMODEL);
        DebugUtil.debug("PUSHHH", "PHONE_ANDROID_VERSION="
                + NetThemeUtil.sPHONEANDROIDVERSION);
        DebugUtil.debug("PUSHHH", "APP_VER="
                + NetThemeUtil.sAPPVER);
        DebugUtil
                .debug("PUSHHH", "sr=" + NetThemeUtil.sPHONEDISPLAY);
        DebugUtil
                .debug("PUSHHH", "plat="
                        + NetThemeUtil.sPHONEPLATFORM);
        DebugUtil.debug("PUSHHH", "ls="
                + NetThemeUtil.sPHONESUPPORLOCKSTYLE);
        DebugUtil.debug("PUSHHH", "rid=" + rid);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(apsServer);
        // True means an earlier post got "success"; in the shown code it is written true only on
        // that path, and written false by the receivers for a new, cancelled or failed id.
        boolean REGIST_APS = RidAssist.readaps(context, "aps");
        // "-1" is what the receivers store after a cancel or an error, so it is treated like a
        // finished registration and nothing is posted.
        if (rid.equals("-1")) {
            DebugUtil.debug("PUSHHH", "rid = -1");
            REGIST_APS = true;
        }
        if (!REGIST_APS) {
            DebugUtil.debug("PUSHHH", "regist aps");
            try {
                RidAssist.launcher_log("regist aps", true);
                HttpEntity httpEntity = new UrlEncodedFormEntity(
                        postParam, "UTF-8");
                httpPost.setEntity(httpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(response.getEntity());
                    DebugUtil.debug("PUSHHH", "result" + result.trim());

                    // The body is trimmed first, so a reply of "success" followed by a newline
                    // still counts.
                    if (result.trim().equals("success")) {
                        RidAssist.writeaps(context, "aps", true);
                        // Stops the hourly retry when this success came from a RegistTask round.
                        if (mTimer != null) {
                            mTimer.cancel();
                            DebugUtil.debug("PUSHHH", "mTimer to cancel");
                        }

                        DebugUtil.debug("respone rid", "respone suc="
                                + result);
                        RidAssist.WriteLogFile("regist aps suc");
                    } else {
                        count++;
                        DebugUtil.debug("PUSHHH", "count = " + count);
                        if (count < 3) {
                            DebugUtil.debug("PUSHHH", "SC_REQUEST_TIMEOUT");
                            sendInfoToAps(context, rid);
                            return;
                        }

                        DebugUtil.debug("PUSHHH", "mTimer to run");
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        // Any earlier timer is cancelled first, so only one delayed retry is
                        // pending; the new daemon Timer fires RegistTask once, 3,600,000 ms (one
                        // hour) later.
                        mTimer = new Timer(true);
                        mRegistTask = new RegistTask();
                        mTimer.schedule(mRegistTask, 60 * 60 * 1000);
                        RidAssist.writeaps(context, "aps", false);
                        DebugUtil.debug("respone rid", "respone fail="
                                + result);
                        RidAssist.WriteLogFile("regist aps fail");
                    }
                }



            } catch (Exception e) {
                // Network and encoding failures are only logged; they neither raise count nor
                // schedule the timer.
                e.printStackTrace();
            }


        } else {
            // Registration is already done, so any pending delayed retry is cleared.
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mRegistTask != null) {
                mRegistTask.cancel();
            }

        }


    }




    /**
     * Runs on the Timer's thread, so it shares count, tcount, mTimer and the stored Context with
     * the posting thread.
     */
    class RegistTask extends TimerTask {

        public RegistTask() {
            super();

        }

        @Override
        public void run() {
            tcount++;
            DebugUtil.debug("PUSHHH", "tcount =" + tcount);
            // The seventh firing cancels the timer instead of posting.
            if (tcount > 6) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                this.cancel();
            } else {
                Context context = mContextRef.get();
                if (context != null) {
                    count = 0;
                    sendInfoToAps(context, mRid);
                    EmptyService.cancelKeep(context);
                }

            }
        }


    }


}

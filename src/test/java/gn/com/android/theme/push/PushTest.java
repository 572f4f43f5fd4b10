/*
 * Tests the push flow by sending the push client's broadcasts to the program's receivers and
 * recording what reaches the push server in PushRegistration's static lists, which setUp empties
 * after starting the server. RidAssist keeps the registration id under "rid" and, under "aps",
 * whether that id was reported. Each test seeds those values with store, triggers a broadcast or
 * registerRid, waits for the InfoSendThread posts with awaitSends, then checks the lists, the
 * preferences, started services or posted notifications.
 */
package gn.com.android.theme.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import gn.com.android.theme.Device;
import gn.com.android.theme.ThemeGridActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.PushRegistration;

/** The push client is played by broadcasts to the manifest receivers; the push server is the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The content holds two texts split by "]];". The test in the zh-rCN configuration checks that
	 * only the Chinese first part is shown, and the default-locale test checks that only the
	 * second part is shown.
	 */
	private static final String MESSAGE =
			"{\"push_id\":\"77\",\"title\":\"New\",\"content\":\"蓝色主题]];Blue theme\",\"ids\":[\"1001\",\"1002\"]}";
	private Application app;

	@Before
	public void setUp() throws Exception {
		Device.startServer();
		// POSTS counts every post and REGISTRATIONS only the accepted ones; the retry test shows
		// three posts with no registration.
		PushRegistration.POSTS.clear();
		PushRegistration.REGISTRATIONS.clear();
		app = RuntimeEnvironment.getApplication();
	}

	private void broadcast(String action, String extra, String value) {
		Intent intent = new Intent(action);
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the posts to the push server that the program started. */
	private static void awaitSends() throws InterruptedException {
		// Joins only the InfoSendThreads alive at this snapshot, each for up to 30 seconds. With
		// none running it returns at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof InfoSendThread) {
				t.join(30000);
			}
		}
	}

	private void store(String rid, boolean aps) {
		RidAssist.writerid(app, "rid", rid);
		RidAssist.writeaps(app, "aps", aps);
	}

	private static String registeredRid() {
		List<Map<String, String>> regs = PushRegistration.REGISTRATIONS;
		// Gives the rid only when exactly one registration arrived. Otherwise it returns text such
		// as "registrations: []" so that assertEquals fails with the list shown.
		return regs.size() == 1 ? regs.get(0).get("rid") : "registrations: " + regs;
	}

	/** Job 1: opening the online tab asks the push client for an id, or reports the stored one. */
	@Test
	public void onlineTabAsksForIdOrReportsStoredOne() throws Exception {
		// With no id stored, registerRid asks the push client's REGISTER service for one and posts
		// nothing.
		new RidAssist(app).registerRid();
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals("com.gionee.cloud.intent.REGISTER", asked.getAction());
		assertEquals("gn.com.android.theme", asked.getStringExtra("packagename"));
		assertTrue(PushRegistration.POSTS.isEmpty());

		// With R1 stored but aps false, the same call posts R1 instead, sets aps once that
		// succeeds and starts no service.
		store("R1", false);
		new RidAssist(app).registerRid();
		awaitSends();
		assertEquals("R1", registeredRid());
		assertTrue(RidAssist.readaps(app, "aps"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Job 2: a new id replaces an earlier registered one, is posted, and its success sets aps. */
	@Test
	public void newRegistrationIdIsStoredAndPosted() throws Exception {
		store("R1", true);
		// The new id R2 replaces the already reported R1 in the preferences and is posted with
		// th_ver 3.3 and sa 1.
		broadcast("com.gionee.cloud.intent.REGISTRATION", "registration_id", "R2");
		awaitSends();
		assertEquals("R2", RidAssist.readrid(app));
		assertEquals("R2", registeredRid());
		Map<String, String> form = PushRegistration.REGISTRATIONS.get(0);
		assertEquals("3.3", form.get("th_ver"));
		assertEquals("1", form.get("sa"));
		assertTrue(RidAssist.readaps(app, "aps"));
		// EmptyService is started and then stopped around the post, checked by component class
		// name.
		assertEquals(EmptyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(EmptyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Job 3: cancel_RID and error reset the id and aps. */
	@Test
	public void cancelAndErrorResetTheId() {
		store("R1", true);
		broadcast("com.gionee.cloud.intent.REGISTRATION", "cancel_RID", "R1");
		// "-1" is the value the reset leaves as the rid, with aps false.
		assertEquals("-1", RidAssist.readrid(app));
		assertFalse(RidAssist.readaps(app, "aps"));

		store("R1", true);
		broadcast("com.gionee.cloud.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("-1", RidAssist.readrid(app));
		assertFalse(RidAssist.readaps(app, "aps"));
		// Neither reset posts anything to the server.
		assertTrue(PushRegistration.POSTS.isEmpty());
	}

	/** Job 4: a message becomes a notification in the device's language; a tap opens the theme grid. */
	@Test
	public void messageShowsNotificationThatOpensGrid() throws Exception {
		broadcast("com.gionee.cloud.intent.RECEIVE", "message", MESSAGE);
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		// Outside China the part after "]];" is wrapped in a fixed sentence, and the title is a
		// fixed "Theme news" rather than the message's own title "New".
		assertEquals("New theme: Blue theme – take a look!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Theme news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Sending the content intent starts ThemeGridActivity carrying the message's push_id, 77.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeGridActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("77", opened.getStringExtra("push_id"));
	}

	/** Job 5: unregistration resets the id and aps. */
	@Test
	public void unregistrationResetsTheId() {
		store("R1", true);
		broadcast("com.gionee.cloud.intent.UNREGISTRATION", null, null);
		assertEquals("-1", RidAssist.readrid(app));
		assertFalse(RidAssist.readaps(app, "aps"));
	}

	/** Job 6: back online, an id not yet registered is reported; with no network up nothing is sent. */
	@Test
	public void backOnlineReportsTheStoredId() throws Exception {
		store("R1", false);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// With both wifi and mobile down, the connectivity broadcast sends nothing. Bringing wifi
		// up then reports the stored R1 and sets aps.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null, null);
		awaitSends();
		assertTrue(PushRegistration.POSTS.isEmpty());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null, null);
		awaitSends();
		assertEquals("R1", registeredRid());
		assertTrue(RidAssist.readaps(app, "aps"));
	}

	private static NetworkInfo network(int type, boolean up) {
		// Up gives CONNECTED for both the detailed and the plain state, otherwise DISCONNECTED,
		// with subtype 0 and isAvailable true.
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The message's fields; a message without ids still gives its text. */
	@Test
	public void parsesMessage() {
		PushReceiver.MsgInfo info = new PushReceiver().paraseMsgInfo(MESSAGE);
		assertEquals("77", info.msgId);
		assertEquals("New", info.title);
		assertEquals("蓝色主题]];Blue theme", info.content);
		assertEquals(2, info.ids.length);
		assertEquals("1002", info.ids[1]);

		info = new PushReceiver().paraseMsgInfo("{\"push_id\":\"8\",\"title\":\"T\",\"content\":\"Only\"}");
		assertEquals("Only", info.content);
		// Without an ids field the array is null, not empty, and a null message parses to null.
		assertNull(info.ids);
		assertNull(new PushReceiver().paraseMsgInfo(null));
	}

	/** A message that is missing, not JSON or without its content shows nothing. */
	@Test
	public void unreadableMessageShowsNothing() {
		broadcast("com.gionee.cloud.intent.RECEIVE", null, null);
		broadcast("com.gionee.cloud.intent.RECEIVE", "message", "not json");
		// No extra, text that is not JSON, and JSON without content each post no notification.
		broadcast("com.gionee.cloud.intent.RECEIVE", "message", "{\"push_id\":\"9\",\"title\":\"T\"}");
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	/** A device in China shows the first part; elsewhere a content without a second part is shown whole. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void contentFollowsTheDeviceCountry() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		new PushReceiver().showInNotification(app, MESSAGE);
		assertTrue(text(shadowOf(nm).getAllNotifications().get(0)).contains("蓝色主题"));
		assertFalse(text(shadowOf(nm).getAllNotifications().get(0)).contains("Blue"));

		// Switches the locale within the test. cancelAll drops the first notification so that
		// get(0) is the new one; a content without "]];" is shown whole, and an empty ids array
		// still notifies.
		RuntimeEnvironment.setQualifiers("en-rUS");
		nm.cancelAll();
		new PushReceiver().showInNotification(app, "{\"push_id\":\"8\",\"title\":\"T\",\"content\":\"One text\",\"ids\":[]}");
		assertEquals("New theme: One text – take a look!", text(shadowOf(nm).getAllNotifications().get(0)));
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Vibrate is on for notifications: the pushed notification vibrates as well as sounding. */
	@Test
	@Config(shadows = VibrateOn.class)
	public void notificationVibratesWhenSettingIsOn() {
		new PushReceiver().showInNotification(app, MESSAGE);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// With the VibrateOn shadow, defaults carry both vibrate and sound.
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Implements(AudioManager.class)
	public static class VibrateOn extends ShadowAudioManager {
		@Implementation
		protected int getVibrateSetting(int type) {
			return AudioManager.VIBRATE_SETTING_ON;
		}
	}

	/** A refused registration is tried three times at once, then once more an hour later (one timer). */
	@Test
	public void refusedRegistrationIsRetriedWithOneTimer() throws Exception {
		// Counts timers first because threads left by earlier tests in the same process are also
		// counted.
		int timers = timerThreads();
		// An empty id counts as refused: it is posted three times, none is registered, aps stays
		// false and exactly one new timer thread remains.
		broadcast("com.gionee.cloud.intent.REGISTRATION", "registration_id", "");
		awaitSends();
		assertEquals(3, PushRegistration.POSTS.size());
		assertTrue(PushRegistration.REGISTRATIONS.isEmpty());
		assertFalse(RidAssist.readaps(app, "aps"));
		assertEquals(timers + 1, timerThreads());
	}

	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches the "Timer-" prefix that java.util.Timer gives threads it starts without a
			// name.
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				n++;
			}
		}
		return n;
	}
}

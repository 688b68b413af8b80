package com.obtavan.gamesdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.dialog.QTLoginDialog;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Push: registerGame's start chain connects the service to the broker; a message on the user's topic is counted and badged. */
@RunWith(RobolectricTestRunner.class)
public class QTPushServiceTest {

	static final String PHONE = "13911112222";

	Application app;
	QTDemoActivity0 game;
	ServiceController<QTPushService> push;

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		// the host: alarms go off as the clock passes them
		ShadowAlarmManager.setAutoSchedule(true);
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		// the ball's service is not run here
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		if (push != null) {
			push.destroy();
		}
		// The auto-schedule setting is static, so it is switched off again before the next test
		// runs.
		ShadowAlarmManager.setAutoSchedule(false);
	}

	@Test
	public void userTopicMessageRaisesCounterAndPanelBadge() throws Exception {
		logIn();
		startPushService();
		// QTServer logs each answered /v1/ call as "path err=code", so this entry proves a
		// heartbeat reached the server and was accepted.
		assertTrue(QTServer.getLog().contains("/v1/push/heartbeat err=0"));
		assertEquals(22, ObtaVan.getPushClientId(app).length());

		// the panel open over the game, its messages tab without a badge
		View badge = messagesBadge(openPanel());
		assertEquals(View.INVISIBLE, badge.getVisibility());

		String uid = ObtaVan.getLoginInfo(app).getUserid();
		// The topic carries the id of the user who just logged in, read back from the SDK's stored
		// login info.
		publish("user/10000/" + uid,
				"{\"p\":\"com.obtavan.gamesdk\",\"c\":\"\",\"tp\":\"0\",\"tit\":\"阿花\",\"msg\":\"你好\",\"pop\":\"0\"}");
		waitFor("KEY_MSG_MSG_NUM", 1);
		assertEquals(1, SPUtil.getSP(app, "KEY_MSG_MSG_NUM", 0));
		// The stored text joins tit and msg with a colon.
		assertEquals("阿花:你好", SPUtil.getSP(app, "KEY_MSG_MSG_STR", ""));
		// The badge view was fetched before the message arrived, so this shows that an already
		// open panel updates itself.
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** Game-topic messages: pop "1" is a notification whose click posts the feedback and opens the link; tp 8 a banner. */
	@Test
	public void gameTopicNotificationAndBanner() throws Exception {
		startPushService();
		// The link points at QTServer, whose /web/news/ page serves a news item or a notice by id.
		String url = QTServer.getUrl() + "/web/news/n/1";
		publish("game/10000", "{\"p\":\"com.obtavan.gamesdk\",\"tp\":\"2\",\"tit\":\"公告\",\"msg\":\"新活动\","
				+ "\"pop\":\"1\",\"url\":\"" + url + "\",\"tid\":\"77\"}");
		waitFor("KEY_MSG_NOTICE_NUM", 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The title carries the number of notices counted so far, here 1.
		assertEquals("公告 (1条)", shadowOf(n).getContentTitle().toString());

		// send fires the PendingIntent directly, as a tap on the notification would.
		n.contentIntent.send();
		QTTestHost.settle();
		// QTServer answers /v1/push/feedback with err 0 and stores the body under tracks.
		assertTrue(QTServer.getLog().contains("/v1/push/feedback err=0"));
		// The link arrives as the data of the next started activity.
		assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());

		// a second notice takes the same notification; its click opens the second link
		String url2 = QTServer.getUrl() + "/web/news/n/2";
		publish("game/10000", "{\"p\":\"com.obtavan.gamesdk\",\"tp\":\"2\",\"tit\":\"公告\",\"msg\":\"又一个\","
				+ "\"pop\":\"1\",\"url\":\"" + url2 + "\",\"tid\":\"78\"}");
		waitFor("KEY_MSG_NOTICE_NUM", 2);
		n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("公告 (2条)", shadowOf(n).getContentTitle().toString());
		n.contentIntent.send();
		QTTestHost.settle();
		assertEquals(url2, shadowOf(app).getNextStartedActivity().getDataString());

		// tp 8 while the game is on top: the scrolling banner over the game
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, QTDemoActivity0.class);
		// The shadow ActivityManager must report the game's activity on top before the tp 8
		// message is published.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// ext is itself a JSON string, escaped inside the message.
		publish("game/10000", "{\"p\":\"com.obtavan.gamesdk\",\"tp\":\"8\",\"msg\":\"开黑吗\",\"ext\":\"{\\\"uname\\\":\\\"阿花\\\"}\"}");
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		int banner = ResourceUtil.getId(app, "qt_pop_trumpet_scrolltext");
		boolean shown = false;
		// The banner is looked for by its scroll-text id in every view added to the WindowManager,
		// for at most 100 rounds of 50 ms.
		for (int i = 0; i < 100 && !shown; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
				shown |= v.findViewById(banner) != null;
			}
		}
		assertTrue(shown);
	}

	/** A device whose id can't be read still gets a push client id, however short its random tail. */
	@Test
	public void pushClientIdWithoutDeviceId() throws Exception {
		// Denying READ_PHONE_STATE and clearing IMEIUtil's static imei field make the id be built
		// without a device id, with no value left over from an earlier test.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Field imei = IMEIUtil.class.getDeclaredField("imei");
		imei.setAccessible(true);
		imei.set(null, null);
		// Fifty calls 2 ms apart may each get a different tail, yet every one must keep the same
		// prefix.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(2);
			assertTrue(IMEIUtil.creatPushClientId(app).startsWith("a1b2c3d4e5f60718"));
		}
	}

	/** Lets the broker's delivery reach the receivers until the counter reaches count. */
	void waitFor(String counter, int count) throws Exception {
		// After 100 rounds of 50 ms this gives up without failing, so the caller's assert reports
		// the problem. Each round idles the main looper so work handed over from the broker's
		// threads can run.
		for (int i = 0; i < 100 && SPUtil.getSP(app, counter, 0) < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The panel as a tap on the ball opens it. */
	QTMainActivity openPanel() throws Exception {
		// Clearing first makes sure the intent read next is the one qt_openSNS started.
		shadowOf(app).clearNextStartedActivities();
		ObtaVan.qt_openSNS((Context) app);
		// Robolectric only records a started activity, so the panel is built from the captured
		// intent.
		QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		QTTestHost.settle();
		return main;
	}

	static View messagesBadge(QTMainActivity main) {
		View tab = main.findViewById(ResourceUtil.getId(main, "qt_main_tabbar")).findViewWithTag("tab4");
		return tab.findViewById(ResourceUtil.getId(main, "qt_tab_item_img_flag"));
	}

	/** The login dialog: phone, the SMS code the stand-in sent; it adds the user's topic. */
	void logIn() throws Exception {
		// The callback does nothing. Success is judged by what the server and the SDK stored
		// afterwards.
		ObtaVan.qt_loginView(game, new LoginCallback() {
			@Override
			public void callback(int code, String msg, Map map) {
			}
		});
		QTTestHost.settle();
		type("qt_edit_login_phone", PHONE);
		// The enter click must come first: QTServer.getCode only returns a code once the client
		// has called /v1/auth/getcode for this phone.
		click("qt_btn_enter");
		type("qt_edit_login_code", QTServer.getCode(PHONE));
		click("qt_btn_login");
		later(1);
	}

	/** The host's part: PUSH_START's alarm goes off and the service the app asks for is run. */
	void startPushService() throws Exception {
		// Four seconds of looper time let the alarm come due. With auto-schedule on, Robolectric
		// then delivers it.
		later(4);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(QTPushService.class.getName(), start.getComponent().getClassName());
		push = Robolectric.buildService(QTPushService.class, start).create().startCommand(0, 1);
		QTTestHost.settle();
	}

	/**
	 * Sends one message through a fresh client that it connects, uses and closes.
	 * MemoryPersistence keeps no files on disk.
	 */
	static void publish(String topic, String json) throws Exception {
		MqttClient c = new MqttClient("tcp://127.0.0.1:" + QTServer.brokerPort, "qttest", new MemoryPersistence());
		c.connect();
		MqttMessage m = new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
		// At QoS 1, MqttClient.publish waits for the broker to acknowledge the message before it
		// returns.
		m.setQos(1);
		c.publish(topic, m);
		c.disconnect();
		c.close();
	}

	void type(String id, String text) {
		((TextView) login().findViewById(ResourceUtil.getId(game, id))).setText(text);
	}

	void click(String id) throws Exception {
		login().findViewById(ResourceUtil.getId(game, id)).performClick();
		QTTestHost.settle();
	}

	/**
	 * Returns the last QTLoginDialog among the shown dialogs, or null if none is shown. On null,
	 * type and click fail with a NullPointerException.
	 */
	static Dialog login() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof QTLoginDialog) {
				found = d;
			}
		}
		return found;
	}

	/**
	 * Unlike QTMIServiceTest.later, the unit here is seconds, and QTTestHost.settle runs after the
	 * looper.
	 */
	static void later(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		QTTestHost.settle();
	}
}

/*
 * Prepares a fresh SDK process for each test or run. start() restarts QTServer, points the Config
 * domains at it, clears the SDK's static session, toasts and screens, fixes the device ids and
 * starts the MQTT broker once per JVM. settle() then drives the main looper until both SDK thread
 * pools stay idle, and callers invoke it after every asynchronous SDK call. screenshot and texts
 * read a view tree for inspection.
 */
package com.obtavan.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavan.gamesdk.a.extend.QTPayListActivity;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.ToastUtil;

import org.robolectric.RuntimeEnvironment;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Does the host's part for the start and the tests: the server stand-in and the MQTT broker on
 * 127.0.0.1, the Config domains pointed at the stand-in, and waiting for the SDK's requests.
 */
public class QTTestHost {

	private static Server broker;

	/** Starts the stand-in (fresh store) and, once per JVM, the broker. */
	public static String start() throws Exception {
		// Stopping first drops any store left by an earlier test, so every start begins empty.
		QTServer.stop();
		String url = QTServer.start();
		Config.WEB_DOMAIN = url;
		Config.IMG_DOMAIN = url;
		Config.FAFA_DOMAIN = url;
		// Clearing the key and token leaves no session from an earlier test.
		Config.RANDOM_KEY = "";
		Config.TOKEN = "";
		// a new game process: no toast window, overlay or panel left from an earlier test
		for (String kind : new String[] { "toast", "topToast", "sCenterToast", "bottomToast", "adToast" }) {
			clear(ToastUtil.class, kind);
		}
		// Without nulling, these statics would keep an earlier test's pay helper, main screen or
		// pay list screen.
		clear(QTGSPayMIUtils.class, "mPay");
		clear(QTMainActivity.class, "mQTMainActivity");
		clear(QTPayListActivity.class, "mQTPayListActivity");
		// LocalActivityManager starts the panel's tab pages through ActivityThread, which asks
		// Robolectric's package manager about the SDK sandbox unless that flag is off
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field f = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		// Every call on the proxy returns false.
		f.set(null, Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false));
		// the device's ids, which the push client id is made from
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The broker is started only once; later calls reuse it and its port.
		if (broker == null) {
			int port;
			// Binding port 0 lets the OS pick a free port, which is released at once so the broker
			// can bind it.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Properties p = new Properties();
			p.setProperty("host", "127.0.0.1");
			p.setProperty("port", String.valueOf(port));
			p.setProperty("allow_anonymous", "true");
			p.setProperty("persistence_enabled", "false");
			broker = new Server();
			broker.startServer(new MemoryConfig(p));
			QTServer.brokerPort = port;
		}
		return url;
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Runs the main looper until the SDK's request threads (QTRequestExecutor's and the screens'
	 * BaseActivity pool) are idle and nothing is left to post.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = pool(QTRequestExecutor.class, "threadPool");
		ThreadPoolExecutor screens = pool(BaseActivity.class, "mThreadPool");
		// Gives up after 20 seconds, so a request that never ends cannot hang the test; the method
		// then returns without error.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// Idle must be seen three rounds in a row, 50 ms apart, because looper work can post new
		// requests and a task can sit between queue and thread. A callback that starts another
		// request resets quiet to 0.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& screens.getActiveCount() == 0 && screens.getQueue().isEmpty()) {
				quiet++;
			} else {
				quiet = 0;
			}
			Thread.sleep(50);
		}
		// A last idle runs anything the final round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ThreadPoolExecutor pool(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(null);
	}

	/** Draws the view into a PNG (needs GraphicsMode NATIVE). */
	public static void screenshot(View v, String path) throws Exception {
		// Each side is at least 1, because a view not yet laid out has size 0 and createBitmap
		// rejects that.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The visible texts under a view, in layout order. */
	public static void texts(View v, List<String> out) {
		// A view that is not visible hides all its children, so the walk stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped; buttons and edit texts are TextViews too, so their text is
		// collected.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}
}

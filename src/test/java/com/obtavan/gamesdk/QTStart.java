/*
 * Starts the demo game the way a launcher would. It finds the requested launcher Activity in the
 * manifest, builds it under Robolectric with QTTestHost's local server and broker running, and
 * runs the service the game asked to start. It then draws the Activity's window and each overlay
 * window into one bitmap saved as target/start.png, and prints the visible texts, so a single run
 * shows the start screen without a device.
 */
package com.obtavan.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.obtavan.gamesdk.mi.QTMIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start: the demo game under Robolectric, against the server stand-in and the broker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTStart {

	@Test
	public void start() throws Exception {
		QTTestHost.start();
		// the manifest's launcher entry to open: -Dlauncher=QTDemoActivityPay opens the demo's pay screen
		String launcher = System.getProperty("launcher", "QTDemoActivity0");
		Application app = RuntimeEnvironment.getApplication();
		Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setPackage limits the query to this app's own launcher entries. The last name ending in
		// the requested simple name wins; with no match, entry has no component and the next line
		// throws.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(entry.setPackage(app.getPackageName()), 0)) {
			if (r.activityInfo.name.endsWith("." + launcher)) {
				entry.setClassName(app, r.activityInfo.name);
			}
		}
		// The launcher Intent is handed to the Activity, so it sees the main action and the
		// launcher category.
		Activity act = Robolectric.buildActivity(Class.forName(entry.getComponent().getClassName())
				.asSubclass(Activity.class), entry).setup().get();
		QTTestHost.settle();
		// the host's part: run the service the game asked to start (the floating ball)
		Intent mi = shadowOf(act.getApplication()).getNextStartedService();
		if (mi != null) {
			// startCommand passes no flags and start id 1.
			Robolectric.buildService(QTMIService.class, mi).create().startCommand(0, 1);
		}
		// Half a second of looper time lets posted layout and overlay work finish before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = act.getWindow().getDecorView();
		// the screen with the overlay windows (the ball) drawn where the window manager put them
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		WindowManager wm = (WindowManager) act.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			// Only phone-type overlay windows that have been laid out are drawn, each at lp.x,
			// lp.y from the bitmap's top-left.
			if (v != root && lp.type == WindowManager.LayoutParams.TYPE_PHONE && v.getWidth() > 0) {
				System.out.println("floating ball window added at " + lp.x + "," + lp.y);
				// save and restore keep one window's translate from shifting the next.
				c.save();
				c.translate(lp.x, lp.y);
				v.draw(c);
				c.restore();
			}
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(root, texts);
		System.out.println(launcher + " shows: " + texts);
		System.out.println("screenshot: target/start.png");
	}
}

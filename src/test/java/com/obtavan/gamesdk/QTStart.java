package com.obtavan.gamesdk;

import android.view.View;

import com.obtavan.gamesdk.activity.QTDemoActivity0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The start: the demo game under Robolectric, against the server stand-in and the broker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTStart {

	@Test
	public void start() throws Exception {
		QTTestHost.start();
		QTDemoActivity0 act = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		QTTestHost.settle();
		View root = act.getWindow().getDecorView();
		QTTestHost.screenshot(root, "target/start.png");
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(root, texts);
		System.out.println("QTDemoActivity0 shows: " + texts);
		System.out.println("screenshot: target/start.png");
	}
}

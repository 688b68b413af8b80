/*
 * Builds the demo start activity and checks that its registration reached the test server: the
 * upgrade check appears in the server log and the activation flag is stored in shared preferences.
 */
package com.obtavan.gamesdk.activity;

import static org.junit.Assert.assertTrue;

import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo game opened as the start opens it: registerGame reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class QTDemoActivity0Test {

	@Test
	public void registerGameChecksUpgradeAndActivates() throws Exception {
		QTTestHost.start();
		QTDemoActivity0 act = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		// settle waits for the requests registerGame started before the log and the preference are
		// read.
		QTTestHost.settle();
		assertTrue(QTServer.getLog().toString(), QTServer.getLog().toString().contains("/v1/basic/upgrade"));
		assertTrue(SPUtil.getSP(act, "KEY_ACTIVATED", false));
	}
}

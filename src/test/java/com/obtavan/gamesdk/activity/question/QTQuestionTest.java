package com.obtavan.gamesdk.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Q&A screens against the server stand-in, each built with the extras its caller puts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTQuestionTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		QTTestHost.start();
		ObtaVan.QTScreenOrientation = "portrait";
		ObtaVan.initLayoutWH(app);
		ImageLoaderUtil.init(app);
		login("13800000001");
		// the panel stores the configs before any tab opens (QTMainActivity.getSdkConfigs)
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getSdkConfigsUrl(), "") {
			@Override
			protected void onSuccess(Map map) {
				ObtaVan.setSdkConfig(app, (String) map.get("data"));
			}
		});
		QTTestHost.settle();
	}

	@Test
	public void tabShowsStatsCategoriesAndFeaturedQuestions() throws Exception {
		QTQusPageActivity tab = Robolectric.buildActivity(QTQusPageActivity.class).setup().get();
		QTTestHost.settle();
		List<String> texts = shot(tab, "tab");
		assertTrue(texts.toString(), texts.contains("20"));
		assertTrue(texts.toString(), texts.contains("游戏问答"));
		assertTrue(texts.toString(), texts.contains("分数怎么刷得更高？"));
	}

	/** Logs in through the SDK's own calls, stores the login as the login dialog does. */
	private void login(String phone) throws Exception {
		Config.RANDOM_KEY = "";
		Config.TOKEN = "";
		ObtaVan.qt_getCode(app, m -> { }, phone);
		QTTestHost.settle();
		ObtaVan.qt_loginBind(app, m -> {
			try {
				LoginInfoModel info = new LoginInfoModel();
				info.setUserid(JsonUtils.getValue(DESUtil.des3decrypt(m.get("data"), Config.RANDOM_KEY), "userid"));
				ObtaVan.setLoginInfo(app, info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, phone, QTServer.getCode(phone));
		QTTestHost.settle();
	}

	private List<String> shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		QTTestHost.screenshot(root, "target/j5_" + name + ".png");
		List<String> texts = new ArrayList<String>();
		QTTestHost.texts(root, texts);
		return texts;
	}
}

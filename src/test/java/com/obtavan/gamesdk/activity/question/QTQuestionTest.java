/*
 * Tests the Q&A screens: the tab, asking with a picture, answering, solving, commenting,
 * favourites, reports, paging, follow-ups and invites. Each screen is built directly with
 * Robolectric and the extras its caller puts. This class has its own helpers instead of
 * QTFriendsTest's: login stores only the user id, settling is QTTestHost.settle without the extra
 * 300 ms, and shot returns every visible text of the window so assertions can search it. Many
 * tests chain users: one account writes through a screen, login switches to another, and a newly
 * built screen reads the server's result through mObjects or mQuestionsModel.
 */
package com.obtavan.gamesdk.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.QTTestHost;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.stub.QTServer;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Q&A screens against the server stand-in, each built with the extras its caller puts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QTQuestionTest {

	/**
	 * Each test gets a new application, so ids, files and stored settings belong to this test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Here login runs before the config request, so the configs are fetched with the logged-in
		// session.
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
		// shot saves the screenshot and returns all visible texts; the list is printed as the
		// failure message.
		List<String> texts = shot(tab, "tab");
		assertTrue(texts.toString(), texts.contains("20"));
		assertTrue(texts.toString(), texts.contains("游戏问答"));
		assertTrue(texts.toString(), texts.contains("分数怎么刷得更高？"));
	}

	@Test
	public void askWithPictureShowsInTheListAndOnTheQuestion() throws Exception {
		// the tab stores the categories the ask screen offers
		Robolectric.buildActivity(QTQusPageActivity.class).setup();
		QTTestHost.settle();
		QTQusAskActivity ask = Robolectric.buildActivity(QTQusAskActivity.class).setup().get();
		QTTestHost.settle();
		// The picture is picked and uploaded before the question text is typed.
		pickPicture(ask, "qt_img_q_ask_img");
		((EditText) find(ask, "qt_edit_q_ask_content")).setText("第五关的宝箱在哪？");
		QTTestHost.settle();
		List<String> texts = shot(ask, "ask");
		assertTrue(texts.toString(), texts.contains("游戏问答"));
		// Send opens a confirmation dialog, and qt_date_picker_action2 confirms it; the screen
		// finishes only once the question is posted.
		find(ask, "qt_main_topbar_right_plate").performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		QTTestHost.settle();
		assertTrue(ask.isFinishing());

		QTQusListActivity list = Robolectric.buildActivity(QTQusListActivity.class, myQuestions()).setup().get();
		QTTestHost.settle();
		texts = shot(list, "list");
		// The first visible text of the whole window is expected to be the newest question's body.
		assertEquals("第五关的宝箱在哪？", texts.get(0));
		QTQusAnsListActivity q = openQuestion(((QuestionListModel) list.mObjects.get(0)).getId());
		assertEquals(View.VISIBLE, find(q, "qt_img_q_ask_pic").getVisibility());
		// The question's picture URL ends with the path the upload returned.
		assertTrue(q.mQuestionsModel.getPic1_url().endsWith("/img/up1.png"));
	}

	@Test
	public void sendBeforeThePointsCameKeepsTheQuestion() throws Exception {
		// the points request fails (the server is gone), then the user taps send
		QTServer.stop();
		QTQusAskActivity ask = Robolectric.buildActivity(QTQusAskActivity.class).setup().get();
		QTTestHost.settle();
		((EditText) find(ask, "qt_edit_q_ask_content")).setText("第五关的宝箱在哪？");
		find(ask, "qt_main_topbar_right_plate").performClick();
		// With no points loaded, send shows no confirmation dialog and leaves the typed question
		// in place.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("第五关的宝箱在哪？", ((EditText) find(ask, "qt_edit_q_ask_content")).getText().toString());
	}

	@Test
	public void answerSolveAndComment() throws Exception {
		// 小明 answers 阿花's question 1, as the question's action2 opens the answer screen
		QTQusAnsActivity ans = Robolectric.buildActivity(QTQusAnsActivity.class,
				new Intent(app, QTQusAnsActivity.class).putExtra("qid", "1").putExtra("title", "第三关怎么过？")).setup().get();
		((EditText) find(ans, "qt_edit_q_ans_content")).setText("先拿到钥匙再开门");
		QTTestHost.settle();
		// The counter shows typed characters over the limit: the answer is 8 characters long, so
		// 8/300.
		assertEquals("8/300", ((TextView) find(ans, "qt_edit_q_ans_txt_num")).getText().toString());
		find(ans, "qt_main_topbar_right_plate").performClick();
		QTTestHost.settle();
		assertTrue(ans.isFinishing());

		login("13800000002");
		QTQusAnsListActivity q = openQuestion("1");
		shot(q, "question");
		assertEquals("先拿到钥匙再开门", ((AnswerListModel) q.mObjects.get(0)).getBody());
		// the author's top-bar "solve" (on the panel's bar), then a tap on the answer
		q.sloveClick.onClick(null);
		clickRow(q, 0);
		QTTestHost.settle();
		// The question model reports solved as 1 once an answer is chosen.
		assertEquals("1", q.mQuestionsModel.getSolved());
		assertEquals(View.VISIBLE, rowView(q, 0).findViewById(id("qt_img_q_best")).getVisibility());
		// A category list built with catid 2 and solved -1; row 1 is question 1.
		QTQusListActivity list = Robolectric.buildActivity(QTQusListActivity.class,
				new Intent(app, QTQusListActivity.class).putExtra("catid", 2).putExtra("solved", -1)).setup().get();
		QTTestHost.settle();
		assertEquals(View.VISIBLE, rowView(list, 1).findViewById(id("qt_img_q_answer_solved")).getVisibility());

		QTQusAnsDetailActivity d = Robolectric.buildActivity(QTQusAnsDetailActivity.class,
				new Intent(app, QTQusAnsDetailActivity.class).putExtra("title", "第三关怎么过？")
						.putExtra("answer", (AnswerListModel) q.mObjects.get(0))).setup().get();
		QTTestHost.settle();
		((EditText) find(d, "qt_edit_input_content")).setText("谢谢，过了");
		find(d, "qt_btn_input_send").performClick();
		QTTestHost.settle();
		assertEquals("谢谢，过了", ((CommentListModel) d.mObjects.get(0)).getBody());
		// The comment count, now 1, appears among the screen's texts.
		assertTrue(shot(d, "answer").contains("1"));
	}

	@Test
	public void favouriteFromTheListThenSwitchToFavourites() throws Exception {
		QTQusListActivity list = Robolectric.buildActivity(QTQusListActivity.class,
				new Intent(app, QTQusListActivity.class).putExtra("catid", 2).putExtra("solved", -1)).setup().get();
		QTTestHost.settle();
		shot(list, "catlist");
		// row 1 is question 1 (newest first), seeded with one favourite
		rowView(list, 1).findViewById(id("qt_plate_q_praise")).performClick();
		QTTestHost.settle();
		assertEquals("2", ((TextView) rowView(list, 1).findViewById(id("qt_txt_q_numfav"))).getText().toString());
		QTQusListActivity mine = Robolectric.buildActivity(QTQusListActivity.class, myQuestions()).setup().get();
		QTTestHost.settle();
		// This user has asked nothing yet, so the my-questions list starts empty.
		assertEquals(0, mine.mObjects.size());
		// the panel's top-bar switch: my questions -> my favourites (/v1/sns/qtfav)
		new FilterCheckedListener(mine).onCheckedChanged(null, true);
		QTTestHost.settle();
		assertEquals("第三关怎么过？", ((QuestionListModel) mine.mObjects.get(0)).getBody());
	}

	@Test
	public void reportTicksReasonsAndCloses() throws Exception {
		QTReportActivity r = Robolectric.buildActivity(QTReportActivity.class,
				new Intent(app, QTReportActivity.class).putExtra("targetid", "1").putExtra("targetvalue", "1")).setup().get();
		QTTestHost.settle();
		shot(r, "report");
		clickRow(r, 0);
		find(r, "qt_main_topbar_right_plate").performClick();
		assertFalse(r.isFinishing());
		clickRow(r, 1);
		find(r, "qt_main_topbar_right_plate").performClick();
		QTTestHost.settle();
		assertTrue(r.isFinishing());
		// QTServer logs each call as its path followed by its error code; err=0 means the report
		// was accepted.
		assertTrue(QTServer.getLog().contains("/v1/user/report err=0"));
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		QTQusAskActivity ask = Robolectric.buildActivity(QTQusAskActivity.class,
				new Intent(app, QTQusAskActivity.class).putExtra("catid", "2")).setup().get();
		QTTestHost.settle();
		// doSend is called directly, bypassing the confirmation; nine new questions plus the
		// category's two seeded ones make eleven, one more than the first page of ten holds.
		for (int i = 0; i < 9; i++) {
			ask.doSend("问题" + i);
		}
		QTTestHost.settle();
		QTQusListActivity list = Robolectric.buildActivity(QTQusListActivity.class,
				new Intent(app, QTQusListActivity.class).putExtra("catid", 2).putExtra("solved", -1)).setup().get();
		QTTestHost.settle();
		assertEquals(10, list.mObjects.size());
		PullToRefreshListView plr = plv(list);
		// Selecting row 9 scrolls the list to its end, which a pull-up needs before it starts
		// loading.
		plr.getRefreshableView().setSelection(9);
		// Idling lays the list out at its new scroll position before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 300 to y 50, a 250 px drag upward, then lifts, which triggers
		// loading the next page.
		plr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		plr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		plr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 50, 0));
		plr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 50, 0));
		QTTestHost.settle();
		assertEquals(11, list.mObjects.size());
		// Question 1 is the oldest, so it is the only question on the second page and lands at
		// index 10.
		assertEquals("第三关怎么过？", ((QuestionListModel) list.mObjects.get(10)).getBody());
	}

	@Test
	public void followUpOnAQuestionWithAPictureStaysOpenAndSends() throws Exception {
		login("13800000002");
		// The extras are those the question screen puts for a follow-up: an empty description and
		// 5 points.
		QTQusAsk2Activity ask2 = Robolectric.buildActivity(QTQusAsk2Activity.class,
				new Intent(app, QTQusAsk2Activity.class).putExtra("qid", "1").putExtra("title", "第三关怎么过？")
						.putExtra("picUrl", Config.IMG_DOMAIN + "/img/q1.png").putExtra("desc", "").putExtra("point", "5")).setup().get();
		QTTestHost.settle();
		// The screen stays open after building with these extras.
		assertFalse(ask2.isFinishing());
		((EditText) find(ask2, "qt_edit_q_ask_content")).setText("门在左边");
		find(ask2, "qt_main_topbar_right_plate").performClick();
		QTTestHost.settle();
		assertTrue(ask2.isFinishing());
		// The follow-up is stored as the question's description, read from a newly built question
		// screen.
		assertEquals("门在左边", openQuestion("1").mQuestionsModel.getDesc());
	}

	@Test
	public void myQuestionsInviteAFriend() throws Exception {
		// others ask questions 3 to 10, then 阿花 asks 11: her list is 11 and 1
		login("13800000003");
		// Eight questions, 3 to 10, from another account push question 1 off the front of the
		// list.
		for (int i = 3; i <= 10; i++)
			ask("问题" + i);
		login("13800000002");
		ask("第十一关怎么过？");
		QTMyQusListActivity my = Robolectric.buildActivity(QTMyQusListActivity.class,
				new Intent(app, QTMyQusListActivity.class).putExtra("uid", "10001")).setup().get();
		QTTestHost.settle();
		// find returns the first view with this id in the window, which is the first row's invite
		// button.
		Button invite = (Button) find(my, "qt_item_btn_func");
		invite.performClick();
		QTTestHost.settle();
		View invited = rowView(my, 0);
		// The first row, rebuilt by the adapter, now shows 已邀请.
		assertEquals("已邀请", ((Button) invited.findViewById(id("qt_item_btn_func"))).getText().toString());
		assertTrue(QTServer.getLog().contains("/v1/sns/qtinvite err=0"));
		// question 1 in the invited row's view, as the list recycles it
		Button one = (Button) rowView(my, 1, invited).findViewById(id("qt_item_btn_func"));
		assertEquals("邀请", one.getText().toString());
		// getCreatedFromResId checks that the background was set from the qt_btn_bg drawable.
		assertEquals(ResourceUtil.getDrawableId(app, "qt_btn_bg"), shadowOf(one.getBackground()).getCreatedFromResId());
	}

	private void clickRow(Activity a, int i) {
		ListView lv = plv(a).getRefreshableView();
		// The header count turns a data index into an adapter position; the position also serves
		// as the item id.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		// Idle runs the tasks the click posted without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View rowView(Activity a, int i) {
		return rowView(a, i, null);
	}

	private View rowView(Activity a, int i, View recycled) {
		ListView lv = plv(a).getRefreshableView();
		// recycled is passed as convertView, so the adapter refills an existing view instead of
		// creating one.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), recycled, lv);
	}

	/** Asks a question in the game's category as the ask screen sends it. */
	private void ask(String body) throws Exception {
		// The body is URL-encoded with EncoderUtil, and the whole form is then DES3-encrypted with
		// the session key; the picture is empty and no points are offered.
		String content = "catid=2&body=" + EncoderUtil.encode(body) + "&pic1=&point=0";
		// The empty subclass leaves the default response handling in place; the reply is not read.
		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTAskUrl(), DESUtil.des3encrypt(content, Config.RANDOM_KEY)) {
		});
		QTTestHost.settle();
	}

	/** Opens the picker, picks a file from the gallery, hands back the crop and lets the upload finish. */
	private void pickPicture(BaseActivity a, String image) throws Exception {
		// An 8×8 PNG in the cache directory, so the picked Uri points at a real image file.
		File f = new File(app.getCacheDir(), "pick.png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(230, 126, 34));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		find(a, image).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_pic2")).performClick();
		// The gallery pick must be an ACTION_PICK intent.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The crop screen is started with the picked file's path in its path extra.
		assertEquals(f.getPath(), crop.getStringExtra("path"));
		// The crop result is answered with the same path rather than by running the crop screen.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
		// Settling lets the upload finish before the caller goes on.
		QTTestHost.settle();
	}

	private Intent myQuestions() {
		// as the tab puts it for category 6
		return new Intent(app, QTQusListActivity.class).putExtra("myqt", 1).putExtra("catid", 6).putExtra("solved", -1);
	}

	private QTQusAnsListActivity openQuestion(String qid) throws Exception {
		QTQusAnsListActivity q = Robolectric.buildActivity(QTQusAnsListActivity.class,
				new Intent(app, QTQusAnsListActivity.class).putExtra("qid", qid)).setup().get();
		QTTestHost.settle();
		return q;
	}

	private PullToRefreshListView plv(Activity a) {
		// Every Q&A list screen here keeps its list under this id.
		return (PullToRefreshListView) find(a, "qt_pull_refresh_list");
	}

	private int id(String name) {
		return ResourceUtil.getId(app, name);
	}

	private View find(Activity a, String name) {
		return a.findViewById(id(name));
	}

	/** Logs in through the SDK's own calls, stores the login as the login dialog does. */
	private void login(String phone) throws Exception {
		// Key and token are cleared so the new login starts a fresh session.
		Config.RANDOM_KEY = "";
		Config.TOKEN = "";
		ObtaVan.qt_getCode(app, m -> { }, phone);
		QTTestHost.settle();
		ObtaVan.qt_loginBind(app, m -> {
			try {
				LoginInfoModel info = new LoginInfoModel();
				// Only the user id is stored; the decrypted data is read with the session key the
				// login leaves in Config.RANDOM_KEY.
				info.setUserid(JsonUtils.getValue(DESUtil.des3decrypt(m.get("data"), Config.RANDOM_KEY), "userid"));
				ObtaVan.setLoginInfo(app, info);
			} catch (Exception e) {
				// A failed login is only printed, so it shows up later as failing assertions, not
				// here.
				e.printStackTrace();
			}
		}, phone, QTServer.getCode(phone));
		QTTestHost.settle();
	}

	private List<String> shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Screenshots get a j5_ prefix under target.
		QTTestHost.screenshot(root, "target/j5_" + name + ".png");
		List<String> texts = new ArrayList<String>();
		// Texts are collected from the whole window, so top-bar and list texts come back in one
		// list.
		QTTestHost.texts(root, texts);
		return texts;
	}
}

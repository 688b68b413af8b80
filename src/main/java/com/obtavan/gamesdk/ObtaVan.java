/*
 * Provides the game-facing entry points of the SDK as static methods. registerGame must run first:
 * it records the app id, device id and screen orientation, sizes the dialog layout, starts the
 * floating-button service and queues upgrade and activation requests. Most server calls first go
 * through my_handshake, which reuses the session key and token in Config or fetches new ones, and
 * only then send their request. Login state is kept twice, in SharedPreferences through
 * setLoginInfo/getLoginInfo and in the static isLogin flag. Score, C2C, save/load and skin-rank
 * calls show the login view first when isLogin is false.
 */
package com.obtavan.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.obtavan.gamesdk.a.extend.QTPayListActivity;
import com.obtavan.gamesdk.a.extend.activity.QTSkinRankActivity;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QTLoginCB;
import com.obtavan.gamesdk.callback.QTOnPopupShareListener;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QTStartPKCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.push.QTPushConfig;
import com.obtavan.gamesdk.share.ShareApi;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.ImageLoaderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.RandomUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so all state below is shared by every caller in the process.
 */
public class ObtaVan {

	/**
	 * Set by setLoginInfo, which makes it true only when the stored user id is non-empty, and
	 * cleared by qt_errorLogout. Score, C2C, save/load and skin-rank calls open the login view
	 * instead of sending when it is false.
	 */
	public static boolean isLogin = false; // 是否已登录
	public static final String SCREEN_PORTRAIT = "portrait";
	public static final String SCREEN_LANDSCAPE = "landscape";
	/**
	 * initLayoutWH compares this with SCREEN_LANDSCAPE, and any other value, including an unknown
	 * string, is laid out as portrait.
	 */
	public static String QTScreenOrientation = SCREEN_LANDSCAPE; // 记录游戏横竖屏
	/**
	 * The 200 defaults also mean "not measured yet": checkLayoutWH calls initLayoutWH only while
	 * both layout values are still 200.
	 */
	public static int layoutW = 200, layoutH = 200, screenW = 200, screenH = 200; // 界面的大小
	/**
	 * Set true just before a score or C2C request is queued. While it is true, further submissions
	 * return without any callback. It is cleared through setUpdateing(false), which registerGame
	 * also calls.
	 */
	protected static boolean isUpdateing = false; // 是否正在请求更新接口
	/**
	 * A registerGame call that finds this true returns at once. registerGame sets it before its
	 * setup and clears it again before the activation request is queued.
	 */
	protected static boolean isRegister = false;
	/**
	 * Monitor held by qt_GameSaveData and qt_GameLoadData while they build and queue their
	 * requests. Only the queuing is serialized, not the asynchronous requests themselves.
	 */
	protected static Object GAME_SAVE_LOAD_BOJ = new Object();

	/**
	 * Read by initLayoutWH. Only the five-argument registerGame sets it to a chosen value, and the
	 * three-argument form forces it to false.
	 */
	public static boolean fullScreen = false;
	/**
	 * Stays empty until qt_setGameArea receives a non-empty value. The pay methods then append it
	 * as "&area=".
	 */
	private static String gameArea = "";
	/**
	 * Holds the last payload given to startPK and is overwritten on each call.
	 */
	private static String pkData = "";
	public static Activity qt_main_activity; // 当前的QTMainActivity

	/**
	 * These keys are passed as the "initTab" extra by qt_openSNS, or stored for the floating
	 * button by qt_setMIInitTab.
	 */
	public static final String OBTAVAN_TAB_MAIN = "tab1";
	public static final String OBTAVAN_TAB_QUS = "tab2";
	public static final String OBTAVAN_TAB_RANK = "tab3";
	public static final String OBTAVAN_TAB_MSG = "tab4";
	public static final String OBTAVAN_TAB_FIND = "tab5";

	/**
	 * 注册游戏
	 * 
	 * @param app
	 *            游戏Activity
	 * @param appId
	 *            appId
	 * @param orientation
	 *            横竖屏
	 * @param isMIShow
	 *            浮标显示
	 * @param fullScreen
	 *            是否全屏
	 */
	public static void registerGame(Activity app, String appId, String orientation, boolean isMIShow, boolean fullScreen) {

		// Set before delegating so that initLayoutWH, called inside the four-argument overload,
		// sizes the layout for the chosen mode.
		ObtaVan.fullScreen = fullScreen;
		registerGame(app, appId, orientation, isMIShow);
	}

	public static void registerGame(Activity app, String appId, String orientation) {

		// The three-argument form always disables full screen and always shows the floating
		// button.
		fullScreen = false;
		registerGame(app, appId, orientation, true);
	}

	/**
	 * 注册游戏
	 *
	 * @param app
	 *            游戏Activity
	 * @param appId
	 *            appId
	 * @param orientation
	 *            横竖屏
	 * @param isMIShow
	 *            浮标显示
	 */
	public static void registerGame(Activity app, String appId, String orientation, boolean isMIShow) {

		// A null activity is rejected before any flag changes, because every later step needs a
		// context.
		if (app == null)
			throw new IllegalArgumentException("Activity is null.");

		if(isRegister){
			return;
		}

		isRegister = true;
		// Each setup group has its own try, so a failure here does not stop image loading, push
		// setup or the network requests. Inside this block, an exception skips the remaining
		// calls: if setAPPID throws, the orientation is not recorded and the layout is not
		// measured.
		try {
			Config.setAPPID(app, appId);
			Config.DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(app);
			// The orientation must be stored before initLayoutWH, which branches on
			// QTScreenOrientation.
			QTScreenOrientation = orientation;

			ObtaVan.initLayoutWH(app);
			ManifestUtil.init(app);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			ImageLoaderUtil.init(app);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			QTPushConfig.init(app, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Both flags are set before the service is started, so the service sees them when it
		// starts.
		QTMIService.isMIShow = isMIShow;
		QTMIService.isInGame = true;

		if (QTMIService.isMIShow) {
			try {
				Intent serviceIntent = new Intent(app, QTMIService.class);
				app.startService(serviceIntent);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		// On a fresh install the stored flag is missing and defaults to false, which sends type=0
		// below.
		boolean isActivated = SPUtil.getSP(app, "KEY_ACTIVATED", false);

		// ---升级
		String appgame = "version=v" + ManifestUtil.getApkVersionName(app);
		// The upgrade query is the version name with a "v" prefix, so a versionName of 1.2 gives
		// "version=v1.2". The request is queued asynchronously, and registerGame does not wait for
		// it.
		LogDebugger.println("registerGame upgradeStr " + appgame);
		QTRequestExecutor.doAsync(new UpgradeCheckRequest(RequestConstant.getUpgradeUrl(), appgame, app));

		// ---激活
		final String active = "type=" + (isActivated ? 1 : 0);
		// Both flags are cleared here. A later registerGame call therefore repeats the whole
		// setup, and score and C2C submissions start unblocked.
		isRegister = false;
		setUpdateing(false);
		// Sends type=1 when KEY_ACTIVATED is stored as true, otherwise type=0, without waiting for
		// the reply.
		QTRequestExecutor.doAsync(new SaveActivatedRequest(RequestConstant.getActivatedUrl(), active, app));

		// ---默认皮肤
		int imgResID = ResourceUtil.getDrawableId(app, "qt_skin_face_front");
		// getDrawableId returns 0 when the drawable is absent, because Android never assigns
		// resource id 0. In that case the default skin is not loaded.
		if (imgResID != 0) {
			try {
				// The bitmap is loaded once per process and shared through the static
				// CircularBitmapDisplayer.frontBmp.
				if (CircularBitmapDisplayer.frontBmp == null) {
					// A drawable that is not a BitmapDrawable throws ClassCastException here. The
					// empty catch swallows it and leaves frontBmp null.
					BitmapDrawable bmDrawable = (BitmapDrawable) app.getResources().getDrawable(imgResID);
					CircularBitmapDisplayer.frontBmp = bmDrawable.getBitmap();
				}
			} catch (Exception yy) {
			}
		}
	}

	/**
	 * 设置悬浮按钮是否显示
	 * 
	 * @param isShow
	 *            true 显示; false 不显示
	 */
	public static void setMIShow(boolean isShow) {
		LogDebugger.info("setMIHide", "isHide " + isShow);
		// Only forwards the flag to QTMIViewManager, which decides when the button is actually
		// shown or hidden.
		QTMIViewManager.setNeedShow(isShow);
	}

	/**
	 * 销毁悬浮按钮view，一般是退出游戏的时候调用
	 */
	public static void setMIDestroy() {
		LogDebugger.info("setMIDestroy", "setMIDestroy");
		QTMIViewManager.setMIDestroy();
	}

	/**
	 * 关闭对话框！
	 */
	public static void qt_closeSNS() {
		LogDebugger.info("qt_closeSNS", "qt_closeSNS");
		// Closes the main screen only if an instance exists, but destroys the floating button in
		// every case.
		if (QTMainActivity.getInstance() != null) {
			QTMainActivity.getInstance().doClose();
		}
		QTMIViewManager.setMIDestroy();
	}

	/**
	 * 登陆界面
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _callback
	 *            回调函数，返回用户id和用户名和认证信息ticket
	 */
	public static void qt_loginView(final Activity _act,
			final LoginCallback _callback) {

		LogDebugger.println("ObtaVan.qt_loginView()");
		// The dialog is built on the UI thread because the game may call from its own thread. This
		// method returns before the user logs in.
		_act.runOnUiThread(new LoginDialogRunnable(_act, _callback));
	}

	/**
	 * 登陆界面
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _callback
	 *            成功时返回登陆信息，失败时返回错误信息
	 */
	public static void qt_loginView(final Activity _act, final QTLoginCB _callback) {

		qt_loginView(_act, new LoginCallback() {

			@Override
			public void callback(int code, String msg, Map map) {

				// Code 0 means success. The login info is read from SharedPreferences when the
				// callback fires, so it reflects whatever the login flow stored, and the map is
				// ignored.
				if (code == 0) {
					_callback.onSuccess(getLoginInfo(_act));
				} else {
					_callback.onFail(msg);
				}
			}
		});
	}

	/**
	 * 打开主控界面
	 *
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_openSNS(final Activity _act) {

		// Resolves to the (Activity, String) overload, so the screen opens on the UI thread
		// through SNSRunnable.
		qt_openSNS(_act, "");
	}

	/**
	 * 打开主控界面
	 *
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_openSNS(final Context _act) {

		// Resolves to the (Context, String) overload, which starts the activity directly on the
		// calling thread.
		qt_openSNS(_act, "");
	}

	/**
	 * 直接跳转到游戏断网重连
	 * 
	 * @param context
	 * @param tabkey
	 */
	public static void qt_openSNS(Context context, String tabkey) {

		// 参数不能为空
		if (context == null) {
			// A null context is silently ignored here, unlike the request methods below, which
			// throw.
			return;
		}
		Intent intent = new Intent(context, QTMainActivity.class);// 跳转到社区拉
		// FLAG_ACTIVITY_NEW_TASK is added unconditionally, which Android requires when the context
		// is not an Activity, for example a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With an empty or null tab no extra is added, and QTMainActivity falls back to its own
		// default tab.
		if (!StringUtils.isNull(tabkey)) {
			intent.putExtra("initTab", tabkey);
		}
		context.startActivity(intent);
	}

	/**
	 * 设置浮标跳转到指定tab
	 * 
	 * @param tabkey
	 *            ObtaVan.OBTAVAN_TAB_RANK、ObtaVan.OBTAVAN_TAB_QUS、
	 *            ObtaVan.OBTAVAN_TAB_FIND、 ObtaVan.OBTAVAN_TAB_MSG、ObtaVan.OBTAVAN_TAB_MAIN
	 */
	public static void qt_setMIInitTab(String tabkey) {

		// The value is stored as given and not checked against the OBTAVAN_TAB constants.
		QTMIViewManager.initTab = tabkey;
	}

	/**
	 * 打开主控界面
	 *
	 * @param _act
	 *            游戏Activity
	 * @param tabkey
	 *            ObtaVan.OBTAVAN_TAB_RANK、ObtaVan.OBTAVAN_TAB_QUS、
	 *            ObtaVan.OBTAVAN_TAB_FIND、 ObtaVan.OBTAVAN_TAB_MSG、ObtaVan.OBTAVAN_TAB_MAIN
	 */
	public static void qt_openSNS(final Activity _act, final String tabkey) {

		LogDebugger.println("ObtaVan.qt_openSNS()");
		_act.runOnUiThread(new SNSRunnable(_act, tabkey));
	}

	/**
	 * 向服务器请求获取随机密钥
	 * 
	 * @param context
	 * @param callback
	 */
	public static void my_handshake(final Context context, final QT_RequestCallback callback) {
		// 参数不能为空
		if (context == null || callback == null) {
			// Both arguments are required, since the result is only ever delivered through the
			// callback.
			throw new IllegalArgumentException("Parameter is null.");
		}

		// 密钥已经存在，直接返回已经有的密钥
		if (!StringUtils.isNull(Config.RANDOM_KEY) && !StringUtils.isNull(Config.TOKEN)) {
			// When a key and a token are both cached, the callback runs synchronously on the
			// calling thread with code 0 and no network call. Callers must therefore cope with
			// both synchronous and asynchronous delivery.
			Map<String, String> map = new HashMap<String, String>();
			map.put("code", "0");
			map.put("message", "");

			map.put("data", "{\"token\" : " + Config.TOKEN + "}");
			callback.callback(map);
			return;
		}

		// Config.RANDOM_KEY赋值是获取服务器应答后
		resetSecureKey();

		// resetSecureKey has just left the token empty, so any call made before the reply also
		// starts its own handshake, with a fresh random key. The map pre-filled with code 1 and
		// empty data is handed to RandKeyRequest together with the caller's callback.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("code", "1");
		map.put("message", "");
		map.put("data", "");

		// 发送请求，获取随机密钥
		QTRequestExecutor.doAsync(new RandKeyRequest(RequestConstant.getPublickeyUrl(), "", callback, map));
	}

	public static void resetSecureKey() {

		// The key is generated locally, and clearing the token forces the next my_handshake to
		// contact the server. logout and qt_errorLogout call this to end the session.
		Config.RANDOM_KEY = RandomUtil.getRandomKey();
		Config.TOKEN = "";
	}

	/**
	 * 跳转到登录界面后台登录(无界面跳转登录)
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            回调函数，返回用户id和用户名和认证信息ticket
	 * @param phone
	 *            地接玩家的手机号
	 * @param islead
	 *            0 提交手机号; 1 跳过
	 */
	public static void qt_loginByLand(final Context _act, final QT_RequestCallback _rq, final String phone,
			final String islead) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		my_handshake(_act, new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> requestData) {

				// Runs only after the handshake, so the login request is built with the current
				// key and token. requestData is the handshake result map, passed through
				// unchanged.
				LoginRequests.qt_login(_act, requestData, phone, islead, _rq);
			}
		});
	}

	/**
	 * 通过第三方登录(类微信登录)
	 *
	 * @param uids
	 *            [自己的uid,好友1,好友2]
	 * @param phone
	 *            手机号
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_loginByFriends(final Context _act, final QT_RequestCallback _rq, final String uids,
			final String phone) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// uids is a single string that is passed through unchanged. The login request is sent only
		// from inside the handshake callback.
		my_handshake(_act, new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> requestData) {

				// 后台登录
				LoginRequests.qt_loginByThird(_act, requestData, uids, phone, _rq);
			}
		});
	}

	/**
	 * 手机绑定接口
	 * 
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_loginBind(final Context _act, final QT_RequestCallback _rq, final String phone,
			final String code) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// The device id is read once, on the calling thread. The user id is read inside the
		// callback, so it is whatever SharedPreferences hold when the handshake finishes, or empty
		// if no login was ever stored.
		final String did = IMEIUtil.getDeviceIdAndroidId(_act);

		my_handshake(_act, new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> requestData) {
				String uid = SPUtil.getSP(_act, "qt_user_userid", "");
				LoginRequests.qt_bind(requestData, phone, code, did, uid, _rq);
			}
		});
	}

	/**
	 * 跳转到登录界面后台登录(无界面跳转登录)
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            回调函数，返回用户id和用户名和认证信息ticket
	 * @param phone
	 *            手机号
	 */
	public static void qt_loginAutoBind(final Context _act, final QT_RequestCallback _rq, final String phone) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// Follows the same pattern as qt_loginBind: the device id is read now and the stored user
		// id is read after the handshake.
		final String did = IMEIUtil.getDeviceIdAndroidId(_act);
		my_handshake(_act, new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> requestData) {
				String uid = SPUtil.getSP(_act, "qt_user_userid", "");
				LoginRequests.qt_autoBind(requestData, phone, did, uid, _rq);
			}
		});
	}

	/**
	 * 设置密码接口
	 * 
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_setPassword(final Context _act, final QT_RequestCallback _rq, final String phone,
			final String code, final String pwd, final String pwd_con) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// The device id is read before the handshake. The stored user id is sent together with
		// both password fields once the handshake completes.
		final String did = IMEIUtil.getDeviceIdAndroidId(_act);

		my_handshake(_act, new QT_RequestCallback() {

			@Override
			public void callback(Map<String, String> requestData) {
				String uid = SPUtil.getSP(_act, "qt_user_userid", "");
				LoginRequests.qt_setpwd(requestData, phone, code, pwd, pwd_con, did, uid, _rq);
			}
		});
	}

	/**
	 * 登出接口
	 *
	 * @param _act
	 *            游戏Activity
	 */
	public static void qt_logout(final Context _act, final QT_RequestCallback _rq) {

		// Unlike the other request methods, a null callback is accepted here and handed to
		// CallbackRequest.
		if (_act == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// 取消推送
		QTPushConfig.deletePushTopic(_act, QTPushConfig.getUserTopic(_act, getLoginInfo(_act).getUserid()), _act.getPackageName());
		// The push topic is derived from the stored user id, so this must run before
		// setLoginInfo(null) below clears it.
		QTPushConfig.BroadcastPushUpdateTopic(_act);

		// 清除push
		SPUtil.setSP(_act, "qt_m_link_n", 0);
		// These are the same counters that qt_isHavePushMsg reads, so zeroing them makes it return
		// false until new pushes arrive. KEY_NEW_ACT_NUM and the string keys are cleared as well,
		// although qt_isHavePushMsg does not check them.
		SPUtil.setSP(_act, "KEY_MSG_MSG_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_NOTICE_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_INVITE_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_INVITE_ASK_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_ASK_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_UPDATE_NUM", 0);
		SPUtil.setSP(_act, "KEY_MSG_ADD_FRIENDS", 0);
		SPUtil.setSP(_act, "KEY_MSG_PK_NUM", 0);
		SPUtil.setSP(_act, "KEY_READ_CONTACTS_TAG", false);
		SPUtil.setSP(_act, "KEY_MSG_NOTICE_STR", "");
		SPUtil.setSP(_act, "KEY_MSG_INVITE_ASK_STR", "");
		SPUtil.setSP(_act, "KEY_MSG_ASK_STR", "");
		SPUtil.setSP(_act, "KEY_MSG_UPDATE_STR", "");
		SPUtil.setSP(_act, "KEY_MSG_MSG_STR", "");
		SPUtil.setSP(_act, "KEY_MSG_INVITE_STR", "");
		SPUtil.setSP(_act, "KEY_NEW_ACT_NUM", 0);
		SPUtil.setSP(_act, "KEY_ACT_READED_ID", "");
		// i runs from 1 to 5, which clears qt_ranking_update_1 through qt_ranking_update_5.
		for (int i = 1; i < 6; i++) {
			SPUtil.setSP(_act, "qt_ranking_update_" + i, 0);
		}

		// 发送登出请求
		QTRequestExecutor
				.doAsync(new CallbackRequest(RequestConstant.getLogoutUrl(), "", _rq) {
					@Override
					public void run() {
						// super.run sends the logout request with the current token. The key is
						// reset only afterwards, on the request's thread.
						super.run();
						// 重置密钥(登出请求带着当前的token发出之后)
						resetSecureKey();
					}
				});

		// 清除个人信息
		ObtaVan.setLoginInfo(_act, null);
		// setLoginInfo(null) has already run on the calling thread right after queuing.
		// SharedPreferences and isLogin are therefore cleared without waiting for the server's
		// logout reply, and cleanFile then runs with the same context.
		ObtaVan4GSUtils.cleanFile(_act);
	}

	/**
	 * 检查是否有消息通知
	 * 
	 * @param _act
	 * @return
	 */
	public static boolean qt_isHavePushMsg(final Context _act) {

		if (_act == null) {
			// A null context yields false rather than an exception.
			return false;
		}

		// Checks nine counters in order and returns on the first positive one; a missing key
		// counts as 0. This list must stay in step with the counters that qt_logout zeroes.
		if (SPUtil.getSP(_act, "qt_m_link_n", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_MSG_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_NOTICE_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_INVITE_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_INVITE_ASK_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_ASK_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_UPDATE_NUM", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_ADD_FRIENDS", 0) > 0) {
			return true;
		}
		if (SPUtil.getSP(_act, "KEY_MSG_PK_NUM", 0) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取验证码接口
	 * @param _act
	 *            游戏Activity
	 * @param phone
	 */
	public static void qt_getCode(final Context _act, final QT_RequestCallback _rq, final String phone) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// The phone number and callback are wrapped in GetCodeCallback, which runs only after the
		// handshake has a key and token.
		my_handshake(_act, new GetCodeCallback(phone, _rq));
	}

	/**
	 * 自动登录接口(有记录历史，无界面登录)
	 * 
	 * @param _act 游戏Activity
	 * 
	 */
	public static void qt_autoLogin(final Context _act, final QT_RequestCallback _rq, final String autoKey) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// The device id is read on the calling thread and travels with autoKey into
		// AutoLoginCallback.
		final String did = IMEIUtil.getDeviceIdAndroidId(_act);

		// 直接登陆
		my_handshake(_act, new AutoLoginCallback(autoKey, did, _rq));
	}

	/**
	 * 登录历史接口
	 * 
	 */
	public static void qt_getLoginhistory(final Context _act, final QT_RequestCallback _rq) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// Needs no arguments besides the callback. The history request waits for the handshake
		// like the others.
		my_handshake(_act, new LoginHistoryCallback(_rq));
	}

	/**
	 * 验证账号是否存在
	 *
	 * @param _act
	 *            游戏Activtiy
	 * @param phone
	 * @param ucode
	 */
	public static void qt_getLoginVerify(final Context _act, final QT_RequestCallback _rq, final String phone,
			final String ucode) {

		// 参数不能为空
		if (_act == null || _rq == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// Both phone and ucode are passed into LoginVerifyCallback unchecked, and may be null.
		my_handshake(_act, new LoginVerifyCallback(phone, ucode, _rq));
	}

	/**
	 * 提交用户分数接口
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            _callback接口
	 * @param _rankId
	 *            排行榜id
	 * @param _userScore
	 *            用户分数
	 */
	public static void qt_updateScore(final Activity _act, QT_RequestCallback _rq, String _rankId, String _userScore) {

		// Passing a null high score means no "&hscore" parameter is added.
		qt_updateScore(_act, _rq, _rankId, _userScore, null);
	}

	/**
	 * 提交用户分数接口
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            _callback接口
	 * @param _rankId
	 *            排行榜id
	 * @param _userScore
	 *            用户分数
	 * @param _userHScore
	 *            用户分数高分
	 */
	public static void qt_updateScore(final Activity _act, QT_RequestCallback _rq, String _rankId, String _userScore,
			String _userHScore) {

		// Rejected input is reported through the callback, if one is given, with code -1. Only the
		// exact text "0" counts as a zero score, so "00" or "0.0" pass.
		if (_act == null || StringUtils.isNull(_rankId) || StringUtils.isNull(_userScore)
				|| "0".equals(_userScore)) {
			if (_rq != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", "-1");
				map.put("msg", "param null or score = 0");
				_rq.callback(map);
			}
			return;
		}

		// For an app id 88, rank "r1", score "120" and high score "150" this builds
		// "gid=88&rid=r1&score=120&hscore=150". The values are not URL-encoded, since
		// qt_doUpdateScore encrypts the whole string.
		String params = "gid=" + Config.getAPPID(_act) + "&rid=" + _rankId + "&score=" + _userScore;

		if (!StringUtils.isNull(_userHScore)) {
			params += "&hscore=" + _userHScore;
		}

		// false selects the single-score URL, and the rank id is passed on as rid.
		qt_doUpdateScore(_act, _rq, params, false, _rankId);
	}

	/**
	 * 提交用户分数接口
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            _callback接口
	 * @param _rankIds
	 *            排行榜id(数组)
	 * @param _userScore
	 *            用户分数(数组)
	 */
	public static void qt_updateScore(final Activity _act, QT_RequestCallback _rq, String[] _rankIds, String[] _userScore) {

		qt_updateScore(_act, _rq, _rankIds, _userScore, null);
	}

	/**
	 * 提交用户分数接口
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _rq
	 *            _callback接口
	 * @param _rankIds
	 *            排行榜id(数组)
	 * @param _userScore
	 *            用户分数(数组)
	 * @param _userHScores
	 *            用户分数(数组)
	 */
	public static void qt_updateScore(final Activity _act, QT_RequestCallback _rq, String[] _rankIds, String[] _userScore,
			String[] _userHScores) {

		// A null activity returns silently, without a callback, unlike the other validation
		// failures here.
		if (_act == null) {
			return;
		}
		// The rank and score arrays must be non-null, non-empty and of equal length. The
		// high-score array may be null or shorter.
		if (_rankIds == null || _userScore == null || _rankIds.length <= 0 || _rankIds.length != _userScore.length) {
			if (_rq != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", "-1");
				map.put("msg", "param null");
				_rq.callback(map);
			}
			return;
		}

		// A single pair is delegated to the string overload, so it also gets the zero-score check.
		// Only the first high score is used.
		if (_rankIds.length == 1) {
			if (_userHScores != null && _userHScores.length > 0) {
				qt_updateScore(_act, _rq, _rankIds[0], _userScore[0], _userHScores[0]);
			} else {
				qt_updateScore(_act, _rq, _rankIds[0], _userScore[0], null);
			}

		} else {
			try {
				JSONArray array = new JSONArray();

				JSONObject tempJO = null;
				// Rank ids ["a","b"], scores ["10","20"] and high scores ["15"] give
				// [{"rid":"a","score":"10","hscore":"15"},{"rid":"b","score":"20"}], because the
				// second high score is missing.
				for (int i = 0, count = _rankIds.length; i < count; i++) {
					tempJO = new JSONObject();
					tempJO.put("rid", _rankIds[i] + "");
					tempJO.put("score", _userScore[i] + "");
					if (_userHScores != null && _userHScores.length > i && !StringUtils.isNull(_userHScores[i])) {
						tempJO.put("hscore", _userHScores[i] + "");
					}

					array.put(tempJO);
				}

				// The JSON array text is appended as-is after "data=".
				String params = "gid=" + Config.getAPPID(_act) + "&data=" + array.toString();

				LogDebugger.println(params);
				// true selects the multi-score URL. Only the first rank id is passed on as rid.
				qt_doUpdateScore(_act, _rq, params, true, _rankIds[0]);

			} catch (JSONException e) {

				// A JSONException is only logged, and the callback is never invoked.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 提交用户分数接口
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _callback
	 *            _callback接口
	 */
	public static void qt_doUpdateScore(final Activity _act, QT_RequestCallback _callback, final String params,
			final boolean isArrays, final String rid) {

		// Without a callback nothing is sent. A toast is shown only when the activity exists.
		if (_act == null || _callback == null) {
			LogDebugger.info("ObtaVan", "qt_updateScore _act == null || _callback == null");
			if (_act != null) {
				ToastUtil.showToast(_act, "_callback == null");
			}
			return;
		}

		// Nothing is sent now. ScoreUpdateLoginCallback keeps every argument for use after the
		// login view reports back.
		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new ScoreUpdateLoginCallback(_act, _callback, params, isArrays, rid));
		} else {
			// While a submission is marked in progress, extra calls are dropped without any
			// callback.
			if (isUpdateing) {
				return;
			}

			// The flag is set before queuing and stays set until setUpdateing(false) is called.
			ObtaVan.setUpdateing(true);

			// 提交得分
			String url = RequestConstant.getUserScoreUrl();
			if (isArrays) {
				url = RequestConstant.getUserScoresUrl();
			}

			String postStr = "";
			try {
				// The params are 3DES-encrypted with the session key from the handshake. If
				// encryption throws, postStr stays "" and the request is queued with that empty
				// body.
				postStr = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			QTRequestExecutor.doAsync(new ScoreUpdateRequest(url, postStr, _act, rid, _callback));
		}
	}

	/**
	 * 设置用户状态
	 * 
	 * @param isUpdateing
	 */
	public static void setUpdateing(boolean isUpdateing) {
		// Written by registerGame, qt_doUpdateScore and qt_joinC2C. While it is true, score and
		// C2C submissions are dropped.
		ObtaVan.isUpdateing = isUpdateing;
	}

	/**
	 * 打开充值界面
	 *
	 * @param _act
	 *            游戏Activity
	 * @param _callback
	 *            回调函数，返回充值成功后的用户信息
	 */
	public static void qt_openShop(Context _act, QTPayCallback _callback, boolean iptShow) {

		// The callback is stored statically before the context is checked, so it is registered
		// even when no screen opens.
		QTPayListActivity.setQTPayCallback(_callback, iptShow);
		if (_act != null) {
			Intent intent = new Intent(_act, QTPayListActivity.class);// 跳转到充值界面
			// Android requires FLAG_ACTIVITY_NEW_TASK only when the starting context is not an
			// Activity.
			if ((_act instanceof Activity)) {

			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			_act.startActivity(intent);
		}
	}

	/**
	 * 调用qtplay的金钱商城
	 *
	 * @param _act
	 *            游戏Activity
	 * @param orderId
	 *            游戏的订单id
	 * @param name
	 *            商品名称
	 * @param price
	 *            商品价格,类型为字符串
	 * @param extra
	 *            游戏拓展信息，现有物品的ID回调
	 * @param _callback
	 *            回调函数，返回充值成功后的用户信息
	 */
	public static void qt_payProductByObtaVan(Activity _act, String orderId, String name, String price,
			String extra, QTPayCallback _callback) {

		if (_act == null) {
			return;
		}

		JSONObject obj = new JSONObject();
		try {
			// Null fields become empty strings, so the JSON always carries all four keys.
			obj.put("orderId", orderId == null ? "" : orderId);
			obj.put("productName", name == null ? "" : name);
			obj.put("money", price == null ? "" : price);
			obj.put("ext", extra == null ? "" : extra);
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling obj makes the check below return before any payment screen opens.
			obj = null;
		}

		if (obj == null) {
			return;
		}

		// The JSON text goes through EncoderUtil.encode before it is placed after "gdata=". With
		// an area set, the result has the form "gdata=...&area=s1".
		String params = "gdata=" + EncoderUtil.encode(obj.toString());

		// The area is appended only after qt_setGameArea has stored a non-empty value.
		String area = qt_getGameArea();
		if (!StringUtils.isNull(area)) {
			params += ("&area=" + area);
		}
		qt_payByObtaVan(_act, params, _callback);
	}

	/**
	 * 调用qtplay的金钱商城
	 *
	 * @param _act
	 *            游戏Activity
	 * @param orderId
	 *            游戏的订单id
	 * @param name
	 *            商品名称
	 * @param price
	 *            商品价格,类型为字符串
	 * @param extra
	 *            游戏拓展信息，现有物品的ID回调
	 * @param _callback
	 *            回调函数，返回充值成功后的用户信息
	 */
	public static void qt_payProductByObtaVanFaFa(final Activity _act, final String orderId, final String name, final String price,
			final String extra, final QTPayCallback _callback) {

		if (_act == null) {
			return;
		}

		// The raw order fields go to OrderPayDialogRunnable on the UI thread. No params string is
		// built here, unlike qt_payProductByObtaVan.
		_act.runOnUiThread(new OrderPayDialogRunnable(_act, orderId, name, price, extra, _callback));
	}

	/**
	 * 调用qtplay商城
	 *
	 * @param _act
	 *            游戏Activity
	 * @param productId
	 *            商品ID
	 * @param _callback
	 *            回调函数，返回充值成功后的用户信息
	 */
	public static void qt_payProductByObtaVan(Activity _act, String productId, QTPayCallback _callback) {

		if (_act == null) {
			return;
		}

		// productId is not checked, and Java string concatenation turns null into "pid=null".
		String params = "pid=" + productId;

		String area = qt_getGameArea();
		if (!StringUtils.isNull(area)) {
			params += ("&area=" + area);
		}

		qt_payByObtaVan(_act, params, _callback);
	}

	/**
	 * 调用qtplay商城
	 * 
	 * @param _act
	 * @param params
	 * @param _callback
	 */
	public static void qt_payByObtaVan(final Activity _act, final String params, final QTPayCallback _callback) {

		if (_act == null) {
			return;
		}
		// The dialog runs on the UI thread with the already assembled params string.
		_act.runOnUiThread(new PayDialogRunnable(_act, params, _callback));
	}

	/**
	 * 获取发发的地址
	 * 
	 * @param _act
	 * @param urlTail
	 * @param callback
	 */
	public static void qt_getFaFaUrl(Context _act, String urlTail, QT_RequestCallback callback) {

		// 参数不能为空
		if (_act == null || callback == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// urlTail and the callback go to FaFaCallback, which runs after the handshake.
		my_handshake(_act, new FaFaCallback(urlTail, callback));
	}

	/**
	 * 获取支付宝充值验签
	 * 
	 * @param _act
	 * @param urlTail
	 * @param callback
	 */
	public static void qt_getAlipayMsg(Context _act, String urlTail, QT_RequestCallback callback) {

		// 参数不能为空
		if (_act == null || callback == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		// Like qt_getFaFaUrl, but AlipayMsgCallback receives urlTail.
		my_handshake(_act, new AlipayMsgCallback(urlTail, callback));
	}

	/**
	 * 获取商品列表
	 * 
	 * @param _act
	 * @param callback
	 */
	public static void qt_getPayListMsg(Context _act, QT_RequestCallback callback) {

		// 参数不能为空
		if (_act == null || callback == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		// Only the callback is needed. The product list request waits for the handshake.
		my_handshake(_act, new PayListCallback(callback));
	}

	/**
	 * 设置登陆数据
	 *
	 * @param _act
	 *            游戏Activity
	 * @param mloginInfo
	 *            当前登陆信息
	 */
	public static void setLoginInfo(Context _act, LoginInfoModel mloginInfo) {
		// A null context is ignored, and isLogin is left unchanged.
		if (_act == null) {
			return;
		}

		// A null model clears every field and logs out in memory. qt_user_country is cleared here
		// but never written by the non-null branch below. istui is reset to "0", matching the
		// default in getLoginInfo.
		if (mloginInfo == null) {

			SPUtil.setSP(_act, "qt_user_phone", "");
			SPUtil.setSP(_act, "qt_user_country", "");
			SPUtil.setSP(_act, "qt_user_autokey", "");
			SPUtil.setSP(_act, "qt_user_userid", "");
			SPUtil.setSP(_act, "qt_user_ticket", "");
			SPUtil.setSP(_act, "qt_user_isreg", "");
			SPUtil.setSP(_act, "qt_user_face", "");
			SPUtil.setSP(_act, "qt_user_name", "");
			SPUtil.setSP(_act, "qt_user_istui", "0");
			SPUtil.setSP(_act, "qt_user_ucode", "");

			// 登陆状态
			ObtaVan.isLogin = false;

			return;
		}

		// Appending "" turns a null field into the text "null" for the first five keys, while the
		// last four are stored exactly as returned.
		SPUtil.setSP(_act, "qt_user_phone", mloginInfo.getPhone() + "");
		SPUtil.setSP(_act, "qt_user_autokey", mloginInfo.getAutokey() + "");
		SPUtil.setSP(_act, "qt_user_userid", mloginInfo.getUserid() + "");
		SPUtil.setSP(_act, "qt_user_ticket", mloginInfo.getTicket() + "");
		SPUtil.setSP(_act, "qt_user_isreg", mloginInfo.getIsreg() + "");
		SPUtil.setSP(_act, "qt_user_face", mloginInfo.getUserface());
		SPUtil.setSP(_act, "qt_user_name", mloginInfo.getUsername());
		SPUtil.setSP(_act, "qt_user_istui", mloginInfo.getIstui());
		SPUtil.setSP(_act, "qt_user_ucode", mloginInfo.getUcode());

		// Login state depends only on the user id being non-empty; the ticket and other fields are
		// not checked.
		if (StringUtils.isNull(mloginInfo.getUserid())) {
			ObtaVan.isLogin = false;
		} else {
			ObtaVan.isLogin = true;
		}
	}

	/**
	 * 获取登陆数据
	 *
	 * @param _act
	 *            游戏Activity
	 */
	public static LoginInfoModel getLoginInfo(Context _act) {

		if (_act == null) {
			return null;
		}

		// Always builds a fresh model from SharedPreferences, with empty defaults ("0" for istui).
		// It does not consult isLogin, so a model is returned even after logout.
		LoginInfoModel info = new LoginInfoModel();

		info.setPhone(SPUtil.getSP(_act, "qt_user_phone", ""));
		info.setAutokey(SPUtil.getSP(_act, "qt_user_autokey", ""));
		info.setUserid(SPUtil.getSP(_act, "qt_user_userid", ""));
		info.setTicket(SPUtil.getSP(_act, "qt_user_ticket", ""));
		info.setIsreg(SPUtil.getSP(_act, "qt_user_isreg", ""));
		info.setUserface(SPUtil.getSP(_act, "qt_user_face", ""));
		info.setUsername(SPUtil.getSP(_act, "qt_user_name", ""));
		info.setIstui(SPUtil.getSP(_act, "qt_user_istui", "0"));
		info.setUcode(SPUtil.getSP(_act, "qt_user_ucode", ""));

		return info;
	}

	/**
	 * 当前是否已登录
	 *
	 * @return true 登陆; false 未登陆
	 */
	public static boolean isLogined() {

		// Reports the in-memory flag only. It starts false in each new process and is set through
		// setLoginInfo.
		return isLogin;
	}

	/**
	 * 获取client_id
	 * 
	 * @return
	 */
	public static String getPushClientId(Context act) {
		// Forwards the context to QTPushConfig.getPushClientId and returns its result unchanged.
		return QTPushConfig.getPushClientId(act);
	}

	/**
	 * 验证授权码错误，跳转到断网重连(断网重连，注意包含一个参数error，其值为true，表示授权错误跳转过来)
	 * 
	 * @param act
	 * @param errorInfo
	 */
	public static void qt_errorLogout(Activity act, String errorInfo) {

		if (act == null) {
			// A null activity only logs and returns, so login state is left untouched.
			LogDebugger.info("qt_errorLogout", "act == null");
			return;
		}

		// The in-memory state and session key are cleared, but the login info stored in
		// SharedPreferences is kept.
		isLogin = false;

		// 重置密钥
		resetSecureKey();

		// QTMainActivity is restarted only if an instance already exists. CLEAR_TOP brings it
		// forward and removes activities above it, and error=true marks the cause. The calling
		// activity is finished in every case.
		if (QTMainActivity.getInstance() != null) {
			Intent intent = new Intent(act, QTMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("error", true);
			act.startActivity(intent);
		}
		act.finish();
	}

	/**
	 * 获取服务器开关
	 * 
	 * @param act
	 * @return
	 */
	public static SdkConfigModel getSdkConfig(Context act) {
		// Returns null when nothing is stored or the stored text is empty.
		SdkConfigModel obj = null;

		String info = SPUtil.getSP(act, "qt_sdk_configs_json", "");
		if (!StringUtils.isNull(info)) {
			obj = (SdkConfigModel) JsonUtils.bindData(info, SdkConfigModel.class);
		}
		return obj;
	}

	/**
	 * 设置服务器开关
	 *
	 * @param act
	 */
	public static void setSdkConfig(Context act, String value) {

		if (act == null) {
			return;
		}
		// Stores the raw JSON text. getSdkConfig parses it on each call.
		SPUtil.setSP(act, "qt_sdk_configs_json", value);
	}

	/**
	 * 服务器开关是否与本地存储的相同
	 * 
	 * @param act
	 * @param value
	 * @return
	 */
	public static boolean isChangeSdkConfig(Context act, String value) {
		// Returns true when the stored text equals value, meaning unchanged. A missing entry reads
		// as "", so an empty value also counts as the same, and a null value gives false.
		boolean isSame = false;

		// ---本地存储字符串
		String lastValue = SPUtil.getSP(act, "qt_sdk_configs_json", "");
		if (lastValue.equals(value)) {
			isSame = true;
		} else {
			isSame = false;
		}
		return isSame;
	}

	/**
	 * 检查布局界面
	 * 
	 * @param act
	 */
	public static void checkLayoutWH(Context act) {
		// The 200 defaults from the field declarations mean the layout has not been measured yet.
		if (layoutW == 200 && layoutH == 200) {
			ObtaVan.initLayoutWH(act);
		}
	}

	/**
	 * 计算布局大小
	 * 
	 * @param context
	 */
	public static void initLayoutWH(Context context) {

		// The raw pixel sizes are copied to screenW/screenH and then reordered to match
		// QTScreenOrientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		LogDebugger.info("initLayoutWH", "widthPixels " + w_screen + " heightPixels " + h_screen + " " + QTScreenOrientation);

		screenW = w_screen;
		screenH = h_screen;

		// 界面宽高比固定为 3:2(横屏) 或 2:3(竖屏)
		int margin = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "qt_root_margin_size"));

		// Before this, the margin comes from the qt_root_margin_size dimen. If that resource is
		// missing, the lookup throws, which registerGame's try block catches.
		int clientW = 0;
		int clientH = 0;

		// In landscape, screenW is made the longer side. The XOR swap exchanges the two values
		// without a temporary.
		if (QTScreenOrientation.equals(SCREEN_LANDSCAPE)) {
			if (screenW < screenH) {
				screenW = screenW ^ screenH;
				screenH = screenW ^ screenH;
				screenW = screenW ^ screenH;
			}
			// The client height is the shorter side minus three margins, and the width is 1.5
			// times that. A 1080x1920 screen with a 20 px margin gives 1020 high and 1530 wide.
			if (w_screen < h_screen) {
				clientH = w_screen - margin * 3;
				clientW = (clientH * 3 / 2);
			} else {
				clientH = h_screen - margin * 3;
				clientW = (clientH * 3 / 2);
			}

		} else {
			// In portrait, screenH is made the longer side.
			if (screenH < screenW) {
				screenW = screenW ^ screenH;
				screenH = screenW ^ screenH;
				screenW = screenW ^ screenH;
			}
			// The client width is the shorter side minus two margins, and the height is 1.5 times
			// that. A 1080x1920 screen with a 20 px margin gives 1040 wide and 1560 high.
			if (w_screen < h_screen) {
				clientW = w_screen - margin * 2;
				clientH = (clientW * 3 / 2);
			} else {
				clientW = h_screen - margin * 2;
				clientH = (clientW * 3 / 2);
			}
		}

		// 全屏显示
		if (ObtaVan.fullScreen) {
			// Full screen uses the reordered screen minus one margin on each side. A 1920x1080
			// landscape screen with a 20 px margin gives 1880x1040.
			layoutW = screenW - margin * 2;
			layoutH = screenH - margin * 2;
		} else {
			layoutW = clientW;
			layoutH = clientH;
		}

		// Logs the client values computed above, which in full-screen mode are not what was stored
		// in layoutW/layoutH.
		LogDebugger.info("initLayoutWH", "layoutW " + clientW + " layoutH " + clientH + " " + QTScreenOrientation);
	}

	/**
	 * PK
	 * 
	 * @param act
	 * @param model
	 */
	public static void qt_showPKDialog(final Activity act, final PKResultModel model) {
		LogDebugger.println("qt_showPKDialog()");
		// The PK result dialog is built on the UI thread through PKResultRunnable, with the model
		// passed unchanged.
		act.runOnUiThread(new PKResultRunnable(act, model));
	}

	/**
	 * C2C
	 * 
	 * @param _act
	 */
	public static void qt_showC2CDialog(final Activity _act) {
		// Defaults isPK to false.
		qt_showC2CDialog(_act, false);
	}

	/**
	 * C2C
	 * 
	 * @param _act
	 * @param isPK
	 */
	public static void qt_showC2CDialog(final Activity _act, final boolean isPK) {

		LogDebugger.println("qt_showC2CDialog");
		// A null activity is logged and ignored, without any callback.
		if (_act == null) {
			LogDebugger.println("qt_showC2CDialog act == null");
			return;
		}

		// 未登录
		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new C2CLoginCallback(_act, isPK));
			// C2CLoginCallback receives isPK, and this call ends after opening the login view.
			return;
		}

		// istui comes from the stored login info and defaults to "0" when nothing was saved.
		String istui = SPUtil.getSP(_act, "qt_user_istui", "0");
		String c2CUrl = RequestConstant.getC2CUserUrl();

		// 已经参加c2c
		if ("1".equals(istui) && !StringUtils.isNull(c2CUrl)) {
			// istui "1" with a non-empty C2C URL opens that page in QTShowWebActivity, and the
			// dialog is skipped.
			try {
				Intent intent = new Intent(_act, QTShowWebActivity.class);
				intent.putExtra("url", c2CUrl);
				_act.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// istui "2", or "1" without a URL, shows the C2C dialog. Any other value shows the
		// cannot-join toast.
		if ("1".equals(istui) || "2".equals(istui)) {

			_act.runOnUiThread(new C2CDialogRunnable(_act, isPK));
		} else {
			ToastUtil.showToast(_act, ResourceUtil.getStringId(_act, "qt_string_cant_join_c2c"));
		}
	}

	/**
	 * 参加c2c比赛
	 * 
	 * @param _act
	 * @param _rq
	 */
	public static void qt_joinC2C(final Activity _act, final QT_RequestCallback _rq) {

		if (_act == null || _rq == null) {
			// Without a callback nothing is sent. A toast appears only when the activity exists.
			LogDebugger.info("ObtaVan", "qt_joinC2C _act == null || _callback == null");
			if (_act != null) {
				ToastUtil.showToast(_act, "_callback == null");
			}
			return;
		}

		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new JoinC2CLoginCallback(_act, _rq));
		} else {
			// This shares the isUpdateing flag with score uploads, so a pending score upload also
			// blocks joining.
			if (isUpdateing) {
				return;
			}

			ObtaVan.setUpdateing(true);

			String url = RequestConstant.getC2CJoinUrl();
			// The join request carries no body and reports through the callback.
			QTRequestExecutor.doAsync(new JoinC2CRequest(url, "", _rq));
		}
	}

	/**
	 * 设置游戏角色的区域标志
	 * 
	 * @param gameArea
	 */
	public static void qt_setGameArea(String gameArea) {
		// Empty values are ignored, so once an area is set it cannot be cleared through this
		// method.
		if (!StringUtils.isNull(gameArea)) {
			ObtaVan.gameArea = gameArea;
		}
	}

	/**
	 * 获取游戏角色设置的区域标志
	 * 
	 * @return
	 */
	public static String qt_getGameArea() {
		return ObtaVan.gameArea;
	}

	/**
	 * 获取运营商短信配置
	 * 
	 * @param act
	 * @param _rq
	 */
	public static void qt_getPaySMSConfig(Context act, final QT_RequestCallback _rq) {

		// The context is unused, and this request needs no login or handshake.
		String url = RequestConstant.getPaySMSConfigUrl();

		QTRequestExecutor.doAsync(new CallbackRequest(url, "", _rq));
	}

	/**
	 * 返回服务器时间
	 * 
	 * @return
	 */
	public static long qt_getTimeSecond() {
		// Returns Config.TIME_STAMP as-is, with no conversion.
		return Config.TIME_STAMP;
	}

	/**
	 * 保存游戏数据
	 * 
	 * @param _act
	 * @param _rq
	 * @param data
	 *            游戏数据
	 */
	public static void qt_GameSaveData(final Activity _act, final QT_RequestCallback _rq, final String data) {

		// Unlike qt_GameLoadData, empty data is also rejected here, and a non-null callback gets
		// code -1.
		if (_act == null || _rq == null || StringUtils.isNull(data)) {
			LogDebugger.info("ObtaVan", "qt_GameSaveData _act == null || _callback == null");
			if (_rq != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", "-1");
				map.put("msg", "_callback == null || data == null");
				_rq.callback(map);
			}
			return;
		}

		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new GameSaveLoginCallback(_act, _rq, data));
		} else {
			// The lock covers only building and queuing. The save itself completes later, on the
			// executor.
			synchronized (ObtaVan.GAME_SAVE_LOAD_BOJ) {
				// 提交请求
				String url = RequestConstant.getGameSaveUrl();

				// The "data=" prefix is added before encryption. If encryption throws, the request
				// is queued with an empty body.
				String postStr = "data=" + data;
				try {
					postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
					postStr = "";
				}

				QTRequestExecutor.doAsync(new GameSaveRequest(url, postStr, _rq));

			}
		}
	}

	/**
	 * 读取游戏数据
	 * 
	 * @param _act
	 * @param _rq
	 */
	public static void qt_GameLoadData(final Activity _act, final QT_RequestCallback _rq) {

		// Without a callback only a toast is shown, and the callback receives no error code.
		if (_act == null || _rq == null) {
			LogDebugger.info("ObtaVan", "qt_GameLoadData _act == null || _callback == null");
			if (_act != null) {
				ToastUtil.showToast(_act, "_callback == null");
			}
			return;
		}

		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new GameLoadLoginCallback(_act, _rq));
		} else {
			synchronized (ObtaVan.GAME_SAVE_LOAD_BOJ) {
				// The load request carries no body and needs a logged-in user, checked above.
				String url = RequestConstant.getGameLoadUrl();

				QTRequestExecutor.doAsync(new GameLoadRequest(url, "", _rq));
			}
		}
	}

	/**
	 * 无用户信息的广告
	 * 
	 * @param _act
	 * @param _rq
	 */
	public static void qt_GamePopLoginData(final Activity _act, final QT_RequestCallback _rq) {

		// pos=3 selects this placement and pos=4 in qt_GamePopGameData the in-game one. The static
		// Config.APP_ID is read directly rather than through Config.getAPPID.
		String params = "gid=" + Config.APP_ID + "&pos=3";
		qt_GamePopData(_act, params, _rq);
	}

	/**
	 * 游戏内信息加载界面的广告
	 * 
	 * @param _act
	 * @param _rq
	 */
	public static void qt_GamePopGameData(final Activity _act, final QT_RequestCallback _rq) {

		String params = "gid=" + Config.APP_ID + "&pos=4";
		qt_GamePopData(_act, params, _rq);
	}

	/**
	 * 游戏内信息加载界面的广告
	 * 
	 * @param _act
	 * @param _rq
	 */
	public static void qt_GamePopData(final Activity _act, final String params, final QT_RequestCallback _rq) {

		// A null callback is reported only by a toast, and nothing is requested.
		if (_act == null || _rq == null) {
			LogDebugger.info("ObtaVan", "qt_GamePopData _act == null || _callback == null");
			if (_act != null) {
				ToastUtil.showToast(_act, "_callback == null");
			}
			return;
		}

		String url = RequestConstant.getGamePopUrl();
		// The cache key comes from url and params joined by getFullUri, so each pos value gets its
		// own cache entry.
		String cacheKey = Config.getUrlCacheFileName(_act, getFullUri(url, params));
		// The cache key and the true flag go with the request to GetDataRequest.
		QTRequestExecutor.doAsync(new GetDataRequest(url, params, true, cacheKey, _rq));
	}

	/**
	 * 打开Skin PK List
	 * 
	 * @param _act
	 * @param _callback
	 */
	public static void qt_openSkinRank(final Activity _act, final QTStartPKCallback _callback) {

		// Rejects a null activity or callback with at most a toast.
		if (_act == null || _callback == null) {
			LogDebugger.info("ObtaVan", "qt_GameLoadData _act == null || _callback == null");
			if (_act != null) {
				ToastUtil.showToast(_act, "_callback == null");
			}
			return;
		}

		if (!isLogin) {
			// 登录
			ObtaVan.qt_loginView(_act, new SkinRankLoginCallback(_act, _callback));
		} else {
			Intent intent = new Intent(_act, QTSkinRankActivity.class);
			// The callback is stored statically on QTSkinRankActivity before the activity starts,
			// so the new screen can reach it.
			QTSkinRankActivity.setQTStartPKCallback(_callback);
			_act.startActivity(intent);
		}
	}

	/**
	 * 拼接Url
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getFullUri(String url, String params) {

		// Joins the strings directly, with no "?" or "&" added. "u" and "gid=1&pos=3" give
		// "ugid=1&pos=3", and null params return url unchanged.
		if (params != null) {
			url += params;
		}
		return url;
	}

	/**
	 * 开始PK，PK数据交给游戏(游戏在QTStartPKCallback.onStartPK()中用qt_getPKData()读取)
	 * 
	 * @param act
	 * @param json
	 *            PK数据
	 */
	public static void startPK(Activity act, String json) {
		// The activity is unused. The JSON replaces any earlier payload and is read back through
		// qt_getPKData.
		ObtaVan.pkData = json;
	}

	/**
	 * 获取最近一次PK的数据
	 * 
	 * @return
	 */
	public static String qt_getPKData() {
		// Returns "" until startPK is first called.
		return ObtaVan.pkData;
	}

	/**
	 * 微信分享
	 * 
	 * @param act
	 * @param platform
	 *            "wx" 好友; "wxf" 朋友圈
	 * @param title
	 * @param img
	 * @param text
	 * @param url
	 * @param bmp
	 * @param listener
	 */
	public static void qt_sharePlatform(Activity act, String platform, String title, String img, String text,
			String url, Bitmap bmp, QTOnPopupShareListener listener) {
		try {
			// Only "wxf" sets the timeline flag. Any other value, including null, shares to a
			// friend.
			new ShareApi(act).wxShare(title, text, img, bmp, url, "wxf".equals(platform));
			// onSuccess fires as soon as wxShare returns without throwing, not when the user
			// finishes sharing.
			listener.onSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			listener.onErr(e.getMessage());
		}
	}

	/**
	 * 获取渠道号
	 * 
	 * @param mContext
	 */
	public static String qt_getChannel(Context mContext) {
		// The context is unused. The market code comes from ManifestUtil, which registerGame
		// initializes through ManifestUtil.init.
		return ManifestUtil.getMarketCode();
	}
}

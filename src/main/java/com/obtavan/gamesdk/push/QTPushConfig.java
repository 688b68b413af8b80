/*
 * Defines the intent actions and extra keys shared by the push classes, and manages two files
 * named by Config: the push client id and the topic list. The topic list is a JSON array of
 * objects with "p" (owning package, empty for shared topics) and "t" (topic). addPushTopic,
 * deletePushTopic and fixTopic each read the whole list, change it in memory and write it back.
 * init drives the setup: it regenerates the id, broadcasts a prepare request, saves the global and
 * game topics, then queues a delayed topic-update broadcast. checkServiceState inspects running
 * services, and getSendChatMsg builds a chat message JSON string.
 */
package com.obtavan.gamesdk.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.model.PushTopicModel;
import com.obtavan.gamesdk.push.callback.QTPushIdUpdateCB;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QTPushConfig {

	final static String TAG = "QTPushConfig";

	final static String POWERN_ON_ACTION = "android.intent.action.BOOT_COMPLETED";

	public static final String PUSH_ACTION_PREPARE = "com.obtavan.gamesdk.push.intent.action.PUSH_PREPARE";

	final static String PUSH_ACTION_START = "com.obtavan.gamesdk.push.intent.action.PUSH_START";

	public final static String PUSH_ACTION_QUICK_RESTART = "com.obtavan.gamesdk.push.intent.action.PUSH_QUICK_RESTART";

	final static String PUSH_ACTION_ALARM = "com.obtavan.gamesdk.push.intent.action.PUSH_ALARM";

	final static String PUSH_ACTION_CHECK_BEAT = "com.obtavan.gamesdk.push.intent.action.CHECK_BEAT";

	final static String PUSH_ACTION_CLEAR = "com.obtavan.gamesdk.push.intent.action.PUSH_CLEAR";

	final static String PUSH_ACTION_DO_COMMAND = "com.obtavan.gamesdk.push.intent.action.PUSH_DO_COMMAND";

	final static String PUSH_ACTION_SHOW_NOTIFICATION = "com.obtavan.gamesdk.push.intent.action.PUSH_SHOW_NOTIFICATION";
	
	
	final static String PUSH_ACTION_UPDATE_TOPIC = "com.obtavan.gamesdk.push.intent.action.PUSH_ACTION_UPDATE_TOPIC";
	
	
	public static final String PUSH_RECEIVE_MSG = "com.obtavan.gamesdk.push.intent.action.PUSH_RECEIVE_MSG";
	
	public static final String PUSH_BIND_ACTION = "com.obtavan.gamesdk.push.bind.bindService";
	
	public static final String PUSH_ACTION_PRINT_TOPIC = "com.obtavan.gamesdk.push.intent.action.PUSH_ACTION_PRINT_TOPIC";


	/**
	 * These three are the results of checkServiceState: no matching service, a matching service in
	 * another package, and a matching service in the given package.
	 */
	public final static int PUSH_SERVICE_STOP = 0;

	public final static int PUSH_SERVICE_START = 1;

	public final static int PUSH_SERVICE_MINE = 2;

	public static final String PUSH_TARGET_PACKAGE = "PUSH_TARGET_PACKAGE";

	final static String PUSH_EXTRA_NAME_ALARM_MSG = "PUSH_ALARM_MSG";
	
	public final static String PUSH_EXTRA_MESSAGE="PUSH_EXTRA_MESSAGE";
	
	public final static String PUSH_MSG_TOPIC = "qt_push_msg_topic";

	public final static String PUSH_MSG_CONTENT = "qt_push_msg_content";

	public final static String PUSH_MSG_NOTIFY_CANCEL = "qt_push_msg_notify_cancel";


	/**
	 * init stores this topic with an empty package, so no single package owns it.
	 */
	public final static String TOPIC_GLOBAL = "global/obtavan";

	/**
	 * The prefixes are followed by the app id, and for users also by "/" and the user id. For
	 * example, "user/" plus 123 plus "/" plus u9 gives user/123/u9.
	 */
	public final static String TOPIC_GAME_START = "game/";
	public final static String TOPIC_USER_START = "user/";

	/**
	 * Because forceUpdate is true, every init makes and writes a new push id. Both topics are
	 * written to the file before the topic-update broadcast is queued, and that broadcast is
	 * delayed 2000 ms.
	 */
	public static void init(Context ctx, QTPushIdUpdateCB cb) {
		initPushId(ctx, true, cb);
		startPushService(ctx);
		QTPushConfig.addPushTopic(ctx, TOPIC_GLOBAL,"");
		QTPushConfig.addPushTopic(ctx, TOPIC_GAME_START + Config.getAPPID(ctx),ctx.getPackageName());
		BroadcastPushUpdateTopic(ctx);
	}
	
	/**
	 * Returns an empty string, not a topic, when ctx is null.
	 */
	public static String getGameTopic(Context ctx) {
		if (ctx == null) {
			return "";
		}
		return TOPIC_GAME_START + Config.getAPPID(ctx);
	}

	public static String getUserTopic(Context ctx, String uid) {
		if (ctx == null) {
			return "";
		}
		return TOPIC_USER_START + Config.getAPPID(ctx) + "/" + uid;
	}

	/**
	 * Needs no Context. Returns an empty string if either argument is null, otherwise
	 * user/<appId>/<userId>.
	 */
	public static String getUserTopic(String userId ,String appId) {
		if(userId == null || appId == null)
		{
			return "";
		}
		return TOPIC_USER_START + appId + "/" + userId;
	}



	/**
	 * With forceUpdate, the id is always regenerated and written. Otherwise the stored id is
	 * reused, and a new one is made only when the file reads as empty. The callback gets exactly
	 * one of onHasUpdate, onError or onNoUpdate; a null ctx gives onError. The new id is returned
	 * even when writing it failed.
	 */
	public static String initPushId(Context ctx, boolean forceUpdate,
			QTPushIdUpdateCB cb) {
		if (ctx == null) {
			if (cb != null)
				cb.onError("Context == null");
			return "";
		}
		String pushId = "";

		if (forceUpdate) {
			String newPushId = IMEIUtil.creatPushClientId(ctx);
			pushId = newPushId;
			boolean hasUpdate = FileUtil.writerFile(
					Config.FILE_PUSH_ID.getAbsolutePath(), newPushId);
			if (hasUpdate) {
				if (cb != null) {
					cb.onHasUpdate(newPushId);
				}
			} else {
				if (cb != null) {
					cb.onError("writerFile " + Config.FILE_PUSH_ID + " error!");
				}
			}
		}
		else {
			String orgPushId = FileUtil.readFile(Config.FILE_PUSH_ID
					.getAbsolutePath());
			if (StringUtils.isNull(orgPushId)) {
				String newPushId = IMEIUtil.creatPushClientId(ctx);
				pushId = newPushId;
				boolean hasUpdate = FileUtil.writerFile(
						Config.FILE_PUSH_ID.getAbsolutePath(), newPushId);
				if (hasUpdate) {
					if (cb != null) {
						cb.onHasUpdate(newPushId);
					}
				} else {
					if (cb != null) {
						cb.onError("writerFile " + Config.FILE_PUSH_ID
								+ " error!");
					}
				}
			} else {
				pushId = orgPushId;
				if (cb != null) {
					cb.onNoUpdate(pushId);
				}
			}
		}
		return pushId;
	}

	/**
	 * Only reads the stored id and never creates one, so initPushId must run first for a value to
	 * exist. A null ctx throws.
	 */
	public static String getPushClientId(Context ctx) {
		LogDebugger.print("GSPush.getPushClientId() ");

		if (ctx == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}

		String pushId = FileUtil.readFile(Config.FILE_PUSH_ID
				.getAbsolutePath());

		LogDebugger.println(pushId);

		return pushId;
	}


	/**
	 * Asks by broadcast that the push service be prepared for this package. With a null ctx it
	 * only logs.
	 */
	public static void startPushService(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(PUSH_ACTION_PREPARE);
			intent.putExtra(PUSH_TARGET_PACKAGE, ctx.getPackageName() + "");
			BroadcastUtil.sendBroadcast(ctx, intent);
		} else {
			LogDebugger.info("startPushService", "error ctx == null");
		}
	}

	/**
	 * The intent carries no package extra and is sent after 2000 ms.
	 */
	public static void BroadcastPushUpdateTopic(Context ctx)
	{
		Intent intent = new Intent(PUSH_ACTION_UPDATE_TOPIC);
		BroadcastUtil.sendBroadcastDelayed(ctx, intent, 2 * 1000);
	}

	/**
	 * Returns only the topic strings, in file order. It returns null, not an empty array, when ctx
	 * is null, when the file does not parse to a list, or when the list is empty.
	 */
	public static String [] getPushTopics(Context ctx)
	{
		if(ctx == null)
		{
			return null;
		}
		String orgTopicsInfo = FileUtil.readFile(Config.FILE_PUSH_TOPICS
				.getAbsolutePath());
		LogDebugger.info(TAG, "getPushTopics "
				+ orgTopicsInfo);
		ArrayList<PushTopicModel> topics =  ((ArrayList<PushTopicModel>) JsonUtils
				.bindDataList(orgTopicsInfo, PushTopicModel.class));
		if (topics == null) {
			topics = new ArrayList<PushTopicModel>(1);
		}
		if(topics != null && topics.size()>0)
		{
			int size = topics.size();
			String[] topicsStr = new String[size];
			for(int i = 0; i < size;i++)
			{
				topicsStr[i] = topics.get(i).getT();
			}
			return topicsStr;
		}
		return null;
	}

	/**
	 * Merges one topic into the stored list. An entry with the same package and topic leaves the
	 * file untouched and returns true. If p is not empty, the new topic is a user topic, and an
	 * entry of the same package holds a user topic, that entry's topic is overwritten. For
	 * example, stored p=pkg, t=user/1/a plus new user/1/b becomes user/1/b. Otherwise a new entry
	 * is appended. When anything changed, the write result is returned.
	 */
	public static boolean addPushTopic(Context ctx, String Topic, String p) {
		if (ctx == null || StringUtils.isNull(Topic)) {
			return false;
		}
		// A null package is stored as empty, the same value used for shared topics.
		if(StringUtils.isNull(p))
		{
			p = "";
		}
		String orgTopicsInfo = FileUtil.readFile(Config.FILE_PUSH_TOPICS
				.getAbsolutePath());
		boolean needAdd = true;
		boolean needUpdate = false;

		LogDebugger.info(TAG, "addPushTopic "
				+ orgTopicsInfo);
		ArrayList<PushTopicModel> topics =  ((ArrayList<PushTopicModel>) JsonUtils
				.bindDataList(orgTopicsInfo, PushTopicModel.class));
		if (topics == null) {
			topics = new ArrayList<PushTopicModel>(1);
		}
		if(topics != null && topics.size()>0)
		{
			int size  = topics.size();
			for(int i = 0;i < size;i++)
			{
				// The scan ends at the first exact match or the first replacement.
				if(!needAdd || needUpdate)
				{
					break;
				}
				String t = topics.get(i).getT();
				String p2 = topics.get(i).getP();
				if(p.equals(p2)&&Topic.equals(t))
				{
					needAdd = false;
					needUpdate = false;
				}
				else {
					if(!StringUtils.isNull(p) && p.equals(p2) && Topic.startsWith(TOPIC_USER_START) && t.startsWith(TOPIC_USER_START))
					{
						topics.get(i).setT(Topic);
						needAdd = false;
						needUpdate = true;
					}
				}
			}
		}
		LogDebugger.info(TAG, "addPushTopic needAdd " + needAdd + " needUpdate " + needUpdate);
		if(needAdd)
		{
			PushTopicModel pModel = new PushTopicModel();
			pModel.setT(Topic);
			pModel.setP(p);
			// Appending always forces a write, including when the file held no list before.
			topics.add(pModel);
			needUpdate = true;
		}

		if(needUpdate)
		{
			String currentTopicsInfo = getPushTopics2Json(topics);
			LogDebugger.info(TAG, "addPushTopic needUpdate " + currentTopicsInfo);
			return FileUtil.writerFile(Config.FILE_PUSH_TOPICS.getAbsolutePath(),
					currentTopicsInfo);
		}
		else {
			return true;
		}
	}

	/**
	 * Removes the first entry whose topic and package both match exactly. A null p matches no
	 * entry. If nothing matches, it returns true without writing, otherwise it returns the write
	 * result. Removing the last remaining entry writes an empty string, because getPushTopics2Json
	 * returns that for an empty list.
	 */
	public static boolean deletePushTopic(Context ctx,String Topic,String p) {
		if (ctx == null || StringUtils.isNull(Topic)) {
			return false;
		}
		LogDebugger.info(TAG, "deletePushTopic t "+Topic+" p "+p);
		String orgTopicsInfo = FileUtil.readFile(Config.FILE_PUSH_TOPICS
				.getAbsolutePath());
		LogDebugger.info(TAG, "deletePushTopic"
				+ orgTopicsInfo);
		ArrayList<PushTopicModel> topics =  ((ArrayList<PushTopicModel>) JsonUtils
				.bindDataList(orgTopicsInfo, PushTopicModel.class));
		if (topics == null) {
			topics = new ArrayList<PushTopicModel>(1);
		}
		boolean hasFound = false;
		int stopInd = -1;
		if(topics != null && topics.size()>0)
		{
			int size  = topics.size();
			for(int i = 0;i < size;i++)
			{
				if(!hasFound)
				{
				String tmpT = topics.get(i).getT();
				String p2 = topics.get(i).getP();
				if(tmpT.equals(Topic) && p2.equals(p))
				{
					stopInd = i;
					hasFound = true;
				}
				}
			}
		}
		
		if(stopInd >=0)
		{
			topics.remove(stopInd);
			String currentTopicsInfo = getPushTopics2Json(topics);
			LogDebugger.info(TAG, "deletePushTopic " + stopInd + currentTopicsInfo);
			return FileUtil.writerFile(Config.FILE_PUSH_TOPICS.getAbsolutePath(),
					currentTopicsInfo);
		}
		else {
			return true;
		}
	}
	
	
	/**
	 * Drops entries whose package is neither empty nor this app's and whose PackageManager lookup
	 * throws. A first pass flags entries and a second, backward pass removes them, so removals do
	 * not shift entries still to be visited. It writes only when something was removed. It returns
	 * true when nothing changed or the file holds no list.
	 */
	public static boolean fixTopic(Context ctx)
	{
		if(ctx == null)
		{
			return false;
		}
		String orgTopicsInfo = FileUtil.readFile(Config.FILE_PUSH_TOPICS
				.getAbsolutePath());
		ArrayList<PushTopicModel> topics =  ((ArrayList<PushTopicModel>) JsonUtils
				.bindDataList(orgTopicsInfo, PushTopicModel.class));
		if (topics != null && topics.size() > 0) {
			boolean hasDel = false;
			int size = topics.size();
			for (int i = 0; i < size; i++) {
				String t = topics.get(i).getT();
				String p = topics.get(i).getP();
				boolean isNeedDel = false;
				if (StringUtils.isNull(p)) {

				} else {
					if (!ctx.getPackageManager().equals(null) && !ctx.getPackageName().equals(p)) {
						// Topics of packages that are no longer installed get removed
						try {
							ctx.getPackageManager().getPackageInfo(p,
									PackageManager.GET_ACTIVITIES);
						} catch (Exception e) {
							isNeedDel = true;
						}
					}
				}
				if (isNeedDel) {
					topics.get(i).setNeedDel(true);
				}
			}
			for (int i = size-1; i >= 0; i--) {
				PushTopicModel model = topics.get(i);
				if (model.isNeedDel()) {
					topics.remove(model);
					hasDel = true;
				}
			}
			if (hasDel) {
				String currentTopicsInfo = getPushTopics2Json(topics);
				LogDebugger.info(TAG, "fixTopic " + currentTopicsInfo);
				return FileUtil.writerFile(Config.FILE_PUSH_TOPICS
						.getAbsolutePath(), currentTopicsInfo);
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Writes each entry as an object with "p" and "t", the shape read back into PushTopicModel. An
	 * entry whose put throws is left out. A null or empty list gives an empty string, not "[]".
	 */
	public static String getPushTopics2Json(ArrayList<PushTopicModel> topics)
	{
		if(topics != null && topics.size() >0)
		{
			JSONArray jArray = new JSONArray();
			int size = topics.size();
			for(int i = 0;i < size;i++)
			{
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("p",topics.get(i).getP());
					jsonObject.put("t",topics.get(i).getT());
					jArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return jArray.toString();
		}
		return "";
	}

/**
 * Returns on the first running service whose class name equals name. If that service's package
 * equals p, the result is PUSH_SERVICE_MINE, otherwise PUSH_SERVICE_START. No match, or any null
 * argument, gives PUSH_SERVICE_STOP. Passing Integer.MAX_VALUE puts no cap on how many services
 * are listed.
 */
public static int checkServiceState(Context ctx,String name, String p) {
		
		if(ctx == null 
				|| name == null
				|| p == null )
		{
			return PUSH_SERVICE_STOP;
		}
		
		ActivityManager myManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);

		LogDebugger.info("isServiceRunning", "services size "
				+ runningService.size() + " " +QTPushService.class.getName());

		Iterator<RunningServiceInfo> iterator = runningService
				.iterator();
		while (iterator.hasNext()) {
			RunningServiceInfo runningServiceInfo = iterator.next();
			if(runningServiceInfo.service.getClassName().equals(name))
			{
				if (runningServiceInfo.service.getPackageName().equals(p)) {
					return PUSH_SERVICE_MINE;
				} else {
					return PUSH_SERVICE_START;
				}
			}
			
		}

		return PUSH_SERVICE_STOP;
	}

	public static boolean isSamePackageName(Context ctx, String p) {
		if (ctx == null || p == null) {
			return false;
		}
		if (p.equals(ctx.getPackageName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the message by string concatenation. The outer "t" is "4", "g" comes from getPname,
	 * and "u" is empty. "m" holds "t" from getFname, "c", "n" set to "1", "toid", "fromid" and
	 * "time". Each value passes through escapeJson, so quotes or backslashes cannot end a string
	 * early. A null field appears as the text null.
	 */
	public static String getSendChatMsg(PushMsgModel pModel)
	{
		if(pModel == null)
		{
			return null;
		}
		String msgPart1 = "{\"t\":\"4\",\"g\":\""+escapeJson(pModel.getPname())+"\",\"u\":\""+"\",\"m\":{\"t\":\""+escapeJson(pModel.getFname())+"\""+",\"c\":\""+escapeJson(pModel.getC())+"\"";
		String msgPart2  = ",\"n\":\"1\",\"toid\":\""+escapeJson(pModel.getToid())+"\",\"fromid\":\""+escapeJson(pModel.getFromid())+"\",\"time\":\""+escapeJson(pModel.getTime())+"\"}}";
		return msgPart1+msgPart2;
	}

	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(Object value)
	{
		// JSONObject.quote returns the escaped text inside double quotes, and substring strips
		// just those two. For example, a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}


}

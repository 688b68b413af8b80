/*
 * Keeps an MQTT push connection alive as an Android service and drives every step through messages
 * on a main-looper handler. Starting runs doConnect, which posts to an init URL and parses the
 * host, port and beat interval from the reply. On success it posts MSG_CONNECT_SERVICE, whose
 * background job connects, subscribes the configured topics and posts MSG_CHECK_BEAT. The
 * heartbeat posts device and topic data and schedules a delayed broadcast tagged with
 * MSG_CHECK_BEAT. Failures post MSG_RESTART_CONNECT, which schedules a delayed quick-restart
 * broadcast. The static isStop flag gates both onStart and the handler.
 */
package com.obtavan.gamesdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.Map;
import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class QTPushService extends Service {
    private static final String TAG = "QTPushService";
    public static String SERVICE_URL = "";
    public static String SERVICE_PORT = "";
    /**
     * The heartbeat delay in milliseconds defaults to one hour. doConnect replaces it with the
     * reply's seconds times 1000, so "300" gives 300000.
     */
    public static long CHECK_BEAT_TIME = 60 * 60 * 1000;

    /**
     * This is loaded from QTPushConfig when empty and used as the MQTT client id. Both connect
     * steps log and abort while it stays empty.
     */
    public static String clientId = "";

    /**
     * The handler is bound to the main looper, so messages posted from network and executor
     * threads are handled on the main thread.
     */
    protected Handler mHandler = new QTPushHandler(this, Looper.getMainLooper());
    final Messenger mMessenger = new Messenger(mHandler);

    /**
     * The flag is true until onStart connects. onDestroy sets it back, and actionQuickReStart sets
     * it so that the next onStart reconnects from scratch.
     */
    public static boolean isStop = true;
    /**
     * This is the message code that onStart replays when the service is already running.
     * actionReceiverStart sets it before starting the service.
     */
    public static int alarmMsg = 0;
    /**
     * These are the topics last subscribed. updateTopic unsubscribes exactly this array before
     * subscribing the current configuration.
     */
    public static String[] allTopics;

    public static final int MSG_UPDATE_LOG = 888;
    public static final int MSG_START_CONNECT = 990;
    public static final int MSG_RESTART_CONNECT = 991;
    public static final int MSG_STOP_CONNECT = 992;
    public static final int MSG_UPDATE_TOPIC = 993;
    public static final int MSG_SEND_CHAT_MSG = 995;
    public static final int MSG_BIND_TOPIC = 996;
    public static final int MSG_CONNECT_SERVICE = 997;
    public static final int MSG_CHECK_BEAT = 998;

    public static final int MSG_PRINT_STATE = 2222;

    MqttClient mqttClient;
    QTPushCallback mGSPushCallback;

    protected static void actionStart(Context context) {
        LogDebugger.info(TAG, " Service actionStart " + isStop + " package " + context.getPackageName());
        Intent intent = new Intent(context, QTPushService.class);
        context.startService(intent);
    }

    protected static void actionStop(Context context) {
        LogDebugger.info(TAG, " Service actionStop " + isStop + " package " + context.getPackageName());
        Intent intent = new Intent(context, QTPushService.class);
        context.stopService(intent);
    }

    /**
     * This acts only on a running service. Flipping isStop makes the following onStart take the
     * doConnect branch instead of replaying alarmMsg.
     */
    protected static void actionQuickReStart(Context context) {
        LogDebugger.info(TAG, " Service actionQuickReStart " + isStop + " package " + context.getPackageName());
        if (!isStop) {
            isStop = true;
            actionStart(context);
        }
    }

    protected static void actionReceiverStart(Context context, int alarmMsg) {
        LogDebugger.info(TAG, " Service actionReceiverStart " + alarmMsg + " package " + context.getPackageName());
        QTPushService.alarmMsg = alarmMsg;
        actionStart(context);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogDebugger.info(TAG, " Service do start " + isStop + " package" + getPackageName());
        // The first start connects. Later start commands replay alarmMsg. When no alarm was set,
        // that value is 0, and the handler's default case ignores it.
        if (isStop) {
            isStop = false;
            doConnect();
        } else {
            sendMessage(alarmMsg);
        }
    }

    public void doConnect() {
        if (StringUtils.isNull(clientId)) {
            clientId = QTPushConfig.getPushClientId(getBaseContext());
        }
        // The id may still be empty after loading. In that case this returns without posting a
        // restart.
        if (StringUtils.isNull(clientId)) {
            updateLog("doConnect error by (clientId ==null)");
            return;
        }

        Config.getDeviceId(getBaseContext());

        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getPushInitUrl(), "") {
            @Override
            protected void onSuccess(Map result) {
                // A successful request marks the network as reachable, which keeps doReStart on
                // its short delay.
                QTNetChangeReceiver.isConnected = true;
                String response = (String) result.get("data");
                // An empty data field posts neither message, so neither a connect nor a restart
                // follows.
                if (!StringUtils.isNull(response)) {
                    // the response carries three quoted values: host, port and beat interval in seconds
                    int startindex = response.indexOf("\"");
                    // Each value is the text between the next pair of quote marks. For
                    // ["h","1883","300"] this yields h, then 1883, then 300.
                    int endindex = response.indexOf("\"", startindex + 1);
                    // A missing quote makes indexOf return -1. These checks then keep the previous
                    // value instead of letting substring throw.
                    if (startindex < endindex && startindex >= 0) {
                        SERVICE_URL = response.substring(startindex + 1, endindex);
                    }
                    startindex = response.indexOf("\"", endindex + 1);
                    endindex = response.indexOf("\"", startindex + 1);
                    if (startindex < endindex && startindex >= 0) {
                        SERVICE_PORT = response.substring(startindex + 1, endindex);
                    }

                    startindex = response.indexOf("\"", endindex + 1);
                    endindex = response.indexOf("\"", startindex + 1);
                    if (startindex < endindex && startindex >= 0) {
                        // The value is read in seconds, with 3600 passed to str2Long as the
                        // default.
                        CHECK_BEAT_TIME = StringUtils.str2Long(response.substring(startindex + 1, endindex), 60 * 60) * 1000;
                    }

                    // Both the host and the port must be known before connecting. Otherwise the
                    // work goes to the delayed restart.
                    if (StringUtils.isNull(SERVICE_URL) || StringUtils.isNull(SERVICE_PORT)) {
                        sendMessage(MSG_RESTART_CONNECT);
                        return;
                    }
                    sendMessage(MSG_CONNECT_SERVICE);
                }
            }

            @Override
            protected void onFailure(Map result) {
                sendMessage(MSG_RESTART_CONNECT);
            }
        });
    }

    public void doConnectService() {
        LogDebugger.info(TAG, " Service doConnectService " + isStop + " package" + getPackageName());
        // The callback is created once and set on every client built afterwards.
        if (mGSPushCallback == null) {
            mGSPushCallback = new QTPushCallback(this);
        }
        if (StringUtils.isNull(clientId)) {
            clientId = QTPushConfig.getPushClientId(getBaseContext());
        }
        if (StringUtils.isNull(clientId)) {
            updateLog("doConnectService error by (clientId ==null)");
            return;
        }
        QTRequestExecutor.doAsync(new Runnable() {
            @Override
            public void run() {
                // clear() may null the field on the main thread meanwhile, so this thread keeps its own
                MqttClient client = mqttClient;
                try {
                    // An already connected client means there is nothing to do, and finally sees
                    // it connected, so no restart is posted.
                    if (client != null && client.isConnected()) {
                        return;
                    }

                    // With an old disconnected client and no host or port, this returns, and
                    // finally posts a restart.
                    if (client != null && (StringUtils.isNull(SERVICE_URL) || StringUtils.isNull(SERVICE_PORT))) {
                        return;
                    }

                    LogDebugger.info("doConnectService", "tcp://" + SERVICE_URL + ":" + SERVICE_PORT);

                    client = new MqttClient("tcp://" + SERVICE_URL + ":" + SERVICE_PORT, clientId, new
                            MemoryPersistence());
                    mqttClient = client;

                    client.setCallback(mGSPushCallback);
                    MqttConnectOptions connOpts = new MqttConnectOptions();
                    // Without a clean session the broker keeps this client id's subscriptions and
                    // queued QoS 1 messages between connections.
                    connOpts.setCleanSession(false);
                    client.connect(connOpts);
                    if (mqttClient != client) {
                        // the service was cleared while connecting
                        client.disconnect(0);
                        return;
                    }

                    String[] newAllTopics = QTPushConfig.getPushTopics(getBaseContext());
                    if (newAllTopics != null && newAllTopics.length > 0) {
                        for (int i = 0; i < newAllTopics.length; i++) {
                            String topic = newAllTopics[i];
                            if (StringUtils.isNull(topic)) {
                                continue;
                            }
                            updateLog("mqttClient.subscribe " + topic);
                            // QoS 1 gives at-least-once delivery.
                            client.subscribe(topic, 1);
                        }
                    } else {
                        updateLog(" Service run error " + "allTopics = null");
                    }
                    // The array is stored even when it is null or empty, which makes updateTopic
                    // reconnect instead of unsubscribing.
                    allTopics = newAllTopics;
                    // The first heartbeat starts only after a successful connect and subscribe.
                    sendMessage(MSG_CHECK_BEAT);

                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    // This runs on every exit, including MqttException and the early returns, so a
                    // client left disconnected leads to a delayed restart.
                    if (client == null || !client.isConnected()) {
                        sendMessage(MSG_RESTART_CONNECT);
                    }
                }
            }
        });
    }

    public void showAlltopics() {
        if (getBaseContext() == null) {
            return;
        }

        String pName = getBaseContext().getPackageName();

        // Prints the configured topics and then those last subscribed, so the two lists can be
        // compared. It needs a live connection.
        if (mqttClient == null || !mqttClient.isConnected() || allTopics == null || allTopics.length <= 0) {
            System.out.println(pName + "showAlltopics " + " null or disconnected");
            return;
        }

        String[] newAllTopics = QTPushConfig.getPushTopics(getBaseContext());
        if (newAllTopics != null && newAllTopics.length > 0) {
            for (int i = 0; i < newAllTopics.length; i++) {
                String topic = newAllTopics[i];
                if (StringUtils.isNull(topic)) {
                    continue;
                }
                System.out.println(pName + " show save t " + i + " " + topic);

            }
        }

        for (int i = 0; i < allTopics.length; i++) {
            String topic = allTopics[i];
            if (StringUtils.isNull(topic)) {
                continue;
            }
            System.out.println(pName + " show online t " + i + " " + topic);

        }

    }


    public void doReStart() {
        // nextInt(60000) adds 0 to 59999 ms, giving a delay of 30 to 90 seconds; a value of 15000
        // gives 45000 ms. Without network the delay is one hour.
        int time = 30 * 1000 + new Random(System.currentTimeMillis()).nextInt(60 * 1000);

        if (!QTNetChangeReceiver.isConnected) {
            time = 60 * 60 * 1000;
        }

        updateLog("RestartTime " + time);

        // The retry is handed to a delayed quick-restart broadcast tagged with this package
        // instead of running here.
        Intent intent = new Intent(QTPushConfig.PUSH_ACTION_QUICK_RESTART);
        intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, getBaseContext().getPackageName());
        BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, time);
    }

    public void updateTopic() {
        // Without a live client or earlier subscriptions, this falls back to the full
        // init-and-connect path, which subscribes the current topics anyway.
        if (mqttClient == null || !mqttClient.isConnected()) {
            doConnect();
            return;
        }
        if (allTopics == null || allTopics.length <= 0) {
            doConnect();
            return;
        }
        try {
            if (allTopics != null) {
                // All old subscriptions are dropped first, so topics removed from the
                // configuration stop delivering.
                mqttClient.unsubscribe(allTopics);
            }

            String[] newAllTopics = QTPushConfig.getPushTopics(getBaseContext());
            if (newAllTopics != null && newAllTopics.length > 0) {
                for (int i = 0; i < newAllTopics.length; i++) {
                    String topic = newAllTopics[i];
                    if (StringUtils.isNull(topic)) {
                        continue;
                    }
                    updateLog("mqttClient.subscribe " + topic);
                    mqttClient.subscribe(topic, 1);
                }
            }
            allTopics = newAllTopics;

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    final void sendCheckBeat() {
        updateLog("sendCheckBeat " + " " + (mqttClient != null && mqttClient.isConnected()) + " time = "
                + (System.currentTimeMillis() / 1000));
        if (mqttClient != null && mqttClient.isConnected()) {
            String mDeviceId = Config.getDeviceId(getBaseContext());
            // The heartbeat body is form-style: the saved topics file content plus the device id.
            String content = "data=" + FileUtil.readFile(Config.FILE_PUSH_TOPICS.getAbsolutePath()) + "&device=" +
                    mDeviceId;

            updateLog("sendCheckBeat " + " deviceid " + mDeviceId);

            if (!StringUtils.isNull(content)) {
                QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getPushBeatUrl(), content));
            }

            updateLog("sendCheckBeat " + " CHECK_BEAT_TIME " + CHECK_BEAT_TIME);
            Intent intent = new Intent(QTPushConfig.PUSH_ACTION_CHECK_BEAT);
            intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, getPackageName() + "");
            intent.putExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, MSG_CHECK_BEAT);
            // Schedules the next heartbeat CHECK_BEAT_TIME ms later, with MSG_CHECK_BEAT in the
            // broadcast's alarm message extra.
            BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, CHECK_BEAT_TIME);
        }
    }

    final void sendChatMsg(PushMsgModel pushMsgModel) {
        if (pushMsgModel == null) {
            return;
        }
        // doConnect only starts the asynchronous init request, so the publish below still uses the
        // current client. Any exception it raises is caught below.
        if (mqttClient == null || !mqttClient.isConnected()) {
            doConnect();
        }
        try {
            String mToid = pushMsgModel.getToid();
            // The target topic is built from the recipient id and the app id. An empty result
            // drops the message.
            String fTopic = QTPushConfig.getUserTopic(mToid, Config.getAPPID(getBaseContext()));
            if (StringUtils.isNull(fTopic)) {
                LogDebugger.info(TAG, "sendChatMsg" + " fTopic == null");
                return;
            }

            String msg = QTPushConfig.getSendChatMsg(pushMsgModel);
            LogDebugger.info(TAG, "sendChatMsg" + " fTopic " + fTopic);
            MqttTopic qtTopic = mqttClient.getTopic(fTopic);
            qtTopic.publish(new MqttMessage(msg.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        LogDebugger.info(TAG, " Service onDestroy " + isStop + isStop + " package" + getPackageName());
        // The flag is set before clear(), so messages still queued become clear() calls in the
        // handler instead of reconnecting.
        isStop = true;
        clear();
    }

    public void clear() {
        LogDebugger.info(TAG, " Service clear " + isStop + isStop + " package" + getPackageName());
        try {
            if (mqttClient != null) {
                // A quiesce timeout of zero disconnects without waiting for in-flight work.
                mqttClient.disconnect(0);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } finally {
            // The field is nulled even when disconnect fails. A connect in progress in
            // doConnectService compares against it and then discards its new client.
            mqttClient = null;
        }
    }

    public void updateLog(String msg) {
        // Logs go through the handler, so background threads log on the main thread, in order with
        // other messages.
        sendMessage(MSG_UPDATE_LOG, msg);
    }

    public IBinder onBind(Intent intent) {
        // Bound clients send their messages straight into mHandler through this Messenger.
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogDebugger.info(TAG, " Service onUnbind " + getPackageName());
        // Clearing the bound topic on unbind stops it being used for a client that has left.
        if (mGSPushCallback != null) {
            mGSPushCallback.setBindTopic("");
        }
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /**
     * obtainMessage takes a pooled Message. Delivery is asynchronous, so callers return before the
     * handler runs the work.
     */
    protected final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    protected final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    protected final void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

}

/*
 * Dispatches messages queued on the service's main-looper handler to QTPushService methods, so
 * connection, heartbeat, topic and chat work all run on the main thread in the order they were
 * posted. Before any dispatch the static stop flag is checked. Once the service is stopped, every
 * incoming message triggers clear() instead, which disconnects and drops the MQTT client.
 */
package com.obtavan.gamesdk.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.util.LogDebugger;

class QTPushHandler extends Handler {

    final QTPushService service;

    QTPushHandler(QTPushService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    public void handleMessage(Message msg) {
        // This is checked for each message, so work still queued when the service stops never runs
        // and only clears the client.
        if (QTPushService.isStop) {
            service.clear();
            return;
        }
        switch (msg.what) {
            case QTPushService.MSG_START_CONNECT:
                service.doConnect();
                break;
            case QTPushService.MSG_RESTART_CONNECT:
                service.doReStart();
                break;

            case QTPushService.MSG_CONNECT_SERVICE:
                service.doConnectService();
                break;

            case QTPushService.MSG_CHECK_BEAT:
                service.sendCheckBeat();
                break;

            case QTPushService.MSG_UPDATE_TOPIC:
                service.updateTopic();
                break;
            case QTPushService.MSG_SEND_CHAT_MSG:
                if (msg.getData() != null) {
                    // Messages can arrive from bound clients through the service's Messenger, so
                    // the class loader must be set before getParcelable can rebuild the
                    // PushMsgModel.
                    msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                    PushMsgModel pushMsgModel = msg.getData().getParcelable("data");
                    service.sendChatMsg(pushMsgModel);
                }
                break;

            case QTPushService.MSG_BIND_TOPIC:
                if (msg.getData() != null) {
                    msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                    PushMsgModel pushMsgModel = msg.getData().getParcelable("data");
                    // The ext field carries the topic to bind. It reaches the callback only after
                    // doConnectService has created that callback.
                    String fTopic = pushMsgModel.getExt();
                    if (service.mGSPushCallback != null) {
                        service.mGSPushCallback.setBindTopic(fTopic);
                    }
                }

                break;
            case QTPushService.MSG_UPDATE_LOG:
                if (msg.obj != null) {
                    LogDebugger.info("QTPushService", (String) msg.obj);
                }
                break;
            case QTPushService.MSG_PRINT_STATE:
                // This case falls through into default, which only breaks.
                service.showAlltopics();
            default:
                break;
        }
    }
}

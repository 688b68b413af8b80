/*
 * Turns MQTT client events into local broadcasts tagged with this app's package. A lost connection
 * sends a start-action broadcast after 2000 ms. Each arriving message is relayed as a
 * receive-message intent carrying the topic, the payload text and a notify-cancel flag. That flag
 * is "1" only when the topic equals the value last given to setBindTopic. Messages that arrive
 * before setBindTopic is called therefore get "0".
 */
package com.obtavan.gamesdk.push;

import android.content.ContextWrapper;
import android.content.Intent;

import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class QTPushCallback implements MqttCallback {
	private final String TAG = "QTPushCallback";
	private ContextWrapper context;
	/**
	 * Empty means no bound topic. setBindTopic stores an empty string in place of null, so
	 * messageArrived can call equals on this field.
	 */
	private String bindTopic="";

	public QTPushCallback(ContextWrapper context) {
		this.context = context;
	}

	public void connectionLost(Throwable cause) {
		LogDebugger.info(TAG, "connectionLost " + cause.getMessage()
				+ " isStop " + QTPushService.isStop);

		Intent intent = new Intent(QTPushConfig.PUSH_ACTION_START);
		intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE,
				context.getPackageName());
		BroadcastUtil.sendBroadcastDelayed(context, intent, 2 * 1000);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	@Override
	public void messageArrived(String topic, MqttMessage msg) {
		LogDebugger.info(TAG, " messageArrived  package "
				+ context.getPackageName());
		// A null topic or null message is only logged, and nothing is broadcast.
		if (topic != null && msg != null) {
			Intent intent = new Intent(QTPushConfig.PUSH_RECEIVE_MSG);
			intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE,
					context.getPackageName());
			intent.putExtra(QTPushConfig.PUSH_MSG_TOPIC, topic + "");
			if(!StringUtils.isNull(bindTopic)
					&& bindTopic.equals(topic))
			{
				intent.putExtra(QTPushConfig.PUSH_MSG_NOTIFY_CANCEL,"1");
			}
			else {
				intent.putExtra(QTPushConfig.PUSH_MSG_NOTIFY_CANCEL,"0");
			}
			// The payload bytes are decoded with the platform default charset.
			intent.putExtra(QTPushConfig.PUSH_MSG_CONTENT,
					new String(msg.getPayload()) + "");
			BroadcastUtil.sendBroadcast(context, intent);
			LogDebugger.info(TAG, " messageArrived topic "
					+ topic + " msg " + new String(msg.getPayload()));

		} else {
			LogDebugger.info(TAG, " messageArrived topic==null || message==null");
		}
	}

	public void setBindTopic(String bindTopic)
	{
		if(StringUtils.isNull(bindTopic)){
			this.bindTopic = "";
		}
		else {
			this.bindTopic = bindTopic;
		}
		LogDebugger.info(TAG, " Service setBindTopic "
				+ this.bindTopic);
	}
}

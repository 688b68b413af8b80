package com.obtavan.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obtavan.gamesdk.model.PushPayloadModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.Random;

public class QTPushReceiver extends BroadcastReceiver
{

	private static int serviceState = -1;
	
	public QTPushReceiver()
	{

	}

	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || intent.getAction() == null)
		{
			LogDebugger.info("GSPushReceiver", "onReceive " + intent.getAction() + " package" + context.getPackageName());
			return;
		}
		
		if(QTPushConfig.PUSH_ACTION_PRINT_TOPIC.equals(intent.getAction()))
		{
			int serviceState = QTPushConfig.checkServiceState(context, QTPushService.class.getName(), context.getPackageName());
			if(serviceState == QTPushConfig.PUSH_SERVICE_MINE)
			{
				Intent i = new Intent(QTPushConfig.PUSH_ACTION_ALARM);
				i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
				i.putExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, QTPushService.MSG_PRINT_STATE);
				BroadcastUtil.sendBroadcast(context, i);
			}
			return;
		}

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			long delay = 3 * 1000;
			delay += new Random(System.currentTimeMillis()).nextInt(20 * 1000);
			Intent i = new Intent(QTPushConfig.PUSH_ACTION_PREPARE);
			i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
			BroadcastUtil.sendBroadcastDelayed(context, i, delay);

			return;
		}

		if(QTPushConfig.PUSH_ACTION_UPDATE_TOPIC.equals(intent.getAction()))
		{
			int serviceState = QTPushConfig.checkServiceState(context, QTPushService.class.getName(), context.getPackageName());
			if(serviceState == QTPushConfig.PUSH_SERVICE_MINE)
			{
				long delay = 500;
				delay += new Random(System.currentTimeMillis()).nextInt(1500);
				Intent i = new Intent(QTPushConfig.PUSH_ACTION_ALARM);
				i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
				i.putExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, QTPushService.MSG_UPDATE_TOPIC);
				BroadcastUtil.sendBroadcastDelayed(context, i, delay);
			}
			return;
		}
		
		String package_ = intent.getStringExtra(QTPushConfig.PUSH_TARGET_PACKAGE);
		LogDebugger.println(new StringBuilder("PushReceiver ").append(intent.getAction()).append(" target_package ").append(package_).toString());

		if (!QTPushConfig.isSamePackageName(context, package_))
		{
			return;
		}

		if (QTPushConfig.PUSH_ACTION_PREPARE.equals(intent.getAction()))
		{
			long delay = 1000;
			delay += new Random(System.currentTimeMillis()).nextInt(2 * 1000);
			Intent i = new Intent(QTPushConfig.PUSH_ACTION_START);
			i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
			BroadcastUtil.sendBroadcastDelayed(context, i, delay);

			LogDebugger.println(new StringBuilder("PushReceiver  delayMillis ").append(delay).toString());
		}
		else if (QTPushConfig.PUSH_ACTION_START.equals(intent.getAction()))
		{
			int serviceState = QTPushConfig.checkServiceState(context, QTPushService.class.getName(), context.getPackageName());
			if (serviceState == QTPushConfig.PUSH_SERVICE_MINE || serviceState == QTPushConfig.PUSH_SERVICE_STOP)
			{
				//Start the service
				QTPushService.actionStart(context);
				LogDebugger.println(new StringBuilder("PushReceiver  serviceState ").append(serviceState).toString());
			}
			else if (serviceState == QTPushConfig.PUSH_SERVICE_START)
			{
				LogDebugger.println(new StringBuilder("PushReceiver push service is started!  serviceState ").append(serviceState).toString());
			}
		}
		else if (QTPushConfig.PUSH_ACTION_QUICK_RESTART.equals(intent.getAction()))
		{
			int serviceState = QTPushConfig.checkServiceState(context, QTPushService.class.getName(), context.getPackageName());
			if (serviceState == QTPushConfig.PUSH_SERVICE_MINE || serviceState == QTPushConfig.PUSH_SERVICE_STOP)
			{
				QTPushService.actionQuickReStart(context);
				LogDebugger.println(new StringBuilder("PushReceiver  serviceState ").append(serviceState).toString());
			}
			else if (serviceState == QTPushConfig.PUSH_SERVICE_START)
			{
				LogDebugger.println(new StringBuilder("PushReceiver push service is started!  serviceState ").append(serviceState).toString());
			}
		}
		else if(QTPushConfig.PUSH_ACTION_CHECK_BEAT.equals(intent.getAction()))
		{
			int alarm_msg = intent.getIntExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, 0);
			QTPushService.actionReceiverStart(context, alarm_msg);
		}
		else if (QTPushConfig.PUSH_ACTION_ALARM.equals(intent.getAction()))
		{
			int alarm_msg = intent.getIntExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, 0);
			QTPushService.actionReceiverStart(context, alarm_msg);
		}
		else if (QTPushConfig.PUSH_ACTION_CLEAR.equals(intent.getAction()))
		{
			PushPayloadModel model = (PushPayloadModel) intent.getSerializableExtra(QTPushConfig.PUSH_EXTRA_MESSAGE);
			if (model != null)
			{
				QTPushFileUtil.resetMsgCount(context, model.getSaveKey());
			}
		}
		else if (QTPushConfig.PUSH_ACTION_DO_COMMAND.equals(intent.getAction()))
		{
			PushPayloadModel model = (PushPayloadModel) intent.getSerializableExtra(QTPushConfig.PUSH_EXTRA_MESSAGE);
			if (model != null)
			{
				String body = "tid=" + model.getTid() + "&type=" + model.getTp();
				QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getPushFeedbackUrl(), body));
				//点击反馈

				Intent i = null;
				if (!StringUtils.isNull(model.getUrl()))
				{
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()));
				}
				else
				{
					String cn_Str = "";
					try
					{
						PackageManager pm = context.getPackageManager();
						Intent intentstart = pm.getLaunchIntentForPackage(context.getPackageName());
						cn_Str = intentstart.getComponent().getClassName();
					}
					catch (Exception e)
					{
						i = null;
					}
					if (!StringUtils.isNull(cn_Str))
					{
						i = new Intent();
						i.setClassName(context.getPackageName(), cn_Str);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
					}
				}
				if (i == null)
				{
					System.out.println("PUSH_ACTION_DO_COMMAND i == null ");
					return;
				}
				try
				{
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

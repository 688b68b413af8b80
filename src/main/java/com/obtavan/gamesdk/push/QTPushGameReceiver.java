package com.obtavan.gamesdk.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PushPayloadModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.PopTrumpetUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.util.VibrateUtil;

import java.util.List;

public class QTPushGameReceiver extends BroadcastReceiver
{
    private final String Tag = "QTPushGameReceiver";

    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || intent.getAction() == null) return;

        LogDebugger.info(Tag, "onReceive" + intent.getAction());

        if (QTPushConfig.PUSH_RECEIVE_MSG.equals(intent.getAction()))
        {
            String topic = intent.getStringExtra(QTPushConfig.PUSH_MSG_TOPIC);
            String content = intent.getStringExtra(QTPushConfig.PUSH_MSG_CONTENT);
            LogDebugger.info(Tag, "onReceive content " + (content == null ? "null" : content));
            if (!StringUtils.isNull(topic) && !StringUtils.isNull(content))
            {
                PushPayloadModel model = (PushPayloadModel) JsonUtils.bindData(content, PushPayloadModel.class);
                if (model != null)
                {
                    String c = model.getC();
                    if (!StringUtils.isNull(c))
                    {
                        String marketCode = ManifestUtil.getMarketCode(context);
                        if (!c.equals(marketCode)) return;
                    }

                    String p = model.getP();
                    String packageName = context.getPackageName();
                    LogDebugger.info(Tag, "p " + p + " packageName " + packageName);
                    if (!packageName.equals(p)) return;

                    String tp = model.getTp();

                    if ("0".equals(tp) || "1".equals(tp) || "2".equals(tp) || "3".equals(tp) || "4".equals(tp) || "5".equals(tp) || "6".equals(tp) || "9".equals(tp))
                    {
                        //message
                        String numKey = "";
                        String strKey = "";
                        if ("0".equals(tp))
                        {
                            numKey = "KEY_MSG_MSG_NUM";
                            strKey = "KEY_MSG_MSG_STR";
                        }
                        else if ("1".equals(tp))
                        {
                            numKey = "KEY_MSG_INVITE_NUM";
                            strKey = "KEY_MSG_INVITE_STR";
                        }
                        else if ("2".equals(tp))
                        {
                            numKey = "KEY_MSG_NOTICE_NUM";
                            strKey = "KEY_MSG_NOTICE_STR";
                        }
                        else if ("3".equals(tp))
                        {
                            numKey = "KEY_MSG_INVITE_ASK_NUM";
                            strKey = "KEY_MSG_INVITE_ASK_STR";
                        }
                        else if ("4".equals(tp))
                        {
                            numKey = "KEY_MSG_ASK_NUM";
                            strKey = "KEY_MSG_ASK_STR";
                        }
                        else if ("5".equals(tp))
                        {
                            numKey = "KEY_MSG_UPDATE_NUM";
                            strKey = "KEY_MSG_UPDATE_STR";
                        }
                        else if ("6".equals(tp))
                        {
                            numKey = "KEY_MSG_ADD_FRIENDS";
                        }
                        else if ("9".equals(tp))
                        {
                            numKey = "KEY_MSG_PK_NUM";
                        }

                        int num = SPUtil.getSP(context, numKey, 0);
                        num = num + 1;
                        SPUtil.setSP(context, numKey, num);

                        if (!StringUtils.isNull(strKey))
                        {
                            String tit = model.getTit();
                            String msg = StringUtils.isNull(tit) ? model.getMsg() + "" : tit + ":" + model.getMsg();
                            SPUtil.setSP(context, strKey, msg);
                        }
                        BroadcastUtil.sendBroadcast(context, new Intent(Config.BROADCAST_UPDATE_UI));

                        String pop = model.getPop();

                        if ("1".equals(pop))
                        {
                            showNotification(context, model);
                            return;
                        }
                        else if ("2".equals(pop))
                        {
                            if ("5".equals(tp))
                            {
                                String versionName = ManifestUtil.getApkVersionName(context);
                                String url = RequestConstant.getWebUpdateUrl(context, "v" + versionName);
                                try
                                {
                                    String packageNam = context.getPackageName();
                                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                    List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                                    if (!runningTaskInfos.isEmpty())
                                    {
                                        if (packageNam.equals(runningTaskInfos.get(0).topActivity.getPackageName()))
                                        {
                                            //在前台：显示底部Toast
                                            Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "qt_icon_msg_4"));
                                            ToastUtil.showBottomToast(context, model.getMsg(), drawable, url);
                                            return;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                model.setUrl(url);
                                showNotification(context, model);
                                return;
                            }
                        }
                        //广播发送后自己不再做处理
                        return;
                    }
                    else if ("7".equals(tp))
                    {
                        // 信息弹出框
                        String pop = model.getPop();
                        if ("1".equals(pop))
                        {
                            showNotification(context, model);
                        }
                        String url = model.getUrl();

                        try
                        {
                            String packageNam = context.getPackageName();
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                            if (!runningTaskInfos.isEmpty())
                            {
                                if (packageNam.equals(runningTaskInfos.get(0).topActivity.getPackageName()))
                                {
                                    //在前台：显示底部Toast
                                    Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "qt_icon_code"));
                                    ToastUtil.showBottomToast(context, model.getTit(), model.getMsg(), drawable, ToastUtil.LENGTH_LONG, url);
                                    return;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            //出现异常显示一个广告
                        }

                        //在后台（或前台出现异常）：显示广告弹出框
                        Drawable drawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "qt_icon_ad"));
                        ToastUtil.showADToast(context, model.getTit(), model.getMsg(), drawable, url);
                    }
                    else if ("8".equals(tp))
                    {
                        String msg = model.getMsg();
                        String name = JsonUtils.getValue(model.getExt(), "uname");

                        String tstr = StringUtils.isNull(name) ? msg : name + ":" + msg;
                        PopTrumpetUtil.showTrumpet(context, tstr);
                    }
                }
            }
            else
            {
                LogDebugger.info(Tag, "onReceive topic || content == null");
            }
        }
    }

    /**
     * 显示通知栏
     */
    public void showNotification(final Context context, PushPayloadModel model)
    {
        String saveKey = model.getSaveKey();
        int recentId = QTPushFileUtil.getPushMsgNId(context, saveKey);
        int count = QTPushFileUtil.getPushMsgCount(context, saveKey);

        count = count + 1;

        QTPushFileUtil.setPushMsgNId(context, saveKey, recentId);
        QTPushFileUtil.setPushMsgCount(context, saveKey, count);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(context.getApplicationInfo().icon, model.getTit(), System.currentTimeMillis());
        {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        {
            Intent clearIntent = new Intent(QTPushConfig.PUSH_ACTION_CLEAR);
            clearIntent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
            clearIntent.putExtra(QTPushConfig.PUSH_EXTRA_MESSAGE, model);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, recentId, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.deleteIntent = deleteIntent;
        }
        Intent i = new Intent(QTPushConfig.PUSH_ACTION_DO_COMMAND);
        i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
        i.putExtra(QTPushConfig.PUSH_EXTRA_MESSAGE, model);
        PendingIntent pendingInt = PendingIntent.getBroadcast(context, recentId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(context, model.getTit() + " (" + count + "条)", model.getMsg(), pendingInt);
        notification.number = count;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(recentId, notification);
        VibrateUtil.Vibrate(context, 1000L);
    }
}

package com.obtavan.gamesdk.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

public class SmsContentObserver extends ContentObserver {

    private Context context;
    final QTLoginDialog dialog;

    public SmsContentObserver(QTLoginDialog dialog, Context context, Handler handler) {
        super(handler);
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        String smsbody = this.getSmsInPhone();
        if (!StringUtils.isNull(smsbody) && smsbody.indexOf("校验码是：") >= 0) {
            int start = smsbody.indexOf("校验码是：");
            // 验证码为关键字后的6位
            if (start + 11 <= smsbody.length()) {
                String code = smsbody.substring(start + 5, start + 11);
                dialog.setCode(code);
                LogDebugger.println("短信内容：" + smsbody);
            }
        }
    }

    public String getSmsInPhone() {
        final String SMS_URI_ALL = "content://sms/"; // 所有短信

        StringBuilder smsBuilder = new StringBuilder();

        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{"_id", "address", "person", "body", "date",
                    "type"};
            String where = "type = ?";
            Cursor cur = cr.query(Uri.parse(SMS_URI_ALL), projection
                    , where
                    , new String[]{"1"} // 收件箱
                    , "date desc");

            // 按系统短信时间，显示最新到旧的
            if (cur.moveToFirst()) {

                String smsbody = cur.getString(cur.getColumnIndex("body"));
                smsBuilder.append(smsbody);

            } else {
                smsBuilder.append("no result!");
            }
            cur.close();

        } catch (Exception e) {
            LogDebugger.error("Exception in getSmsInPhone", e.getMessage());
        }

        return smsBuilder.toString();
    }
}

/*
 * Manages a floating pay button: an ImageView added to the WindowManager as a system-alert
 * overlay. initUI creates and adds it once with zero width. It also sets a click handler that
 * opens the shop with a pay callback, which routes purchases to QT_UUPayUtils when
 * com.blocks.thirdpay.AppConnect is on the classpath. After one second a SHOW_PAY_UI message on
 * the main-looper handler moves state from STATE_DEFAULT to STATE_INITED and widens the button
 * through addUI. removeUI and addUI collapse and restore the width, and destroyUI removes the view
 * and resets state. All of this state is static and shared by every caller.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.QTPayListActivity;
import com.obtavan.gamesdk.a.extend.QTPayModel;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import org.json.JSONArray;

public class QTGSPayMIUtils {

    /**框架的调试的tag*/
    static final String TAG = "QTGSPayMIUtils";

    /**
     * A non-null mPay means the button has already been added. params is the single layout object
     * that addUI, removeUI and destroyUI edit in place.
     */
    private static WindowManager wm = null;
    private static ImageView mPay = null;
    private static WindowManager.LayoutParams params;

    static Context mContext;

    private static final int STATE_DEFAULT = -1;
    private static final int STATE_INITED = 0;
    /**
     * state becomes STATE_INITED only when the first SHOW_PAY_UI is handled. Until then addUI and
     * removeUI do nothing.
     */
    static int state = STATE_DEFAULT;

    /**
     * Lets removeUI skip a collapse that has already happened. addUI clears it.
     */
    private static boolean isRemoved = false;

    /**
     * These defaults are replaced in initUI by a third of the screen's long-or-short width and a
     * sixth of its height.
     */
    private static int width = 100;
    private static int height = 100;

    /**
     * Kept across calls. Only the two-argument initUI changes it, and it is applied only when the
     * view is first created.
     */
    private static int gravity = Gravity.LEFT | Gravity.TOP;

    private static final int SHOW_PAY_UI = 20002;

    public static void initUI(Context context,int gravity){
        QTGSPayMIUtils.gravity = gravity;
        initUI(context);
    }

    public static void initUI(Context context) {
        LogDebugger.info(TAG, "initUI mPay==null"+(mPay==null));
        // The static field holds the application context, while the ImageView itself is built with
        // the context that was passed in.
        mContext = context.getApplicationContext();
        // Only the first call, or the first call after destroyUI, creates and adds the view. Later
        // calls only replace the click listener and post another show message.
        if(mPay==null){
            mPay = new ImageView(context);
            mPay.setScaleType(ImageView.ScaleType.FIT_XY);
            mPay.setBackgroundColor(Color.parseColor("#00000000"));
            mPay.setImageResource(ResourceUtil.getDrawableId(context, "qt_icon_gs_pay"));

            wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = 0;
            int height = 0;
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
            // The sides are swapped so width is the longer side in landscape and the shorter side
            // in portrait. For example, 1080x1920 metrics in landscape become 1920x1080, giving a
            // 640x180 button.
            if (ObtaVan.QTScreenOrientation.equals("landscape")) {
                if (width < height) {
                    int t = width;
                    width = height;
                    height = t;
                }
            } else {
                if (height < width) {
                    int t = width;
                    width = height;
                    height = t;
                }
            }
            QTGSPayMIUtils.width = width/3;
            QTGSPayMIUtils.height = height/6;

            params = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ALERT draws above other windows. The flags let touches outside the
            // button pass through and keep input focus away from it. addView can throw when the
            // app lacks permission to draw overlays.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 初始宽度为0，定时显示时再展开
            params.width = 0;
            params.height = QTGSPayMIUtils.height;
            params.gravity = gravity;
            params.x = 0;
            params.y = 0;

            wm.addView(mPay, params);
        }

        // Set on every initUI call, so each call installs a fresh callback that captures the
        // current mContext.
        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QTPayCallback qtPayCallback = new QTPayCallback() {
                    @Override
                    public void onQTPayStart(final Activity activity,String payInfo) {
                        try{
                            LogDebugger.info(TAG,"uu\u6751\u652f\u4ed8 onQTPayStart "+payInfo);
                            // Probes for the uu pay library. If it is absent,
                            // ClassNotFoundException ends this start silently.
                            Class.forName("com.blocks.thirdpay.AppConnect");
                            String orderid = System.currentTimeMillis()+"";
                            QTPayModel pModel = (QTPayModel)JsonUtils.bindData(payInfo, QTPayModel.class);
                            if(null == pModel){
                                return;
                            }
                            String subject = pModel.getSubject();
                            float fmoney = StringUtils.str2Float(pModel.getMoney(),0);
                            // The amount is converted to cents by truncation: "12.5" becomes 1250.
                            int money = (int)(fmoney*100);
                            String productName = "";
                            String productCount = "";
                            JSONArray array = null;
                            try {
                                array = new JSONArray(pModel.getExt());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Product details come from the first element of ext. With add=600 and
                            // money 6.0, productCount is "100". A name of "Jewels" selects the
                            // first label, and any other name selects the second.
                            if (array != null && array.length() > 0) {
                                try {
                                    String userInfo = array.get(0).toString();
                                    String name = JsonUtils.getValue(userInfo, "name");
                                    int add = StringUtils.str2Int(JsonUtils.getValue(userInfo, "add"), 0);
                                    LogDebugger.info(TAG,"name "+name+" add "+add);
                                    // This guard avoids dividing by zero and negative counts.
                                    // Without a positive add and money, productName and
                                    // productCount stay empty.
                                    if (add > 0 && fmoney > 0){
                                        productName = "Jewels".equals(name)?"\u94bb\u77f3":"\u91d1\u5e01";
                                        int icount = (int)(add/fmoney);
                                        productCount = icount+"";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            QT_UUPayUtils.qt_uupay(activity,orderid,subject,String.valueOf(money),payInfo,productCount,productName,new QTPayCallback() {

                                @Override
                                public void onQTPayStart(Activity activity,String pJsonStr) {
                                }

                                @Override
                                public void onQTPaySuccess(Context context, String code, String msg, String pJsonStr) {
                                    LogDebugger.info("onPaySuccess","code "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                                    try {
                                        QTPayModel pModel = (QTPayModel)JsonUtils.bindData(pJsonStr, QTPayModel.class);
                                        if(null == pModel){
                                            return;
                                        }
                                        // On success the returned JSON is parsed again and passed
                                        // to ObtaVan4GSUtils.paySuccess. If parsing yields null,
                                        // nothing happens.
                                        ObtaVan4GSUtils.paySuccess(activity,pModel);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onQTPayFailed(Context context, String code, String msg, String pJsonStr) {
                                    ToastUtil.showToast(context, "onQTPayFailed code " + code + " msg " + msg);
                                }
                            });
                        }catch (ClassNotFoundException e){
                        }

                    }

                    @Override
                    public void onQTPaySuccess(Context context, String code, String msg, String pJsonStr) {
                        LogDebugger.info("onPaySuccess","code "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                        ToastUtil.showToast(mContext,msg);
                    }

                    @Override
                    public void onQTPayFailed(Context context, String code, String msg, String pJsonStr) {
                        LogDebugger.info("onPayFailed","code "+code+" msg "+msg+" pJsonStr "+pJsonStr);
                        ToastUtil.showToast(mContext,msg);
                    }
                };
                // A tap first closes the pay list if it is open, or else the main activity if it
                // is running and not stopped. Only when neither is up does it open the shop with
                // the callback above.
                if(QTPayListActivity.getInstance()!=null){
                    QTPayListActivity.getInstance().finish();
                } else if(QTMainActivity.getInstance()!=null&&!QTMainActivity.getInstance().isStop){
                    QTMainActivity.getInstance().finish();
                }else {
                    ObtaVan.qt_openShop(mContext, qtPayCallback, false);
                }
            }
        });
        // Showing is delayed by SHOWTIME (1000 ms). Repeated posts are harmless, because the
        // handler acts only while state is STATE_DEFAULT.
        sendMessageDelayed(SHOW_PAY_UI, SHOWTIME);
        // 初始化uu支付
        try{
            // uu pay is initialised only when its library class is present.
            Class.forName("com.blocks.thirdpay.AppConnect");
            QT_UUPayUtils.init(mContext);
        }catch (ClassNotFoundException e){
        }
    }

    private static final long SHOWTIME = 1000;

    public static void addUI(){
        LogDebugger.info(TAG,"addUI state = "+state);
        // Nothing happens before the first SHOW_PAY_UI or after destroyUI.
        if(state != STATE_INITED ||wm==null||mPay==null){
            return;
        }
        try {
            params.width = width;
            // Re-applies the shared params. If this throws, isRemoved keeps its old value.
            wm.updateViewLayout(mPay,params);
            isRemoved = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removeUI(){
        LogDebugger.info(TAG,"removeUI");
        // This check comes before the state check, so a second removeUI returns at once.
        if(isRemoved){
            return;
        }
        if(state != STATE_INITED ||wm==null||mPay==null){
            return;
        }
        try {
            params.width = 0;
            wm.updateViewLayout(mPay,params);
            isRemoved = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public static void destroyUI(){
        LogDebugger.info(TAG,"destroyUI");

        // Before the first show, only state is reset; the view and fields are left as they are.
        if(state != STATE_INITED ||wm==null||mPay==null){
            state = STATE_DEFAULT;
            return;
        }
        try {
            params.width = 0;
            wm.removeView(mPay);
            isRemoved = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Clearing these lets the next initUI build and add a new button, while state returns to
        // STATE_DEFAULT so a new SHOW_PAY_UI can show it.
        wm = null;
        mPay = null;
        state = STATE_DEFAULT;
    }

    public static void doGSPayResult(Activity activity,String orderid, String eventid) {
    }

    /**
     * The handler is bound to the main looper, so messages posted from any thread run on the UI
     * thread, where the window changes are made.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PAY_UI:
                    // Only the first SHOW_PAY_UI after init or destroy takes effect, and it sets
                    // state before addUI so addUI's guard passes.
                    if(STATE_DEFAULT == state){
                        state = STATE_INITED;
                        addUI();
                    }
                    break;
            }
        }
    };

    /**
     * 发送更新UI的消息
     */
    public static void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    /**
     * These variants attach the JSON string as msg.obj, which the handler does not read for
     * SHOW_PAY_UI.
     */
    public static void sendMessage(int what, String json) {
        mHandler.sendMessage(mHandler.obtainMessage(what, json));
    }

    /**
     * 发送更新UI的消息(延迟)
     */
    public static void sendMessageDelayed(int what, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
    }

    public static void sendMessageDelayed(int what, String json, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, json), delay);
    }
}

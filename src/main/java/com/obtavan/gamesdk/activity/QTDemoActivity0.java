/*
 * A demo screen that exercises the ObtaVan game SDK. onCreate turns on debug logging, sets up the
 * pay UI, loads its layout by resource name and registers the game. It then wires buttons to
 * payment, popup notices, a push broadcast, score upload, saved-data loading and the C2C dialog,
 * and finally sets the game area. Request results come back as QT_RequestCallback maps, and a
 * handler acts only when the "code" entry equals "0". Lifecycle hooks keep the QTGSPayMIUtils UI
 * added while the screen is resumed, close SNS on destroy and route Back to ObtaVan4GSUtils.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.a.extend.activity.QTSkinRankActivity;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PopModel;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class QTDemoActivity0 extends Activity implements OnClickListener {

    Button qt_btn_go_pay;

    int index = 0;
    int[] reslut = new int[10];
    float[] winr = new float[10];

    EditText qt_edit_scroe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.showDebugLog = true;
        // initUI runs before setContentView, and onResume and onPause later add and remove that
        // UI.
        QTGSPayMIUtils.initUI(this);
        setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout0"));
        // Registers game "10000" in portrait before any button can trigger a ObtaVan request.
        ObtaVan.registerGame(this, "10000", "portrait", true);
        RelativeLayout qt_plate_demo0 = (RelativeLayout)findViewById(ResourceUtil.getId(this, "qt_plate_demo0"));

        qt_btn_go_pay = (Button)findViewById(ResourceUtil.getId(this, "qt_btn_go_pay"));

        qt_edit_scroe = (EditText)findViewById(ResourceUtil.getId(this, "qt_edit_scroe"));

        // The pay button calls doPay4, which charges "100.00"; nothing in this file calls doPay3.
        qt_btn_go_pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doPay4();
            }
        });


        Button qt_btn_play = (Button)findViewById(ResourceUtil.getId(this, "qt_btn_play1"));
        qt_btn_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fetches popup notices, then parses the success map's "data" string into a list
                // of PopModel items.
                ObtaVan.qt_GamePopGameData(QTDemoActivity0.this, new QT_RequestCallback() {

                    @Override
                    public void callback(Map map) {
                        if(map!=null && map.get("code")!=null && "0".equals(map.get("code"))){
                            //返回成功               
                            String data = (String) map.get("data");
                            ArrayList<PopModel> ms = (ArrayList<PopModel>) JsonUtils.bindDataList(data, PopModel.class);
                            // A null or empty list returns quietly, with no toast.
                            if (ms == null || ms.size() <= 0) {
                                return;
                            }
                            // Each notice's fields are only logged, and the toast below reports
                            // just the count.
                            for(int i = 0; i < ms.size(); i++) {
                                PopModel m = ms.get(i);
                                String id = m.getId();
                                String title = m.getTitle();
                                String content = m.getContent();
                                String pic1= m.getPic1();
                                String link = m.getLink();
                                String dtime = m.getDtime();
                                String ext = m.getExt();

                                LogDebugger.info("qt_GamePopLoginData", "title = " + title + " content = " + content + " pic1 = " + pic1 + " link = " + link + " dtime = " + dtime + " ext = " + ext);
                            }

                            ToastUtil.showToast(QTDemoActivity0.this, "有" + ms.size() + "条登录公告");  
                        }      

                    }
                });

            }
        });
        Button qt_btn_play2 = (Button)findViewById(ResourceUtil.getId(this, "qt_btn_play2"));
        qt_btn_play2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends this action through BroadcastUtil, and nothing in this activity waits for
                // a reply.
                Intent intent = new Intent("com.obtavan.gamesdk.push.intent.action.PUSH_ACTION_PRINT_TOPIC");
                BroadcastUtil.sendBroadcast(QTDemoActivity0.this, intent);
            }
        });

        // Tapping the plate opens QTSkinRankActivity and finishes this activity, so onDestroy and
        // qt_closeSNS follow.
        qt_plate_demo0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QTDemoActivity0.this, QTSkinRankActivity.class);
                startActivity(intent);  
                QTDemoActivity0.this.finish();
            }
        });

        Button qt_btn_up1 = (Button)findViewById(ResourceUtil.getId(this, "qt_btn_up1"));
        qt_btn_up1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text, even when empty, is sent as the score along with the fixed
                // argument "2", and the callback ignores the result.
                String inputtext = qt_edit_scroe.getText().toString();
                ObtaVan.qt_updateScore(QTDemoActivity0.this, new QT_RequestCallback() {
                    @Override
                    public void callback(Map map) {
                    }
                }, "2", inputtext);
            }
        });

        Button qt_btn_up2 = (Button)findViewById(ResourceUtil.getId(this, "qt_btn_up2"));
        qt_btn_up2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputtext = qt_edit_scroe.getText().toString();
                ObtaVan.qt_GameLoadData(QTDemoActivity0.this, new QT_RequestCallback() {
                    @Override
                    public void callback(Map map) {
                        if(map!=null && map.get("code")!=null && "0".equals(map.get("code"))){
                            //返回成功                                   
                            String gid = (String) map.get("gid");   
                            String uid = (String) map.get("uid");  
                            String data = (String) map.get("data");  
                            String dtime = (String) map.get("dtime");
                            // dtime is treated as seconds. str2Long gives 0 for a missing or bad
                            // value, and multiplying by 1000 gives milliseconds, so "1500" becomes
                            // 1500000 before it is formatted as yyyy:MM:dd.
                            long l = StringUtils.str2Long(dtime, 0);
                            String str = DateFormatUtils.getDateStr("yyyy:MM:dd", l*1000);

                            ToastUtil.showToast(QTDemoActivity0.this, "gid= "+gid+" uid= "+uid+" data= "+data+" dtime = " + str);
                        }

                    }
                });
            }
        });

        LogDebugger.info("time", "time " + System.currentTimeMillis());
        // If the qt_tab_height dimension is not found, getDimensionPixelSize throws, and the empty
        // catch lets onCreate carry on.
        try {
            int dimensionPixelSize = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_tab_height"));
            LogDebugger.info("qt_tab_height", "qt_tab_height"+dimensionPixelSize);
        } catch (Exception e) {
        }

        findViewById(getId("qt_btn_c2c")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ObtaVan.qt_showC2CDialog(QTDemoActivity0.this, true);

            }
        });

        // The game area is set at the end of onCreate, after registerGame and after every listener
        // is attached.
        ObtaVan.qt_setGameArea("1");
    }

    /**
     * Pays "0.01" through qt_payProductByObtaVan. Both outcomes only log and toast msg.
     */
    public void doPay3() {
        ObtaVan.qt_payProductByObtaVan(this, "order123456", "product123456", "0.01", "test", new QTPayCallback() {

            @Override
            public void onQTPaySuccess(Context context, String code, String msg, String order) {
                LogDebugger.info("onPaySuccess", "code " + code + " msg " + msg + " data " + order);
                ToastUtil.showToast(QTDemoActivity0.this,msg);
            }

            @Override
            public void onQTPayFailed(Context context, String code, String msg,
                    String order) {
                LogDebugger.info("onPayFailed", "code " + code + " msg " + msg + " data " + order);
                ToastUtil.showToast(QTDemoActivity0.this,msg);
            }

            @Override
            public void onQTPayStart(Activity activity, String message) {
            }

        });
    }
    /**
     * Follows the same flow as doPay3 but goes through qt_payProductByObtaVanFaFa with amount
     * "100.00"; success and failure each log code, msg and order and then toast msg.
     */
    public void doPay4() {
        ObtaVan.qt_payProductByObtaVanFaFa(this, "order123456", "product123456", "100.00", "test", new QTPayCallback() {

            @Override
            public void onQTPaySuccess(Context context, String code, String msg, String order) {
                LogDebugger.info("onPaySuccess", "code " + code + " msg " + msg + " data " + order);
                ToastUtil.showToast(QTDemoActivity0.this,msg);             
            }

            @Override
            public void onQTPayFailed(Context context, String code, String msg,
                    String order) {
                LogDebugger.info("onPayFailed", "code " + code + " msg " + msg + " data " + order);
                ToastUtil.showToast(QTDemoActivity0.this,msg);             
            }

            @Override
            public void onQTPayStart(Activity activity, String message) {
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds the UI built by initUI each time the screen comes to the front; onPause removes it
     * again, so the two calls stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        QTGSPayMIUtils.addUI();
    }

    @Override 
    public void onPause() {
        super.onPause();
        QTGSPayMIUtils.removeUI();
    }

    /**
     * Closes SNS whenever this activity is destroyed, including after the plate tap finishes it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ObtaVan.qt_closeSNS();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it calls ObtaVan4GSUtils.showOut and returns true instead of closing
        // the activity, and every other key gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            ObtaVan4GSUtils.showOut(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ///////下面全是资源id获取工具
    protected int getId(String name) {
        // Each helper passes this activity and a resource name to ResourceUtil; getId is the one
        // used above, for the C2C button.
        return ResourceUtil.getId(this, name);
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
    }

    protected int getStyleId(String name) {
        return ResourceUtil.getStyleId(this, name);
    }

}

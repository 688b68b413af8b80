package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.MsgShowListModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

public class QTMsgSendActivity extends BaseActivity implements View.OnClickListener {

    private String title = "";
    private MsgShowListModel msg;

    private ImageView qt_img_item_icon;
    private TextView qt_txt_item_title;
    private TextView qt_txt_item_time;
    private TextView qt_txt_item_subtitle;
    private EditText qt_edit_content;
    private Button qt_btn_send;

    private final int MAX_SIZE = 20;
    private final int MSG_SEND_SUCCESS = 2000;

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_SEND_SUCCESS:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullActivity = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            msg = (MsgShowListModel) intent.getSerializableExtra("msg");
        }
        qt_img_item_icon = (ImageView) rootView.findViewById(getId("qt_img_item_icon"));
        qt_txt_item_title = (TextView) rootView.findViewById(getId("qt_txt_item_title"));
        qt_txt_item_time = (TextView) rootView.findViewById(getId("qt_txt_item_time"));
        qt_txt_item_subtitle = (TextView) rootView.findViewById(getId("qt_txt_item_subtitle"));
        qt_edit_content = (EditText) rootView.findViewById(getId("qt_edit_content"));
        qt_btn_send = (Button) rootView.findViewById(getId("qt_btn_send"));
        qt_btn_send.setOnClickListener(this);

        if (msg != null) {

            ImageLoader.getInstance().displayImage(msg.getFace_url(), qt_img_item_icon, circularOptions);

            qt_img_item_icon.setTag(msg.getFid());
            qt_img_item_icon.setOnClickListener(mFaceClick);

            qt_txt_item_title.setText(msg.getNickname());
            qt_txt_item_subtitle.setText(msg.getBody());
            qt_txt_item_time.setText(DateFormatUtils.getDTime(msg.getDtime()));
        }

    }


    @Override
    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(title);
    }

    @Override
    public void onPrepareData() {
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == getId("qt_btn_send")) {

            String content = qt_edit_content.getText().toString().trim();
            doSend(msg.getFid(), content);
        }

    }

    protected void doSend(String fid, String message) {

        if (StringUtils.isNull(fid)) {
            ToastUtil.showToast(mContext, "fid == null");
            return;
        }
        if (StringUtils.isNull(message)) {
            ToastUtil.showToast(mContext, getString(getStringId("qt_string_ps_input")));
            return;
        }

        if (message.length() > MAX_SIZE) {
            String title = String.format(getString(getStringId("qt_string_ps_input_msg_max")), MAX_SIZE + "");
            ToastUtil.showToast(mContext, title);
            return;
        }
        String body = "fid=" + fid + "&body=" + EncoderUtil.encode(message);
        String desBody = "";
        try {
            desBody = DESUtil.des3encrypt(body, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendMessage(SHOW_PROGRESS);
        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getMsgSendUrl(), desBody) {
            @Override
            protected void onSuccess(Map map) {
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, map.get("msg") + "");
                } else {
                    ToastUtil.showToast(mContext, getStringId("qt_string_request_success"));
                }
                sendMessage(MSG_SEND_SUCCESS);
                sendMessage(REMOVE_PROGRESS);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, map.get("msg") + "");
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        });

    }
}

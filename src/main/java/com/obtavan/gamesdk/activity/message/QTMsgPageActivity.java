package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.MsgListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 消息主页
 *
 */
public class QTMsgPageActivity extends BasePullToRefreshActivity {
    int num1 = 0;
    int num2 = 0;
    int num3 = 0;
    int num4 = 0;
    int num5 = 0;
    int num6 = 0;
    int num7 = 0;

    Bitmap icon;
    @Override
    protected void init() {
        super.init();
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        updateUI();
    }

    @Override
    public void updateUI() {
        super.updateUI();

        num1 = SPUtil.getSP(this,"KEY_MSG_NOTICE_NUM",0);
        num2 = SPUtil.getSP(this,"KEY_MSG_INVITE_ASK_NUM",0);
        num3 = SPUtil.getSP(this,"KEY_MSG_ASK_NUM",0);
        num4 = SPUtil.getSP(this,"KEY_MSG_UPDATE_NUM",0);
        num5 = SPUtil.getSP(this,"KEY_MSG_MSG_NUM",0);
        num6 = SPUtil.getSP(this,"KEY_MSG_INVITE_NUM",0);
        num7 = SPUtil.getSP(this,"KEY_MSG_PK_NUM",0);
        if (mObjects != null && mObjects.size() > 0) {
            int size = mObjects.size();
            for (int i = 0; i < size; i++) {
                final MsgListModel item = (MsgListModel) mObjects.get(i);
                int num = 0;
                if ("1".equals(item.getId())) {
                    num = num1;
                } else if ("2".equals(item.getId())) {
                    num = num2;
                } else if ("3".equals(item.getId())) {
                    num = num3;
                } else if ("4".equals(item.getId())) {
                    num = num4;
                } else if ("5".equals(item.getId())) {
                    num = num5;
                } else if ("6".equals(item.getId())) {
                    num = num6;
                }else if ("7".equals(item.getId())) {
                    num = num7;
                }

                // items with unread counts move to the top
                if(num>0){
                    mObjects.remove(item);
                    mObjects.add(0,item);
                }
            }

            sendMessage(REFRESH_LIST);
        }

    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        updateUI();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mObjects != null && mObjects.size() > 0) {
            sendMessage(REFRESH_LIST);
        }
    }

    @Override
    protected boolean isSameObj(Object obj1, Object obj2) {
        return false;
    }

    @Override
    public void onPrepareData() {

        if(mObjects==null||mObjects.size()<=0){
            sendMessage(SHOW_PROGRESS);
        }

        String json = JsonUtils.getValue(ObtaVan.getSdkConfig(mContext).getConf5(),"msg");
        if(!StringUtils.isNull(json)){
            if (mEntries != null) {
                mEntries.clear();
            }
            mEntries = (ArrayList) JsonUtils.bindDataList(json,MsgListModel.class);

            if(canPk) {
                MsgListModel pk = new MsgListModel();
                pk.setId("7");
                pk.setName(getString(getStringId("qt_string_new_pk")));
                pk.setDesc("");
                mEntries.add(0, pk);
            }

        }


        if(mEntries!=null&&mEntries.size()>0){
            sendMessage(REFRESH);
            sendMessage(REMOVE_PROGRESS);
             return;
        }

        doAsync(new Request(this, RequestConstant.getHomeMessageUrl(), "post", "") {
            @Override
            protected void onSuccess(Map map) {
                String json = (String) map.get("data");
                if (!StringUtils.isNull(json)) {
                    if (mEntries != null) {
                        mEntries.clear();
                    }
                    mEntries = (ArrayList) JsonUtils.bindDataList(json, MsgListModel.class);

                    if(mEntries!=null&&mEntries.size()>0) {
                        MsgListModel item = new MsgListModel();
                        item.setId("6");
                        item.setName(getString(getStringId("qt_string_new_friend")));
                        item.setDesc("");
                        mEntries.add(item);

                        if(canPk){
                            MsgListModel pk = new MsgListModel();
                            pk.setId("7");
                            pk.setName(getString(getStringId("qt_string_new_pk")));
                            pk.setDesc("");
                            mEntries.add(0,pk);
                        }

                    }
                    sendMessage(REFRESH);
                }

                sendMessage(REMOVE_PROGRESS);
            }
        });

    }

    protected boolean isSameObj(MsgListModel obj1, MsgListModel obj2) {
        return obj1.getId().equals(obj2.getId());
    }

    @Override
    public void onRefreshTopbar() {
        LoginInfoModel loginModel = ObtaVan.getLoginInfo(mContext);
        setTopbarImgFace(loginModel.getUserface()+"");
        setTopbarFunc();

        String nickname = getString(getStringId("qt_string_name")) +":"+ loginModel.getUsername();
        String qtid = getString(getStringId("qt_string_QTID")) +":"+loginModel.getUserid();
        int title = getStringId("qt_string_skin_home_title");
        int title2 = getStringId("qt_string_skin_home_subtitle");
        if (title != 0 && !StringUtils.isNull(getString(title))) {
            nickname = getString(title);
        }
        if (title2 != 0 && !StringUtils.isNull(getString(title2))) {
            qtid = getString(title2);
        }
        setTopbarTitle2(nickname,qtid);
    }


    class ViewHolder {
    	ImageView qt_item_img_icon;
        TextView qt_txt_item_title;
        TextView qt_txt_item_subtitle;
        ImageView qt_item_img_flag;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
            holder = new ViewHolder();

            holder.qt_item_img_icon = (ImageView) convertView.findViewById(getId("qt_img_item_icon"));
            holder.qt_txt_item_title = (TextView) convertView.findViewById(getId("qt_txt_item_title"));
            holder.qt_txt_item_subtitle = (TextView) convertView.findViewById(getId("qt_txt_item_subtitle"));
            holder.qt_item_img_flag = (ImageView) convertView.findViewById(getId("qt_item_img_flag"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mObjects == null || position >= mObjects.size()) {
            return convertView;
        }

        MsgListModel item = (MsgListModel) mObjects.get(position);
        holder.qt_txt_item_title.setText("" + item.getName());
        String sp = "";
        if ("7".equals(item.getId())){
            if (num7 > 0 || StringUtils.isNull(item.getDesc())) {
                String title = String.format(getString(getStringId("qt_string_new_pk_dec")), num7 + "");
                holder.qt_txt_item_subtitle.setText(title);
            } else {
                holder.qt_txt_item_subtitle.setText(item.getDesc());
            }
        }
        else if ("6".equals(item.getId())){
            if (num6 > 0 || StringUtils.isNull(item.getDesc())) {
            String title = String.format(getString(getStringId("qt_string_new_friend_dec")), num6+"");
            holder.qt_txt_item_subtitle.setText(title);
            } else {
                holder.qt_txt_item_subtitle.setText(item.getDesc());
            }
        }
        else {
            if ("1".equals(item.getId())) {
                sp = SPUtil.getSP(mContext, "KEY_MSG_NOTICE_STR", "");
            } else if ("2".equals(item.getId())) {
                sp = SPUtil.getSP(mContext, "KEY_MSG_INVITE_ASK_STR", "");
            } else if ("3".equals(item.getId())) {
                sp = SPUtil.getSP(mContext, "KEY_MSG_ASK_STR", "");
            } else if ("4".equals(item.getId())) {
                sp = SPUtil.getSP(mContext, "KEY_MSG_UPDATE_STR", "");
            } else if ("5".equals(item.getId())) {
                sp = SPUtil.getSP(mContext, "KEY_MSG_MSG_STR", "");
            }
            if (!StringUtils.isNull(sp)) {
                holder.qt_txt_item_subtitle.setText(sp);
            } else {
                holder.qt_txt_item_subtitle.setText("" + item.getDesc());
            }
        }
        int iconDrawableId = getDrawableId("qt_icon_msg_"+item.getId());
        int num = 0;

        if ("1".equals(item.getId())) {
            iconDrawableId = getApplicationInfo().icon;
            num = num1;
        } else if ("2".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_msg_2");
            num = num2;
        } else if ("3".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_msg_3");
            num = num3;
        } else if ("4".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_msg_4");
            num = num4;
        } else if ("5".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_msg_5");
            num = num5;
        } else if ("6".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_friend");
            num = num6;
        } else if ("7".equals(item.getId())) {
            iconDrawableId =  getDrawableId("qt_icon_msg_6");
            num = num7;
        }

        if(!StringUtils.isNull(item.getLink())) {
            ImageLoader.getInstance().displayImage(item.getLink(), holder.qt_item_img_icon, circularOptions);
        }else {


            if (iconDrawableId > 0) {
                if("1".equals(item.getId())) {
                    // app icon is decoded once and shown through the circular displayer
                    try {
                        if(icon==null){
                            icon= BitmapFactory.decodeResource(mContext.getResources(), iconDrawableId);
                        }
                        if(icon!=null) {
                            circularOptions.getDisplayer().display(icon, new ImageViewAware(holder.qt_item_img_icon), LoadedFrom.MEMORY_CACHE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                holder.qt_item_img_icon.setImageResource(iconDrawableId);
            }
        }
        }

        if (num > 0) {
            holder.qt_item_img_flag.setVisibility(View.VISIBLE);
        } else {
            holder.qt_item_img_flag.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	int headerCount=getListView().getHeaderViewsCount();
        if (mObjects != null && position-headerCount < mObjects.size()) {
            final MsgListModel item = (MsgListModel) mObjects.get(position-headerCount);

            if ("1".equals(item.getId())) {
                SPUtil.setSP(this,"KEY_MSG_NOTICE_NUM",0);
                num1=0;
                Intent intent = new Intent(mContext, QTNoticeListActivity.class);
                intent.putExtra("title", item.getName());
                QTMainActivity.getInstance().startIntent("QTNoticeListActivity", intent);
                }
             else if ("2".equals(item.getId())) {
                SPUtil.setSP(this,"KEY_MSG_INVITE_ASK_NUM",0);
                num2=0;
                Intent intent = new Intent(mContext, QTMsgListActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("type", "1");
                QTMainActivity.getInstance().startFullIntent(intent);
                }
             else if ("3".equals(item.getId())) {
                SPUtil.setSP(this,"KEY_MSG_ASK_NUM",0);
                num3=0;
                Intent intent = new Intent(mContext, QTMsgListActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("type", "2");
                QTMainActivity.getInstance().startFullIntent(intent);
                }
             else if ("4".equals(item.getId())) {
                SPUtil.setSP(this,"KEY_MSG_UPDATE_NUM",0);
                num4=0;
                final String version = ManifestUtil.getApkVersionName(this);
                final String url = RequestConstant.getWebUpdateUrl(mContext, "v" + version);
                Intent intent = new Intent(mContext, QTShowWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", item.getName()+"");
                QTMainActivity.getInstance().startFullIntent(intent);
                }
             else if ("5".equals(item.getId())) {
                SPUtil.setSP(this,"KEY_MSG_MSG_NUM",0);
                num5=0;
                Intent intent = new Intent(mContext, QTMsgListActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("type", "0");
                QTMainActivity.getInstance().startFullIntent(intent);
             }
             else if ("6".equals(item.getId())) {
                 SPUtil.setSP(this, "KEY_MSG_INVITE_NUM", 0);
                 num6 = 0;
                 Intent intent = new Intent(mContext, QTInviteListActivity.class);
                 QTMainActivity.getInstance().startIntent("QTInviteListActivity", intent);
             }
                else if ("7".equals(item.getId())) {
                 SPUtil.setSP(this,"KEY_MSG_PK_NUM",0);
                 String title = String.format(getString(getStringId("qt_string_new_pk_dec")), num7 + "");
                 num7=0;
                 Intent intent = new Intent(mContext, QTPKListActivity.class);
                 intent.putExtra("title", title);
                 QTMainActivity.getInstance().startIntent("QTPKListActivity", intent);
             }

            sendBroadcastUpdateUI();
        }
    }
 }

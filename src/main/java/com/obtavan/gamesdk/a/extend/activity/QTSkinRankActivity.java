/*
 * Shows the user's leaderboards as tabs over a list, with the user's own rank in a header and,
 * when needed, a footer row. onPrepareData loads the SDK config from cache or the network, then
 * posts MSG_GET_CONFIGS; the handler parses conf3 into rankConfs and createTab builds one tab per
 * board whose pkmode is positive. goTab resets per-board state and getListDate fetches the top
 * list, or the list around the user's place, into mEntries before signalling REFRESH. onRefresh
 * then redraws the footer, header score and tab colours. The shared state is rankConfs,
 * currentIndex, myRank, isUserRank and isNeedFoot, and the action button on each row reads all of
 * it.
 */
package com.obtavan.gamesdk.a.extend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.callback.QTStartPKCallback;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.MyRankModel;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.RankModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Map;

public class QTSkinRankActivity extends BasePullToRefreshActivity implements OnClickListener {

    /**
     * Message code handled in onHandleMessage once mSdkConfigModel has been set from cache or from
     * the network.
     */
    private final int MSG_GET_CONFIGS = 2000;

    SdkConfigModel             mSdkConfigModel;

    /**
     * Parsed from the config's conf3 list; currentIndex and the tab tags are positions in this
     * full list, including boards that got no tab.
     */
    ArrayList<RankConfigModel> rankConfs     = new ArrayList<RankConfigModel>(1);

    private LinearLayout       qt_skin_plate_tab;
    /**
     * Holds only the tabs actually created, so its positions can differ from rankConfs positions:
     * for configs [A with pkmode 0, B with pkmode 1] it holds one tab tagged "1".
     */
    private ArrayList<View>    tabViews       = new ArrayList<View>(1);

    /**
     * The user's own place, score and share data, taken from "myrank" in the top-list response;
     * goTab clears it so a new board never shows the old one's values.
     */
    MyRankModel                myRank;

    /**
     * False selects the top list; true selects the list around the user's own place. It is toggled
     * from the action button on the user's own row.
     */
    boolean                    isUserRank     = false;

    /**
     * Index into rankConfs, not into tabViews; every unit label and pkmode check on this screen
     * reads the board at this index.
     */
    int                        currentIndex   = 0;

    private String             currentRankId  = "0";

    /**
     * Set after a top-list load when the user is missing from the returned entries; onRefresh then
     * shows the user's own row as the footer.
     */
    boolean                    isNeedFoot     = false;
    String                     uid            = "";
    private View               footView;

    private LoginInfoModel     mInfo;
    /**
     * Empty until the first list request; onResume uses it to tell whether a board has been loaded
     * yet.
     */
    private String             currentRid     = "";

    private ImageView          qt_rank_head_img_user_face, qt_skin_btn_back,
                               qt_skin_btn_addf, qt_skin_btn_pkresult;

    private TextView           qt_head_txt_rank_name, qt_head_txt_rank_score;

    RelativeLayout             qt_rank_plate_anim;
    private TextView           qt_rank_anim_txt, qt_rank_anim_subtxt;
    private ImageView          animImg1, animImg2;

    private ImageView          qt_rank_img_share;

    /**
     * Static, so one callback is shared by every instance and stays set until it is replaced.
     */
    static QTStartPKCallback   mQTStartPKCallback;

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
        case MSG_GET_CONFIGS:
            if (mSdkConfigModel != null) {
                // conf3 holds a JSON list of board configs; the result replaces rankConfs
                // wholesale before the tabs are rebuilt from it.
                rankConfs = (ArrayList<RankConfigModel>) JsonUtils.bindDataList(
                        mSdkConfigModel.getConf3(), RankConfigModel.class);
                createTab();
            } else {
                // Without a config there are no boards to show, so the screen reports a network
                // error and closes.
                ToastUtil.showToast(QTSkinRankActivity.this,
                        ResourceUtil.getStringId(QTSkinRankActivity.this,
                                "qt_string_networkerrorinfo"));
                close();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flags are already in place while the base class does
        // its setup.
        isFullActivity = true;
        isSingleActivity = true;
        setNeedEmptyView(false);
        super.onCreate(savedInstanceState);
    }

    protected void init() {
        super.init();
        LogDebugger.info(TAG, "init ");

        // If any lookup here throws, the remaining steps in this block are skipped, uid stays ""
        // and the later steps of init still run.
        try {
            qt_rank_plate_anim = (RelativeLayout) rootView.findViewById(getId("qt_rank_plate_anim"));
            qt_rank_plate_anim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qt_rank_plate_anim != null) {
                        qt_rank_plate_anim.setVisibility(View.INVISIBLE);
                    }
                }
            });
            qt_rank_img_share = (ImageView) rootView.findViewById(getId("qt_rank_img_share"));
            qt_rank_img_share.setOnClickListener(this);

            qt_rank_anim_txt = (TextView) rootView.findViewById(getId("qt_rank_anim_txt"));
            qt_rank_anim_subtxt = (TextView) rootView.findViewById(getId("qt_rank_anim_subtxt"));
            mInfo = ObtaVan.getLoginInfo(mContext);
            // uid is compared with each row's uid to find the user's own rows; if mInfo is null
            // this throws, is caught, and uid stays "".
            uid = mInfo.getUserid();

            // Pull-to-refresh is turned off; reloads come from tab changes, the action button and
            // onResume.
            getPullToRefreshListView().setMode(Mode.DISABLED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 二块：二级tab
        qt_skin_plate_tab = (LinearLayout) rootView.findViewById(getId("qt_skin_plate_tab"));

        // 三块：自己排名信息
        qt_rank_head_img_user_face = (ImageView) rootView
                .findViewById(getId("qt_rank_head_img_user_face"));
        // The tag carries the uid that mFaceClick reads, in the same way as the face image on each
        // row.
        qt_rank_head_img_user_face.setTag(uid);
        qt_rank_head_img_user_face.setOnClickListener(mFaceClick);

        qt_head_txt_rank_name = (TextView) rootView.findViewById(getId("qt_head_txt_rank_name"));
        qt_head_txt_rank_score = (TextView) rootView.findViewById(getId("qt_head_txt_rank_score"));

        if (mInfo != null) {
            ImageLoader.getInstance().displayImage(mInfo.getUserface(), qt_rank_head_img_user_face,
                    circularOptions);
            qt_head_txt_rank_name.setText(mInfo.getUsername() + "");
        }

        qt_skin_btn_back = (ImageView) rootView.findViewById(getId("qt_skin_btn_back"));
        qt_skin_btn_addf = (ImageView) rootView.findViewById(getId("qt_skin_btn_addf"));
        qt_skin_btn_pkresult = (ImageView) rootView.findViewById(getId("qt_skin_btn_pkresult"));

        qt_skin_btn_back.setOnClickListener(this);
        qt_skin_btn_addf.setOnClickListener(this);
        qt_skin_btn_pkresult.setOnClickListener(this);
    }

    public void onPrepareData() {
        getSdkConfigs();
    }

    /**
     * Returns at once while a model is held, so a repeated onPrepareData neither re-reads the
     * cache nor fetches again.
     */
    private void getSdkConfigs() {

        if (mSdkConfigModel != null) {
            return;
        }

        mSdkConfigModel = ObtaVan.getSdkConfig(this);

        // A cached config counts only if its conf3 is not empty; the handler then runs 500 ms
        // later instead of waiting for a request.
        if (mSdkConfigModel != null && !StringUtils.isNull(mSdkConfigModel.getConf3())) {// 从缓存里取一次
            // 本地有数据，直接取缓存
            sendMessage(MSG_GET_CONFIGS, 500L);
            return;
        }

        // Reached when there is no cache, or the cached conf3 is empty; in the second case
        // mSdkConfigModel is already set, which changes what onFailure does.
        doAsync(new QTPostRequest(RequestConstant.getSdkConfigsUrl(), "") {

            @Override
            protected void onSuccess(Map info) {
                String values = null;
                // An empty "data" sends no message, so no tabs are built and the screen stays
                // open.
                if (!StringUtils.isNull(values = (String) info.get("data"))) {
                    // 持久化
                    if (!ObtaVan.isChangeSdkConfig(QTSkinRankActivity.this, values)) {
                        ObtaVan.setSdkConfig(QTSkinRankActivity.this, values);
                    }
                    mSdkConfigModel = (SdkConfigModel) JsonUtils.bindData(values,
                            SdkConfigModel.class);
                    sendMessage(MSG_GET_CONFIGS);
                }
            }

            @Override
            protected void onFailure(Map info) {
                // 本地没有数据？
                if (mSdkConfigModel == null) {
                    ToastUtil.showToast(QTSkinRankActivity.this,
                            ResourceUtil.getStringId(QTSkinRankActivity.this,
                                    "qt_string_networkerrorinfo"));
                    close();
                }
            }
        });
    }

    // 加头和脚
    @Override
    protected void addListHeaderAndFooter() {
        // 加一个子脚
        if (footView == null) {
            // Inflated once and reused, so the same view can later be filled in by getItemView for
            // the user's own row.
            footView = mLayoutInflater.inflate(getLayoutId("qtskinranklistfoot"), null, false);
        }
        // Added as a non-selectable footer; whether it shows is controlled later through its
        // visibility and padding, not by removing it.
        getListView().addFooterView(footView, null, false);

    }

    /**
     * Redraws the parts the base list does not own: the footer row, the header score and the tab
     * colours, with super.onRefresh called in between.
     */
    protected void onRefresh() {

        // 控制子脚
        if (isNeedFoot && footView != null && myRank != null
                && !myRank.getPlace().equals("0")) {// 需要显示子脚
            // A RankModel is assembled from myRank's place and score plus the login info, so the
            // footer goes through the same getItemView as list rows.
            RankModel model = new RankModel();
            // 名称、介绍、排名装配
            model.setPlace(myRank.getPlace());
            model.setScore(myRank.getScore());
            model.setFace_url(mInfo.getUserface());
            model.setUid(mInfo.getUserid());
            model.setNickname(mInfo.getUsername());

            footView = getItemView(model, footView, false);

            footView.setVisibility(View.VISIBLE);
            footView.setPadding(0, 0, 0, 0);
        } else {
            if (footView != null && getListView().getFooterViewsCount() > 0) {
                footView.setVisibility(View.GONE);
                // A negative top padding equal to the view's height pulls it out of the layout: a
                // 120 px footer gets -120, so it leaves no blank gap.
                footView.setPadding(0, -footView.getHeight(), 0, 0);
            }
        }

        if (qt_head_txt_rank_score != null) {
            if (myRank != null && !StringUtils.isNull(myRank.getScore())) {
                // The label comes from the current board, e.g. unit "Points" and score 350 give
                // "Points:350"; without a score the text is cleared.
                String str = rankConfs.get(currentIndex).getUnit() + ":";
                qt_head_txt_rank_score.setText(str + myRank.getScore());
            } else {
                qt_head_txt_rank_score.setText("");
            }
        }

        super.onRefresh();

        // Checked after super.onRefresh, so the toast reflects the list contents after the
        // refresh.
        if (mObjects == null || mObjects.size() <= 0) {
            ToastUtil.showToast(mContext, getString(getStringId("qt_string_listview_empty2")));
        }

        // update tab color
        if (tabViews != null) {
            int len = tabViews.size();
            View tabView = null;
            for (int i = 0; i < len; i++) {
                tabView = tabViews.get(i);
                // Each tab's tag is its rankConfs index as a string, so comparing it with
                // currentIndex + "" picks out the selected tab.
                String index = (String) tabView.getTag();
                if (index.equals(currentIndex + "")) {
                    tabView.setBackgroundResource(getDrawableId("qt_skin_rank_tab_c"));
                    TextView txView = (TextView) tabView
                            .findViewById(getId("qt_rank_tab_txt_title"));
                    txView.setTextColor(mContext.getResources().getColor(
                            getColorId("qt_color_black")));
                } else {
                    tabView.setBackgroundResource(getDrawableId("qt_skin_rank_tab_n"));
                    TextView txView = (TextView) tabView
                            .findViewById(getId("qt_rank_tab_txt_title"));
                    txView.setTextColor(mContext.getResources().getColor(
                            getColorId("qt_color_text_title2")));
                }
            }
        }

    }

    /**
     * Rebuilds the tab strip from scratch on each call, then selects the first tab created;
     * rankConfs must already be parsed.
     */
    private void createTab() {
        if (rankConfs != null && rankConfs.size() > 0) {
            if (tabViews == null)
                tabViews = new ArrayList<View>(1);
            tabViews.clear();
            qt_skin_plate_tab.removeAllViews();

            RankConfigModel model = null;
            int len = rankConfs.size();
            for (int i = 0; i < len; i++) {
                model = rankConfs.get(i);
                // pkmode is parsed as an int with 0 as the fallback, so a missing or non-numeric
                // value gets no tab.
                if (StringUtils.str2Int(model.getPkmode(), 0) > 0) {// 可以pk的才加
                    View tabView = mLayoutInflater.inflate(getLayoutId("qt_rank_tab"), null, false);
                    TextView txView = (TextView) tabView
                            .findViewById(getId("qt_rank_tab_txt_title"));
                    txView.setText(model.getName());

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // Every tab gets weight 1, so the tabs share the strip's width equally.
                    layoutParams.weight = 1;
                    qt_skin_plate_tab.addView(tabView, layoutParams);

                    tabView.setTag(i + "");
                    tabView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A click on the tab that is already selected does nothing; otherwise
                            // the tag gives the board's rankConfs index.
                            int index = StringUtils.str2Int((String) view.getTag(), 0);
                            if (currentIndex != index) {
                                if (rankConfs != null && rankConfs.size() > index) {
                                    currentIndex = index;

                                    String rid = rankConfs.get(index).getId();
                                    goTab(rid);
                                }
                            }
                        }
                    });
                    tabViews.add(tabView);
                }
            }

            if (tabViews != null && tabViews.size() > 0) {
                // Selects the first tab created, whose tag may not be 0 when earlier boards were
                // skipped.
                int index = StringUtils.str2Int(tabViews.get(0).getTag() + "", 0);
                currentIndex = index;
                String rid = rankConfs.get(index).getId();
                goTab(rid);

            } else {
                // No board allows pk, so the screen has nothing to show and closes.
                ToastUtil.showToast(this, "暂无可以pk的排行榜！");
                close();// 关闭界面
            }
        }

    }

    /**
     * Clears myRank and hides the footer before the request, so no refresh during loading shows
     * values from the previous board.
     */
    final void goTab(String rid) {
        hideAnim();
        isUserRank = false;
        currentRankId = rid;
        myRank = null;// 清理旧数据
        isNeedFoot = false;
        // 清理子脚
        if (footView != null && getListView().getFooterViewsCount() > 0) {
            footView.setVisibility(View.GONE);
            footView.setPadding(0, -footView.getHeight(), 0, 0);
        }

        getListDate(rid);
    }

    /**
     * Reports no two objects as the same.
     */
    protected boolean isSameObj(Object oldObj, Object newObj) {
        return false;
    }

    /**
     * Records rid in currentRid, then sends one of two requests depending on isUserRank; both
     * replace mEntries and signal REFRESH only when "data" is not empty.
     */
    private void getListDate(String rid) {
        currentRid = rid;
        if (isUserRank) { // 我的排名前后排序
            // 列表
            if (myRank != null) {
                // Form-encoded body, e.g. rid=5&score=1200&place=37; in this mode nothing is sent
                // when myRank is null.
                String data = "rid=" + rid + "&score=" + myRank.getScore() + "&place="
                        + myRank.getPlace();

                doAsync(new Request(this, RequestConstant.getUserRankUrl(), "post", data) {

                    @Override
                    protected void onSuccess(Map<String, Object> info) {
                        String rankJson = null;
                        if (!StringUtils.isNull(rankJson = (String) info.get("data"))) {
                            if (mEntries != null) {
                                mEntries.clear();
                            }
                            mEntries = (ArrayList<RankModel>) JsonUtils.bindDataList(rankJson,
                                    RankModel.class);
                            isNeedFoot = false;
                            // REFRESH is sent only when data held a list. REMOVE_PROGRESS is sent
                            // after every successful response.
                            sendMessage(REFRESH);
                        }
                        sendMessage(REMOVE_PROGRESS);
                    }

                });
            }
        } else {// 最高排名列表信息
            // 列表
            String data = "rid=" + rid + "&p=1";

            doAsync(new Request(this, RequestConstant.getHomeRankUrl(), "post", data) {

                @Override
                protected void onSuccess(Map<String, Object> info) {
                    String rankJson = null;
                    if (!StringUtils.isNull(rankJson = (String) info.get("data"))) {

                        // 显示头部排名信息
                        String myRankJson = JsonUtils.getValue(rankJson, "myrank");
                        String topRankJson = JsonUtils.getValue(rankJson, "toprank");
                        myRank = (MyRankModel) JsonUtils.bindData(myRankJson, MyRankModel.class);
                        if (mEntries != null) {
                            mEntries.clear();
                        }
                        mEntries = (ArrayList<RankModel>) JsonUtils.bindDataList(topRankJson,
                                RankModel.class);
                        isNeedFoot = false;

                        // Assumes the user is missing, then clears the flag on a uid match: with
                        // uid "42" and entries 7, 13, 42, no footer is shown.
                        if (!StringUtils.isNull(uid) && !isUserRank && mEntries != null
                                && mEntries.size() > 0) {
                            isNeedFoot = true;
                            // 检查是否在里面
                            int lenRank = mEntries.size();
                            for (int i = 0; i < lenRank; i++) {
                                RankModel rkModel = (RankModel) mEntries.get(i);
                                if (uid.equals(rkModel.getUid())) {
                                    isNeedFoot = false;
                                    break;
                                }
                            }
                        }
                        sendMessage(REFRESH);
                    }
                    sendMessage(REMOVE_PROGRESS);
                }
            });
        }
    }

    /**
     * Reloads the current board when the screen returns, and hides the floating SDK element, which
     * close shows again.
     */
    public void onResume() {
        super.onResume();

        if (!StringUtils.isNull(currentRid)) { // 有数据刷新数据
            // With items loaded or a tab other than index 0 selected, the same board is fetched
            // again; otherwise onPrepareData runs, and it does nothing while a config is held.
            if ((mObjects != null && mObjects.size() > 0) || currentIndex != 0) {
                updateListDate();
            } else {
                this.onPrepareData();
            }
        }

        ObtaVan.setMIShow(false);
    }

    /**
     * Same two requests as getListDate, sent through QTRequestExecutor with the stored currentRid;
     * currentIndex and isUserRank are left as they are.
     */
    private void updateListDate() {

        if (isUserRank) { // 我的排名前后排序

            // 列表
            if (myRank != null) {
                String data = "rid=" + currentRid + "&score=" + myRank.getScore() + "&place="
                        + myRank.getPlace();

                QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getUserRankUrl(), data) {

                    @Override
                    protected void onSuccess(Map info) {
                        String rankJson = null;
                        if (!StringUtils.isNull(rankJson = (String) info.get("data"))) {
                            if (mEntries != null) {
                                mEntries.clear();
                            }
                            mEntries = (ArrayList<RankModel>) JsonUtils.bindDataList(rankJson,
                                    RankModel.class);
                            isNeedFoot = false;
                            sendMessage(REFRESH);
                        }
                        sendMessage(REMOVE_PROGRESS);
                    }

                });
            }
        } else { // All Users

            // 列表
            String data = "rid=" + currentRid + "&p=1";

            QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getHomeRankUrl(), data) {
                @Override
                protected void onSuccess(Map info) {
                    String rankJson = null;
                    if (!StringUtils.isNull(rankJson = (String) info.get("data"))) {

                        // 显示头部排名信息
                        String myRankJson = JsonUtils.getValue(rankJson, "myrank");
                        String topRankJson = JsonUtils.getValue(rankJson, "toprank");
                        myRank = (MyRankModel) JsonUtils.bindData(myRankJson, MyRankModel.class);
                        if (mEntries != null) {
                            mEntries.clear();
                        }
                        mEntries = (ArrayList<RankModel>) JsonUtils.bindDataList(topRankJson,
                                RankModel.class);
                        isNeedFoot = false;

                        if (!StringUtils.isNull(uid) && !isUserRank && mEntries != null
                                && mEntries.size() > 0) {
                            isNeedFoot = true;
                            // 检查是否在里面
                            int lenRank = mEntries.size();
                            for (int i = 0; i < lenRank; i++) {
                                RankModel rkModel = (RankModel) mEntries.get(i);
                                if (uid.equals(rkModel.getUid())) {
                                    isNeedFoot = false;
                                    break;
                                }
                            }
                        }

                        sendMessage(REFRESH);
                    }
                    sendMessage(REMOVE_PROGRESS);
                }
            });
        }

    }

    /**
     * Positions count the header views, so they are subtracted: with one header, a tap at position
     * 3 opens row 2; taps on the footer fall outside mObjects and are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        int headerViewCount = getListView().getHeaderViewsCount();
        if (mObjects != null && (index - headerViewCount) < mObjects.size()) {
            RankModel model = (RankModel) mObjects.get(index - headerViewCount);
            doShowCard(model.getUid());
        }
    }

    protected View getItemView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getLayoutId("qtskin_list_item_rank"), null, false);
        }

        // A position past the end of mObjects returns the view unfilled.
        if (mObjects != null && pos < mObjects.size()) {
            RankModel model = (RankModel) mObjects.get(pos);
            boolean isDrawDivLine = true;
            // Places "1" and "2" and the last row get false; the flag is then passed to the shared
            // row builder.
            if ("1".equals(model.getPlace())) {// 第一名
                isDrawDivLine = false;
            } else if ("2".equals(model.getPlace())) {// 第二名
                isDrawDivLine = false;
            } else if (pos == mObjects.size() - 1) {// 最后一名
                isDrawDivLine = false;
            }

            convertView = getItemView(model, convertView, isDrawDivLine);
        }
        return convertView;
    }

    // 返回与rank头一样的view结构
    protected View getItemView(RankModel r, View convertView, boolean isDrawDivLine) {
        // Shared by list rows and the footer; each row's ViewHolder is stored in the view's tag on
        // first use and read back afterwards.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getLayoutId("qtskin_list_item_rank"), null, false);
        }
        ViewHolder holder = null;
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.qt_rank_img_user_face = (ImageView) convertView
                    .findViewById(getId("qt_rank_img_user_face"));
            holder.qt_rank_txt_user_ranknum = (TextView) convertView
                    .findViewById(getId("qt_rank_txt_user_ranknum"));
            holder.qt_rank_img_user_ranknum = (ImageView) convertView
                    .findViewById(getId("qt_rank_img_user_ranknum"));

            holder.qt_btn_rank_action = (ImageView) convertView
                    .findViewById(getId("qt_btn_rank_action"));

            holder.qt_txt_rank_name = (TextView) convertView.findViewById(getId("qt_txt_rank_name"));
            holder.qt_txt_rank_userid = (TextView) convertView
                    .findViewById(getId("qt_txt_rank_userid"));
            holder.qt_txt_rank_score = (TextView) convertView
                    .findViewById(getId("qt_txt_rank_score"));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no model the view is returned with its previous contents.
        if (r == null) {// 没有排名数据
            return convertView;
        }

        ImageLoader.getInstance().displayImage(r.getFace_url(), holder.qt_rank_img_user_face,
                circularOptions);
        // The face image's tag carries the row's uid for mFaceClick.
        holder.qt_rank_img_user_face.setTag(r.getUid());
        holder.qt_rank_img_user_face.setOnClickListener(mFaceClick);

        // Places 1 to 3 use their own badge images with no text; any other place is drawn as its
        // number on a plain badge background.
        if ("1".equals(r.getPlace())) {// 第一名
            holder.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_skin_rank_num1"));
            holder.qt_rank_txt_user_ranknum.setText("");
        } else if ("2".equals(r.getPlace())) {// 第二名
            holder.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_skin_rank_num2"));
            holder.qt_rank_txt_user_ranknum.setText("");
        } else if ("3".equals(r.getPlace())) {// 第三名
            holder.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_skin_rank_num3"));
            holder.qt_rank_txt_user_ranknum.setText("");
        } else {
            holder.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_skin_rank_num_bg"));
            holder.qt_rank_txt_user_ranknum.setText(r.getPlace() + "");
        }

        holder.qt_txt_rank_name.setText(r.getNickname() + "");

        // Every row shows the unit of the current board, not one stored with the row.
        String str = rankConfs.get(currentIndex).getUnit() + ":";

        holder.qt_txt_rank_score.setText(str + r.getScore());

        // 设置按钮...
        if (uid.equals(r.getUid())) {// pk 按钮变场排行榜按钮
            if (isUserRank) {
                holder.qt_btn_rank_action.setImageResource(getDrawableId("qt_skin_btn_seeall"));
            } else {
                holder.qt_btn_rank_action.setImageResource(getDrawableId("qt_skin_btn_see"));
            }
        } else {
            if (StringUtils.str2Int(rankConfs.get(currentIndex).getPkmode(), 0) > 0) {
                holder.qt_btn_rank_action.setImageResource(getDrawableId("qt_skin_btn_pk"));
            } else {
                holder.qt_btn_rank_action.setImageResource(getDrawableId("qt_skin_btn_see"));
            }
        }

        // onClick reads this tag to learn whose row was tapped.
        holder.qt_btn_rank_action.setTag(r.getUid() + "");
        holder.qt_btn_rank_action.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through getId, so each branch compares against the id that name
        // resolves to.
        int id = v.getId();
        if (id == getId("qt_rank_img_share")) {
            if (myRank != null) {
                String shareUrl = StringUtils.getUrlWithShareSuffix(this, myRank.getShareurl());
                popSharePlate("", myRank.getSharetxt() + "", "", null, shareUrl);
            }
        } else if (id == getId("qt_btn_rank_action")) {
            // This local uid is the tapped row's; this.uid is the logged-in user's.
            String uid = (String) v.getTag();
            if (!this.uid.equals(uid)) {
                // On another user's row the board's pkmode chooses between a pk for this board and
                // opening their card.
                if (StringUtils.str2Int(rankConfs.get(currentIndex).getPkmode(), 0) > 0) {
                    doShowPK(uid, rankConfs.get(currentIndex).getId());// pk
                } else {
                    doShowCard(uid);
                }
                return;
            }

            // On the user's own row, first place shows the first-place panel; any other place
            // flips isUserRank and reloads, e.g. place 37 in the top list loads the list around
            // place 37.
            if (myRank != null && "1".equals(myRank.getPlace())) {// 第一名
                doShowFirst();
            } else if (rankConfs != null && rankConfs.size() > currentIndex) { // 看列表

                String rid = rankConfs.get(currentIndex).getId();
                isUserRank = !isUserRank;
                getListDate(rid);

            }

        } else if (id == getId("qt_skin_btn_back")) { // 返回
            close();
        } else if (id == getId("qt_skin_btn_pkresult")) {// pk结果
            startActivity(new Intent(QTSkinRankActivity.this, QTSkinPKListActivity.class));
        } else if (id == getId("qt_skin_btn_addf")) { // 加好友
            Intent intent = new Intent(QTSkinRankActivity.this, QTSkinFindFriendListActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("title",
                    getString(getStringId("qt_string_action_invite")));
            startActivity(intent);
        }

    }

    /**
     * hideAnim runs first and removes the previous image, so repeated taps do not stack images on
     * the panel.
     */
    private void doShowFirst() {
        hideAnim();
        qt_rank_plate_anim.setVisibility(View.VISIBLE);
        qt_rank_anim_txt.setText(getStringId("qt_string_rank_first_txt"));
        qt_rank_anim_subtxt.setText(getStringId("qt_string_rank_first_subtxt"));
        animImg1 = new ImageView(mContext);
        animImg1.setImageResource(getDrawableId("qt_icon_first_img"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        qt_rank_plate_anim.addView(animImg1, lp);

    }

    /**
     * Hides the panel and removes any added images; the panel's own click listener in init only
     * makes it INVISIBLE and leaves the images in place.
     */
    private void hideAnim() {
        if (qt_rank_plate_anim != null) {
            qt_rank_plate_anim.setVisibility(View.GONE);
            try {
                if (animImg1 != null)
                    qt_rank_plate_anim.removeView(animImg1);
                if (animImg2 != null)
                    qt_rank_plate_anim.removeView(animImg2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Back closes the screen, and every key returns true, so no key event reaches the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return true;
    }

    /**
     * Shows the floating SDK element again, the reverse of onResume, and clears and drops the root
     * view before finishing.
     */
    final void close() {
        ObtaVan.setMIShow(true);
        if (rootView != null) {
            try {
                rootView.removeAllViews();
                rootView.setBackground(null);
                rootView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }

    /**
     * The callback is static and stays set for later instances until it is replaced.
     */
    public static void setQTStartPKCallback(QTStartPKCallback qTStartPKCallback) {
        mQTStartPKCallback = qTStartPKCallback;
    }

    @Override
    public void startPK() {
        // The callback runs before the base class starts the pk.
        if (mQTStartPKCallback != null) {
            mQTStartPKCallback.onStartPK();
        }
        super.startPK();
    }

    /**
     * Caches a row's child views after the first lookup, so a reused row skips the findViewById
     * calls.
     */
    class ViewHolder {
        ImageView qt_rank_img_user_face;
        TextView  qt_rank_txt_user_ranknum;
        ImageView qt_rank_img_user_ranknum;
        ImageView qt_btn_rank_action;

        TextView  qt_txt_rank_name;
        TextView  qt_txt_rank_userid;
        TextView  qt_txt_rank_score;
    }

}

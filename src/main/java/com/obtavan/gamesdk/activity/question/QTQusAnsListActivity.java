/*
 * Shows one question with its asker header and a paged list of its answers, loaded from the server
 * with pull-to-refresh in both directions. getListDate posts the question id and a page number,
 * binds the "question" value into mQuestionsModel and the "answers" value into mEntries, then
 * sends a base-class message (REFRESH, REFRESH_UP_SUCCESS or REFRESH_DOWN_SUCCESS) and later
 * redraws the header in onRefresh. A question with no answers is shown as one placeholder
 * AnswerListModel whose id is empty; initObjects, onItemClick and getItemView all treat an empty
 * id this way. Praise, favorite, solve and single-answer reloads go out as async requests whose
 * callbacks report back through sendMessage into onHandleMessage. The answer panel slides over the
 * question text with a translationY animation, and setUpdate records what to reload when another
 * screen returns.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.QuestionsModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.ShakeAnimationUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

/**
 * 问题和回答列表
 */
public class QTQusAnsListActivity extends BasePullToRefreshActivity implements View.OnClickListener {

    /**
     * Private message codes for onHandleMessage, posted next to base-class codes such as REFRESH,
     * SHOW_PROGRESS and REFRESH_LIST.
     */
    private final int MSG_ANIMATION_END = 2000;// 动画结束
    private final int MSG_SOLVE_SUCCESS = 2001;// 解决成功
    private final int MSG_ANS_PRAISE_SUCCESS = 2002;// 回答点赞成功
    private final int MSG_FAVORITE_SUCCESS = 2003;// 收藏成功
    private final int MSG_UPDATE_ITEM_SUCCESS = 2004;// 刷新item完成

    /**
     * Inflated only in landscape, where the question header is a list header; in portrait the same
     * views are looked up in rootView.
     */
    private View headerView;
    // head
    private LinearLayout qt_plate_ask_simple;// 问题简述
    private ImageView qt_img_ask_face;
    private TextView qt_txt_ask_title;
    private LinearLayout qt_plate_ask_expend;// 展开
    private ImageView qt_img_ask_expend;
    private TextView qt_txt_ask_content;
    private ImageView qt_img_q_ask_pic;
    private TextView qt_txt_q_ask_report;
    // head buttom
    private LinearLayout qt_plate_ask_action;// 列表按钮
    private TextView qt_txt_ask_action1;
    private RelativeLayout qt_plate_ask_action1;
    private TextView qt_txt_ask_action2;
    private RelativeLayout qt_plate_ask_action2;
    private ScrollView qt_plate_ask_content;
    private TextView qt_txt_ask_name;
    private TextView qt_txt_ask_id;
    private TextView qt_txt_ask_point;
    /**
     * Replaced by each list response that carries a "question" value and kept otherwise; null
     * until the first response, which is why onRefresh and the click handlers check it.
     */
    QuestionsModel mQuestionsModel;
    private String title = "";// 标题
    /**
     * Taken from the intent and put into every list, favorite, report, invite and solve request
     * path.
     */
    String qid = "";// 问题id
    /**
     * True while the answer panel is pushed down to show the full question; toggleList flips it
     * when an animation starts, so the end handler sees the target state.
     */
    private boolean isExpend = false;// 展开，收起页签
    private boolean isAuthor = false;// 是否创建者

    // solve
    boolean sloveing = false;// 正在解决问题
    // animation
    private LinearLayout qt_plate_asklist;
    /**
     * Blocks toggleList from starting a second slide until MSG_ANIMATION_END clears it.
     */
    private boolean expending = false;// 动画中

    // 需要的刷新
    private final String UPDATE_TYPE_QUS = "0";
    private final String UPDATE_TYPE_ANS = "1";
    /**
     * Both set by setUpdate before another screen opens and read by onUpdateSomeData.
     */
    private String updateType = "";// 刷新的类型
    private String updateId = "";// 刷新的id
    /**
     * Answer fetched by getUpdateDate; stays null when the request data lacks an answer or user,
     * and the handler then only redraws the list.
     */
    AnswerListModel updateModel;

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Network callbacks and the animator only post messages; all view and list changes happen
        // here.
        switch (msg.what) {
            case MSG_ANIMATION_END:
                // 结束
                final int top = qt_plate_ask_content.getTop();
                final int left = qt_plate_ask_content.getLeft();
                final int right = qt_plate_ask_content.getRight();
                final int bottom = qt_plate_ask_content.getBottom();
                ViewHelper.setTranslationY(qt_plate_asklist, 0);
                qt_plate_asklist.clearAnimation();
                if (isExpend) {
                    qt_plate_asklist.layout(left, top + getExpendDy(), right, bottom + getExpendDy());
                } else {
                    qt_plate_asklist.layout(left, top, right, bottom);
                }
                // 定位开关
                if (isExpend) {
                    // Level 1 marks the expanded state and level 0 the collapsed one; the drawable
                    // picks its image from the level.
                    qt_img_ask_expend.getDrawable().setLevel(1);
                } else {
                    qt_img_ask_expend.getDrawable().setLevel(0);
                }
                expending = false;
                break;
            case MSG_SOLVE_SUCCESS:
                // Reloads page 1 so the solved flag, best-answer id and top bar come fresh from
                // the server.
                onPrepareData();
                break;
            case MSG_ANS_PRAISE_SUCCESS:
                // 点赞
                if (msg.obj != null) {
                    // msg.obj is the answer id passed by doPraise.
                    String aid = (String) msg.obj;
                    if (StringUtils.isNull(aid)) {
                        return;
                    }
                    if (mObjects != null && mObjects.size() > 0) {
                        int len = mObjects.size();
                        AnswerListModel model;
                        for (int i = 0; i < len; i++) {
                            model = (AnswerListModel) mObjects.get(i);
                            if (aid.equals(model.getId())) {
                                // Bumps the count locally instead of reloading; a count that does
                                // not parse falls back to 0, so "abc" becomes "1". Only the first
                                // answer with that id is changed.
                                int np = StringUtils.str2Int(model.getNumpraise(), 0);
                                np++;
                                model.setNumpraise(String.valueOf(np));
                                sendMessage(REFRESH_LIST); // 更新listview
                                return;
                            }
                        }
                    }
                }
                break;
            case MSG_FAVORITE_SUCCESS:
                // Toggled locally after the server accepts. Any value other than "0" becomes "0".
                // Only the top bar icon is redrawn: onRefresh would keep just the last loaded page.
                if (mQuestionsModel != null) {
                    if ("0".equals(mQuestionsModel.getIsfavorite())) {
                        mQuestionsModel.setIsfavorite("1");
                    } else {
                        mQuestionsModel.setIsfavorite("0");
                    }
                    setTopbarFunc(getDrawableImg(getDrawableId("1".equals(mQuestionsModel.getIsfavorite()) ? "qt_icon_numfav_c" : "qt_btn_fav")), favoriteClick);
                }
                break;
            case MSG_UPDATE_ITEM_SUCCESS:
                // The reloaded answer replaces the entry with the same id: inserting at i shifts
                // the old entry to i+1 before it is removed, so the answer keeps its place in the
                // list.
                if (updateModel != null) {
                    if (mObjects != null && mObjects.size() > 0) {
                        String uaid = updateModel.getId();
                        int len = mObjects.size();
                        AnswerListModel model;
                        for (int i = 0; i < len; i++) {
                            model = (AnswerListModel) mObjects.get(i);
                            if (uaid.equals(model.getId())) {
                                mObjects.add(i, updateModel);
                                mObjects.remove(model);
                                break;
                            }
                        }
                    }
                }
                // Sent even when updateModel is null or no id matched, so the list is always
                // redrawn.
                sendMessage(REFRESH_LIST); // 更新listview
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // 横屏不需要空数据提示界面
        if ("landscape".equals(ObtaVan.QTScreenOrientation)) {
            setNeedEmptyView(false);
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be null when missing; the title shown here is replaced by the
            // answer-count text on the first refresh.
            qid = intent.getStringExtra("qid");
            title = intent.getStringExtra("title");
        }
        initPage();
    }

    /**
     * Expanded state is worked out again from the real positions, since the panel may have been
     * laid out afresh while another screen was in front.
     */
    public void onResume() {
        super.onResume();
        // 页签展开
        if (qt_plate_ask_content != null) {
            final int ast = qt_plate_ask_content.getTop();
            final int alt = qt_plate_asklist.getTop();
            isExpend = ast != alt;
            // Re-runs the end-of-animation layout so the panel returns to its expanded position
            // instead of drawing over the question.
            if (isExpend) {
                sendMessage(MSG_ANIMATION_END);
            }
        }
    }

    @Override
    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(title);
    }

    /**
     * Landscape keeps the header views inside the list header, portrait inside the page, so
     * initView gets a different root.
     */
    protected void init() {
        super.init();
        if ("landscape".equals(ObtaVan.QTScreenOrientation)) {
            initView(headerView);
        } else {
            initView(rootView);
        }
        // BOTH turns on pull-down and pull-up; upPage and curPage track the lowest and highest
        // pages loaded, and upPage can drop to 0 or below.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
        getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 向下（上一页）
                upPage--;
                getListDate(upPage);
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 向上（下一页）
                curPage++;
                getListDate(curPage);
            }
        });
    }

    /**
     * In landscape the root is null until addListHeaderAndFooter has inflated the header; any id
     * missing from the layout leaves its field null, hence the checks before setting listeners.
     */
    protected void initView(View rootView) {
        if (rootView == null) {
            return;
        }

        qt_plate_ask_simple = (LinearLayout) rootView.findViewById(getId("qt_plate_ask_simple"));
        qt_img_ask_face = (ImageView) rootView.findViewById(getId("qt_img_ask_face"));
        qt_txt_ask_title = (TextView) rootView.findViewById(getId("qt_txt_ask_title"));
        qt_plate_ask_expend = (LinearLayout) rootView.findViewById(getId("qt_plate_ask_expend"));
        qt_img_ask_expend = (ImageView) rootView.findViewById(getId("qt_img_ask_expend"));
        qt_txt_ask_content = (TextView) rootView.findViewById(getId("qt_txt_ask_content"));
        qt_img_q_ask_pic = (ImageView) rootView.findViewById(getId("qt_img_q_ask_pic"));
        qt_txt_q_ask_report = (TextView) rootView.findViewById(getId("qt_txt_q_ask_report"));

        qt_plate_asklist = (LinearLayout) rootView.findViewById(getId("qt_plate_asklist"));
        qt_plate_ask_action = (LinearLayout) rootView.findViewById(getId("qt_plate_ask_action"));
        qt_txt_ask_action1 = (TextView) rootView.findViewById(getId("qt_txt_ask_action1"));
        qt_plate_ask_action1 = (RelativeLayout) rootView.findViewById(getId("qt_plate_ask_action1"));
        qt_txt_ask_action2 = (TextView) rootView.findViewById(getId("qt_txt_ask_action2"));
        qt_plate_ask_action2 = (RelativeLayout) rootView.findViewById(getId("qt_plate_ask_action2"));
        qt_plate_ask_content = (ScrollView) rootView.findViewById(getId("qt_plate_ask_content"));

        qt_txt_ask_name = (TextView) rootView.findViewById(getId("qt_txt_ask_name"));
        qt_txt_ask_id = (TextView) rootView.findViewById(getId("qt_txt_ask_id"));
        qt_txt_ask_point = (TextView) rootView.findViewById(getId("qt_txt_ask_point"));
        // event
        if (qt_plate_ask_simple != null) {
            qt_plate_ask_simple.setOnClickListener(this);
        }
        if (qt_txt_q_ask_report != null) {
            qt_txt_q_ask_report.setOnClickListener(this);
        }
        if (qt_plate_ask_expend != null) {
            qt_plate_ask_expend.setOnClickListener(this);
        }
        if (qt_plate_ask_content != null) {
            qt_plate_ask_content.setOnClickListener(this);
        }
        if (qt_plate_ask_action1 != null) {
            qt_plate_ask_action1.setOnClickListener(this);
        }
        if (qt_plate_ask_action2 != null) {
            qt_plate_ask_action2.setOnClickListener(this);
        }
    }

    /**
     * The header is inflated and added only once; if inflating or adding fails the error is
     * printed and the list runs without a header.
     */
    protected void addListHeaderAndFooter() {
        if ("landscape".equals(ObtaVan.QTScreenOrientation)) {
            if (headerView == null) {
                try {
                    headerView = mLayoutInflater.inflate(getLayoutId("qtqusanslist_header"), null, false);
                    getListView().addHeaderView(headerView, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs after the base redraw and rebuilds the header and top bar from mQuestionsModel; with no
     * model yet the header is left as it is.
     */
    protected void onRefresh() {
        super.onRefresh();
        if (mQuestionsModel != null) {
            String numAnswer = mQuestionsModel.getNumanswer();
            // A count other than "0" fills the format string, e.g. "5" gives the ask_ansnum text
            // with 5 in it; "0" uses the empty-question text.
            if (!"0".equals(numAnswer)) {
                String tip = getString(getStringId("qt_string_ask_ansnum"));
                title = String.format(tip, mQuestionsModel.getNumanswer());
                setTopbarTitle(title);
            } else {
                title = getString(getStringId("qt_string_ask_empty"));
                setTopbarTitle(title);
            }
            // 简述
            ImageLoader.getInstance().displayImage(
                    mQuestionsModel.getFace_url(), qt_img_ask_face, circularOptions);
            qt_img_ask_face.setTag(mQuestionsModel.getUid());
            qt_img_ask_face.setOnClickListener(mFaceClick);
            qt_txt_ask_title.setText(mQuestionsModel.getBody());
            // Lets a long question title scroll inside its own TextView.
            qt_txt_ask_title.setMovementMethod(new ScrollingMovementMethod());

            LogDebugger.info("qt_txt_ask_content", mQuestionsModel.getDesc() + "");
            qt_txt_ask_content.setVisibility(View.VISIBLE);
            if (!StringUtils.isNull(mQuestionsModel.getDesc())) {
                qt_txt_ask_content.setText(mQuestionsModel.getDesc());
            } else {
                qt_txt_ask_content.setText("");
            }
            String picUrl = mQuestionsModel.getPic1_url();
            // The picture view is only shown and wired when a URL exists; the tag carries the URL
            // and body for the image viewer opened by mShowImgClick.
            if (!StringUtils.isNull(picUrl)) {
                qt_img_q_ask_pic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        picUrl, qt_img_q_ask_pic, picHeightOptions);
                ShowImgModel showImgModel = new ShowImgModel();
                showImgModel.setImgs(picUrl);
                showImgModel.setContents(mQuestionsModel.getBody());
                qt_img_q_ask_pic.setTag(showImgModel);
                qt_img_q_ask_pic.setOnClickListener(mShowImgClick);
            }
            if (qt_plate_ask_expend != null) {
                qt_plate_ask_expend.setVisibility(View.VISIBLE);
            }

            // Recomputed on each refresh; onItemClick and the action2 button read it to choose
            // between answer and follow-up.
            isAuthor = mQuestionsModel.getUid().equals(ObtaVan.getLoginInfo(mContext).getUserid());
            if (isAuthor) {
                qt_txt_ask_action2.setText(getStringId("qt_string_add_ask_question"));
                // endsWith is true when solved is "0" and also when it is empty; either counts as
                // unsolved.
                if ("0".endsWith(mQuestionsModel.getSolved())) {
                    // 未解决
                    if (mObjects != null && mObjects.size() > 0) {
                        // The solve button appears only when the first entry is a real answer, not
                        // the empty-id placeholder.
                        AnswerListModel answer = (AnswerListModel) mObjects.get(0);
                        if (!StringUtils.isNull(answer.getId())) {
                            setTopbarFunc(getString(getStringId("qt_string_solve_question")), sloveClick);
                        }
                    }
                } else {
                    // 已解决
                    setTopbarFunc(getString(getStringId("qt_string_solve_question_ok")), null);
                }
            } else {
                qt_txt_ask_action2.setText(getStringId("qt_string_add_question"));
                // 收藏
                Drawable d = getDrawableImg(getDrawableId("qt_btn_fav"));
                if ("1".equals(mQuestionsModel.getIsfavorite())) {
                    d = getDrawableImg(getDrawableId("qt_icon_numfav_c"));
                }
                setTopbarFunc(d, favoriteClick);
            }

            qt_txt_ask_name.setText(mQuestionsModel.getNickname());
            qt_txt_ask_id.setText("(ID:" + mQuestionsModel.getId() + ")");
            String pointTip = getString(getStringId("qt_string_point_tip"));
            qt_txt_ask_point.setText(pointTip + ":" + mQuestionsModel.getPoint());
        }
    }

    @Override
    public void onPrepareData() {
        getListDate(1);
    }

    public void onUpdateSomeData() {
        super.onUpdateSomeData();
        if (UPDATE_TYPE_QUS.equals(updateType)) {
            // 更新问题
            initPage();
            getListDate(1);
        } else {
            // 更新回答
            getUpdateDate(updateId);
        }
    }

    /**
     * Two answers count as the same object when their ids are equal.
     */
    protected boolean isSameObj(Object o1, Object o2) {
        AnswerListModel m1 = (AnswerListModel) o1;
        AnswerListModel m2 = (AnswerListModel) o2;
        return m1.getId().equals(m2.getId());
    }

    final void getListDate(int page) {
        // The progress dialog is only shown when the list is empty, so paging does not cover
        // visible answers.
        if (mObjects == null || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS); // 显示进度框
        }
        // Pages at or below 0, from pulling down past the start, are sent as p=1. For example,
        // upPage 0 becomes "p=1". The result is then reported with REFRESH_DOWN_SUCCESS rather than REFRESH.
        String path = "qid=" + qid + "&p=" + page;
        if (page <= 0) {
            path = "qid=" + qid + "&p=1";
        }
        doAsync(new Request(this, RequestConstant.getAnsListActionUrl(), "post", path) {

            protected void onSuccess(Map map) {
                String json = (String) map.get("data");
                if (!StringUtils.isNull(json)) {
                    String question = JsonUtils.getValue(json, "question");
                    if (!StringUtils.isNull(question)) {
                        // A response without "question" keeps the previous model.
                        mQuestionsModel = (QuestionsModel) JsonUtils.bindData(question, QuestionsModel.class);
                    }
                    String answers = JsonUtils.getValue(json, "answers");
                    // Entries are cleared before binding, so a response without answers leaves
                    // no stale answers from the last page.
                    if (mEntries != null) {
                        // Entries are replaced, not appended to, when answers are present.
                        mEntries.clear();
                    }
                    if (!StringUtils.isNull(answers)) {
                        mEntries = (ArrayList) JsonUtils.bindDataList(answers, AnswerListModel.class);
                    }
                }

                // A placeholder with empty id is added only when this response brought no answers
                // and the list holds nothing real yet. Example: the first load of a question with
                // no answers leaves mEntries holding one entry with id "", which getItemView draws
                // as the empty-answer text.
                if ((mEntries == null || mEntries.size() <= 0)
                        && (mObjects == null || mObjects.size() <= 0
                        || StringUtils.isNull(((AnswerListModel) mObjects.get(0)).getId()))) {
                    // 空数据
                    AnswerListModel model = new AnswerListModel();
                    model.setId("");
                    mEntries.add(model);
                }

                // Page 1 replaces the list, pages at or below 0 come from pulling down and pages
                // above 1 from pulling up.
                if (page == 1) {
                    sendMessage(REFRESH);
                } else if (page <= 0) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH_UP_SUCCESS);
                }

                sendMessage(REMOVE_PROGRESS); // 关闭进度框
            }
        });
    }

    /**
     * After the base class sets up mObjects, a leading placeholder is dropped so real answers are
     * not shown after it.
     */
    protected void initObjects() {
        super.initObjects();
        if (mObjects != null && mObjects.size() > 0) {
            AnswerListModel answerListModel = (AnswerListModel) mObjects.get(0);
            if (StringUtils.isNull(answerListModel.getId())) {
                // 空数据
                mObjects.clear();
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are shifted to index mObjects; a tap on the
        // header itself gives an index below 0 and is not guarded here.
        int hc = getListView().getHeaderViewsCount();
        if (mObjects != null && position - hc < mObjects.size()) {
            AnswerListModel model = (AnswerListModel) mObjects.get(position - hc);
            String aid = model.getId();
            // Tapping the placeholder lets a non-author start answering; either way the question
            // is marked to reload on return.
            if (StringUtils.isNull(aid)) {
                // 空数据
                if (mQuestionsModel == null) {
                    return;
                }
                if (!isAuthor) {
                    // 提交回答
                    String qid = mQuestionsModel.getId();
                    Intent i = new Intent(this, QTQusAnsActivity.class);
                    i.putExtra("qid", qid);
                    i.putExtra("title", mQuestionsModel.getBody());
                    QTMainActivity.getInstance().startFullIntent(i);
                }
                setUpdate(qid, UPDATE_TYPE_QUS);
            } else {// 回答详情
                // In solve mode the click leaves the mode first and redraws the list to stop the
                // shaking, then submits this answer as the best one.
                if (sloveing) {
                    sloveing = false;
                    sendMessage(REFRESH_LIST); // 更新listview
                    // 解决问题
                    doSolve(qid, aid);
                } else {
                    // Marks this answer for reload so praise or edits made on the detail screen
                    // show on return.
                    setUpdate(model.getId(), UPDATE_TYPE_ANS);
                    // 详情
                    Intent i = new Intent(this, QTQusAnsDetailActivity.class);
                    i.putExtra("title", mQuestionsModel.getBody());
                    i.putExtra("answer", model);
                    QTMainActivity.getInstance().startFullIntent(i);
                }
            }
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // Report screen gets target type "1" and the question id.
        if (id == getId("qt_txt_q_ask_report")) {
            // 举报
            Intent intent = new Intent(mContext, QTReportActivity.class);
            intent.putExtra("targetid", "1");// 问题
            intent.putExtra("targetvalue", qid + "");// qid
            QTMainActivity.getInstance().startFullIntent(intent);
        } else if (id == getId("qt_plate_ask_action1")) {
            // 邀请好友 问题
            if (SPUtil.getSP(mContext, "KEY_READ_CONTACTS_TAG", false)) {
                Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("qid", qid);
                QTMainActivity.getInstance()
                        .startIntent("QTInviteListActivity", intent);
            } else {
                // 弹框提示用户是否同意读取权限
                String tip = getString(getStringId("qt_string_info"));
                String content = getString(getStringId("qt_string_info_content"));
                showAlertDialog(tip, content, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SPUtil.setSP(mContext, "KEY_READ_CONTACTS_TAG", true);
                        Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("qid", qid);
                        QTMainActivity.getInstance().startIntent("QTInviteListActivity", intent);
                    }
                });
            }
        } else if (id == getId("qt_plate_ask_action2")) {
            // 回答、追问、
            if (mQuestionsModel == null) {
                return;
            }
            // The author may add a follow-up only while solved is "0"; a solved question shows a
            // toast instead.
            if (isAuthor) {
                // 追问
                String solved = mQuestionsModel.getSolved();
                if ("0".equals(solved)) {
                    // 可以追问
                    String qid = mQuestionsModel.getId();
                    Intent i = new Intent(this, QTQusAsk2Activity.class);
                    i.putExtra("qid", qid);
                    i.putExtra("title", mQuestionsModel.getBody());
                    i.putExtra("picUrl", mQuestionsModel.getPic1_url());
                    i.putExtra("desc", mQuestionsModel.getDesc());
                    i.putExtra("point", mQuestionsModel.getPoint());
                    QTMainActivity.getInstance().startFullIntent(i);
                } else {
                    String can_not = getString(getStringId("qt_string_solve_question_ok"));
                    ToastUtil.showToast(mContext, can_not);
                }
            } else {
                // 提交回答
                String qid = mQuestionsModel.getId();
                Intent i = new Intent(this, QTQusAnsActivity.class);
                i.putExtra("qid", qid);
                i.putExtra("title", mQuestionsModel.getBody());
                QTMainActivity.getInstance().startFullIntent(i);
            }
            // Uses the qid field; runs even when only the toast was shown, so the question reloads
            // on the next update.
            setUpdate(qid, UPDATE_TYPE_QUS);
        } else if (id == getId("qt_plate_ask_simple") || id == getId("qt_plate_ask_content")
                || id == getId("qt_plate_ask_expend")) {
            // 展开收起页签
            toggleList();
        }
    }

    /**
     * update some data
     *
     * @param id   aid or qid
     * @param type question or answer
     */
    private void setUpdate(String id, String type) {
        setUpdateSome(true);
        updateType = type;
        updateId = id;
    }


    /**
     * The end callback only posts MSG_ANIMATION_END, so the relayout runs through the message
     * handler.
     */
    Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {

        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }

        // 动画结束
        public void onAnimationEnd(Animator animation) {
            sendMessage(MSG_ANIMATION_END);
        }

        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * Replaced by toggleList on each slide after cancelling the previous set.
     */
    public AnimatorSet animation = new AnimatorSet();

    /**
     * Ignores taps while a slide is running; the slide always goes from translation 0 to dy
     * because the end handler resets translation after each run.
     */
    protected void toggleList() {
        if (expending) {
            return;
        }
        expending = true;
        if (animation != null) {
            animation.cancel();
        }
        animation = new AnimatorSet();
        ObjectAnimator oa;

        final int ast = qt_plate_ask_content.getTop();
        final int alt = qt_plate_asklist.getTop();
        // Equal tops mean the panel is at rest collapsed, whatever isExpend says.
        if (ast == alt) {
            isExpend = false;
        }

        int dy;
        // Collapsing moves back by the current gap, e.g. content top 100 and panel top 440 give dy
        // -340; expanding moves down by getExpendDy.
        if (isExpend) {
            // 往上
            dy = ast - alt;
        } else {
            // 往下
            dy = getExpendDy();
        }
        LogDebugger.info("toggleList", "dy" + dy);
        oa = ObjectAnimator.ofFloat(qt_plate_asklist, "translationY", dy);
        oa.setDuration(1000);
        oa.setInterpolator(new DecelerateInterpolator());
        animation.play(oa);
        animation.addListener(myAnimatorListener);
        animation.start();
        // Flipped at the start so the end handler lays the panel out for the new state.
        isExpend = !isExpend;
    }

    /**
     * Slide distance: content height minus the action row and the expand icon. Example: content
     * 100..500, action row 40 and icon 20 give 400 - 40 - 20 = 340; before layout all heights are
     * 0 and the result is 0.
     */
    private int getExpendDy() {
        // 往下
        final int top = qt_plate_ask_content.getTop();
        final int bottom = qt_plate_ask_content.getBottom();
        final int actionHeight = qt_plate_ask_action.getHeight();
        final int expendIconHeight = qt_img_ask_expend.getHeight();
        return (bottom - top) - actionHeight - expendIconHeight;
    }

    /**
     * Rows reuse their ViewHolder through the view tag, so every branch below sets each view's
     * visibility again.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(getLayoutId("qt_list_item_answers"), null, false);
            holder = new ViewHolder();
            holder.qt_img_q_answer_face = (ImageView) view.findViewById(getId("qt_img_q_answer_face"));
            holder.qt_img_q_best = (ImageView) view.findViewById(getId("qt_img_q_best"));
            holder.qt_txt_q_numpraise = (TextView) view.findViewById(getId("qt_txt_q_numpraise"));
            holder.qt_plate_q_numpraise = (LinearLayout) view.findViewById(getId("qt_plate_q_numpraise"));
            holder.qt_txt_q_answer_name = (TextView) view.findViewById(getId("qt_txt_q_answer_name"));
            holder.qt_txt_q_answer_content = (TextView) view.findViewById(getId("qt_txt_q_answer_content"));
            holder.qt_img_q_answer_pic = (ImageView) view.findViewById(getId("qt_img_q_answer_pic"));
            holder.qt_txt_q_answer_img_tip = (TextView) view.findViewById(getId("qt_txt_q_answer_img_tip"));
            holder.qt_plate_q_answer_face = (LinearLayout) view.findViewById(getId("qt_plate_q_answer_face"));
            holder.qt_plate_q_answer_content = (LinearLayout) view.findViewById(getId("qt_plate_q_answer_content"));
            holder.qt_txt_q_answer_empty = (TextView) view.findViewById(getId("qt_txt_q_answer_empty"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (mObjects != null && position < mObjects.size()) {
            AnswerListModel model = (AnswerListModel) mObjects.get(position);

            // 最佳答案
            if (mQuestionsModel != null && model.getId().equals(mQuestionsModel.getBestid())) {
                holder.qt_img_q_best.setVisibility(View.VISIBLE);
            } else {
                holder.qt_img_q_best.setVisibility(View.GONE);
            }
            // An empty id is the placeholder row: only the empty-answer text is shown.
            if (StringUtils.isNull(model.getId())) {
                // 空数据
                holder.qt_plate_q_answer_face.setVisibility(View.GONE);
                holder.qt_plate_q_answer_content.setVisibility(View.GONE);
                holder.qt_txt_q_answer_empty.setVisibility(View.VISIBLE);
            } else {
                holder.qt_plate_q_answer_face.setVisibility(View.VISIBLE);
                holder.qt_plate_q_answer_content.setVisibility(View.VISIBLE);
                holder.qt_txt_q_answer_empty.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        model.getFace_url(), holder.qt_img_q_answer_face, circularOptions);
                holder.qt_img_q_answer_face.setTag(model.getUid());
                holder.qt_img_q_answer_face.setOnClickListener(mFaceClick);
                holder.qt_txt_q_numpraise.setText(model.getNumpraise());
                // The answer id rides on the tag because recycled rows change answers; the
                // listener reads it at click time.
                holder.qt_plate_q_numpraise.setTag(model.getId());
                holder.qt_plate_q_numpraise.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {// 点赞
                        String aid = (String) v.getTag();
                        doPraise(aid);
                    }
                });
                holder.qt_txt_q_answer_name.setText(model.getNickname());
                if (!StringUtils.isNull(model.getBody())) {
                    holder.qt_txt_q_answer_content.setVisibility(View.VISIBLE);
                    holder.qt_txt_q_answer_content.setText(model.getBody());
                } else {
                    holder.qt_txt_q_answer_content.setVisibility(View.GONE);
                }
                if (!StringUtils.isNull(model.getPic1_url())) {
                    holder.qt_txt_q_answer_img_tip.setVisibility(View.VISIBLE);
                } else {
                    holder.qt_txt_q_answer_img_tip.setVisibility(View.GONE);
                }
                // shake
                if (sloveing) {
                    ShakeAnimationUtil.setShakeFalg(true);
                    ShakeAnimationUtil.shakeAnimation(view);
                } else {
                    ShakeAnimationUtil.setShakeFalg(false);
                }
            }
        }
        return view;
    }

    class ViewHolder {
        ImageView qt_img_q_answer_face;
        ImageView qt_img_q_best;
        TextView qt_txt_q_numpraise;
        TextView qt_txt_q_answer_name;
        TextView qt_txt_q_answer_content;
        ImageView qt_img_q_answer_pic;
        LinearLayout qt_plate_q_numpraise;
        TextView qt_txt_q_answer_img_tip;
        LinearLayout qt_plate_q_answer_face;
        LinearLayout qt_plate_q_answer_content;
        TextView qt_txt_q_answer_empty;
    }

    // set solve
    View.OnClickListener sloveClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sloveing) {
                sloveing = false;
                String text = getString(getStringId("qt_string_solve_question"));
                setTopbarFunc(text, sloveClick);
                sendMessage(REFRESH_LIST);
            } else {
                sloveing = true;
                String text = getString(getStringId("qt_string_solve_question_cancel"));
                setTopbarFunc(text, sloveClick);
                sendMessage(REFRESH_LIST);
            }
        }
    };

    // favorite
    private View.OnClickListener favoriteClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doFavorite(qid);
        }
    };

    // 解决问题
    private void doSolve(String qid, String aid) {
        if (StringUtils.isNull(qid)) {
            return;
        }
        sendMessage(SHOW_PROGRESS);
        String path = "qid=" + qid + "&bestid=" + aid;
        try {
            path = DESUtil.des3encrypt(path, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        QTPostRequest request = new QTPostRequest(RequestConstant.getQTSolveUrl(), path) {
            @Override
            protected void onSuccess(Map map) {
                sendMessage(REMOVE_PROGRESS);
                // The server's "msg" is shown when present, otherwise the generic success text;
                // success then reloads the list through MSG_SOLVE_SUCCESS.
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                sendMessage(MSG_SOLVE_SUCCESS);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    // 收藏
    final void doFavorite(String qid) {
        if (StringUtils.isNull(qid)) {
            return;
        }
        sendMessage(SHOW_PROGRESS);
        String path = "qid=" + qid;
        QTPostRequest request = new QTPostRequest(RequestConstant.getQTFavoriteUrl(), path) {
            @Override
            protected void onSuccess(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                sendMessage(MSG_FAVORITE_SUCCESS);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    // 点赞
    final void doPraise(String aid) {
        if (StringUtils.isNull(aid)) {
            return;
        }
        sendMessage(SHOW_PROGRESS);
        String path = "aid=" + aid;
        QTPostRequest request = new QTPostRequest(RequestConstant.getAnsPraiseUrl(), path) {
            @Override
            protected void onSuccess(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                }
                sendMessage(MSG_ANS_PRAISE_SUCCESS, aid);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    // 回答详情
    private void getUpdateDate(String aid) {
        sendMessage(SHOW_PROGRESS);
        String path = "aid=" + aid;
        updateModel = null;
        QTPostRequest request = new QTPostRequest(RequestConstant.getAnsDetailUrl(), path) {
            @Override
            protected void onSuccess(Map map) {
                String json = (String) map.get("data");

                if (!StringUtils.isNull(json)) {
                    String answer = JsonUtils.getValue(json, "answer");
                    String user = JsonUtils.getValue(json, "user");
                    // The answer and its author come as separate objects; both must be present,
                    // and the face, nickname and id of the author are copied onto the answer.
                    if (StringUtils.isNull(answer) || StringUtils.isNull(user)) {
                        // 异常
                    } else {
                        updateModel = (AnswerListModel) JsonUtils.bindData(answer, AnswerListModel.class);
                        if (updateModel != null) {
                            updateModel.setFace_url(JsonUtils.getValue(user, "face"));
                            updateModel.setNickname(JsonUtils.getValue(user, "nickname"));
                            updateModel.setUid(JsonUtils.getValue(user, "id"));
                        }
                    }
                }
                sendMessage(REMOVE_PROGRESS);
                // Sent even when the data could not be bound; the handler then only redraws. On
                // failure no update message is sent.
                sendMessage(MSG_UPDATE_ITEM_SUCCESS);
            }

            @Override
            protected void onFailure(Map map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("msg") != null) {
                    ToastUtil.showToast(mContext, "" + map.get("msg"));
                } else {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                }
            }
        };
        QTRequestExecutor.doAsync(request);
    }
}

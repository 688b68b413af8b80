/*
 * Shows one post with its paginated comment list and lets the user praise the post, report it, or
 * add a comment or a reply. init copies the post fields from the launching Intent,
 * addListHeaderAndFooter renders them as a list header, and onPrepareData loads page 1 through
 * getListDate. Network callbacks report back through sendMessage codes, which onHandleMessage and
 * the base class turn into list refreshes, input bar animations and topbar redraws. The reply
 * target is kept in cUId and cUName and must stay in step with a "reply:name " prefix in the input
 * box, which doSend checks and strips before posting. ispraise picks the topbar button; it is
 * reset to "0" in init and replaced by each list response and by a successful praise.
 */
package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

public class QTCCComListActivity extends BasePullToRefreshActivity implements
        OnClickListener {

    /**
     * Logged-in user id, read from the ObtaVan login info in init.
     */
    private String myUid = "";
    /**
     * Uid and nickname of the comment being replied to; both empty means a plain comment on the
     * post. onItemClick sets them, and doSend clears them when the typed text no longer starts
     * with the matching prefix.
     */
    private String cUId = "";
    private String cUName = "";

    /**
     * Bottom input bar: slid in and out by the scroll messages, and forced visible when the user
     * starts a reply.
     */
    LinearLayout qt_plate_input;
    EditText qt_edit_input_content;
    Button qt_btn_input_send;

    ImageView qt_cc_img_face;
    TextView qt_cc_txt_name;
    TextView qt_cc_txt_content;
    ImageView qt_cc_img_pic;
    TextView qt_cc_txt_time;
    LinearLayout qt_cc_plate_numcomment;
    TextView qt_cc_txt_numcomment;
    TextView qt_cc_txt_report;
    /**
     * First visible list position recorded at the last show or hide step. onScroll compares
     * against it to tell scroll direction, and only onHandleMessage updates it.
     */
    int oldFirstVisibleItem = 0;

    /**
     * Post fields copied from the Intent in init. dtime is whole seconds as text, and ispraise "1"
     * means the post is already praised.
     */
    String cid = "";
    String face_url = "";
    String uid = "";
    String nickname = "";
    String body = "";
    String pic1 = "";
    String dtime = "";
    String numcomment = "";
    String ispraise = "";

    /**
     * Built once; the null check in addListHeaderAndFooter keeps later calls from inflating and
     * binding it again.
     */
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so both values are in place when the base class's onCreate
        // runs.
        isFullActivity = true;
        setNeedEmptyView(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the post header from the fields init copied out of the Intent. It is added as a
     * non-selectable header, so onItemClick has to subtract getHeaderViewsCount from the positions
     * it receives.
     */
    @Override
    protected void addListHeaderAndFooter() {
        if (headerView == null) {
            if (uid != null) {
                headerView = mLayoutInflater.inflate(
                        getLayoutId("qtcccomlist_header"), null, false);
                qt_cc_img_face = (ImageView) headerView
                        .findViewById(getId("qt_cc_img_face"));
                qt_cc_txt_name = (TextView) headerView
                        .findViewById(getId("qt_cc_txt_name"));
                qt_cc_txt_content = (TextView) headerView
                        .findViewById(getId("qt_cc_txt_content"));
                qt_cc_img_pic = (ImageView) headerView
                        .findViewById(getId("qt_cc_img_pic"));
                qt_cc_txt_time = (TextView) headerView
                        .findViewById(getId("qt_cc_txt_time"));
                qt_cc_plate_numcomment = (LinearLayout) headerView
                        .findViewById(getId("qt_cc_plate_numcomment"));
                qt_cc_txt_numcomment = (TextView) headerView
                        .findViewById(getId("qt_cc_txt_numcomment"));
                qt_cc_txt_report = (TextView) headerView
                        .findViewById(getId("qt_cc_txt_report"));

                // dtime is parsed with a fallback of 0, so missing or non-numeric text leaves the
                // date blank. Seconds become milliseconds for DateFormat, so "60" becomes 60000.
                if (!StringUtils.isNull(dtime)) {
                    long time = StringUtils.str2Long(dtime, 0);
                    if (time > 0) {
                        long t = time * 1000;
                        String timeStr = DateFormat.format("yyyy/MM/dd", t)
                                .toString();
                        qt_cc_txt_time.setText(timeStr);
                    }
                }
                if (!StringUtils.isNull(numcomment)) {
                    qt_cc_txt_numcomment.setText(numcomment);
                }

                if (qt_cc_txt_report != null) {
                    // Opens QTReportActivity through QTMainActivity's startFullIntent, with target
                    // type "3" and the post id as the target value.
                    qt_cc_txt_report.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    QTReportActivity.class);
                            intent.putExtra("targetid", "3");// 举报
                            intent.putExtra("targetvalue", ""+cid);
                            QTMainActivity.getInstance().startFullIntent(intent);
                        }
                    });
                }

                // Opens the input bar, focuses it and puts the cursor at the end, so any reply
                // prefix already typed is kept.
                qt_cc_plate_numcomment.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (qt_edit_input_content != null) {
                            qt_plate_input.setVisibility(View.VISIBLE);
                            qt_edit_input_content.requestFocus();
                            qt_edit_input_content
                                    .setSelection(qt_edit_input_content
                                            .getText().length());
                            showKeyBoard(qt_edit_input_content);
                        }
                    }
                });

                // The face view's tag carries the uid so the shared mFaceClick handler knows whose
                // profile to open.
                ImageLoader.getInstance().displayImage(face_url,
                        qt_cc_img_face, circularOptions);
                qt_cc_img_face.setTag(uid);
                qt_cc_img_face.setOnClickListener(mFaceClick);
                qt_cc_txt_name.setText(nickname);
                qt_cc_txt_content.setText(body);
                // With no picture the view is GONE and takes no space. Otherwise its tag holds a
                // ShowImgModel with the picture and body for mShowImgClick.
                if (StringUtils.isNull(pic1)) {
                    qt_cc_img_pic.setVisibility(View.GONE);
                } else {
                    qt_cc_img_pic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pic1,
                            qt_cc_img_pic, picHeightOptions);
                    ShowImgModel md = new ShowImgModel();
                    md.setImgs(pic1);
                    md.setContents(body);
                    qt_cc_img_pic.setTag(md);
                    qt_cc_img_pic.setOnClickListener(mShowImgClick);
                }
            }
        }
        if (headerView != null)
            getListView().addHeaderView(headerView, null, false);
    }

    @Override
    public void onRefreshTopbar() {
        // Picks the praise button from ispraise. "1" shows the praised icon, which only shows a
        // toast; any other value shows the praise button, which calls doPraise.
        setTopbarImgBack();
        setTopbarTitle(getString(getStringId("qt_string_comment")));
        Drawable d = getDrawableImg(getDrawableId("qt_btn_praise"));

        if ("1".equals(ispraise)) {
            setTopbarFunc(getDrawableImg(getDrawableId("qt_icon_praise_c")),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showToast(mContext,
                                    getStringId("qt_string_ispraised"));
                        }
                    });
        } else {
            setTopbarFunc(d, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPraise(cid);
                }
            });
        }
    }

    @Override
    protected void init() {
        // Extras that are missing come back as null. ispraise starts at "0" until the first list
        // response supplies the real value.
        Intent intent = getIntent();
        if (intent != null) {
            cid = intent.getStringExtra("cid");
            face_url = intent.getStringExtra("face_url");
            uid = intent.getStringExtra("uid");
            nickname = intent.getStringExtra("nickname");
            body = intent.getStringExtra("body");
            pic1 = intent.getStringExtra("pic1");
            dtime = intent.getStringExtra("dtime");
            numcomment = intent.getStringExtra("numcomment");
            ispraise = "0";
        }
        myUid = ObtaVan.getLoginInfo(this).getUserid();
        super.init();

        initPage();

        // The input bar views are looked up in rootView only after super.init and initPage have
        // run.
        qt_plate_input = (LinearLayout) rootView
                .findViewById(getId("qt_plate_input"));
        qt_edit_input_content = (EditText) rootView
                .findViewById(getId("qt_edit_input_content"));
        qt_btn_input_send = (Button) rootView
                .findViewById(getId("qt_btn_input_send"));

        qt_btn_input_send.setOnClickListener(this);

        // Pull down reloads page upPage. Pull up asks for the next page only when items exist, for
        // example curPage 1 becomes 2 and getListDate(2) runs; with an empty list it just sends
        // REFRESH to end the pull state.
        getPullToRefreshListView().setMode(Mode.BOTH);
        getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getListDate(upPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (mObjects != null && mObjects.size() > 0) {
                    curPage += 1;
                    getListDate(curPage);
                } else {
                    sendMessage(REFRESH);
                }
            }
        });

        // Hide the input bar while scrolling down, show it again while scrolling up
        mAdapterView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Returns when the last visible row is within one row of the end, so the bar is
                // not toggled at the bottom. For example, first 10 plus 5 visible gives 15, and a
                // total of 16 gives 15 >= 15, so it returns.
                LogDebugger.info(TAG, "onScroll  f " + firstVisibleItem
                        + " old " + oldFirstVisibleItem);
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    return;
                }

                if (qt_plate_input != null) {
                    // A larger first visible index means the content moved up (scrolling down), so
                    // the bar hides; a smaller one shows it. arg1 carries the new index and arg2
                    // the old one.
                    if (oldFirstVisibleItem < firstVisibleItem) {
                        sendMessage(MSG_HIDE_INPUT, firstVisibleItem,
                                oldFirstVisibleItem);
                    } else if (oldFirstVisibleItem > firstVisibleItem) {
                        sendMessage(MSG_SHOW_INPUT, firstVisibleItem,
                                oldFirstVisibleItem);
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Redraws the topbar after each base refresh so the ispraise value from the latest
        // response takes effect.
        super.onRefresh();
        onRefreshTopbar();
    }

    @Override
    public void onPrepareData() {
        getListDate(1);
    }

    @Override
    protected boolean isSameObj(Object obj1, Object obj2) {
        // Comments count as the same object when their ids match; no other field is compared.
        CommentListModel o1 = (CommentListModel) obj1;
        CommentListModel o2 = (CommentListModel) obj2;
        return o1.getId().equals(o2.getId());
    }

    protected int firstItem = 0;

    /**
     * The progress indicator is shown only while the list is empty, so paging does not cover
     * visible comments. The request posts cid and page number p.
     */
    final void getListDate(final int curPage) {
        if (mObjects == null || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS);
        }
        String requestUrl = RequestConstant.getCCCommentListUrl();
        String params = "cid=" + cid + "&p=" + curPage;
        doAsync(new Request(this, requestUrl, "post", params) {
            @Override
            protected void onSuccess(Map resultMap) {
                String data = (String) resultMap.get("data");
                if (!StringUtils.isNull(data)) {
                    // The response data JSON supplies ispraise and a comments array. mEntries is
                    // cleared and, when comments exist, replaced by the parsed CommentListModel
                    // list.
                    ispraise = JsonUtils.getValue(data, "ispraise");
                    String comment_list = JsonUtils.getValue(data, "comments");

                    if (mEntries != null) {
                        mEntries.clear();
                    }

                    if (!StringUtils.isNull(comment_list)) {
                        mEntries = (ArrayList) JsonUtils.bindDataList(
                                comment_list, CommentListModel.class);
                    }
                }

                // An entry without id is shown as the "no comments" row
                if ((mEntries == null || mEntries.size() <= 0)
                        && (mObjects == null || mObjects.size() <= 0 || StringUtils
                                .isNull(((CommentListModel) mObjects.get(0))
                                        .getId()))) {
                    // The id-less placeholder is added only when nothing came back and the list is
                    // empty or already shows the placeholder. getItemView renders it as the "no
                    // comments" row, and initObjects removes it.
                    CommentListModel model = new CommentListModel();
                    model.setId("");
                    mEntries.add(model);
                }

                // The page number picks the base refresh message: 1 sends REFRESH, 0 or below
                // sends REFRESH_DOWN_SUCCESS, and higher pages send REFRESH_UP_SUCCESS.
                // REMOVE_PROGRESS follows in every case.
                if (curPage == 1) {
                    sendMessage(REFRESH);
                } else if (curPage <= 0) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH_UP_SUCCESS);
                }
                sendMessage(REMOVE_PROGRESS);
            }
        });
    }

    @Override
    protected void initObjects() {
        super.initObjects();
        // Drops the placeholder row after the base setup, so it never sits among real comments.
        if (mObjects != null && mObjects.size() > 0
                && StringUtils.isNull(((CommentListModel) mObjects.get(0))
                .getId())) {
            mObjects.clear();
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Header rows shift the click positions, so the header count is subtracted before indexing
        // mObjects. The placeholder, which has an empty id, ignores taps.
        int headerCount = getListView().getHeaderViewsCount();
        if (mObjects != null && (position - headerCount) < mObjects.size()) {
            CommentListModel model = (CommentListModel) mObjects
                    .get(position - headerCount);
            if (!StringUtils.isNull(model.getId())) {
                // 回复
                String ruid = model.getUid();
                String rname = model.getNickname();

                // Swaps reply prefixes. With cUName A and a tap on B, the text "R:A hi" loses "R:A
                // " and becomes "R:B hi". Tapping B again strips "R:B " back to "hi", but cUName
                // stays B until doSend sees the prefix is gone.
                String cReName = getPrefix(cUName);
                String reName = getPrefix(rname);
                String content = qt_edit_input_content.getText().toString();
                if (!StringUtils.isNull(cReName) && !reName.equals(cReName)) {
                    if (content.startsWith(cReName)) {
                        content = content.substring(cReName.length());
                    }
                }
                if (content.startsWith(reName)) {
                    content = content.substring(reName.length());
                } else {
                    content = reName + content;
                }

                cUName = rname;
                cUId = ruid;

                if (qt_plate_input.getVisibility() != View.VISIBLE) {
                    qt_plate_input.setVisibility(View.VISIBLE);
                }
                qt_edit_input_content.setText(content);
                qt_edit_input_content.requestFocus();
                qt_edit_input_content.setSelection(content.length());
                showKeyBoard(qt_edit_input_content);
            }
        }
    }

    /**
     * Builds the reply prefix: the qt_string_reply text, a colon, the name and a trailing space.
     * The space is part of every startsWith match. A null or empty name gives "".
     */
    protected String getPrefix(String reName) {
        if (!StringUtils.isNull(reName)) {
            return getString(getStringId("qt_string_reply")) + ":" + reName
                    + " ";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the send button is handled; other views reaching this listener are ignored.
        if (id == getId("qt_btn_input_send")) {
            doSend();
        }
    }

    private void doSend() {
        // When the text no longer starts with the current target's prefix, the target is cleared
        // and the text goes out as a plain comment on the post.
        String content = qt_edit_input_content.getText().toString();
        String rname = "";
        String reName = getPrefix(cUName);
        if (!StringUtils.isNull(reName)) {
            if (!content.startsWith(reName)) {
                cUName = "";
                cUId = "";
            }
        }
        rname = getPrefix(cUName);

        // Rejects empty text and text that is only the prefix, since length <= prefix length. For
        // example, an 8-character prefix with 8 characters typed shows the empty-content toast.
        // The box is cleared only after this check, so rejected text stays in place.
        if (StringUtils.isNull(content) || content.length() <= rname.length()) {
            ToastUtil.showToast(mContext,
                    getStringId("qt_string_content_empty"));
            return;
        } else {
            qt_edit_input_content.setText("");
            if (rname.length() > 0) {
                content = content.substring(rname.length());
            }
        }

        sendMessage(SHOW_PROGRESS);
        String requestUrl = RequestConstant.getCCCommentAddUrl();
        // Body and cuid are URL-encoded, with cuid "0" for a top-level comment. The whole string
        // is then passed through DESUtil.des3encrypt with Config.RANDOM_KEY; an exception leaves
        // encryptedParams empty.
        String params = "cid=" + cid + "&body=" + EncoderUtil.encode(content);
        if (!StringUtils.isNull(cUId)) {
            params += "&cuid=" + EncoderUtil.encode(cUId);
        } else {
            params += "&cuid=0";
        }

        String encryptedParams = "";
        try {
            encryptedParams = DESUtil.des3encrypt(params, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            encryptedParams = "";
        }

        QTRequestExecutor.doAsync(new QTPostRequest(requestUrl, encryptedParams) {
            @Override
            protected void onSuccess(Map resultMap) {
                // Shows the server's msg, or the default success text when there is none.
                // SEND_SUCCESS then reloads page 1 so the new comment appears.
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null && resultMap.get("msg") != null) {
                    ToastUtil.showToast(QTCCComListActivity.this,
                            resultMap.get("msg") + "");
                } else {
                    ToastUtil.showToast(QTCCComListActivity.this,
                            ResourceUtil.getStringId(QTCCComListActivity.this,
                                    "qt_string_request_success"));
                }
                sendMessage(SEND_SUCCESS);
                if (qt_edit_input_content != null) {
                    hideKeyboard(qt_edit_input_content);
                }
            }

            @Override
            protected void onFailure(Map resultMap) {
                // Failure only shows the server's msg or the default failure text; the list is not
                // reloaded.
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null && resultMap.get("msg") != null) {
                    ToastUtil.showToast(QTCCComListActivity.this,
                            resultMap.get("msg") + "");
                } else {
                    ToastUtil.showToast(QTCCComListActivity.this,
                            ResourceUtil.getStringId(QTCCComListActivity.this,
                                    "qt_string_request_failure"));
                }
            }
        });
    }

    /**
     * Caches one comment row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView qt_txt_c_item_empty;

        LinearLayout qt_plate_c_item;
        ImageView qt_img_c_user_face;
        TextView qt_txt_c_name;
        ImageView qt_img_c_user_sex;
        TextView qt_txt_c_time;
        TextView qt_txt_c_floor;
        TextView qt_txt_c_item_content;

        final QTCCComListActivity activity;

        ViewHolder(QTCCComListActivity a) {
            activity = a;
        }
    }

    @Override
    protected View getItemView(final int position, View convertView,
            ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; otherwise its holder is
        // read back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    getLayoutId("qt_list_item_comment"), null, false);

            holder = new ViewHolder(this);
            holder.qt_txt_c_item_empty = (TextView) convertView
                    .findViewById(getId("qt_txt_c_item_empty"));
            holder.qt_plate_c_item = (LinearLayout) convertView
                    .findViewById(getId("qt_plate_c_item"));
            holder.qt_img_c_user_face = (ImageView) convertView
                    .findViewById(getId("qt_img_c_user_face"));
            holder.qt_txt_c_name = (TextView) convertView
                    .findViewById(getId("qt_txt_c_name"));
            holder.qt_img_c_user_sex = (ImageView) convertView
                    .findViewById(getId("qt_img_c_user_sex"));
            holder.qt_txt_c_time = (TextView) convertView
                    .findViewById(getId("qt_txt_c_time"));
            holder.qt_txt_c_floor = (TextView) convertView
                    .findViewById(getId("qt_txt_c_floor"));
            holder.qt_txt_c_item_content = (TextView) convertView
                    .findViewById(getId("qt_txt_c_item_content"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mObjects != null && position < mObjects.size()) {
            // The first data row gets the qt_cc_com_bg drawable so it joins visually with the
            // header, and every other row gets the plain grey color.
            if (position == 0) {
                holder.qt_plate_c_item.setBackground(getDrawableImg(getDrawableId("qt_cc_com_bg")));
            } else {
                holder.qt_plate_c_item.setBackgroundColor(mContext.getResources().getColor(
                        getColorId("qt_color_bg_grey2")));
            }

            final CommentListModel model = (CommentListModel) mObjects
                    .get(position);

            // An empty id marks the placeholder, which shows only the empty-text view.
            if (StringUtils.isNull(model.getId())) {
                holder.qt_plate_c_item.setVisibility(View.GONE);
                holder.qt_txt_c_item_empty.setVisibility(View.VISIBLE);
            } else {
                holder.qt_plate_c_item.setVisibility(View.VISIBLE);
                holder.qt_txt_c_item_empty.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(model.getFace_url(),
                        holder.qt_img_c_user_face, circularOptions);
                holder.qt_img_c_user_face.setTag(model.getUid());
                holder.qt_img_c_user_face.setOnClickListener(mFaceClick);

                // Sex "1" selects the woman icons; any other value, including null, selects the
                // man icons.
                if ("1".equals(model.getSex())) {
                    holder.qt_img_c_user_sex
                            .setBackgroundResource(getDrawableId("qt_icon_sex_bg_woman"));
                    holder.qt_img_c_user_sex
                            .setImageResource(getDrawableId("qt_icon_sex_woman"));
                } else {
                    holder.qt_img_c_user_sex
                            .setBackgroundResource(getDrawableId("qt_icon_sex_bg_man"));
                    holder.qt_img_c_user_sex
                            .setImageResource(getDrawableId("qt_icon_sex_man"));
                }
                holder.qt_txt_c_time.setText(DateFormatUtils.getDTime(model
                        .getDtime()));
                // Names and body are HTML-escaped before Html.fromHtml, so user text shows
                // literally and only the format string's own markup is rendered.
                String content = getComHtmlStr(model.getNickname(),
                        model.getCnickname()) + htmlText(model.getBody());
                holder.qt_txt_c_item_content.setText(Html.fromHtml(content));
            }
        }
        return convertView;
    }

    /**
     * Uses format1 with only the author when there is no replied-to nickname, and format2 with
     * both names otherwise.
     */
    private String getComHtmlStr(String reName, String cReName) {
        String result = "";
        if (StringUtils.isNull(cReName)) {
            result = String.format(
                    getString(getStringId("qt_string_replay_format1")),
                    htmlText(reName));
        } else {
            result = String.format(
                    getString(getStringId("qt_string_replay_format2")),
                    htmlText(reName), htmlText(cReName));
        }
        return result;
    }

    private static String htmlText(String text) {
        // String.valueOf turns null into the text "null", and htmlEncode then escapes characters
        // such as < > & and quotes.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Message codes for this screen, handled in onHandleMessage after the base class has seen each
     * message.
     */
    public static final int SEND_SUCCESS = 1004;
    public static final int MSG_SHOW_INPUT = 1005;
    public static final int MSG_HIDE_INPUT = 1006;
    public static final int MSG_PRAISE_SUCCESS = 1007;

    @Override
    protected void onHandleMessage(Message msg) {
        // super runs first so the base codes such as REFRESH and SHOW_PROGRESS are handled there.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case SEND_SUCCESS:
                getListDate(1);
                break;
            case MSG_SHOW_INPUT:
                // Ignored while an animation runs. When the bar is already visible, only the
                // position is recorded. Otherwise oldFirstVisibleItem changes only when the
                // animation ends, so scroll events during the slide keep comparing against the
                // older position.
                if (!isAniming) {
                    final int firstVisibleItem = msg.arg1;
                    if (qt_plate_input != null
                            && qt_plate_input.getVisibility() != View.VISIBLE) {
                        Animation animation = inAnimation();
                        qt_plate_input.startAnimation(animation);
                        animation.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAniming = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (qt_plate_input.getVisibility() != View.VISIBLE) {
                                    qt_plate_input.setVisibility(View.VISIBLE);
                                }
                                oldFirstVisibleItem = firstVisibleItem;
                                isAniming = false;
                                LogDebugger.info(TAG,
                                        "onScroll  qt_plate_input VISIBLE");
                            }
                        });
                    } else {
                        oldFirstVisibleItem = firstVisibleItem;
                    }
                }
                break;
            case MSG_HIDE_INPUT:
                // Mirror of the show case. The bar is set GONE only when the slide ends, because
                // the animation itself only moves the drawing.
                if (!isAniming) {
                    final int firstVisibleItem = msg.arg1;
                    if (qt_plate_input != null
                            && qt_plate_input.getVisibility() != View.GONE) {
                        Animation outAnimation = outAnimation();
                        qt_plate_input.startAnimation(outAnimation);
                        outAnimation.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                isAniming = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (qt_plate_input.getVisibility() != View.GONE) {
                                    qt_plate_input.setVisibility(View.GONE);
                                }
                                oldFirstVisibleItem = firstVisibleItem;
                                isAniming = false;
                                LogDebugger.info(TAG,
                                        "onScroll  qt_plate_input GONE");
                            }
                        });
                    } else {
                        oldFirstVisibleItem = firstVisibleItem;
                    }
                }
                break;
            case MSG_PRAISE_SUCCESS:
                // Marks the post as praised and redraws the topbar, which switches the button to
                // the toast-only praised icon.
                ispraise = "1";
                onRefreshTopbar();
                break;
            default:
                break;
        }
    }

    /**
     * Set when an animation starts and cleared when it ends, which keeps a show and a hide from
     * overlapping.
     */
    boolean isAniming = false;

    protected Animation inAnimation() {
        // Slides in from one own-height below its resting place over 200 ms; outAnimation makes
        // the reverse move.
        Animation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        inAnim.setDuration(200);
        inAnim.setInterpolator(new AccelerateInterpolator());
        return inAnim;
    }

    protected Animation outAnimation() {
        Animation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        outAnim.setDuration(200);
        outAnim.setInterpolator(new AccelerateInterpolator());
        return outAnim;
    }

    /**
     * Unlike doSend, the praise request sends plain cid parameters without encryption.
     */
    final void doPraise(String cid) {
        sendMessage(SHOW_PROGRESS);
        String requestUrl = RequestConstant.getCCPraiseUrl();
        String params = "cid=" + cid;
        QTRequestExecutor.doAsync(new QTPostRequest(requestUrl, params) {
            @Override
            protected void onSuccess(Map resultMap) {
                // On success, the server msg or the default text is shown and MSG_PRAISE_SUCCESS
                // updates ispraise on the UI thread's handler.
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null && resultMap.get("msg") != null) {
                    ToastUtil.showToast(QTCCComListActivity.this.mContext,
                            resultMap.get("msg") + "");
                } else {
                    ToastUtil
                            .showToast(
                                    QTCCComListActivity.this.mContext,
                                    ResourceUtil
                                            .getStringId(
                                                    QTCCComListActivity.this.mContext,
                                                    "qt_string_request_success"));
                }
                sendMessage(MSG_PRAISE_SUCCESS);
            }

            @Override
            protected void onFailure(Map resultMap) {
                // Failure leaves ispraise unchanged and only shows a toast.
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null && resultMap.get("msg") != null) {
                    ToastUtil.showToast(QTCCComListActivity.this.mContext,
                            resultMap.get("msg") + "");
                } else {
                    ToastUtil
                            .showToast(
                                    QTCCComListActivity.this.mContext,
                                    ResourceUtil
                                            .getStringId(
                                                    QTCCComListActivity.this.mContext,
                                                    "qt_string_request_failure"));
                }
            }
        });
    }
}

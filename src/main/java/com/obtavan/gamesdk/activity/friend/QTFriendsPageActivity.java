/*
 * Shows the player's friend list sorted by pinyin initial, with a side letter bar for jumping,
 * swipe rows with delete, and links to find and invite friends. onPrepareData posts the
 * friend-list request, decrypts the "data" field, gives each UserModel a sort letter in
 * filledData, stores the result in SourceDateList and posts REFRESH_LIST; onRefreshList then sorts
 * and binds a fresh QTFriendsListAdapter. A delete goes through doDeleteFriend, whose success
 * posts MSG_DELETE_SUCCESS; onHandleMessage removes that friend from SourceDateList and posts
 * REFRESH_LIST again. SourceDateList is shared by the adapter, the row click handler and the
 * delete handler, so its order is the order rows are shown.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.CharacterParser;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.PinyinComparator;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.SideBar;
import com.obtavan.gamesdk.widget.swiplistview.QTBaseSwipeListViewListener;
import com.obtavan.gamesdk.widget.swiplistview.QTSwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTFriendsPageActivity extends BaseActivity {
    protected View emptyView;
    protected TextView qt_txt_empty;
    private LinearLayout qt_plate_friends;
    /**
     * Holds UserModel entries with sort letters set; null until the first successful load.
     */
    List SourceDateList;
    private SideBar sideBar;
    private TextView dialog;
    QTFriendsListAdapter adapter;
    QTSwipeListView sortListView;
    /**
     * Only ever set back to 0 here, when the invite plate is tapped.
     */
    int num = 0;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Message code for a finished delete; onHandleMessage expects the friend's user id as msg.obj.
     */
    public final int MSG_DELETE_SUCCESS = 2000;

    @Override
    protected void init() {
        super.init();
        // Resets the stored add-friends counter to 0 each time this page is set up.
        SPUtil.setSP(mContext, "KEY_MSG_ADD_FRIENDS", 0);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) rootView.findViewById(getId("qt_txt_sort_sidrbar"));
        dialog = (TextView) rootView.findViewById(getId("qt_txt_sort_dialog"));
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter == null) {
                    return;
                }
                // The touched letter's char code is the section, e.g. "C" gives 67; -1 means no
                // friend under that letter, so the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Any row swiped open is closed first so the jump does not leave a stale
                    // delete button showing.
                    sortListView.closeOpenedItems();
                    sortListView.setSelection(position);
                }

            }
        });
        emptyView = rootView.findViewById(getId("qt_empty_view"));
        qt_txt_empty = (TextView) rootView.findViewById(getId("qt_txt_empty"));
        qt_txt_empty.setText(getStringId("qt_string_listview_empty_friends"));

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("title", getString(getStringId("qt_string_action_invite")));
                QTMainActivity.getInstance().startIntent("QTFindFriendListActivity", intent,true);
            }
        });
        sortListView = (QTSwipeListView) rootView.findViewById(getId("qt_swiplist"));
        int sidebarWidth = (int) getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_sidrbar_width"));
        if (ObtaVan.QTScreenOrientation.equals("portrait")) {
            // The swipe offset is the layout width less 80dp and the side bar width; e.g. with a
            // 1080px layout, 80dp as 240px and a 60px bar, it is 780px.
            sortListView.setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80.0F) - sidebarWidth);
        } else {
            //横屏时偏移量还需减去标签栏高度
            int tabHeight = (int) getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_tab_height"));
            // Same as portrait but one tab height smaller, e.g. 780 - 120 = 660 for a 120px tab.
            sortListView.setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80.0F) - sidebarWidth - tabHeight);
        }
        sortListView.setSwipeListViewListener(new QTBaseSwipeListViewListener() {
            // 显示删除按钮

            @Override
            public void onOpened(int position, boolean toRight) {

            }

            // 隐藏删除按钮
            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position) {
                // A tap can arrive for a position outside the current data, such as right after a
                // delete shrank it, so out-of-range positions are ignored.
                if (SourceDateList == null || position >= SourceDateList.size()) {
                    return;
                }
                String fid = ((UserModel) SourceDateList.get(position)).getUserid();
                Intent intent = new Intent(mContext, QTUserInfoActivity.class);
                intent.putExtra("uid", fid);
                QTMainActivity.getInstance().startFullIntent(intent);
                // Sets the base-class update flag after opening the user's profile.
                setUpdateSome(true);
            }

            @Override
            public void onClickBackView(int position) {

            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }
        });
        qt_plate_friends = (LinearLayout) rootView.findViewById(getId("qt_plate_friends"));

        qt_plate_friends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                num = 0;
                Intent intent = new Intent(QTFriendsPageActivity.this, QTInviteListActivity.class);
                QTMainActivity.getInstance().startIntent("QTMyFriendsListActivity", intent);
            }
        });

    }


    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRefreshList() {
        // An empty or missing list, or no list view yet, shows the empty view instead of binding
        // an adapter.
        if (SourceDateList != null && sortListView != null && SourceDateList.size() > 0) {
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);
            // A new adapter is built on each refresh, over the same list object that was just
            // sorted.
            adapter = new QTFriendsListAdapter(QTFriendsPageActivity.this, QTFriendsPageActivity.this, SourceDateList);
            sortListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public void onUpdateSomeData() {
        super.onUpdateSomeData();
        // Reloads the friend list from the server whenever the base class asks for an update.
        onPrepareData();
    }

    public void onPrepareData() {
        sendMessage(REFRESH);
        doAsync(new BaseActivity.Request(this, RequestConstant.getFriendListUrl(), "post", "") {
            @Override
            protected void onSuccess(Map response) {
                // The server returns the list encrypted in "data"; an empty or missing value
                // leaves the current list untouched.
                String encryptValue = (String) response.get("data");
                if (!StringUtils.isNull(encryptValue)) {
                    String json = "";
                    try {
                        json = DESUtil.des3decrypt(encryptValue, Config.RANDOM_KEY);
                    } catch (Exception e) {
                        // A decryption error is handled as a request failure with no response map,
                        // and nothing is bound.
                        onFailure(null);
                        return;
                    }
                    // The decrypted JSON is bound to UserModel objects; filledData then assigns
                    // the sort letters the adapter and side bar rely on.
                    List<UserModel> sourceDateList = (ArrayList<UserModel>) JsonUtils.bindDataList(json, UserModel.class);
                    // 设置排序用的首字母
                    SourceDateList = filledData(sourceDateList);
                    // Binding happens in onRefreshList via the message rather than here, since
                    // this callback only stores the data.
                    sendMessage(REFRESH_LIST);
                }
            }
        });
    }

    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(getString(getStringId("qt_string_my_friend")));
        setTopbarFunc(getString(getStringId("qt_string_add_friend")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QTFindFriendListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("title", getString(getStringId("qt_string_action_invite")));
                QTMainActivity.getInstance().startIntent("QTFindFriendListActivity", intent,true);
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    @SuppressWarnings("unchecked")
    final List filledData(List srcList) {
        // Null passes through, which onRefreshList treats as an empty list.
        if (srcList == null) {
            return null;
        }
        // Returns a new list, but the models inside it are the same objects, updated in place with
        // their sort letters.
        List mSortList = new ArrayList();

        for (int i = 0; i < srcList.size(); i++) {
            UserModel sortModel = (UserModel) srcList.get(i);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.getNickname());
            // Only the first pinyin character is used; an empty pinyin string gives "" here, which
            // then becomes "#".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // e.g. a name whose pinyin is "zhang" gets "Z", while pinyin starting with a digit
                // or symbol falls through to "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List filterDateList = new ArrayList();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (Object sortModel : SourceDateList) {
                String name = ((UserModel) sortModel).getNickname();
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        sortListView.setSelection(0);
    }


    protected void doDeleteFriend(final String fid) {
        // A missing id is reported in a toast and no request is sent.
        if (StringUtils.isNull(fid)) {
            ToastUtil.showToast(mContext, "fid == null");
            return;
        }
        // 收起已滑开的条目
        sortListView.closeOpenedItems();
        // The request body is "fid=<id>" encrypted with the same key used to decrypt the list.
        String param = "fid=" + fid;
        String encryptValue = "";
        try {
            encryptValue = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress indicator is shown before the async call and removed on both success and
        // failure.
        sendMessage(SHOW_PROGRESS);
        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getFriendDeleteUrl(), encryptValue) {
            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Map response) {
                if (response == null || response.get("msg") == null) {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                } else {
                    ToastUtil.showToast(mContext, "" + response.get("msg"));
                }
                // The friend is only removed locally after the server reports success, through
                // MSG_DELETE_SUCCESS carrying the id.
                sendMessage(MSG_DELETE_SUCCESS, fid);
                sendMessage(REMOVE_PROGRESS);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onFailure(Map response) {
                // On failure the list is left unchanged; the toast shows the server's "msg" when
                // present, or a generic failure text.
                sendMessage(REMOVE_PROGRESS);
                if (response == null || response.get("msg") == null) {
                    ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                } else {
                    ToastUtil.showToast(mContext, "" + response.get("msg"));
                }
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELETE_SUCCESS:
                String fid = (String) msg.obj;
                if (StringUtils.isNull(fid)) {
                    break;
                }
                // Nothing to remove when the list was never loaded or is already empty.
                if(SourceDateList==null||SourceDateList.size()<=0){
                    break;
                }
                int size = SourceDateList.size();
                for (int i = 0; i < size; i++) {
                    UserModel model = (UserModel) SourceDateList.get(i);
                    if (fid.equals(model.getUserid())) {
                        // Removes the first model with a matching user id; the break right after
                        // keeps the loop from reading past the shortened list.
                        SourceDateList.remove(i);
                        //刷新列表
                        sendMessage(REFRESH_LIST);
                        // Only a matched removal triggers REFRESH_LIST, so an unknown id leaves
                        // the screen as it is.
                        break;
                    }
                }
                break;
        }

    }
}

/*
 * Binds a list of UserModel friends, kept sorted by their sort letter, to swipe-list rows, and
 * answers letter-to-row lookups for the side index bar. getView inflates each row once and caches
 * its widgets in a ViewHolder tag; it shows a catalog header only on the first row of each letter,
 * loads the face image, and routes face and delete taps back to the owning QTFriendsPageActivity.
 * Delete taps open the activity's confirm dialog, which then calls its doDeleteFriend with the
 * friend's user id.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obtavan.gamesdk.model.UserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.List;

class QTFriendsListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * Raw list of UserModel, cast on every read; the header logic assumes it is grouped by sort
     * letter, because getPositionForSection returns the first match.
     */
    private List list = null;
    protected DisplayImageOptions options;
    final QTFriendsPageActivity activity;

    public QTFriendsListAdapter(QTFriendsPageActivity activity, Context mContext, List list) {
        this.activity = activity;
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数量发生变化时，调用此方法来更新ListView
     */
    public void updateListView(List list) {
        // Swaps the reference to the caller's list rather than copying it, so later changes to
        // that list show up on the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows arrive with their ViewHolder in the tag, so only a null view pays for
     * inflating and findViewById.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final UserModel sortModel = (UserModel) list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder(this);
            view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "qt_sort_item_friend"), null);
            viewHolder.qt_plate_sort_catalog = (LinearLayout) view.findViewById(ResourceUtil.getId(mContext, "qt_plate_sort_catalog"));
            viewHolder.qt_txt_sort_catalog = (TextView) view.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_catalog"));
            viewHolder.qt_txt_sort_title = (TextView) view.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_title"));
            viewHolder.qt_img_user_face = (ImageView) view.findViewById(ResourceUtil.getId(mContext, "qt_img_user_face"));
            viewHolder.qt_txt_delete = (TextView) view.findViewById(ResourceUtil.getId(mContext, "qt_txt_delete"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Header shows only where this row is the letter's first occurrence: with letters A,
            // A, B, row 2 gives section 66 and the first 'B' is at 2, so it shows; row 1 gives 65
            // but the first 'A' is at 0, so it stays hidden.
            viewHolder.qt_plate_sort_catalog.setVisibility(View.VISIBLE);
            viewHolder.qt_txt_sort_catalog.setText(sortModel.getSortLetters());
        } else {
            // Set explicitly because a recycled row may still carry VISIBLE from a header row.
            viewHolder.qt_plate_sort_catalog.setVisibility(View.GONE);
        }

        //非空检测

        if (list == null||position >= list.size()) {
            return view;
        }
        //显示内容
        UserModel userModel = (UserModel) list.get(position);
        String text = userModel.getNickname();
        //去掉昵称中的“#”
        if (text != null && text.startsWith("#")) {
            // Removes every '#', not just the leading one, so "#a#b" shows as "ab".
            text = text.replace("#","");
        }
        viewHolder.qt_txt_sort_title.setText(text);

        ImageLoader.getInstance().displayImage(((UserModel) list.get(position)).getFace_url(), viewHolder.qt_img_user_face, activity.circularOptions);
        // The user id rides on the image tag so the shared mFaceClick listener can tell which face
        // was tapped.
        viewHolder.qt_img_user_face.setTag(userModel.getUserid());
        viewHolder.qt_img_user_face.setOnClickListener(activity.mFaceClick);
        // The model travels on the view's tag, so the click reads the row's current user even
        // after the row is reused for another position.
        viewHolder.qt_txt_delete.setTag(userModel);
        viewHolder.qt_txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final UserModel userModel = (UserModel) view.getTag();
                String title = activity.getString(activity.getStringId("qt_string_pls_confirm"));
                // The nickname is formatted into the confirm tip, while the id captured here is
                // what the delete request later sends.
                String content = String.format(activity.getString(activity.getStringId("qt_string_delete_friend_tip")), userModel.getNickname());
                final String fid = userModel.getUserid();
                activity.showAlertDialog(title, content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.doDeleteFriend(fid);
                    }
                });
            }
        });

        return view;

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first sort letter as a char code, e.g. "B" gives 66; filledData always sets
        // one letter or "#", so the string is non-empty once filled.
        return ((UserModel) list.get(position)).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, uppercasing before comparing, so it returns the first row of
        // the letter, or -1 when no row has it.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((UserModel) list.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}

/*
 * Lists SortModel entries under letter headers, as in an alphabet-indexed list. The section number
 * for a row is the char code of the first character of its sort letters. A row shows its header
 * only when it is the first row whose upper-cased first sort letter has that code. The list
 * therefore has to be sorted by sort letters for each header to appear once. Leading "#" marks are
 * stripped from displayed names, and getSections supplies no array.
 */
package com.obtavan.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obtavan.gamesdk.model.SortModel;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List list = null;

	public SortAdapter(Context mContext, List list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateListView(List list){
		this.list = list;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel model = (SortModel) list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "qt_sort_item"), null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_title"));
			viewHolder.tvLetter = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_catalog"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/* 以下是字母助推标的代码*/
		/*根据position获取分类的首字母，显示*/
		int section = getSectionForPosition(position);
		
		// Example: with sort letters "A", "A", "B", row 1 has section 65, and
		// getPositionForSection(65) returns 0, so its header is hidden. Row 2 has section 66, and
		// the lookup returns 2, so "B" is shown.
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		String name = ((SortModel)list.get(position)).getName();
		if(name!=null && name.startsWith("#")){
			// replace removes every "#" in the name, not only the leading one. For example, "#a#b"
			// becomes "ab".
			name = name.replace("#", "");
		}
		viewHolder.tvTitle.setText(name);
		return convertView;
	}
	
	static final class ViewHolder{
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 *
	 * @param position
	 * @return
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw char code, for example 'B' gives 66. An empty sort-letters string makes
		// charAt(0) throw StringIndexOutOfBoundsException.
		return ((SortModel)list.get(position)).getSortLetters().charAt(0);
	}

	/**
	 * 
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 *
	 * @param section
	 * @return
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, and getView calls it for each bound row. It returns
		// -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((SortModel)list.get(i)).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}


	/**
	 * 
	 * 提取英文的首字母，非英文字母用#代替。
	 *
	 * @param str
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		// The string is trimmed and its first character is upper-cased, so "bob" gives "B" and a
		// non-Latin first character gives "#". An empty or blank string makes substring(0, 1)
		// throw.
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied; section numbers here are char codes rather than indexes
		// into an array.
		return null;
	}
}

/*
 * Binds a list of UserModel items to grid cells. Each cell shows the user's face image, loaded
 * through the Universal Image Loader singleton with the display options given at construction, the
 * nickname, and a selection mark shown only when isSelected is true. updateListView swaps in a
 * whole new list and asks the attached view to redraw. getView reuses recycled cells through a
 * ViewHolder stored as the view's tag, so every recycled cell must come from the same layout.
 */
package com.obtavan.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.model.UserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.List;

public class QTGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List objs = null;
	protected DisplayImageOptions options;

	public QTGridViewAdapter(Context mContext, List objs, DisplayImageOptions options) {
		super();
		this.mContext = mContext;
		this.objs = objs;
		this.options = options;
	}

	/**
	 * 
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param objs
	 */
	public void updateListView(List objs){
		this.objs = objs;
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getCount() {
		return objs.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if(convertView == null){
			holder = new ViewHolder();
			// The layout and view ids are requested from ResourceUtil by string name, not through
			// generated R constants.
			convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "qt_grid_item_friends"), null);
			holder.qt_grid_img_icon = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "qt_grid_img_icon"));
			holder.qt_grid_img_selected = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "qt_grid_img_selected"));
			holder.qt_grid_txt_name = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "qt_grid_txt_name"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// When the list is null or the position is past its end, the cell is returned without
		// binding, so it keeps whatever it last showed.
		if(objs==null || position>=objs.size()){
			return convertView;
		}
		
		final UserModel model = (UserModel) objs.get(position);

		ImageLoader.getInstance().displayImage(model.getFace_url(), holder.qt_grid_img_icon, options);
		// Concatenating with "" turns a null nickname into the text "null" instead of passing null
		// to setText.
		holder.qt_grid_txt_name.setText(model.getNickname()+"");
		if(model.isSelected){
			holder.qt_grid_img_selected.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the mark's space in the layout, so a cell does not change size when
			// its selection changes.
			holder.qt_grid_img_selected.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static final class ViewHolder{
		ImageView qt_grid_img_icon;
		ImageView qt_grid_img_selected;
		TextView qt_grid_txt_name;
	}
}

package com.obtavan.gamesdk.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BaseListActivity$MyAdapter extends BaseAdapter
{
    final BaseListActivity activity;

    public BaseListActivity$MyAdapter(BaseListActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        if (this.activity.mObjects == null)
            return 0;
        return this.activity.mObjects.size();
    }

    public Object getItem(int position)
    {
        // Out-of-range positions return null instead of throwing. Unlike getCount, this assumes
        // mObjects is not null.
        if (this.activity.mObjects.size() > position)
            return this.activity.mObjects.get(position);
        return null;
    }

    public long getItemId(int position)
    {
        // Ids are just positions, so they change when items move.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions at or past the count yield no view and never reach getItemView.
        if (position >= getCount())
            return null;
        return this.activity.getItemView(position, convertView, parent);
    }
}

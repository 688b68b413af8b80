/*
 * Backs a list screen with two lists: mEntries holds source items and mObjects holds the items the
 * adapter shows. init finds the empty view and calls initListView, which creates MyAdapter and
 * wires it and the click listener to mAdapterView. MyAdapter reads mObjects and hands each row to
 * the subclass's getItemView. onRefresh copies mEntries into mObjects when they are different
 * lists, sets the empty view's visibility and notifies the adapter, so mEntries must be filled
 * before it runs. swapItems and setItem edit mObjects in place and notify the adapter.
 */
package com.obtavan.gamesdk.framework;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obtavan.gamesdk.util.LogDebugger;

import java.util.ArrayList;

public abstract class BaseListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener
{
    protected AdapterView mAdapterView;
    protected MyAdapter mAdapter;
    /**
     * Both start as separate one-slot lists; if a subclass points both fields at one list,
     * onRefresh skips the copy.
     */
    public ArrayList mObjects = new ArrayList(1);
    public ArrayList mEntries = new ArrayList(1);
    protected View emptyView;
    /**
     * Only with android.R.id.list does initListView look up the ListView itself.
     */
    protected int mViewId = android.R.id.list;
    protected boolean needEmptyView=true;

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected void onRefresh()
    {
        // Copies item by item instead of reassigning, so the adapter keeps reading the same
        // mObjects list. The identity check matters because clearing a list shared by both fields
        // would empty the source before copying.
        if ((this.mObjects != this.mEntries) && (this.mObjects != null) && (this.mEntries != null))
        {
            this.mObjects.clear();
            for (int i = 0; i < this.mEntries.size(); i++) {
                this.mObjects.add(this.mEntries.get(i));
            }
        }
        // With needEmptyView false the empty view stays hidden even when mObjects is empty.
        if(needEmptyView)
        {
            if ((this.mObjects != null) && (this.mObjects.size() > 0))
            {
                if (this.emptyView != null) {
                    this.emptyView.setVisibility(View.GONE);
                }
            }
            else if (this.emptyView != null) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }

        if (this.mAdapter != null)
            this.mAdapter.notifyDataSetChanged();
    }

    protected void setNeedEmptyView(boolean flag)
    {
        needEmptyView=flag;
    }

    protected void initObjects()
    {
        if (this.mObjects == null)
            this.mObjects = new ArrayList(1);
    }

    public void onRefreshList()
    {
        if (this.mAdapter != null)
            this.mAdapter.notifyDataSetChanged();
    }

    protected void addListHeaderAndFooter()
    {
    }

    protected ListView getListView()
    {
        return (ListView)this.mAdapterView;
    }

    protected void initListView()
    {
        if (this.mAdapter == null)
        {
            this.mAdapter = new MyAdapter(this);
            // For any other id, or when mAdapter already exists, mAdapterView is not looked up
            // here and keeps whatever value it has. Headers and footers are added before
            // setAdapter, which older ListView versions require.
            if (this.mViewId == android.R.id.list)
                this.mAdapterView = ((ListView)this.rootView.findViewById(this.mViewId));
        }
        addListHeaderAndFooter();

        ((ListView)this.mAdapterView).setAdapter(this.mAdapter);
        this.mAdapterView.setOnItemClickListener(this);
    }

    protected void init()
    {
        super.init();
        LogDebugger.info(this.TAG, "BaseListActivity init ");
        try
        {
            // If qt_empty_view is not found, setOnClickListener throws, and the catch also skips
            // initListView, so the list gets no adapter.
            this.emptyView = this.rootView.findViewById(getId("qt_empty_view"));
            this.emptyView.setOnClickListener(new EmptyViewClickListener(this));
            initListView();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void swapItems(int from, int to)
    {
        // Returns for null state, out-of-range positions or from == to, so the get and set calls
        // below stay in bounds.
        if ((this.mObjects == null) || (this.mAdapter == null) || (from < 0) || (to < 0) || (from >= this.mObjects.size()) || (to >= this.mObjects.size()) || (from == to))
            return;
        ListView listView = getListView();
        if (listView != null)
        {
            int top;
            if (from < to)
                top = from;
            else
                top = to;
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            // Scroll so the upper swapped row sits around the middle of the list
            if ((top < firstVisible) || (top > lastVisible - 2))
            {
                // Example: swapping 3 and 40 with rows 10 to 20 visible gives top 3, which is
                // above 10, so target = 3 - 10 / 2 = -2, clamped to 0.
                int target = top - (lastVisible - firstVisible) / 2;
                if (target < 0)
                    target = 0;
                // smoothScrollToPositionFromTop exists only from API 11, so older versions use a
                // plain smooth scroll.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    listView.smoothScrollToPositionFromTop(target, 0);
                else
                    listView.smoothScrollToPosition(target);
            }
        }
        // fromItem is saved before the first setItem overwrites its slot; each setItem notifies
        // the adapter, so a swap triggers two refreshes.
        Object fromItem = this.mObjects.get(from);
        setItem(from, this.mObjects.get(to));
        setItem(to, fromItem);
    }

    public void setItem(int position, Object item)
    {
        if (this.mObjects == null)
            return;
        if (this.mAdapter == null)
            return;
        this.mObjects.set(position, item);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the empty view calls the activity's doBack.
     */
    static class EmptyViewClickListener
        implements View.OnClickListener
    {
        final BaseListActivity activity;

        EmptyViewClickListener(BaseListActivity activity)
        {
            this.activity = activity;
        }

        public void onClick(View view)
        {
            this.activity.doBack();
        }
    }

    public static class MyAdapter extends BaseAdapter
    {
        final BaseListActivity activity;

        public MyAdapter(BaseListActivity activity)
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
            // Positions at or past the end give null instead of an exception.
            if (this.activity.mObjects.size() > position)
                return this.activity.mObjects.get(position);
            return null;
        }

        public long getItemId(int position)
        {
            // The position serves as the id, so an item's id changes when it moves.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Returns null instead of calling getItemView for any position at or past getCount.
            if (position >= getCount())
                return null;
            return this.activity.getItemView(position, convertView, parent);
        }
    }
}

/*
 * Extends the list screen with a pull-to-refresh list and merges each new page into mObjects. A
 * page placed in mEntries with REFRESH_DOWN_SUCCESS or REFRESH_UP_SUCCESS is merged by
 * onHandleMessage, which adds entries that isSameObj finds absent, turns off that pull direction
 * when the page is empty, and sends REFRESH_LIST. canPullDown and canPullUp are only flags until
 * updatePullMode applies them to the widget. curPage, upPage, pact and pfrom hold paging state
 * that initPage resets.
 */
package com.obtavan.gamesdk.framework;

import android.os.Message;
import android.widget.ListView;

import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

/**
 * REFRESH_DOWN_SUCCESS merges a pulled-down page at the top and REFRESH_UP_SUCCESS a pulled-up page at the bottom. isSameObj
 * decides duplicates.
 */
public abstract class BasePullToRefreshActivity extends BaseListActivity
{
  public static final int REFRESH_DOWN_SUCCESS = 66;
  public static final int REFRESH_UP_SUCCESS = 67;
  /**
   * Hides the inherited mAdapterView, which this class never sets; initListView and getListView
   * are overridden to use this field instead.
   */
  protected PullToRefreshListView mAdapterView;
  protected boolean canPullDown = true;
  protected boolean canPullUp = true;
  public int curPage = 1;
  public int upPage = 0;
  public String pact = "";
  public String pfrom = "";

  protected void onHandleMessage(Message message)
  {
    super.onHandleMessage(message);
    switch (message.what)
    {
    case REFRESH_DOWN_SUCCESS:
      initObjects();
      if ((this.mEntries != null) && (this.mEntries.size() > 0))
      {
        if (this.mObjects.size() > 0)
        {
          int entryCount = this.mEntries.size();
          // Each entry is compared against mObjects as it stands at that step, including entries
          // added earlier in this loop.
          for (int i = 0; i < entryCount; i++)
          {
            int objectCount = this.mObjects.size();
            boolean isNew = true;
            for (int j = 0; (j < objectCount) && (isNew); j++)
            {
              // Example: mObjects [C, D] and mEntries [A, B, C] give A at index 0, B at index 1, C
              // skipped, so mObjects becomes [A, B, C, D].
              if (isSameObj(this.mEntries.get(i), this.mObjects.get(j))) {
                isNew = false;
              }
            }
            // New entries from a pull-down go in at the top
            if (isNew) {
              this.mObjects.add(i, this.mEntries.get(i));
            }
          }
        }
        else
        {
          this.mObjects.addAll(this.mEntries);
        }
      }
      else
      {
        ToastUtil.showToast(this.mContext, getStringId("qt_string_no_update"));
        // An empty page shows a toast and blocks further pull-downs until setCanPullDown(true) is
        // called.
        setCanPullDown(false);
      }
      // REFRESH_LIST follows either merge, whether or not anything was added.
      sendMessage(REFRESH_LIST);
      return;
    case REFRESH_UP_SUCCESS:
      initObjects();
      if ((this.mEntries != null) && (this.mEntries.size() > 0))
      {
        if (this.mObjects.size() > 0)
        {
          int entryCount = this.mEntries.size();
          for (int i = 0; i < entryCount; i++)
          {
            int objectCount = this.mObjects.size();
            boolean isNew = true;
            for (int j = 0; (j < objectCount) && (isNew); j++)
            {
              if (isSameObj(this.mEntries.get(i), this.mObjects.get(j))) {
                isNew = false;
              }
            }
            if (isNew) {
              // Pulled-up entries are appended at the end in their page order.
              this.mObjects.add(this.mEntries.get(i));
            }
          }
        }
        else
        {
          this.mObjects.addAll(this.mEntries);
        }
      }
      else
      {
        ToastUtil.showToast(this.mContext, getStringId("qt_string_no_more"));
        setCanPullUp(false);
      }
      sendMessage(REFRESH_LIST);
      break;
    default:
      break;
    }
  }

  protected abstract boolean isSameObj(Object first, Object second);

  protected void onRefresh()
  {
    // The base method has already copied mEntries into mObjects, so the check below sees the
    // refreshed list.
    super.onRefresh();
    if ((this.mObjects == null) || (this.mObjects.size() <= 0))
    {
      // With no objects, both pull directions are turned off and REFRESH_LIST is sent.
      setCanPullDown(false);
      setCanPullUp(false);
      sendMessage(REFRESH_LIST);
    }
  }

  public void onRefreshList()
  {
    // Needs initListView to have set mAdapter and mAdapterView; onRefreshComplete ends the
    // widget's refreshing state.
    this.mAdapter.notifyDataSetChanged();
    this.mAdapterView.onRefreshComplete();
  }

  protected void initListView()
  {
    // The id is set on every call, but the widget is looked up only once, together with creating
    // the adapter.
    this.mViewId = getId("qt_pull_refresh_list");
    if (this.mAdapter == null)
    {
      this.mAdapter = new MyAdapter(this);
      this.mAdapterView = ((PullToRefreshListView)this.rootView.findViewById(this.mViewId));
    }
    addListHeaderAndFooter();
    this.mAdapterView.setAdapter(this.mAdapter);
    this.mAdapterView.setOnItemClickListener(this);
  }

  protected ListView getListView()
  {
    // Returns the inner ListView, which the inherited swapItems scrolls.
    return (ListView)this.mAdapterView.getRefreshableView();
  }

  protected PullToRefreshListView getPullToRefreshListView()
  {
    return this.mAdapterView;
  }

  protected void setCanPullDown(boolean canPullDown)
  {
    this.canPullDown = canPullDown;
  }

  protected void setCanPullUp(boolean canPullUp)
  {
    this.canPullUp = canPullUp;
  }

  public void initPage()
  {
    this.curPage = 1;
    this.upPage = 0;
    this.pact = "";
    this.pfrom = "";
  }

  /**
   * Both flags give BOTH, only down gives PULL_FROM_START, only up gives PULL_FROM_END, and
   * neither gives DISABLED.
   */
  protected void updatePullMode()
  {
    if ((this.canPullDown) && (this.canPullUp))
    {
      getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
      return;
    }
    if (this.canPullDown)
    {
      getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      return;
    }
    if (this.canPullUp)
    {
      getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      return;
    }
    getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
  }
}

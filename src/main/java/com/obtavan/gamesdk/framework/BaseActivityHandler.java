/*
 * Routes messages posted to a BaseActivity onto its UI. Progress, error and empty codes toggle the
 * shared mShowPlant overlay views, and refresh codes call the activity's hooks. Card and PK codes
 * open dialogs from msg.obj, and unknown codes go to onHandleMessage. super() binds the handler to
 * the looper of the thread that builds it, which must own those views.
 */
package com.obtavan.gamesdk.framework;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obtavan.gamesdk.model.PKModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * BaseActivity的Handler类，负责进行信息处理
 */
class BaseActivityHandler extends Handler {
    final BaseActivity activity;

    BaseActivityHandler(BaseActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
	// 销毁退出时，不会在进行回调处理
	if (activity.destroyFlag) {
	    return;
	}

	switch (msg.what) {
	case BaseActivity.REFRESH:
	    // 刷新操作
	    activity.onRefresh();
	    break;
	case BaseActivity.SHOW_PROGRESS: {
	    // 显示加载中
	    if (activity.mShowPlant != null) {
		activity.mShowPlant.setVisibility(View.VISIBLE);
		activity.mShowBar.setVisibility(View.VISIBLE);
		activity.mShowImg.setVisibility(View.INVISIBLE);
		activity.mShowText.setVisibility(View.INVISIBLE);
		activity.mShowText.setText(activity
			.getStringId("qt_string_wait"));
	    }
	}
	    break;

	case BaseActivity.REMOVE_PROGRESS: {
	    if (activity.mShowPlant != null) {
		// 移除未执行的消息
		activity.mHandler.removeMessages(BaseActivity.SHOW_PROGRESS);
		// Queued SHOW_PROGRESS messages are cleared first so that a delayed show cannot bring the
		// spinner back after this hides it.
		activity.mShowPlant.setVisibility(View.INVISIBLE);
		activity.mShowBar.setVisibility(View.INVISIBLE);
	    }

	    // 对线程进行处理
	    if (activity.activeThreadNum <= 0) {
		activity.activeThreadNum = 0;
	    }
	}
	    break;

	// Network error and empty data show the same overlay, image and text without the spinner, and
	// differ only in text. ShowPlantReloadClickListener retries only in this spinner-hidden state.
	case BaseActivity.NETWORK_ERROR: {
	    if (activity.mShowPlant != null) {
		activity.mShowPlant.setVisibility(View.VISIBLE);
		activity.mShowBar.setVisibility(View.INVISIBLE);
		activity.mShowImg.setVisibility(View.VISIBLE);
		activity.mShowText.setVisibility(View.VISIBLE);
		activity.mShowText.setText(activity
			.getStringId("qt_string_wait_error"));
	    }
	}
	    break;
	case BaseActivity.DATA_EMPTY: {
	    if (activity.mShowPlant != null) {
		activity.mShowPlant.setVisibility(View.VISIBLE);
		activity.mShowBar.setVisibility(View.INVISIBLE);
		activity.mShowImg.setVisibility(View.VISIBLE);
		activity.mShowText.setVisibility(View.VISIBLE);
		activity.mShowText.setText(activity
			.getStringId("qt_string_data_empty"));
	    }
	}
	    break;
	case BaseActivity.REFRESH_LIST:
	    // 刷新列表
	    activity.onRefreshList();
	    break;
	case BaseActivity.REFRESH_TOPBAR:
	    activity.onRefreshTopbar();
	    break;
	case BaseActivity.UPDATE_UI:
	    activity.updateUI();
	    break;

	case BaseActivity.MSG_SHOW_CARD: {
	    // msg.obj must be a UserModel, as UserInfoRequest posts, or null; a null is ignored.
	    UserModel user = (UserModel) msg.obj;
	    if (user != null) {
		activity.popUserCard(user);
	    }
	}
	    break;
	case BaseActivity.MSG_SHOW_PK: {
	    String rankData = (String) msg.obj;
	    if (!StringUtils.isNull(rankData)) {
		activity.popPKDialog(rankData);
	    }
	}
	    break;

	case BaseActivity.MSG_SHOW_PK_UPDATE: {
	    // Tabs are restyled only when there are at least two. The tab whose PKModel rid equals
	    // pkRid gets the selected background, the others get the unclicked one, and tabs without a
	    // model keep theirs.
	    if (activity.pkTabViews != null && activity.pkTabViews.size() > 1) {
		if (StringUtils.isNull(activity.pkRid)) {
		    // This break leaves the switch, so no tab changes while no PK is selected.
		    break;
		}
		for (int i = 0; i < activity.pkTabViews.size(); i++) {
		    PKModel model = (PKModel) ((View) activity.pkTabViews.get(i)).getTag();
		    if (model != null) {
			if (activity.pkRid.equals(model.getRid())) {
			    ((View) activity.pkTabViews.get(i)).setBackgroundResource(activity.getDrawableId("qt_rank_tab_bg"));
			} else {
			    ((View) activity.pkTabViews.get(i)).setBackgroundResource(activity.getDrawableId("qt_rank_tab_bg_unclick"));
			}
		    }
		}
	    }
	}
	    break;
	default:
	    activity.onHandleMessage(msg);
	    break;
	}
    }
}

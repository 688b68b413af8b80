/*
 * Shows a leaderboard screen that either loads a configured web page or builds native tabs over a
 * list of server rank data. init reads the SDK config, and when conf5 holds a rank URL, a WebView
 * loads it and onPrepareData returns early. Otherwise onPrepareData builds one tab per conf3
 * entry, and goTab fetches the first ranking. Each fetch posts to the home-rank or user-rank
 * endpoint depending on isUserRank, replaces mEntries and sends REFRESH. onRefresh then fills the
 * footer row for the user's own place, restyles the tabs and queues a rise or fall animation by
 * comparing the place with the one stored in shared preferences. currentIndex, myRank, isUserRank
 * and isNeedFoot are shared between click handlers, request callbacks and row rendering.
 */
package com.obtavan.gamesdk.activity.rank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.MyRankModel;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.RankModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Map;

public class QTRankPageActivity extends BasePullToRefreshActivity implements
		OnClickListener {

	/**
	 * Message codes handled in onHandleMessage. onRefresh sends UP and DOWN 600 ms late, so the
	 * animation starts after the refreshed list is on screen.
	 */
	private final int MSG_RANK_ANIM_UP = 3001;
	private final int MSG_RANK_ANIM_DOWN = 3002;
	private final int MSG_RANK_HIDE_ANIM = 3003;

	/**
	 * super runs first so the base class still sees every message. Only the three rank codes are
	 * acted on here.
	 */
	@Override
	protected void onHandleMessage(Message message) {
		super.onHandleMessage(message);
		switch (message.what) {
		case MSG_RANK_ANIM_UP:
			doUPAnim();
			break;
		case MSG_RANK_ANIM_DOWN:
			doDownAnim();
			break;
		case MSG_RANK_HIDE_ANIM:
			if (qt_rank_plate_anim != null) {
				qt_rank_plate_anim.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNeedEmptyView(false); // true:显示缺省页 false :不显示缺省页
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		LogDebugger.info(TAG, "QTRankPageActivity init ");
		try {
			qt_rank_plate_anim = (RelativeLayout) rootView
					.findViewById(getId("qt_rank_plate_anim"));
			// A tap hides the overlay with INVISIBLE, while hideAnim and goTab use GONE. The
			// animation images stay attached until the next hideAnim removes them.
			qt_rank_plate_anim.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (qt_rank_plate_anim != null) {
						qt_rank_plate_anim.setVisibility(View.INVISIBLE);
					}
				}
			});
			qt_rank_img_share = (ImageView) rootView
					.findViewById(getId("qt_rank_img_share"));
			qt_rank_img_share.setOnClickListener(this);

			qt_rank_anim_txt = (TextView) rootView
					.findViewById(getId("qt_rank_anim_txt"));
			qt_rank_anim_subtxt = (TextView) rootView
					.findViewById(getId("qt_rank_anim_subtxt"));
			// uid is compared with each row's uid in getItemView and onClick to tell the user's
			// own row from others.
			mInfo = ObtaVan.getLoginInfo(mContext);
			uid = mInfo.getUserid();
			getPullToRefreshListView().setMode(Mode.DISABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// conf5 is read as JSON. Only a "rank" object with a non-empty "url" starts the web path.
		// The resulting non-empty rankUrl then makes onPrepareData skip the native list entirely.
		String conf5;
		if (ObtaVan.getSdkConfig(this) != null
				&& !StringUtils.isNull(conf5 = ObtaVan.getSdkConfig(this)
						.getConf5())) {
			String rankJson;
			if (!StringUtils.isNull(rankJson = JsonUtils.getValue(conf5,
					"rank"))) {
				rankUrl = JsonUtils.getValue(rankJson, "url");
				if (!StringUtils.isNull(rankUrl)) {
					initWebView();
				}
			}
		}
	}

	protected void initWebView() {
		mWebView = (WebView) rootView.findViewById(getId("qt_rank_web"));
		mWebView.setVisibility(View.VISIBLE);

		WebSettings webSettings = mWebView.getSettings();
		// Password and form-data saving are off. Wide viewport with overview mode makes the page
		// fit the screen width.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mWebView.addJavascriptInterface(this, "obtavan");
		mMyWebViewClient = new RankWebViewClient(this);
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new RankWebChromeClient(this);

		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);

		mWebView.loadUrl(rankUrl);
	}

	/**
	 * Does nothing in web mode. The config is parsed only while mSdkConfigModel is still null, so
	 * later calls, such as from onResume, just reopen the first tab. The background picture is
	 * "pic1" from conf2, or "pic2" when the screen orientation is "portrait".
	 */
	@Override
	public void onPrepareData() {
		if (!StringUtils.isNull(rankUrl)) {
			return;
		}
		if (mSdkConfigModel == null && ObtaVan.getSdkConfig(this) != null) {
			mSdkConfigModel = ObtaVan.getSdkConfig(this);
			String conf2 = mSdkConfigModel.getConf2();
			bgPicUrl = JsonUtils.getValue(conf2, "pic1");
			if (ObtaVan.QTScreenOrientation.equals("portrait")) {
				bgPicUrl = JsonUtils.getValue(conf2, "pic2");
			}

			// conf3 is a JSON array with one RankConfigModel per tab, in display order. Index i of
			// rankConfs matches index i of rankTabViews and the values of currentIndex.
			// displayImage and createTab use views inflated by addListHeaderAndFooter, so the
			// header must exist first.
			rankConfs = (ArrayList) JsonUtils.bindDataList(
					mSdkConfigModel.getConf3(), RankConfigModel.class);
			ImageLoader.getInstance().displayImage(bgPicUrl, qt_rank_img_pic,
					picHeightOptions);
			createTab();
		}

		// Opens the first tab's ranking. currentIndex is not changed here; onResume only calls
		// this path when currentIndex is 0.
		if (rankConfs != null && rankConfs.size() > 0) {
			goTab(rankConfs.get(0).getId());
		}
	}

	@Override
	protected void addListHeaderAndFooter() {
		if (headerView == null) {
			headerView = mLayoutInflater.inflate(
					getLayoutId("qtranklistheader"), null);
			qt_rank_img_pic = (ImageView) headerView
					.findViewById(getId("qt_rank_img_pic"));
			qt_rank_plate_rank_tab = (LinearLayout) headerView
					.findViewById(getId("qt_rank_plate_rank_tab"));
		}
		getListView().addHeaderView(headerView, null, false);
		if (footView == null) {
			footView = mLayoutInflater.inflate(getLayoutId("qtranklistfoot"),
					null);
		}
		getListView().addFooterView(footView, null, false);
	}

	@Override
	protected void onRefresh() {
		if (!isUserRank && myRank != null) {
			String key = "qt_ranking_" + currentRankId;
			int spPlace = SPUtil.getSP(mContext, key, 0);
			int p = StringUtils.str2Int(myRank.getPlace(), 0);
			if (p != 0) {
				if (p > spPlace && spPlace != 0) {
					sendMessageDelayed(MSG_RANK_ANIM_DOWN, 600);
					SPUtil.setSP(mContext, key, p);
				} else if (spPlace == 0 || p < spPlace) {
					sendMessageDelayed(MSG_RANK_ANIM_UP, 600);
					SPUtil.setSP(mContext, key, p);
				}
			}
		}

		// The footer is filled only when isNeedFoot (the user is logged in but absent from the top
		// list) and the place is not "0". It combines myRank's place and score with the login
		// info's face, id and name. The row's holder is bound through getItemView(RankModel, …)
		// without a divider.
		if (isNeedFoot && footView != null && myRank != null
				&& !myRank.getPlace().equals("0")) {
			RankModel temp = new RankModel();
			temp.setPlace(myRank.getPlace());
			temp.setScore(myRank.getScore());
			temp.setFace_url(mInfo.getUserface());
			temp.setUid(mInfo.getUserid());
			temp.setNickname(mInfo.getUsername());
			footView = getItemView(temp, footView, false);
			footView.setVisibility(View.VISIBLE);
			footView.setPadding(0, 0, 0, 0);
		} else if (footView != null && getListView().getFooterViewsCount() > 0) {
			footView.setVisibility(View.GONE);
			footView.setPadding(0, -footView.getHeight(), 0, 0);
		}
		super.onRefresh();
		// mObjects is checked after the base refresh, so the toast reflects the list just shown.
		if (mObjects == null || mObjects.size() <= 0) {
			ToastUtil.showToast(mContext,
					getString(getStringId("qt_string_listview_empty2")));
		}

		// Restyles every tab. The selected one gets the tab background and black text. When a
		// place is known, its title becomes that place and the subtitle, which createTab filled
		// with the tab name, is shown. For example, tab "Score" with place 7 shows "7" over
		// "Score". Other tabs get a half-transparent white background and their names back, with
		// the subtitle hidden.
		if (rankTabViews != null && currentIndex < rankTabViews.size()) {
			int length = rankTabViews.size();
			for (int i = 0; i < length; i++) {
				View v = rankTabViews.get(i);
				if (i == currentIndex) {
					v.setBackgroundResource(getDrawableId("qt_rank_tab_bg"));
					TextView qt_rank_tab_txt_title = (TextView) v
							.findViewById(getId("qt_rank_tab_txt_title"));
					TextView qt_rank_tab_txt_subtitle = (TextView) v
							.findViewById(getId("qt_rank_tab_txt_subtitle"));
					qt_rank_tab_txt_title.setTextColor(mContext.getResources()
							.getColor(getColorId("qt_color_black")));
					qt_rank_tab_txt_subtitle.setTextColor(mContext
							.getResources().getColor(
									getColorId("qt_color_black")));
					if (myRank != null && !myRank.getPlace().equals("0")) {
						qt_rank_tab_txt_title.setText(myRank.getPlace() + "");
						qt_rank_tab_txt_subtitle.setVisibility(View.VISIBLE);
					}
				} else {
					v.setBackgroundColor(mContext.getResources().getColor(
							getColorId("qt_color_bg_hlaf_transparent_white")));
					TextView qt_rank_tab_txt_title = (TextView) v
							.findViewById(getId("qt_rank_tab_txt_title"));
					TextView qt_rank_tab_txt_subtitle = (TextView) v
							.findViewById(getId("qt_rank_tab_txt_subtitle"));
					qt_rank_tab_txt_title.setTextColor(mContext.getResources()
							.getColor(getColorId("qt_color_text_title2")));
					qt_rank_tab_txt_title.setText(rankConfs.get(i).getName());
					qt_rank_tab_txt_subtitle.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rebuilds the tab strip from rankConfs, with every tab given weight 1 so they share the width
	 * equally. Each tab's index is stored as a string tag and parsed back on click. Clicks on the
	 * current tab or on an index beyond rankConfs are ignored.
	 */
	private void createTab() {
		if (rankConfs == null || rankConfs.size() <= 0) {
			return;
		}
		if (rankTabViews == null) {
			rankTabViews = new ArrayList(1);
		}
		rankTabViews.clear();
		qt_rank_plate_rank_tab.removeAllViews();
		int length = rankConfs.size();
		for (int i = 0; i < length; i++) {
			RankConfigModel config = rankConfs.get(i);
			View v = mLayoutInflater.inflate(getLayoutId("qt_rank_tab"), null);
			TextView qt_rank_tab_txt_title = (TextView) v
					.findViewById(getId("qt_rank_tab_txt_title"));
			TextView qt_rank_tab_txt_subtitle = (TextView) v
					.findViewById(getId("qt_rank_tab_txt_subtitle"));
			qt_rank_tab_txt_title.setText(config.getName());
			qt_rank_tab_txt_subtitle.setText(config.getName());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			param.weight = 1.0f;
			qt_rank_plate_rank_tab.addView(v, param);
			v.setTag(i + "");
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = StringUtils.str2Int((String) v.getTag(), 0);
					if (currentIndex == tag) {
						return;
					}
					if (rankConfs == null || rankConfs.size() <= tag) {
						return;
					}
					// currentIndex is set before goTab so rows rendered from the new data read the
					// new tab's unit and pkmode.
					currentIndex = tag;
					String id = rankConfs.get(tag).getId();
					goTab(id);
				}
			});
			rankTabViews.add(v);
		}
	}

	/**
	 * Switches to the top-list mode of ranking id. myRank is cleared so a stale place is neither
	 * animated nor shown before the response. The overlay and footer are hidden at once rather
	 * than when data arrives.
	 */
	final void goTab(String id) {
		isUserRank = false;
		currentRankId = id;
		myRank = null;
		if (qt_rank_plate_anim != null) {
			qt_rank_plate_anim.setVisibility(View.GONE);
		}
		isNeedFoot = false;
		if (footView != null && getListView().getFooterViewsCount() > 0) {
			footView.setVisibility(View.GONE);
			footView.setPadding(0, -footView.getHeight(), 0, 0);
		}
		getListDate(id);
	}

	/**
	 * Always false, so the base class never treats two rank rows as the same object.
	 */
	@Override
	protected boolean isSameObj(Object o1, Object o2) {
		return false;
	}

	/**
	 * Sends one of two requests and, on success, replaces mEntries and sends REFRESH. In user-rank
	 * mode, rid, score and place go to the user-rank URL; this needs myRank and silently does
	 * nothing without it. In top mode, rid and p=1 (first page only) go to the home-rank URL, and
	 * the response "data" holds "myrank" and "toprank". REMOVE_PROGRESS is sent even when "data"
	 * is empty.
	 */
	private void getListDate(final String id) {
		// currentRid lets onResume and updateListDate reload the same ranking. Being non-empty
		// also tells onResume that a ranking was opened before.
		currentRid = id;
		if (isUserRank) {
			if (myRank == null) {
				return;
			}

			String params = "rid=" + id + "&score=" + myRank.getScore()
					+ "&place=" + myRank.getPlace();
			doAsync(new Request(this, RequestConstant.getUserRankUrl(), "post",
					params) {
				@SuppressWarnings("rawtypes")
				@Override
				protected void onSuccess(Map map) {
					String da = (String) map.get("data");
					if (!StringUtils.isNull(da)) {
						if (mEntries != null) {
							mEntries.clear();
						}
						mEntries = (ArrayList) JsonUtils.bindDataList(da,
								RankModel.class);
						isNeedFoot = false;
						sendMessage(REFRESH);
					}
					sendMessage(REMOVE_PROGRESS);
				}
			});
		} else {
			String params = "rid=" + id + "&p=1";
			doAsync(new Request(this, RequestConstant.getHomeRankUrl(), "post",
					params) {
				@SuppressWarnings("rawtypes")
				@Override
				protected void onSuccess(Map map) {
					String da = (String) map.get("data");
					if (!StringUtils.isNull(da)) {
						String myRank_json = JsonUtils.getValue(da, "myrank");
						String toprank_json = JsonUtils.getValue(da, "toprank");
						myRank = (MyRankModel) JsonUtils.bindData(myRank_json,
								MyRankModel.class);
						if (mEntries != null) {
							mEntries.clear();
						}
						mEntries = (ArrayList) JsonUtils.bindDataList(
								toprank_json, RankModel.class);
						isNeedFoot = false;
						// The footer is needed only for a logged-in user missing from the list.
						// For uid "42" and toprank uids 1–10 it is shown; if any row has uid "42"
						// it is not.
						if (!StringUtils.isNull(uid) && !isUserRank
								&& mEntries != null && mEntries.size() > 0) {
							isNeedFoot = true;

							int length = mEntries.size();
							for (int i = 0; i < length; i++) {
								RankModel rm = (RankModel) mEntries.get(i);
								if (uid.equals(rm.getUid())) {
									isNeedFoot = false;
									break;
								}
							}
						}
						sendMessage(REFRESH);

					}
					sendMessage(REMOVE_PROGRESS);

				}
			});

		}
	}

	/**
	 * Nothing reloads until a ranking has been requested once. With an empty list on the first
	 * tab, the full prepare path runs. Otherwise updateListDate reloads the current ranking in its
	 * current mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!StringUtils.isNull(currentRid)) {
			if ((mObjects == null || mObjects.size() <= 0)
					&& currentIndex == 0) {
				onPrepareData();
			} else {
				updateListDate();
			}
		}
	}

	/**
	 * Repeats getListDate's two requests for currentRid through QTRequestExecutor with
	 * QTPostRequest, keeping isUserRank and currentIndex unchanged.
	 */
	private void updateListDate() {
		if (isUserRank) {
			if (myRank == null) {
				return;
			}
			String params = "rid=" + currentRid + "&score=" + myRank.getScore()
					+ "&place=" + myRank.getPlace();
			QTRequestExecutor.doAsync(new QTPostRequest(
					RequestConstant.getUserRankUrl(), params) {
				@SuppressWarnings("rawtypes")
				@Override
				protected void onSuccess(Map map) {
					String da = (String) map.get("data");
					if (!StringUtils.isNull(da)) {
						if (mEntries != null) {
							mEntries.clear();
						}
						mEntries = (ArrayList) JsonUtils.bindDataList(da,
								RankModel.class);
						isNeedFoot = false;
						sendMessage(REFRESH);
					}
					sendMessage(REMOVE_PROGRESS);
				}
			});
		} else {
			String params = "rid=" + currentRid + "&p=1";
			QTRequestExecutor.doAsync(new QTPostRequest(
					RequestConstant.getHomeRankUrl(), params) {

				@SuppressWarnings("rawtypes")
				@Override
				protected void onSuccess(Map map) {
					String da = (String) map.get("data");
					if (!StringUtils.isNull(da)) {
						String myRank_json = JsonUtils.getValue(da, "myrank");
						String toprank_json = JsonUtils.getValue(da, "toprank");
						myRank = (MyRankModel) JsonUtils.bindData(myRank_json,
								MyRankModel.class);
						if (mEntries != null) {
							mEntries.clear();
						}
						mEntries = (ArrayList) JsonUtils.bindDataList(
								toprank_json, RankModel.class);
						isNeedFoot = false;
						if (!StringUtils.isNull(uid) && !isUserRank
								&& mEntries != null && mEntries.size() > 0) {
							isNeedFoot = true;

							int length = mEntries.size();
							for (int i = 0; i < length; i++) {
								RankModel rm = (RankModel) mEntries.get(i);
								if (uid.equals(rm.getUid())) {
									isNeedFoot = false;
									break;
								}
							}
						}
						sendMessage(REFRESH);

					}
					sendMessage(REMOVE_PROGRESS);
				}
			});

		}
	}

	/**
	 * The default labels are "name:username" and "QTID:userid" built from login info. Each is
	 * replaced by the skin title or subtitle string when that resource exists (id non-zero) and is
	 * non-empty. The local mInfo shadows the field.
	 */
	@Override
	public void onRefreshTopbar() {
		LoginInfoModel mInfo = ObtaVan.getLoginInfo(mContext);
		this.setTopbarImgFace(mInfo.getUserface() + "");
		this.setTopbarFunc();
		String name = getString(getStringId("qt_string_name")) + ":"
				+ mInfo.getUsername();
		String qtid = getString(getStringId("qt_string_QTID")) + ":"
				+ mInfo.getUserid();
		int titleId = getStringId("qt_string_skin_home_title");
		int subTitleId = getStringId("qt_string_skin_home_subtitle");
		if (titleId != 0 && !StringUtils.isNull(getString(titleId))) {
			name = getString(titleId);
		}
		if (subTitleId != 0 && !StringUtils.isNull(getString(subTitleId))) {
			qtid = getString(subTitleId);
		}
		this.setTopbarTitle2(name, qtid);
	}

	/**
	 * List positions include header rows, so the header count is subtracted. With one header,
	 * position 3 maps to mObjects[2]. Positions past mObjects, such as the footer, are ignored.
	 * The user's own row opens QTUserInfoActivity full-screen; any other row shows that user's
	 * card.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headCount = getListView().getHeaderViewsCount();
		if (mObjects != null && position - headCount < mObjects.size()) {
			RankModel rm = (RankModel) mObjects.get(position - headCount);
			String auid = rm.getUid();
			if (ObtaVan.getLoginInfo(this).getUserid().equals(auid)) {
				Intent intent = new Intent(this, QTUserInfoActivity.class);
				intent.putExtra("uid", auid);
				QTMainActivity.getInstance().startFullIntent(intent);
			} else {
				doShowCard(auid);
			}
		}

	}

	/**
	 * Hides the divider for places "1" and "2" and for the last row. For places 1, 2, 3 and 4,
	 * only row 3 gets a divider, since 4 is last.
	 */
	@Override
	protected View getItemView(int position, View convertView,
			ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = mLayoutInflater.inflate(getLayoutId("qt_list_item_rank"), null);
		}
		if (mObjects != null && position < mObjects.size()) {
			boolean needDivider = true;
			RankModel rk = (RankModel) mObjects.get(position);
			if ("1".equals(rk.getPlace())) {
				needDivider = false;
			} else if ("2".equals(rk.getPlace())) {
				needDivider = false;
			} else {
				if (position == mObjects.size() - 1) {
					needDivider = false;
				}
			}
			return getItemView(rk, v, needDivider);
		}
		return v;
	}

	/**
	 * Binds one rank row and is shared by list rows and the footer. The holder is created on first
	 * use and kept in the view's tag, so a view's children are looked up only once. A null rk
	 * returns the view unbound. Places 1–3 show their medal image, and place 1 also shows
	 * qt_rank_img_user_head. Other places show the number as text and hide the image with
	 * INVISIBLE so its space is kept.
	 */
	protected View getItemView(RankModel rk, View convertView,
			boolean needDivider) {
		View v;
		RankItemViewHolder item;
		if (convertView == null) {
			v = mLayoutInflater.inflate(getLayoutId("qt_list_item_rank"), null);
		} else {
			v = convertView;
		}
		if (v.getTag() == null) {
			item = new RankItemViewHolder(this);
			item.qt_rank_img_user_face = (ImageView) v
					.findViewById(getId("qt_rank_img_user_face"));
			item.qt_rank_plate_user_head = (RelativeLayout) v
					.findViewById(getId("qt_rank_plate_user_head"));
			item.qt_rank_img_user_head = (ImageView) v
					.findViewById(getId("qt_rank_img_user_head"));
			item.qt_rank_txt_user_ranknum = (TextView) v
					.findViewById(getId("qt_rank_txt_user_ranknum"));
			item.qt_rank_img_user_ranknum = (ImageView) v
					.findViewById(getId("qt_rank_img_user_ranknum"));
			item.qt_btn_rank_action = (Button) v
					.findViewById(getId("qt_btn_rank_action"));
			item.qt_txt_rank_name = (TextView) v
					.findViewById(getId("qt_txt_rank_name"));
			item.qt_txt_rank_userid = (TextView) v
					.findViewById(getId("qt_txt_rank_userid"));
			item.qt_txt_rank_score = (TextView) v
					.findViewById(getId("qt_txt_rank_score"));
			item.qt_rank_item_divider = (FrameLayout) v
					.findViewById(getId("qt_rank_item_divider"));
			v.setTag(item);
		} else {
			item = (RankItemViewHolder) v.getTag();
		}
		if (rk == null) {
			return v;
		}
		ImageLoader.getInstance().displayImage(rk.getFace_url(),
				item.qt_rank_img_user_face, circularOptions);
		item.qt_rank_img_user_face.setTag(rk.getUid());
		item.qt_rank_img_user_face.setOnClickListener(mFaceClick);
		if ("1".equals(rk.getPlace())) {
			item.qt_rank_plate_user_head.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_head.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_ranknum.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_icon_ranknum1"));
		} else if ("2".equals(rk.getPlace())) {
			item.qt_rank_plate_user_head.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_head.setVisibility(View.GONE);
			item.qt_rank_img_user_ranknum.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_icon_ranknum2"));
		} else if ("3".equals(rk.getPlace())) {
			item.qt_rank_plate_user_head.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_head.setVisibility(View.GONE);
			item.qt_rank_img_user_ranknum.setVisibility(View.VISIBLE);
			item.qt_rank_img_user_ranknum.setImageResource(getDrawableId("qt_icon_ranknum3"));
		} else {
			item.qt_rank_plate_user_head.setVisibility(View.GONE);
			item.qt_rank_img_user_head.setVisibility(View.GONE);
			item.qt_rank_img_user_ranknum.setVisibility(View.INVISIBLE);
			item.qt_rank_txt_user_ranknum.setText(rk.getPlace() + "");
		}
		if (needDivider) {
			item.qt_rank_item_divider.setVisibility(View.VISIBLE);
		} else {
			item.qt_rank_item_divider.setVisibility(View.INVISIBLE);
		}
		item.qt_txt_rank_name.setText(rk.getNickname() + "");
		// Unit and pkmode come from the selected tab's config, so currentIndex must be a valid
		// index into rankConfs when rows are drawn.
		String unit_t = rankConfs.get(currentIndex).getUnit() + ":";
		item.qt_txt_rank_score.setText(unit_t + rk.getScore());
		// The own row's button toggles between the "see all" and "see user" labels by mode. Other
		// rows read "PK" when the tab's pkmode parses above 0, such as "2", and read "see" for "0"
		// or an unparsable value. The uid stored as the button tag is read back in onClick.
		if (uid.equals(rk.getUid())) {
			item.qt_btn_rank_action.setBackgroundResource(getDrawableId("qt_btn_bg2"));
			if (isUserRank) {
				item.qt_btn_rank_action
						.setText(getStringId("qt_string_action_see_all"));
			} else {
				item.qt_btn_rank_action
						.setText(getStringId("qt_string_action_see_user"));
			}
		} else {
			item.qt_btn_rank_action.setBackgroundResource(getDrawableId("qt_btn_bg"));
			int pkmode = StringUtils.str2Int(rankConfs.get(currentIndex)
					.getPkmode(), 0);
			if (pkmode > 0) {
				item.qt_btn_rank_action
						.setText(getStringId("qt_string_action_pk"));
			} else {
				item.qt_btn_rank_action
						.setText(getStringId("qt_string_action_see"));
			}
		}
		item.qt_btn_rank_action.setTag(rk.getUid() + "");
		item.qt_btn_rank_action.setOnClickListener(this);
		return v;
	}

	/**
	 * The share icon shares myRank's text and suffixed share URL, and does nothing before myRank
	 * arrives. On the own row's action button, place "1" shows the first-place overlay. Any other
	 * place flips isUserRank and reloads the same tab, switching between the top list and the
	 * user-rank list. Another user's button opens a PK with the current tab's id when pkmode > 0,
	 * or their card otherwise.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getId("qt_rank_img_share")) {
			if (myRank != null) {
				String share_url = StringUtils.getUrlWithShareSuffix(this,
						myRank.getShareurl());
				popSharePlate("", myRank.getSharetxt() + "", "", null,
						share_url);
			}
		} else if (id == getId("qt_btn_rank_action")) {
			String auid = (String) v.getTag();
			if (uid.equals(auid)) {
				if (myRank != null && "1".equals(myRank.getPlace())) {
					doShowFirst();
				} else {
					if (rankConfs != null && rankConfs.size() > currentIndex) {
						String id2 = rankConfs.get(currentIndex).getId();
						isUserRank = !isUserRank;
						getListDate(id2);
					}
				}
			} else {
				int pkmode = StringUtils.str2Int(rankConfs.get(currentIndex)
						.getPkmode(), 0);
				if (pkmode > 0) {
					doShowPK(auid, rankConfs.get(currentIndex).getId());
				} else {
					doShowCard(auid);
				}

			}
		}
	}

	/**
	 * Clears earlier animation images, then shows the overlay with a static centered image and no
	 * animator. The image is kept in animImg1 so the next hideAnim can remove it.
	 */
	private void doShowFirst() {
		hideAnim();
		qt_rank_plate_anim.setVisibility(View.VISIBLE);
		qt_rank_anim_txt.setText(getStringId("qt_string_rank_first_txt"));
		qt_rank_anim_subtxt.setText(getStringId("qt_string_rank_first_subtxt"));
		animImg1 = new ImageView(mContext);
		animImg1.setImageResource(getDrawableId("qt_icon_first_img"));
		RelativeLayout.LayoutParams param_img1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_img1.addRule(RelativeLayout.CENTER_IN_PARENT);
		qt_rank_plate_anim.addView(animImg1, param_img1);

	}

	/**
	 * Moves the image from containerH/2 below center to containerH/2 above over DURATION_MOVE ms.
	 * The formatted string resource is rendered as HTML with the place inserted.
	 */
	private void doUPAnim() {
		hideAnim();
		if (myRank != null) {
			int containerH = QTMainActivity.containerH;

			qt_rank_plate_anim.setVisibility(View.VISIBLE);
			String txt = getString(getStringId("qt_string_rank_up_txt"));
			String rankTxt = String.format(txt, myRank.getPlace());
			qt_rank_anim_txt.setText(Html.fromHtml(rankTxt));
			qt_rank_anim_subtxt.setText(getStringId("qt_string_rank_up_subtxt"));
			animImg1 = new ImageView(mContext);
			animImg1.setImageResource(getDrawableId("qt_anim_up_img_1"));
			RelativeLayout.LayoutParams param_img1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_img1.addRule(RelativeLayout.CENTER_IN_PARENT);
			qt_rank_plate_anim.addView(animImg1, param_img1);

			animation = new com.nineoldandroids.animation.AnimatorSet();
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(animImg1,
					"translationY", containerH / 2, -containerH / 2);
			anim2.setDuration(DURATION_MOVE);
			anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator anim) {
					// Picks the drawable level from the last digit of the truncated position.
					// 123.7 gives 123, then 3, then 1, so level 1. 120 gives level 0. -123 gives
					// -3, then -1, which is non-zero, so level 1.
					float value = (Float) anim.getAnimatedValue();
					int t = (int) value;
					int d = t % 10 % 2;
					if (d == 0) {
						animImg1.getDrawable().setLevel(0);
					} else {
						animImg1.getDrawable().setLevel(1);
					}
				}
			});
			animation.play(anim2);
			animation.addListener(myAnimatorListener);
			animation.start();
		}
	}

	/**
	 * Both images start centered. animImg1 slides from half the tab strip's width to 0. animImg2
	 * slides from that plus 160 to 160 px while fading out, all over DURATION_MOVE. For a 720 px
	 * strip, that is 360→0 and 520→160. animImg2 is added first so animImg1 is drawn over it.
	 */
	private void doDownAnim() {
		hideAnim();
		if (myRank != null) {
			qt_rank_plate_anim.setVisibility(View.VISIBLE);
			String txt = getString(getStringId("qt_string_rank_down_txt"));
			String rankTxt = String.format(txt, myRank.getPlace());
			qt_rank_anim_txt.setText(Html.fromHtml(rankTxt));

			qt_rank_anim_subtxt
					.setText(getStringId("qt_string_rank_down_subtxt"));
			animImg1 = new ImageView(mContext);
			animImg1.setImageResource(getDrawableId("qt_anim_down_img_1"));
			animImg2 = new ImageView(mContext);
			animImg2.setImageResource(getDrawableId("qt_anim_down_img_2"));
			RelativeLayout.LayoutParams param_img2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_img2.addRule(RelativeLayout.CENTER_IN_PARENT);
			qt_rank_plate_anim.addView(animImg2, param_img2);

			RelativeLayout.LayoutParams param_img1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param_img1.addRule(RelativeLayout.CENTER_IN_PARENT);
			qt_rank_plate_anim.addView(animImg1, param_img1);

			int length = qt_rank_plate_rank_tab.getRight()
					- qt_rank_plate_rank_tab.getLeft();
			int h_half = (length) / 2;
			int max = h_half + 160;

			animation = new com.nineoldandroids.animation.AnimatorSet();
			ObjectAnimator move_img1 = ObjectAnimator.ofFloat(animImg1,
					"translationX", h_half, 0);
			move_img1.setDuration(DURATION_MOVE);
			ObjectAnimator move_img2 = ObjectAnimator.ofFloat(animImg2,
					"translationX", max, 160);
			move_img2.setDuration(DURATION_MOVE);
			ObjectAnimator alpha_img2 = ObjectAnimator.ofFloat(animImg2,
					"alpha", 1f, 0);
			alpha_img2.setDuration(DURATION_MOVE);
			animation.play(move_img1).with(move_img2).with(alpha_img2);
			animation.addListener(myAnimatorListener);
			animation.start();
		}
	}

	/**
	 * Only the up animation changes translationY, so the end handler resets it. The overlay itself
	 * stays visible until tapped or hidden. A cancel removes the overlay and its images.
	 */
	private Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ViewHelper.setTranslationY(animImg1, 0);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			hideAnim();
		}
	};

	/**
	 * Runs before each new overlay so the images of earlier animations do not pile up in the
	 * layout.
	 */
	final void hideAnim() {
		if (qt_rank_plate_anim != null) {
			qt_rank_plate_anim.setVisibility(View.GONE);
			try {
				if (animImg1 != null) {
					qt_rank_plate_anim.removeView(animImg1);
				}
				if (animImg2 != null) {
					qt_rank_plate_anim.removeView(animImg2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Page scripts call this as obtavan.openBrowser, and RankWebViewClient calls it for .apk
	 * links. It hands the path to any activity handling a browsable VIEW intent. A parse failure
	 * or missing handler is caught and printed.
	 */
	@JavascriptInterface
	public void openBrowser(String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String bgPicUrl = "";
	SdkConfigModel mSdkConfigModel;

	/**
	 * Tab configs, index-aligned with rankTabViews and currentIndex.
	 */
	ArrayList<RankConfigModel> rankConfs = new ArrayList(1);
	private LinearLayout qt_rank_plate_rank_tab;
	RelativeLayout qt_rank_plate_anim;
	private ArrayList<View> rankTabViews = new ArrayList(1);
	private ImageView qt_rank_img_share;
	/**
	 * Parsed from the "myrank" part of the top-list response. It is null from each goTab until
	 * that response arrives.
	 */
	MyRankModel myRank;
	boolean isUserRank = false;
	private TextView qt_rank_anim_txt;
	private TextView qt_rank_anim_subtxt;
	int currentIndex = 0;
	private static final long DURATION_MOVE = 1000;
	/**
	 * Forms the shared-preferences key for the stored place. currentRid is the id sent in
	 * requests.
	 */
	private String currentRankId = "0";
	boolean isNeedFoot = false;
	String uid = "";
	private View footView;
	private View headerView;
	private LoginInfoModel mInfo;
	private String currentRid = "";
	private ImageView qt_rank_img_pic;

	WebView mWebView;
	RankWebViewClient mMyWebViewClient;
	RankWebChromeClient mMyWebChromeClient;
	/**
	 * A non-empty value means web mode. RankWebViewClient also uses it as the prefix of links kept
	 * inside the page.
	 */
	String rankUrl = "";
	ImageView animImg1;
	private ImageView animImg2;

	private com.nineoldandroids.animation.AnimatorSet animation;
}

/*
 * Builds the home screen of the SDK from one home-index request and keeps it moving. onPrepareData
 * splits the decrypted reply into four lists: news, questions, activities and cc posts. It then
 * posts REFRESH. onRefresh turns those lists into a news pager, a question flipper, an activity
 * list or flipper, and cc tiles. A self-rescheduling MSG_SCROLL tick alternates between paging the
 * news and flipping the activities. onResume fetches the user profile once and polls the newest cc
 * post. Read state for activities persists in shared preferences as concatenated "###id###"
 * tokens, with an unread count kept beside it.
 */
package com.obtavan.gamesdk.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.activity.find.QTCCComListActivity;
import com.obtavan.gamesdk.activity.question.QTQusAnsListActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.model.HomeActsModel;
import com.obtavan.gamesdk.model.HomeCpsModel;
import com.obtavan.gamesdk.model.HomeNewsModel;
import com.obtavan.gamesdk.model.HomeQtsModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.ChildViewPager;
import com.obtavan.gamesdk.widget.CirclePageIndicator;
import com.obtavan.gamesdk.widget.QTAnimRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTHomePageActivity extends BaseActivity implements OnClickListener{

	ChildViewPager qt_home_pager;
	private CirclePageIndicator qt_home_indicator;
	private TextView qt_home_flipper_num;
	private RelativeLayout qt_home_plate_more;
	private TextView qt_home_txt_more;
	private LinearLayout qt_home_plate_flipper_num;
	//ads
	ArrayList mHomeNewsModels = new ArrayList(1);
	//quests
	ArrayList mHomeQtsModels = new ArrayList(1);
	//acts
	ArrayList mHomeActsModels = new ArrayList(1);
	//cc
	ArrayList mHomeCpsModels = new ArrayList(1);
	/**
	 * Message code for the auto-scroll tick. Each handled tick posts the next one, so a single
	 * send starts an endless loop.
	 */
	protected final int MSG_SCROLL = 1000;
	/**
	 * Message code that advances the question flipper by one and updates its "n of total" label.
	 * It is only sent from the tap listener set in init.
	 */
	protected final int MSG_SCROLL_QUTS = 1004;
	/**
	 * Delay between MSG_SCROLL ticks in milliseconds. Because ticks alternate between the news
	 * pager and the activity flipper, each of the two advances about every 4000 ms.
	 */
	private Long DELAYED_TIME = 2000L;
	/**
	 * Flipped on each handled tick, so news and activities take turns. In the news branch it only
	 * flips when qt_home_pager is non-null.
	 */
	private boolean scrollState = false;//false:活动栏 true:新闻   
	private long dtime = 500;
	private NewsPagerAdapter adapter;
	private QTAnimRelativeLayout qt_home_plate_anim_qus;
	private QTAnimRelativeLayout qt_home_plate_anim_acts;
	/**
	 * Holds every inflated question view in list order. Only the first is attached at build time;
	 * MSG_SCROLL_QUTS attaches the rest one at a time.
	 */
	ArrayList QtsView = new ArrayList(1);
	/**
	 * Landscape-only counterpart of QtsView for activities; the remaining views are attached
	 * lazily by the MSG_SCROLL activity branch.
	 */
	ArrayList ActsView = new ArrayList(1);
	private LinearLayout qt_home_plate_acts;
	private LinearLayout qt_home_plate_cc1;
	private LinearLayout qt_home_plate_cc2;
	private LinearLayout qt_home_plate_cc3;
	private RelativeLayout qt_home_plate_cc_sub1;
	private RelativeLayout qt_home_plate_cc_sub2;
	private RelativeLayout qt_home_plate_cc_sub3;
	private RelativeLayout qt_home_plate_cc_sub4;
	private RelativeLayout qt_home_plate_cc_sub5;
	private RelativeLayout qt_home_plate_cc_sub6;
	/**
	 * True until the end of the first onResume. It gates the one-time profile fetch and keeps the
	 * first resume from re-requesting home data.
	 */
	private boolean isFrist = true;
	
	/**
	 * Pager adapter that inflates one image page per HomeNewsModel. It keeps its own list, so
	 * later changes to mHomeNewsModels do not reach it until setObjs is called.
	 */
	class NewsPagerAdapter extends PagerAdapter {  
	    private List objs = new ArrayList(1);  
	    final QTHomePageActivity activity;  
	  
	    /**
	     * Copies the given elements one by one, casting each to HomeNewsModel; any other element
	     * type throws ClassCastException here. Null or empty data leaves an empty list and a count
	     * of zero.
	     */
	    NewsPagerAdapter(QTHomePageActivity activity, List data) {  
			super();
			this.activity = activity;  
			if(data != null && data.size() > 0){
				int size = data.size();
				for (int i = 0; i < size; i++) { 
					HomeNewsModel homeNewsModel = (HomeNewsModel)data.get(i);
					objs.add(homeNewsModel);
				}
			}  
	    }
	  
	    /**
	     * Swaps in the list by reference without copying, which is why onRefresh passes a fresh
	     * ArrayList.
	     */
	    public void setObjs(List objs) {  
	        this.objs = objs;  
	    }  
	  
	    /* *
		 * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来就是position
		 */  
		public void destroyItem(ViewGroup container, int position, Object object) {  
			((ViewPager) container).removeView((View) object);
		}
	  
	    public void finishUpdate(View container) {  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return objs.size();
	    }  

		/**
		 * 初始化position位置的界面
		 */
		public Object instantiateItem(ViewGroup container, int position) { 
			
			ImageView qt_img_news;
			// A new page layout is inflated on every call, and its image is loaded asynchronously
			// by ImageLoader with rectOptions.
			View layoutView = QTHomePageActivity.this.mLayoutInflater.inflate(getLayoutId("qt_viewpager_item_news"),container, false);
			qt_img_news = (ImageView)layoutView.findViewById(getId("qt_img_news"));
			// The view is only added to the pager when the position is within the list. An
			// out-of-range position returns a detached, empty layout.
			if(objs!= null && position < objs.size()){
				HomeNewsModel homeNewsModels = (HomeNewsModel)objs.get(position);
				ImageLoader.getInstance().displayImage(homeNewsModels.getPic1_url(), qt_img_news,rectOptions);
				
				//添加view到ViewPager
				((ViewPager) container).addView(layoutView,0);
			}
			return layoutView;
		}
	  
		/**
		 * The page view itself serves as the key object returned by instantiateItem, so identity
		 * equality is the match.
		 */
		public boolean isViewFromObject(View container, Object object) {
			return container.equals(object);
		}
	  
	    public void startUpdate(View container) {  
	  
	    }  
	      
	  
	    @Override 
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	    }  
	  
	    @Override 
	    public Parcelable saveState() {  
	        // Returning null means no adapter state survives a pager save and restore.
	        return null;  
	    }
	
		
}
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Handles the two local message codes after the base class has seen the message; all other
	 * codes fall through to default.
	 */
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_SCROLL:
			// Rescheduled before the runningFlag check, so the loop keeps ticking while the screen
			// is not running and simply skips the work.
			this.sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);
			if(!QTHomePageActivity.this.runningFlag)return;
			if(scrollState){// pager 广告自动滑动
				if(qt_home_pager != null){
					scrollState = !scrollState;
					if(qt_home_pager.getAdapter() != null && qt_home_pager.getAdapter().getCount() > 0 ){
						int current = qt_home_pager.getCurrentItem();
						int size = 1;
						if((size = qt_home_pager.getAdapter().getCount()) > 0){
							// Wraps to the first page. For example, with 3 pages and current item
							// 2, (2 + 1) % 3 = 0.
							qt_home_pager.setCurrentItem((current + 1 ) % size, true);
						}
					}
				}
			}else{// 活动栏自动滑动
				
				if(qt_home_plate_anim_acts != null && ActsView != null){
					int aSize = 1;
					int displayedChild_acts = qt_home_plate_anim_acts.getChildCount();
					aSize = ActsView.size();
					int curDisplay = qt_home_plate_anim_acts.getDisplayedChild();
					// 子view按需添加
					if(aSize > displayedChild_acts){
						LinearLayout.LayoutParams reLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						qt_home_plate_anim_acts.addView((View)ActsView.get(displayedChild_acts),reLayoutParams);
					}
					qt_home_plate_anim_acts.showNext();
				}
				scrollState = !scrollState;
			}
			break;
		case MSG_SCROLL_QUTS:
			
			if( qt_home_plate_anim_qus !=null &&  QtsView != null && QtsView.size() > 0){
				int qSize = 1;
				int displayedChild_qus = qt_home_plate_anim_qus.getChildCount();
				qSize = QtsView.size();
				int curDisplay = qt_home_plate_anim_qus.getDisplayedChild();
				if(qSize > displayedChild_qus){
					qt_home_plate_anim_qus.addView((View)QtsView.get(displayedChild_qus));
				}
				qt_home_plate_anim_qus.showNext();
				// curDisplay is read before showNext, so this is the 1-based number of the item
				// being moved to. For example, with 3 questions and item 2 displayed, ((2 + 1) %
				// 3) + 1 = 1.
				String total_point = (((curDisplay + 1)%qSize)+1)+"";
				String total_num = String.valueOf(qSize);
				// qt_string_tip_num takes two string arguments, current and total, and may contain
				// HTML markup, hence Html.fromHtml.
				String text = String.format(getString(getStringId("qt_string_tip_num")), total_point,total_num);
				qt_home_flipper_num.setText(Html.fromHtml(text));
			}
			break;
		default:
			break;
		}
	};
	
	@Override
	protected void init() {
		super.init();
		qt_home_pager = (ChildViewPager)this.rootView.findViewById(getId("qt_home_pager"));
		qt_home_indicator = (CirclePageIndicator)this.rootView.findViewById(getId("qt_home_indicator"));
		qt_home_flipper_num = (TextView)this.rootView.findViewById(getId("qt_home_flipper_num"));
		qt_home_plate_more = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_more"));
		qt_home_txt_more = (TextView)this.rootView.findViewById(getId("qt_home_txt_more"));
		qt_home_plate_flipper_num = (LinearLayout)this.rootView.findViewById(getId("qt_home_plate_flipper_num"));
		qt_home_plate_acts = (LinearLayout)this.rootView.findViewById(getId("qt_home_plate_acts"));
		qt_home_plate_cc1 = (LinearLayout)this.rootView.findViewById(getId("qt_home_plate_cc1"));
		qt_home_plate_cc2 = (LinearLayout)this.rootView.findViewById(getId("qt_home_plate_cc2"));
		qt_home_plate_cc3 = (LinearLayout)this.rootView.findViewById(getId("qt_home_plate_cc3"));
		qt_home_plate_cc_sub1 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub1"));
		qt_home_plate_cc_sub2 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub2"));
		qt_home_plate_cc_sub3 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub3"));
		qt_home_plate_cc_sub4 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub4"));
		qt_home_plate_cc_sub5 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub5"));
		qt_home_plate_cc_sub6 = (RelativeLayout)this.rootView.findViewById(getId("qt_home_plate_cc_sub6"));
		if(qt_home_plate_flipper_num != null){
			// The question flipper advances only on taps of this counter plate, not on the
			// MSG_SCROLL timer.
			qt_home_plate_flipper_num.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMessage(MSG_SCROLL_QUTS);
					
				}
			});
		}
		qt_home_plate_anim_qus = (QTAnimRelativeLayout)this.rootView.findViewById(getId("qt_home_plate_anim_qus"));
		qt_home_plate_anim_acts = (QTAnimRelativeLayout)this.rootView.findViewById(getId("qt_home_plate_anim_acts"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//非首次进入且数据为空时重新加载
		if(!isFrist  && (mHomeNewsModels==null || mHomeNewsModels.size()<=0 || qt_home_pager.getChildCount()<=0)){
			onPrepareData();
		}
		// User info is fetched only on the first resume. Face and nickname go into shared
		// preferences before REFRESH_TOPBAR is sent.
		if(isFrist){
			LoginInfoModel loginInfoModel = ObtaVan.getLoginInfo(QTHomePageActivity.this);
			final String qt_user_face = loginInfoModel.getUserface();
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getUserInfoUrl(),"") {
				@Override
				protected void onSuccess(Map returnMap) {
					// The profile payload is 3DES-encrypted with Config.RANDOM_KEY. If decryption
					// throws, the exception is printed and the raw string is parsed as JSON
					// instead.
					if(!StringUtils.isNull((String) returnMap.get("data"))){
						String data = (String) returnMap.get("data");
						try {
							data =DESUtil.des3decrypt(data, Config.RANDOM_KEY);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String facePic = JsonUtils.getValue(data, "face_url");
						JsonUtils.getValue(data, "sex");
						String nick = JsonUtils.getValue(data, "nickname");
						JsonUtils.getValue(data, "sign");
						// mContext is used instead of the activity so the callback writes through
						// the same context as the rest of the screen.
						SPUtil.setSP(mContext, "qt_user_face", facePic);
						SPUtil.setSP(mContext, "qt_user_name", nick);
						sendMessage(REFRESH_TOPBAR);
					}
				}
				@Override
				protected void onFailure(Map returnMap) {
					if(returnMap != null && returnMap.get("msg") != null){
						ToastUtil.showToast(mContext, returnMap.get("msg")+"");
					} else {
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			});
		}
		// check ccNum
		int ccNum = SPUtil.getSP(this, "KEY_MSG_CC_NUM", 0);
		String ccId = SPUtil.getSP(this, "KEY_MSG_CC_ID", "");
		String ccFaceUrl = SPUtil.getSP(this, "KEY_MSG_CC_USER_FACE", "");
		// The cc list is queried only when any of the three cached values is missing: a count of
		// zero or less, an empty id, or an empty face URL. Once all three are stored, later
		// resumes skip the request.
		if(ccNum <= 0 || StringUtils.isNull(ccId) || StringUtils.isNull(ccFaceUrl)){
			// Empty page, action and source parameters; the first element of the reply is treated
			// as the newest cc post.
			String saveCCIDStr = "p=&pact=&pfrom=";
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCListActionUrl(),saveCCIDStr) {
						@Override
						protected void onSuccess(Map returnMap) {
							String data = "";
							if(!StringUtils.isNull((String) returnMap.get("data"))){
								data = (String) returnMap.get("data");
								ArrayList ccListModels = (ArrayList) JsonUtils.bindDataList(data,CCListModel.class);
								if(ccListModels != null && ccListModels.size() > 0){
									CCListModel ccListModel = (CCListModel)ccListModels.get(0);
									String newCCID = ccListModel.getId();
									String oldCCID = SPUtil.getSP(mContext, "KEY_MSG_CC_ID", "");
									// A changed id sets the badge count to exactly 1 and stores
									// the newest id and face before broadcasting, so an unchanged
									// id leaves the prefs and UI untouched.
									if(!newCCID.equals(oldCCID)){
										SPUtil.setSP(mContext, "KEY_MSG_CC_NUM", 1);
										SPUtil.setSP(mContext, "KEY_MSG_CC_ID", ccListModel.getId());
										SPUtil.setSP(mContext, "KEY_MSG_CC_USER_FACE", ccListModel.getFace_url());
										sendBroadcastUpdateUI();
									}
								}
							}
						}
			});
		}
		// Cleared after both requests are dispatched, not after they complete, since both run
		// asynchronously.
		isFrist = false;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onRefreshTopbar() {
		// Does nothing while the screen is not running, so a REFRESH_TOPBAR arriving in the
		// background leaves the top bar as it was.
		if(runningFlag){
			LoginInfoModel loginInfoModel = ObtaVan.getLoginInfo(mContext);
			setTopbarImgFace(loginInfoModel.getUserface()+"");
			setTopbarFunc();
			// Default title is "label:username" and the subtitle is "label:userid", both labels
			// taken from string resources.
			String title = new StringBuilder(getString(getStringId("qt_string_name"))).append(":").append(loginInfoModel.getUsername()).toString(); 
			String qtidTxt = new StringBuilder(getString(getStringId("qt_string_QTID"))).append(":").append(loginInfoModel.getUserid()).toString();
			// 皮肤自定义的标题优先
			int qt_string_skin_home_title = getStringId("qt_string_skin_home_title");
			int qt_string_skin_home_subtitle = getStringId("qt_string_skin_home_subtitle");
			// A zero resource id is treated as absent. The skin title replaces the default only
			// when its id exists and its text is non-empty.
			if(qt_string_skin_home_title != 0 && !StringUtils.isNull(getString(qt_string_skin_home_title))){
				title = getString(qt_string_skin_home_title);
			}
			if(qt_string_skin_home_subtitle != 0 && !StringUtils.isNull(getString(qt_string_skin_home_subtitle))){
				qtidTxt = getString(qt_string_skin_home_subtitle);
			}
			setTopbarTitle2(title, qtidTxt);
		}
	}
	
	@Override
	protected void onRefresh() {
		LogDebugger.info("home onRefresh", "qt_home_pager "+(qt_home_pager==null)+"");
		// When all four sections are empty, DATA_EMPTY is posted after 500 ms. The views below are
		// still rebuilt from the empty lists.
		if((mHomeNewsModels==null || mHomeNewsModels.size()<=0) && (mHomeQtsModels==null || mHomeQtsModels.size()<=0) && (mHomeActsModels==null || mHomeActsModels.size()<=0) && (mHomeCpsModels==null || mHomeCpsModels.size()<=0)){
			sendMessageDelayed(DATA_EMPTY, 500);
		}
		// With no news, the pager, indicator and scroll tick are left untouched, while the other
		// three sections are still rebuilt below.
		if(mHomeNewsModels != null && mHomeNewsModels.size() > 0){
			// Built only once, and the adapter copies the news list at construction. Later
			// refreshes hand it a copy of the new list, then notify and re-attach this same adapter.
			if(adapter == null){
				adapter = new NewsPagerAdapter(QTHomePageActivity.this, mHomeNewsModels);
			}else{
				adapter.setObjs(new ArrayList(mHomeNewsModels));
			}
			adapter.notifyDataSetChanged();
			// The adapter is re-attached on every refresh so the pager and the indicator pick up a
			// new page count.
			qt_home_pager.setAdapter(adapter);  
			qt_home_indicator.setViewPager(qt_home_pager);  
			// Opens the tapped news page in the in-app web view, with the title cut to 40
			// characters as share text. If the item also carries a link, an ACTION_VIEW intent for
			// it is started too, so both screens launch.
			qt_home_pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				public void onSingleTouch() {
					int qPager = qt_home_pager.getCurrentItem();
					if(mHomeNewsModels != null  && qPager < mHomeNewsModels.size()){
						String newId = ((HomeNewsModel)mHomeNewsModels.get(qPager)).getId();
						String url = RequestConstant.getWebNewsUrl(newId);
						Intent intent = new Intent(mContext, QTShowWebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "");
						String content = ((HomeNewsModel)mHomeNewsModels.get(qPager)).getTitle();
						if(!StringUtils.isNull(content) && content.length()>40){
							content = content.substring(0, 40);
						}
						intent.putExtra("shareTxt", content);
						QTMainActivity.getInstance().startFullIntent(intent);
						String ext = ((HomeNewsModel)mHomeNewsModels.get(qPager)).getLink();
						if(!StringUtils.isNull(ext)){
							try{
								Uri uri = Uri.parse(ext);
								Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
								QTHomePageActivity.this.startActivity(intent1);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}  
			});
			// One tick loop only: a pending tick from an earlier refresh is dropped first.
			removeMessages(MSG_SCROLL);
			sendMessage(MSG_SCROLL);
		} 
		// Portrait shows the first two activities until "more" is tapped; landscape ignores the
		// count.
		addActsView(2);
		addQtsView();
		addCcsView();
		// Progress is dismissed and the UI broadcast sent even when every section was empty.
		sendMessage(REMOVE_PROGRESS);
		sendBroadcastUpdateUI();
	}
	
	/**
	 * Rebuilds the question flipper only for a non-empty list. An empty list keeps the previous
	 * views and counter.
	 */
	private void addQtsView(){
		if(mHomeQtsModels != null && mHomeQtsModels.size() > 0){
			int size = mHomeQtsModels.size();
			if(QtsView == null)QtsView = new ArrayList(1);
			QtsView.clear();
			qt_home_plate_anim_qus.removeAllViews();
			for (int i = 0; i < size; i++) {
				HomeQtsModel homeQtsModel = (HomeQtsModel)mHomeQtsModels.get(i);
				View child = this.mLayoutInflater.inflate(getLayoutId("qt_flipper_item_question"),null, false);
				ImageView qt_img_q_user_face = (ImageView)child.findViewById(getId("qt_img_q_user_face"));
				TextView qt_txt_q_numclick = (TextView)child.findViewById(getId("qt_txt_q_numclick"));
				TextView qt_txt_q_name = (TextView)child.findViewById(getId("qt_txt_q_name"));
				TextView qt_txt_q_title = (TextView)child.findViewById(getId("qt_txt_q_title"));
				ImageLoader.getInstance().displayImage(homeQtsModel.getFace_url(), qt_img_q_user_face,circularOptions);
				// The face view's tag carries the user id as a string for the shared mFaceClick
				// handler.
				qt_img_q_user_face.setTag(homeQtsModel.getUid()+"");
				qt_img_q_user_face.setOnClickListener(mFaceClick);
				qt_txt_q_numclick.setText(homeQtsModel.getNumclick());
				qt_txt_q_name.setText(homeQtsModel.getNickname());
				qt_txt_q_title.setText(homeQtsModel.getBody());
				// The row tag holds the question id, which the click listener reads back to open
				// the answer list.
				child.setTag(homeQtsModel.getId());
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String qid = (String)v.getTag();
						Intent intent = new Intent(mContext,QTQusAnsListActivity.class);
						intent.putExtra("qid", qid);
						String cName = QTQusAnsListActivity.class.getName();
						QTMainActivity.getInstance().startIntent(cName,intent);
					}
				});
				// Only the first question is attached now; MSG_SCROLL_QUTS attaches the others
				// lazily from QtsView.
				if(i == 0){
					qt_home_plate_anim_qus.addView(child);
				}
				QtsView.add(child);
			}
			// Counter restarts at "1 of N" because the flipper was just reset to its first child.
			String total_point = "1";
			String total_num = QtsView.size()+"";
			String text = String.format(getString(getStringId("qt_string_tip_num")), total_point,total_num);
			qt_home_flipper_num.setText(Html.fromHtml(text));
		}
	}

	/**
	 * Places up to six cc tiles into fixed slots by index. Each slot is emptied before its tile is
	 * added, so a refresh replaces rather than stacks tiles.
	 */
	public void addCcsView(){
		if(mHomeCpsModels != null && mHomeCpsModels.size() > 0){
			int size = mHomeCpsModels.size();
			// Portrait hides trailing rows by count. For example, 3 items hide cc3 and keep cc2,
			// and 1 item hides both. Rows hidden here are not made visible again by this method.
			if(size <= 4 && ObtaVan.QTScreenOrientation.equals("portrait") && qt_home_plate_cc3 != null){
				qt_home_plate_cc3.setVisibility(View.GONE);
			}
			if(size <= 2 && ObtaVan.QTScreenOrientation.equals("portrait") && qt_home_plate_cc2 != null){
				qt_home_plate_cc2.setVisibility(View.GONE);
			}
			for (int i = 0; i < size; i++) {
				// Landscape stops at index 4 with a return, so at most four tiles are built there.
				if(ObtaVan.QTScreenOrientation.equals("landscape") && i >= 4){
					return;
				}
				HomeCpsModel homecpModel = (HomeCpsModel)mHomeCpsModels.get(i);
				View child = this.mLayoutInflater.inflate(getLayoutId("qt_flipper_item_cc"),null, false);
				ImageView qt_img_cc_bg = (ImageView)child.findViewById(getId("qt_img_q_cc_bg"));
				LinearLayout type1 =  (LinearLayout)child.findViewById(getId("qt_plate_cc_type0"));
				TextView qt_txt_cc_title = (TextView)child.findViewById(getId("qt_txt_cc_title"));
				TextView qt_txt_cc_pop = (TextView)child.findViewById(getId("qt_txt_cc_pop"));
				LinearLayout type2 =  (LinearLayout)child.findViewById(getId("qt_plate_cc_type1"));
				TextView qt_txt_cc_numcomment = (TextView)child.findViewById(getId("qt_txt_cc_numcomment"));
				TextView qt_txt_cc_numpraise = (TextView)child.findViewById(getId("qt_txt_cc_numpraise"));
				ImageLoader.getInstance().displayImage(homecpModel.getPic1_url(), qt_img_cc_bg,rectOptions);
				// Both branches show the type0 plate and hide type1. Only type "0" shows the pop
				// label; every other type hides it.
				if("0".equals(homecpModel.getType())){
					type1.setVisibility(View.VISIBLE);
					type2.setVisibility(View.GONE);
					qt_txt_cc_title.setText(homecpModel.getContent());
					qt_txt_cc_pop.setVisibility(View.VISIBLE);
				}else{
					type1.setVisibility(View.VISIBLE);
					type2.setVisibility(View.GONE);
					qt_txt_cc_title.setText(homecpModel.getContent());
					qt_txt_cc_pop.setVisibility(View.GONE);
				}
				// Indices 6 and above match no slot, so their views are never attached.
				if(i == 0){
					qt_home_plate_cc_sub1.removeAllViews();
					qt_home_plate_cc_sub1.addView(child);
				}else if(i == 1){
					qt_home_plate_cc_sub2.removeAllViews();
					qt_home_plate_cc_sub2.addView(child);
				}else if(i == 2){
					qt_home_plate_cc_sub3.removeAllViews();
					qt_home_plate_cc_sub3.addView(child);
				}else if(i == 3){
					qt_home_plate_cc_sub4.removeAllViews();
					qt_home_plate_cc_sub4.addView(child);
				}else if(i == 4){
					if(qt_home_plate_cc_sub5 != null){
						qt_home_plate_cc_sub5.removeAllViews();
						qt_home_plate_cc_sub5.addView(child);
					}
				}else if(i == 5){
					if(qt_home_plate_cc_sub6 != null){
						qt_home_plate_cc_sub6.removeAllViews();
						qt_home_plate_cc_sub6.addView(child);
					}
				}
				// The whole model is the tag so the listener can read type, content and ext
				// without capturing the loop variable.
				child.setTag(homecpModel);
				child.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 用户点击该条cc时跳转到cc详情页，信息取自该条cc及其ext字段
						HomeCpsModel homecpModel = (HomeCpsModel)v.getTag();
						// Type "0" opens the ext link in the web view with sharing enabled, and
						// does nothing when ext has no link. Any other type opens the comment list
						// with author fields parsed from ext.
						if("0".equals(homecpModel.getType())){
							//cc_link 此cc为推广链接,参考ext中的link字段，把该url在webview中打开
							String ext = JsonUtils.getValue(homecpModel.getExt(), "link");
							if(!StringUtils.isNull(ext)){
								Intent toNewIntent = new Intent(mContext, QTShowWebActivity.class);
								toNewIntent.putExtra("url", ext);
								toNewIntent.putExtra("title", homecpModel.getContent()+"");
								toNewIntent.putExtra("needShare", true);
								QTMainActivity.getInstance().startFullIntent(toNewIntent);
							}
						}else{
							String ccUid = JsonUtils.getValue(homecpModel.getExt(), "uid");
							String ccUname = JsonUtils.getValue(homecpModel.getExt(), "uname");
							String ccUface = JsonUtils.getValue(homecpModel.getExt(), "uface");
							String numpraise = JsonUtils.getValue(homecpModel.getExt(), "numpraise");
							String numcomments = JsonUtils.getValue(homecpModel.getExt(), "numcomment");
							String ccDtime = JsonUtils.getValue(homecpModel.getExt(), "dtime");
							Intent intent = new Intent(mContext,QTCCComListActivity.class);
							intent.putExtra("cid", homecpModel.getId());
							intent.putExtra("face_url", ccUface);
							intent.putExtra("uid", ccUid);
							intent.putExtra("nickname", ccUname);
							intent.putExtra("body", homecpModel.getContent());
							intent.putExtra("pic1", homecpModel.getPic1_url());
							intent.putExtra("dtime", ccDtime);
							intent.putExtra("numcomment", numcomments);
							QTMainActivity.getInstance().startFullIntent(intent);
						}
					}
				});
			}
		}
	}
	/**
	 * 横屏时以翻页动画展示全部活动，竖屏时列出前num条
	 */
	public void addActsView(int num){
		String READED_ID = SPUtil.getSP(this, "KEY_ACT_READED_ID", "");
		// Landscape builds views for every activity but attaches only the first; the MSG_SCROLL
		// tick appends the rest.
		if(ObtaVan.QTScreenOrientation.equals("landscape")){
			if(qt_home_plate_anim_acts != null){
				// mHomeActsModels is dereferenced without a check, relying on initDate having made
				// it non-null.
				int size = mHomeActsModels.size();
				if(ActsView == null)ActsView = new ArrayList(1);
				ActsView.clear();
				qt_home_plate_anim_acts.removeAllViews();
				for (int i = 0; i < size; i++) {
					HomeActsModel homeActsModel = (HomeActsModel)mHomeActsModels.get(i);
					View child = this.mLayoutInflater.inflate(getLayoutId("qt_flipper_item_act"),null, false);
					TextView txt_title = (TextView)child.findViewById(getId("qt_txt_q_act_title"));
					txt_title.setText(homeActsModel.getTitle()+"");
					TextView qt_txt_q_act_time = (TextView)child.findViewById(getId("qt_txt_q_act_time"));
					String id = "###"+homeActsModel.getId()+"###";
					// The ### delimiters keep one id from matching inside another. For example, id
					// 1 is not found in "###12###".
					if(READED_ID.indexOf(id)>=0){
						qt_txt_q_act_time.setText(homeActsModel.getDate());
					}else{
						qt_txt_q_act_time.setText(Html.fromHtml(getString(getStringId("qt_string_new"))));
					}
					child.setTag(homeActsModel);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//act_browsed 是否加个状态是否已经读过本条action，已经阅读过的条目中time标签不显示new，未阅读过的条目中，new标签显示
							HomeActsModel homeActsModel =(HomeActsModel)v.getTag();
							if(homeActsModel != null){
								String actId = homeActsModel.getId();
								String actKey = "###"+actId+"###";
								String READED_ID = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");
								int num = 0;
								// Marking as read happens only the first time: the token is
								// appended and KEY_NEW_ACT_NUM is decremented, never below 0.
								// Repeat taps just reopen the page.
								if(READED_ID.indexOf(actKey)<0){
									SPUtil.setSP(mContext, "KEY_ACT_READED_ID", READED_ID+actKey);
									num = SPUtil.getSP(mContext, "KEY_NEW_ACT_NUM", 0);
									num--;
									num=num<0?0:num;
									SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", num);
								}
								TextView qt_txt_q_act_time =(TextView)v.findViewById(getId("qt_txt_q_act_time"));
								// Replaces the "new" label on the tapped row right away, without
								// rebuilding the list.
								qt_txt_q_act_time.setText(homeActsModel.getDate());
								sendBroadcastUpdateUI();
								String url = RequestConstant.getWebNewsUrl(actId);
								Intent intent = new Intent(mContext, QTShowWebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "");
								String content = homeActsModel.getTitle();
								if(!StringUtils.isNull(content) && content.length()>40){
									content = content.substring(0, 40);
								}
								intent.putExtra("shareTxt", content);
								QTMainActivity.getInstance().startFullIntent(intent);
							}
						}
					});
					if(i == 0){
						LinearLayout.LayoutParams reLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						qt_home_plate_anim_acts.addView(child,reLayoutParams);
					}
					ActsView.add(child);
				}
			}
		}else{
			if(qt_home_plate_acts != null){
				int size = mHomeActsModels.size();
				// Clamps the requested count to the list size. For example, addActsView(99) with 5
				// activities shows 5.
				num = num<size?num:size;
				qt_home_plate_acts.removeAllViews();
				for (int i = 0; i < num; i++) {
					HomeActsModel homeActsModel = (HomeActsModel)mHomeActsModels.get(i);
					View child = this.mLayoutInflater.inflate(getLayoutId("qt_flipper_item_act"),null, false);
					TextView txt_title = (TextView)child.findViewById(getId("qt_txt_q_act_title"));
					txt_title.setText(homeActsModel.getTitle()+"");
					TextView qt_txt_q_act_time = (TextView)child.findViewById(getId("qt_txt_q_act_time"));
					String id = "###"+homeActsModel.getId()+"###";
					if(READED_ID.indexOf(id)>=0){
						qt_txt_q_act_time.setText(homeActsModel.getDate());
					}else{
						qt_txt_q_act_time.setText(Html.fromHtml(getString(getStringId("qt_string_new"))));
					}
					child.setTag(homeActsModel);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//act_browsed 是否加个状态是否已经读过本条action，已经阅读过的条目中time标签不显示new，未阅读过的条目中，new标签显示
							HomeActsModel homeActsModel =(HomeActsModel)v.getTag();
							if(homeActsModel != null){
								String actId = homeActsModel.getId();
								String actKey = "###"+actId+"###";
								String READED_ID = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");
								int num = 0;
								if(READED_ID.indexOf(actKey)<0){
									SPUtil.setSP(mContext, "KEY_ACT_READED_ID", READED_ID+actKey);
									num = SPUtil.getSP(mContext, "KEY_NEW_ACT_NUM", 0);
									num--;
									num=num<0?0:num;
									SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", num);
								}
								TextView time =(TextView)v.findViewById(getId("qt_txt_q_act_time"));
								time.setText(homeActsModel.getDate());
								sendBroadcastUpdateUI();
								String url = RequestConstant.getWebNewsUrl(actId);
								Intent intent = new Intent(mContext, QTShowWebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "");
								String content = homeActsModel.getTitle();
								if(!StringUtils.isNull(content) && content.length()>40){
									content = content.substring(0, 40);
								}
								intent.putExtra("shareTxt", content);
								QTMainActivity.getInstance().startFullIntent(intent);
							}
						}
					});
					qt_home_plate_acts.addView(child);
				}
				// The toggle cycles between two and all items. With 5 activities and num 2, "more"
				// calls addActsView(99); with all 5 shown, "less" calls addActsView(2). Two or
				// fewer activities hide the toggle.
				if(size <= 2){
					qt_home_plate_more.setVisibility(View.GONE);
				}else if(num < size){
					if(qt_home_plate_more != null){
						qt_home_plate_more.setVisibility(View.VISIBLE);
						qt_home_txt_more.setText(getString(getStringId("qt_string_click_more")));
						qt_home_plate_more.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								addActsView(99);
							}
						});
					}
				}else {
					if(qt_home_plate_more != null){
						qt_home_plate_more.setVisibility(View.VISIBLE);
						qt_home_txt_more.setText(getString(getStringId("qt_string_click_less")));
						qt_home_plate_more.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								addActsView(2);
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onPrepareData() {
		this.doAsync(new Request(QTHomePageActivity.this,RequestConstant.getHomeIndexUrl(),"post","") {
			@Override
			protected void onSuccess(Map returnMap) {
				String data = (String) returnMap.get("data");
				if(!StringUtils.isNull(data)){
					String newsStr = JsonUtils.getValue(data, "news");
					String actsStr = JsonUtils.getValue(data, "acts");
					String cpsStr = JsonUtils.getValue(data, "cps");
					String qtsStr = JsonUtils.getValue(data, "qts");
					// Clears all four lists first, so a section absent from the reply ends up
					// empty instead of keeping old entries. The pager adapter holds its own copy
					// and is unaffected until the next refresh.
					initDate();
					LogDebugger.info(TAG, "dataStr "+data);
					if(!StringUtils.isNull(newsStr)){
						mHomeNewsModels = (ArrayList) JsonUtils.bindDataList(newsStr,HomeNewsModel.class);
					}
					if(!StringUtils.isNull(actsStr)){
						mHomeActsModels =	(ArrayList) JsonUtils.bindDataList(actsStr,HomeActsModel.class);
						// 统计未读活动数，并只保留仍存在的已读id
						if(mHomeActsModels != null && mHomeActsModels.size() > 0){
							String READED_ID = SPUtil.getSP(mContext, "KEY_ACT_READED_ID", "");
							String OLD_READED_ID = "";
							int size = mHomeActsModels.size();
							int upate_num = 0;
							for (int i = 0; i < size; i++) {
								HomeActsModel tempModel = (HomeActsModel)mHomeActsModels.get(i);
								String id = "###"+tempModel.getId()+"###";
								if(READED_ID.indexOf(id) >= 0){
									OLD_READED_ID += id;
								}else{
									upate_num++;
								}
							}
							SPUtil.setSP(mContext, "KEY_NEW_ACT_NUM", upate_num);
							SPUtil.setSP(mContext, "KEY_ACT_READED_ID", OLD_READED_ID);
						}
					}
					if(!StringUtils.isNull(cpsStr)){
						mHomeCpsModels =	(ArrayList) JsonUtils.bindDataList(cpsStr,HomeCpsModel.class);
					}
					if(!StringUtils.isNull(qtsStr)){
						mHomeQtsModels =	(ArrayList) JsonUtils.bindDataList(qtsStr,HomeQtsModel.class);
					}
					LogDebugger.info(TAG, "mHomeNewsModels "+((mHomeNewsModels==null)+""));
					// Sent only after every section is bound, so one refresh sees a consistent set
					// of lists.
					sendMessage(REFRESH);
				}
			}
		});
	}
	
	/**
	 * Guarantees all four lists are non-null and empty before new data is bound. The bound lists
	 * then replace these objects rather than fill them.
	 */
	final void initDate(){
		if(mHomeNewsModels == null){
			mHomeNewsModels = new ArrayList(1);
		}
		mHomeNewsModels.clear();
		if(mHomeQtsModels == null){
			mHomeQtsModels = new ArrayList(1);
		}
		mHomeQtsModels.clear();
		if(mHomeActsModels == null){
			mHomeActsModels = new ArrayList(1);
		}
		mHomeActsModels.clear();
		if(mHomeCpsModels == null){
			mHomeCpsModels = new ArrayList(1);
		}
		mHomeCpsModels.clear();
	}
	
}

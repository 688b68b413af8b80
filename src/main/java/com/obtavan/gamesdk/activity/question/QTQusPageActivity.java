/*
 * Shows a question-and-answer home screen with a user stats header, a list of category rows and an
 * auto-scrolling pager of featured questions. onPrepareData posts a request and parses the
 * response into the user, category and question fields, then sends REFRESH. onRefresh builds every
 * view from those fields. The MSG_SCROLL message re-posts itself every DELAYED_TIME to advance the
 * pager. Taps on the ask button, a category row or a pager page open another screen through
 * QTMainActivity, and the first two also call setUpdateSome(true).
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.QCategoriesModel;
import com.obtavan.gamesdk.model.QUserModel;
import com.obtavan.gamesdk.model.QuestionsModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.ChildViewPager;
import com.obtavan.gamesdk.widget.ChildViewPager.OnSingleTouchListener;
import com.obtavan.gamesdk.widget.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTQusPageActivity extends BaseActivity implements OnClickListener {
	
	
	/**
	 * Message code for the pager auto-scroll loop, handled in onHandleMessage and scheduled from
	 * onRefresh.
	 */
	protected final int MSG_SCROLL = 2000;
	/**
	 * Delay in milliseconds before the first auto-scroll and between later ones.
	 */
	private Long DELAYED_TIME = 4000L;
	
	TextView qt_txt_user_title_score,qt_txt_user_title_rank,qt_txt_user_title_sub;
	LinearLayout qt_categories_plate;
	ChildViewPager qt_question_pager;
	PageIndicator qt_question_indicator;
	ImageView qt_img_user_doask;
	
	LinearLayout qt_plate_qus_root,qt_plate_qus_bottom;
	QUserModel mQUserModel;
	/**
	 * Holds QCategoriesModel items. onPrepareData replaces the list rather than appending to it,
	 * and getQuestionListIntent reads the name for category id n from position n-1.
	 */
	ArrayList mQCategoriesModels = new ArrayList(1);
	private QuestionPagerAdapter adapter;
	/**
	 * The "sns" value from the SDK config's conf5. When it is not empty, onPrepareData uses it
	 * instead of the server's categories.
	 */
	String confSns = "";
	/**
	 * Holds QuestionsModel items and backs the question pager. It is replaced only when the
	 * response contains questions.
	 */
	ArrayList mQuestionsModels = new ArrayList(1);
	
	
	protected DisplayImageOptions faceOptions;
	
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		
		// MSG_SCROLL is re-posted before any check, so the loop keeps ticking while paused or
		// without an adapter and only skips the page change. The modulo wraps the pager: with 3
		// pages and current item 2, (2 + 1) % 3 = 0 returns to the first page.
		switch (msg.what) {
		case MSG_SCROLL:
			sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);
			if (!runningFlag) return;
			
			if (qt_question_pager == null) return;
			if (qt_question_pager.getAdapter() == null) return;
			if (qt_question_pager.getAdapter().getCount() > 0) {
				int currentItem = qt_question_pager.getCurrentItem();
				int count = qt_question_pager.getAdapter().getCount();
				if (count > 0) {
					qt_question_pager.setCurrentItem((currentItem + 1) % count, true);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void init() {
		super.init();
		
		// Views are looked up by resource name through getId, so the layout must define each of
		// these names.
		qt_txt_user_title_score = (TextView) rootView.findViewById(getId("qt_txt_user_title_score"));
		qt_txt_user_title_rank = (TextView) rootView.findViewById(getId("qt_txt_user_title_rank"));
		
		qt_txt_user_title_sub = (TextView) rootView.findViewById(getId("qt_txt_user_title_sub"));
		qt_categories_plate = (LinearLayout) rootView.findViewById(getId("qt_categories_plate"));
		qt_question_pager = (ChildViewPager) rootView.findViewById(getId("qt_question_pager"));
		qt_question_indicator = (PageIndicator) rootView.findViewById(getId("qt_question_indicator"));
		
		qt_img_user_doask = (ImageView) rootView.findViewById(getId("qt_img_user_doask"));
		qt_img_user_doask.setOnClickListener(this);
		
		qt_plate_qus_root = (LinearLayout) rootView.findViewById(getId("qt_plate_qus_root"));
		qt_plate_qus_bottom = (LinearLayout) rootView.findViewById(getId("qt_plate_qus_bottom"));
		
		
		// confSns is set here, before any request is sent, so the override is applied from the
		// first successful response onward.
		if (ObtaVan.getSdkConfig(mContext) != null) {
			confSns = JsonUtils.getValue(ObtaVan.getSdkConfig(mContext).getConf5(), "sns");
		}
	}
	
	@Override
	protected void onRefresh() {
		
		// The category block is made visible once categories exist. It is never hidden here, which
		// is what onResume checks.
		if (mQCategoriesModels != null && mQCategoriesModels.size() > 0) {
			qt_plate_qus_root.setVisibility(View.VISIBLE);
		}

		if (mQUserModel != null) {
			qt_txt_user_title_score.setText(mQUserModel.getPoint1());
			
			// An empty rank or a rank of "0" shows the placeholder string instead of the number.
			if (!StringUtils.isNull(mQUserModel.getRank()) && !mQUserModel.getRank().equals("0") ) {
				qt_txt_user_title_rank.setText(mQUserModel.getRank());
			} else {
				qt_txt_user_title_rank.setText(getStringId("qt_string_null"));
			}

			
			// The tip format string receives the question count first and the answer count second.
			String tip = String.format(getString(getStringId("qt_string_tip_asknum")), mQUserModel.getQuestion(), mQUserModel.getAnswer());
			
			qt_txt_user_title_sub.setText(tip);
		}
		
		if (mQCategoriesModels != null && mQCategoriesModels.size() > 0) {
			if (qt_categories_plate != null) {
				// Clearing first keeps repeated refreshes from stacking duplicate rows.
				qt_categories_plate.removeAllViews();
				
				int size = mQCategoriesModels.size();
				for (int i = 0; i < size; i++) {
					View childView = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
					
					ImageView qt_img_item_icon = (ImageView) childView.findViewById(getId("qt_img_item_icon"));
					TextView qt_txt_item_title = (TextView) childView.findViewById(getId("qt_txt_item_title"));
					TextView qt_txt_item_subtitle = (TextView) childView.findViewById(getId("qt_txt_item_subtitle"));
					
					QCategoriesModel mCategoriesModel = (QCategoriesModel) mQCategoriesModels.get(i);
					
					String id = mCategoriesModel.getId();
					// The category id is stored as the row's tag, and the click listener reads it
					// back from the tag instead of capturing the model.
					childView.setTag(id);
					
					// The icon is found by name from the id. For example, id "3" loads drawable
					// qt_icon_qc_3.
					qt_img_item_icon.setImageResource(getDrawableId("qt_icon_qc_" + id));
					qt_txt_item_title.setText(mCategoriesModel.getName());
					qt_txt_item_subtitle.setText(mCategoriesModel.getDesc());
					
					// Each row is followed by a full-width divider one pixel high.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					
					FrameLayout divider = new FrameLayout(this);
					divider.setBackgroundColor(getResources().getColor(getColorId("qt_color_bg_grey")));
					
					qt_categories_plate.addView(childView);
					qt_categories_plate.addView(divider,params);
					
					childView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String catId = (String) v.getTag();
							if (!StringUtils.isNull(catId)) {
								// The update flag is set before the list screen opens.
								setUpdateSome(true);
								
								Intent tIntent = getQuestionListIntent(catId);
								String className = QTQusListActivity.class.getName();
								QTMainActivity.getInstance().startIntent(className, tIntent);
							}
						}

						
					});
					
				}
			}
		}
		
		if (mQuestionsModels != null && mQuestionsModels.size() > 0) {
			qt_plate_qus_bottom.setVisibility(View.VISIBLE);
			// A new adapter is built on every refresh from the current question list.
			adapter = new QuestionPagerAdapter(this, mQuestionsModels);
			qt_question_pager.setAdapter(adapter);
			qt_question_pager.setOnSingleTouchListener(new OnSingleTouchListener() {
				public void onSingleTouch() {
					int currentItem = qt_question_pager.getCurrentItem();
					// The bounds check compares against the current field, which may have been
					// replaced since the adapter was made.
					if (mQuestionsModels != null) {
						if (currentItem < mQuestionsModels.size()) {
							QuestionsModel mQuestionsModel = (QuestionsModel) mQuestionsModels.get(currentItem);
							String id = mQuestionsModel.getId();
							Intent tintent = new Intent(mContext,QTQusAnsListActivity.class);
							tintent.putExtra("qid", id);
							String name = QTQusAnsListActivity.class.getName();
							QTMainActivity.getInstance().startIntent(name, tintent);
						}
					}
				};
			});
			qt_question_indicator.setViewPager(qt_question_pager);
			
			// Auto-scroll starts only with two or more questions. Removing pending messages first
			// keeps repeated refreshes from starting parallel scroll chains.
			if (mQuestionsModels.size() > 1) {
				removeMessages(MSG_SCROLL);
				sendMessageDelayed(MSG_SCROLL, DELAYED_TIME);
			}
		} else {
			qt_plate_qus_bottom.setVisibility(View.GONE);
		}
		
		
		
		
	}

	/**
	 * Set to false after the first onResume, so only later resumes can trigger a re-fetch.
	 */
	private boolean isFrist = true;
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!isFrist) {
			// A later resume re-fetches if the category block is still hidden or no categories are
			// held.
			if ((qt_plate_qus_root != null && qt_plate_qus_root.getVisibility() != View.VISIBLE) 
					|| (mQCategoriesModels == null || mQCategoriesModels.size() <= 0)) {
				onPrepareData();
			}
		}
		
		isFrist = false;
	}
	
	
	@Override
	public void onRefreshTopbar() {
		LoginInfoModel loginInfoModel = ObtaVan.getLoginInfo(mContext);
		setTopbarImgFace(""+loginInfoModel.getUserface());
		setTopbarFunc();
		
		// The defaults combine a label with the logged-in username and user id.
		String defaultTitle = getString(getStringId("qt_string_name")) + ":" + loginInfoModel.getUsername();
		String defaultSub = getString(getStringId("qt_string_QTID")) + ":" + loginInfoModel.getUserid();
		
		int resId_data_title = getStringId("qt_string_skin_home_title");
		int resId_data_sub = getStringId("qt_string_skin_home_subtitle");
		
		// A skin string replaces the default only when its resource exists (id is not 0) and its
		// text is not empty.
		if (resId_data_title !=0 && !StringUtils.isNull(getString(resId_data_title))) {
			defaultTitle = getString(resId_data_title);
		}
		if (resId_data_sub !=0 && !StringUtils.isNull(getString(resId_data_sub))) {
			defaultSub = getString(resId_data_sub);
		}
		
		setTopbarTitle2(defaultTitle,defaultSub);
	}
	
	/**
	 * Maps a category id to list-screen extras. Only "1" sets quality to 1 and only "6" sets myqt
	 * to 1. Any other id adds no myqt or quality extras and keeps catid 1. For example, pid "6"
	 * gives catid 6, myqt 1, quality 0, and its title comes from position 5.
	 */
	final Intent getQuestionListIntent(String pid) {
		Intent intent = new Intent(this,QTQusListActivity.class);
		
		int tmpId = 1;
		
		if ("1".endsWith(pid)) {
			tmpId = 1;
			intent.putExtra("myqt", 0);
			intent.putExtra("quality", 1);
		} else if ("2".endsWith(pid)) {
			tmpId = 2;
			intent.putExtra("myqt", 0);
			intent.putExtra("quality", 0);
		} else if ("3".endsWith(pid)) {
			tmpId = 3;
			intent.putExtra("myqt", 0);
			intent.putExtra("quality", 0);
		} else if ("4".endsWith(pid)) {
			tmpId = 4;
			intent.putExtra("myqt", 0);
			intent.putExtra("quality", 0);
		} else if ("5".endsWith(pid)) {
			tmpId = 5;
			intent.putExtra("myqt", 0);
			intent.putExtra("quality", 0);
		} else if ("6".endsWith(pid)) {
			tmpId = 6;
			intent.putExtra("myqt", 1);
			intent.putExtra("quality", 0);
		} 
		
		intent.putExtra("myfav", 0);
		intent.putExtra("solved", -1);
		intent.putExtra("catid", tmpId);
		
		// The title is added only when the list has at least tmpId entries. That avoids an
		// out-of-range get, for example when catid is 6 but only 5 categories are loaded.
		if (mQCategoriesModels != null && mQCategoriesModels.size() >= tmpId) {
			int index = tmpId - 1;
			QCategoriesModel mCategoriesModel = (QCategoriesModel) mQCategoriesModels.get(index);
			intent.putExtra("title", mCategoriesModel.getName());
		}
		return intent;
	}

	@Override
	public void onPrepareData() {
		
		Request request = new Request(this, RequestConstant.getHomeSNSUrl(), "post", "") {
			@SuppressWarnings("rawtypes")
			@Override
			protected void onSuccess(Map resultMap) {
				// The "data" string holds three JSON parts. Each part is applied only when it is
				// not empty, so a missing part keeps the previous value.
				String result = (String) resultMap.get("data");
				if (!StringUtils.isNull(result)) {
					String user = JsonUtils.getValue(result, "user");
					String categories = JsonUtils.getValue(result, "categories");
					String questions = JsonUtils.getValue(result, "questions");
					
					if (!StringUtils.isNull(user)) {
						mQUserModel = (QUserModel) JsonUtils.bindData(user, QUserModel.class);
					} 
					
					if (!StringUtils.isNull(confSns)) {
						categories = confSns;
					}
					
					if (!StringUtils.isNull(categories)) {
						// The parsed list replaces the field, and the raw categories JSON is also
						// saved in shared preferences under KEY_QUESTION_C_JSON.
						if (mQCategoriesModels == null) mQCategoriesModels = new ArrayList(1);
						mQCategoriesModels.clear();
						mQCategoriesModels = (ArrayList) JsonUtils.bindDataList(categories, QCategoriesModel.class);
						SPUtil.setSP(QTQusPageActivity.this, "KEY_QUESTION_C_JSON", categories);
					} 
					
					if (!StringUtils.isNull(questions)) {
						mQuestionsModels = (ArrayList) JsonUtils.bindDataList(questions, QuestionsModel.class);
					}
					
					// REFRESH: refresh the views, REMOVE_PROGRESS: task finished
					sendMessage(REFRESH);
				} 
				// REMOVE_PROGRESS is sent even when the response carries no data, so the progress
				// indicator is cleared in both cases.
				sendMessage(REMOVE_PROGRESS);
			};
		};
		doAsync(request);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The ask screen opens only when runningFlag is set, and the update flag is set with it.
		if (getId("qt_img_user_doask") == viewId) {
			if (runningFlag){
				Intent intent = new Intent(this, QTQusAskActivity.class);
				QTMainActivity.getInstance().startFullIntent(intent);
				setUpdateSome(true);
			}
		}
	}

	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		onPrepareData();
	}
	
	
	/**
	 * Backs the question pager with one inflated page per question.
	 */
	class QuestionPagerAdapter extends PagerAdapter {
		
		private List questions;
		
		@SuppressWarnings("rawtypes")
		QuestionPagerAdapter(QTQusPageActivity activity, List questions) {
			// Keeps the list reference passed in. Later reassignment of mQuestionsModels does not
			// reach this adapter until onRefresh builds a new one.
			this.questions = questions;
		}

		/**
		 * Removes the page view that instantiateItem returned as the page object.
		 */
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View view) {

		}

		public int getCount() {
			return questions.size();
		}

		/**
		 * A position beyond the list returns a view that is not added to the container.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View childView = mLayoutInflater.inflate(getLayoutId("qt_viewpager_item_question"), container, false);
			LinearLayout qt_plate_ans = (LinearLayout) childView.findViewById(getId("qt_plate_ans"));
			ImageView qt_img_quser_face = (ImageView) childView.findViewById(getId("qt_img_quser_face"));
			TextView qt_txt_question = (TextView) childView.findViewById(getId("qt_txt_question"));
			TextView qt_txt_ans = (TextView) childView.findViewById(getId("qt_txt_ans"));
			ImageView qt_img_ans_face = (ImageView) childView.findViewById(getId("qt_img_ans_face"));
			TextView qt_txt_ans_id = (TextView) childView.findViewById(getId("qt_txt_ans_id"));
			TextView qt_txt_ans_num = (TextView) childView.findViewById(getId("qt_txt_ans_num"));
			
			if (questions != null) {
				QuestionsModel mQuestionsModel = null;
				if (position < questions.size()) {
					mQuestionsModel = (QuestionsModel) questions.get(position);
				} else {
					return childView;
				}
				
				ImageLoader.getInstance().displayImage(mQuestionsModel.getFace_url(), qt_img_quser_face,circularOptions);
				qt_txt_question.setText(mQuestionsModel.getBody());
				
				// The answer block is filled only when an answer nickname exists. Otherwise it is
				// made invisible and the answer text shows the empty-answer string.
				if (!StringUtils.isNull(mQuestionsModel.getAnswernickname())) {
					qt_txt_ans.setText(mQuestionsModel.getAnswer());
					ImageLoader.getInstance().displayImage(mQuestionsModel.getAnswerfaceurl(), qt_img_ans_face,circularOptions);
					qt_txt_ans_id.setText(mQuestionsModel.getAnswernickname());
					qt_txt_ans_num.setText(mQuestionsModel.getNumanswer());
				} else {
					qt_plate_ans.setVisibility(View.INVISIBLE);
					qt_txt_ans.setText(getStringId("qt_string_qus_ask_empty"));
				}

				((ViewPager) container).addView(childView, 0);
			}

			
			return childView;
		}

		/**
		 * Each page object is its own view, so identity is checked by equality with the view.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No pager state is saved, and restoreState ignores what it receives.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View view) {

		}

	}

}

/*
 * Shows a pull-to-refresh list of questions for one category, or of the user's own questions or
 * favourites, and keeps it in step with the server. Filter fields taken from the intent (myqt,
 * myfav, quality, solved, catid) build the post body in getListDate, and FilterCheckedListener
 * flips them before reloading. List, favourite and single-question requests report back through
 * sendMessage, and onHandleMessage applies their results to mObjects before asking for
 * REFRESH_LIST. updateId is set by an item tap or by the ask button, and it decides whether
 * onUpdateSomeData reloads the whole list or refetches just one question.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.QCategoriesModel;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;

public class QTQusListActivity extends BasePullToRefreshActivity {
	/** 我的问题 */
	int myqt = 0;
	/** 我的收藏 */
	int myfav = 0;
	private int quality = 0;
	/** 是否查看已解决的 */
	int solved = 0;
	/** 类型 */
	int catid = 1;
	private String title = "";
	/**
	 * Holds a freshly fetched copy of one question. UpdateRequest fills it, and it is swapped into
	 * mObjects on MSG_UPDATE_ITEM_SUCCESS; it is null when the fetch returned no data.
	 */
	QuestionListModel updateModel;

	/**
	 * This screen's message codes, kept clear of the base classes' codes.
	 */
	final int MSG_FAV_SUCCESS = 2000;
	final int MSG_UPDATE_ITEM_SUCCESS = 2001;

	/**
	 * Id of the question to refetch in onUpdateSomeData; an empty value means reload the whole
	 * list.
	 */
	private String updateId = "";

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_FAV_SUCCESS:
			String qid = (String) msg.obj;
			// Nothing happens, not even a list redraw, when the id is empty or the list has no
			// rows.
			if (!StringUtils.isNull(qid) && mObjects != null && mObjects.size() > 0) {
				int size = mObjects.size();
				for (int i = 0; i < size; i++) {
					if (qid.equals(((QuestionListModel) mObjects.get(i)).getId())) {
						QuestionListModel model = (QuestionListModel) mObjects.get(i);
						// Counts are kept as strings, so the count is parsed with 0 as the
						// fallback passed to str2Int and then written back; for example "7"
						// becomes "8". Only the first row with that id changes.
						int numfav = StringUtils.str2Int(model.getNumfavorite(), 0);
						numfav++;
						model.setNumfavorite("" + numfav);
						break;
					}
				}
				sendMessage(REFRESH_LIST);
			}
			break;
		case MSG_UPDATE_ITEM_SUCCESS:
			// Replaces the matching row in place. Adding at i shifts the old row to i + 1 before
			// it is removed, and the break ends the loop because the size has changed.
			if (updateModel != null && mObjects != null && mObjects.size() > 0) {
				String id = updateModel.getId();
				int size = mObjects.size();
				for (int i = 0; i < size; i++) {
					QuestionListModel o = (QuestionListModel) mObjects.get(i);
					if (id.equals(o.getId())) {
						mObjects.add(i, updateModel);
						mObjects.remove(o);
						break;
					}
				}
			}
			// The list is redrawn even when updateModel is null or no row matched.
			sendMessage(REFRESH_LIST);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults are reset before the extras are read, so a missing extra falls back to them.
		// With no intent at all, the defaults stay.
		initUrlParam();
		Intent intent = getIntent();
		if (intent != null) {
			myqt = intent.getIntExtra("myqt", 0);
			myfav = intent.getIntExtra("myfav", 0);
			quality = intent.getIntExtra("quality", 0);
			solved = intent.getIntExtra("solved", 0);
			catid = intent.getIntExtra("catid", 1);
			// getStringExtra returns null when there is no title extra, and that null is what
			// reaches setTopbarTitle.
			title = intent.getStringExtra("title");
		}
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
		String rightCheckText = getString(getStringId("qt_capital_on"));
		String rightUnCheckText = getString(getStringId("qt_capital_off"));
		// In my-questions or my-favourites mode the right side is a two-state switch. It shows as
		// checked in favourites mode (myqt 0, myfav 1) or when solved is 1.
		if (myqt == 1 || myfav == 1) {
			rightCheckText = getString(getStringId("qt_string_my_qt"));
			rightUnCheckText = getString(getStringId("qt_string_my_fav"));
			boolean isCheck = solved == 1 || (myqt == 0 && myfav == 1);
			setTopbarFunc(rightCheckText, rightUnCheckText, new FilterCheckedListener(this), isCheck);
			return;
		}
		// Otherwise an ask button appears only if the category list cached in preferences has this
		// catid with user "1". If nothing matches, or the cached JSON yields no list, no
		// right-side function is set.
		String q_c = SPUtil.getSP(this, "KEY_QUESTION_C_JSON", "");
		ArrayList<QCategoriesModel> userCats = (ArrayList<QCategoriesModel>) JsonUtils.bindDataList(q_c, QCategoriesModel.class);
		if (userCats != null) {
			QCategoriesModel temCat;
			int size = userCats.size();
			for (int i = 0; i < size; i++) {
				temCat = userCats.get(i);
				if ("1".equals(temCat.getUser()) && temCat.getId().equals("" + catid)) {
					rightCheckText = getString(getStringId("qt_string_ask"));
					setTopbarFunc(rightCheckText, new AskClickListener(this));
					return;
				}
			}
		}
	}

	@Override
	protected void init() {
		super.init();
		// Both pull directions are enabled, and RefreshListener turns them into requests anchored
		// on the first or the last row.
		getPullToRefreshListView().setMode(Mode.BOTH);
		getPullToRefreshListView().setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	protected boolean isSameObj(Object first, Object second) {
		// Rows count as the same question when their ids match.
		return ((QuestionListModel) first).getId().equals(((QuestionListModel) second).getId());
	}

	/**
	 * 初始化请求参数
	 */
	protected void initUrlParam() {
		myqt = 0;
		myfav = 0;
		quality = 0;
		solved = 0;
		catid = 1;
		initPage();
	}

	protected void setUpdateId(String updateId) {
		// Sets the base class's updateSomeFlag together with the id that onUpdateSomeData will
		// read.
		updateSomeFlag = true;
		this.updateId = updateId;
	}

	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();
		// An empty id reloads page 1 with no anchor; otherwise only that question is refetched.
		if (StringUtils.isNull(updateId)) {
			getListDate("", "", 1);
		} else {
			getUpdateDate(updateId);
		}
	}

	private void getUpdateDate(String qid) {
		sendMessage(SHOW_PROGRESS);
		String postParams = "qid=" + qid;
		String url = RequestConstant.getQTInfoUrl();
		// Cleared first, so a successful response without data leaves it null and the handler
		// skips the swap.
		updateModel = null;
		UpdateRequest request = new UpdateRequest(this, url, postParams);
		QTRequestExecutor.doAsync(request);
	}

	@Override
	public void onPrepareData() {
		getListDate("", "", 1);
	}

	final void getListDate(final String pact, final String pfrom, final int page) {
		// The progress overlay appears only when the list is empty, so refreshing a filled list
		// shows no overlay.
		if (mObjects == null || mObjects.size() <= 0)
			sendMessage(SHOW_PROGRESS);

		// With the default filters the first load posts
		// myqt=0&myfav=0&quality=0&solved=0&catid=1&pact=&pfrom=.
		String postParams = "myqt=" + myqt + "&myfav=" + myfav + "&quality=" + quality + "&solved=" + solved + "&catid=" + catid + "&pact="
				+ pact + "&pfrom=" + pfrom;
		String url = RequestConstant.getQTListActionUrl();
		// myqt is checked first, so it wins if both flags are 1. In that mode solved is sent as
		// -1, whatever the switch holds.
		if (myqt == 1) {
			postParams = "myqt=" + myqt + "&myfav=" + myfav + "&quality=" + quality + "&solved=-1" + "&catid=" + catid + "&pact=" + pact
					+ "&pfrom=" + pfrom;
		} else if (myfav == 1) {
			// The favourites list uses its own URL and sends only the page number. pact, pfrom and
			// the filters are dropped, and page is not used on any other path.
			postParams = "p=" + page;
			url = RequestConstant.getQTFavListActionUrl();
		}
		// pact is passed on so that ListRequest can choose which refresh message to send.
		ListRequest request = new ListRequest(this, this, url, "post", postParams, pact);
		doAsync(request);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header views, so they are subtracted; with one header, position 3 is row
		// 2.
		int headViewSize = getListView().getHeaderViewsCount();
		if (mObjects != null && (position - headViewSize) < mObjects.size()) {
			String qid = ((QuestionListModel) mObjects.get(position - headViewSize)).getId();
			// Recorded so that the next onUpdateSomeData refetches only this question.
			setUpdateId(qid);
			Intent intent = new Intent(this, QTQusAnsListActivity.class);
			intent.putExtra("qid", qid);
			String className = QTQusAnsListActivity.class.getName();
			QTMainActivity.getInstance().startIntent(className, intent);
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		QTQusListViewHolder holder;
		// Each row is inflated once and its views are cached in a holder kept in the tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_question"), null, false);
			holder = new QTQusListViewHolder(this);
			holder.qt_img_q_user_face = (ImageView) convertView.findViewById(getId("qt_img_q_user_face"));
			holder.qt_img_q_answer_best = (ImageView) convertView.findViewById(getId("qt_img_q_answer_best"));
			holder.qt_img_q_answer_solved = (ImageView) convertView.findViewById(getId("qt_img_q_answer_solved"));

			holder.qt_txt_q_content = (TextView) convertView.findViewById(getId("qt_txt_q_content"));

			holder.qt_divider_q_answer = (FrameLayout) convertView.findViewById(getId("qt_divider_q_answer"));
			holder.qt_plate_q_answer = convertView.findViewById(getId("qt_plate_q_answer"));

			holder.qt_img_q_answer_face = (ImageView) convertView.findViewById(getId("qt_img_q_answer_face"));
			holder.qt_txt_q_numpraise = (TextView) convertView.findViewById(getId("qt_txt_q_numpraise"));

			holder.qt_txt_q_answer_content = (TextView) convertView.findViewById(getId("qt_txt_q_answer_content"));
			holder.qt_img_q_answer_pic = (ImageView) convertView.findViewById(getId("qt_img_q_answer_pic"));

			holder.qt_txt_q_numclick = (TextView) convertView.findViewById(getId("qt_txt_q_numclick"));
			holder.qt_txt_q_numfav = (TextView) convertView.findViewById(getId("qt_txt_q_numfav"));

			holder.qt_plate_q_praise = (LinearLayout) convertView.findViewById(getId("qt_plate_q_praise"));
			holder.qt_plate_numfav = (LinearLayout) convertView.findViewById(getId("qt_plate_numfav"));

			holder.qt_txt_q_numans = (TextView) convertView.findViewById(getId("qt_txt_q_numans"));
			holder.qt_txt_q_numpoint = (TextView) convertView.findViewById(getId("qt_txt_q_numpoint"));
			holder.mShowImgModel = new ShowImgModel();

			convertView.setTag(holder);
		} else {
			holder = (QTQusListViewHolder) convertView.getTag();
		}
		// A position past the end of mObjects returns the view without binding any data.
		if (mObjects == null || position >= mObjects.size())
			return convertView;
		QuestionListModel q = (QuestionListModel) mObjects.get(position);

		ImageLoader.getInstance().displayImage(q.getFace_url(), holder.qt_img_q_user_face, circularOptions);
		holder.qt_txt_q_content.setText(q.getBody());
		holder.qt_txt_q_numclick.setText(q.getNumclick());
		holder.qt_txt_q_numfav.setText(q.getNumfavorite());
		// The question id rides on the tag so that PraiseClickListener can pass it to doFavorite.
		// A new listener is created on every bind.
		holder.qt_plate_q_praise.setTag(q.getId());
		holder.qt_plate_q_praise.setOnClickListener(new PraiseClickListener(this));

		holder.qt_txt_q_numans.setText(q.getNumanswer());
		holder.qt_txt_q_numpoint.setText(q.getPoint());

		// The answer panel shows only when the question has an answerer and the screen is in
		// neither my-favourites nor my-questions mode. Each branch sets visibility explicitly
		// because rows are recycled.
		if (!StringUtils.isNull(q.getAnsweruid()) && !"1".equals(myfav + "") && !"1".equals(myqt + "")) {
			holder.qt_divider_q_answer.setVisibility(View.VISIBLE);
			holder.qt_plate_q_answer.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(q.getAnswerfaceurl(), holder.qt_img_q_answer_face, circularOptions);
			holder.qt_img_q_answer_face.setTag(q.getAnsweruid());
			holder.qt_img_q_answer_face.setOnClickListener(mFaceClick);

			holder.qt_txt_q_numpraise.setText(q.getAnswernumpraise());
			if (!StringUtils.isNull(q.getAnswer())) {
				holder.qt_txt_q_answer_content.setVisibility(View.VISIBLE);
				holder.qt_txt_q_answer_content.setText(q.getAnswer());
			} else {
				holder.qt_txt_q_answer_content.setVisibility(View.GONE);
			}
			if (!StringUtils.isNull(q.getAnswerpic1())) {
				holder.qt_img_q_answer_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(q.getAnswerpic1(), holder.qt_img_q_answer_pic, picHeightOptions);
				// The holder's single ShowImgModel is overwritten with this row's picture and
				// answer text, then handed to mShowImgClick through the tag.
				holder.mShowImgModel.setImgs(q.getAnswerpic1());
				holder.mShowImgModel.setContents(q.getAnswer());
				holder.qt_img_q_answer_pic.setTag(holder.mShowImgModel);
				holder.qt_img_q_answer_pic.setOnClickListener(mShowImgClick);
			} else {
				holder.qt_img_q_answer_pic.setVisibility(View.GONE);
			}
			if ("1".equals(q.getSolved())) {
				holder.qt_img_q_answer_solved.setVisibility(View.VISIBLE);
			} else {
				holder.qt_img_q_answer_solved.setVisibility(View.GONE);
			}
		} else {
			holder.qt_divider_q_answer.setVisibility(View.GONE);
			holder.qt_plate_q_answer.setVisibility(View.GONE);
		}

		return convertView;
	}

	void doFavorite(String qid) {
		// Empty ids are ignored before any progress is shown.
		if (StringUtils.isNull(qid))
			return;
		sendMessage(SHOW_PROGRESS);
		String postParams = "qid=" + qid;
		String url = RequestConstant.getQTFavoriteUrl();
		// qid is also given to FavoriteRequest, so on success the handler can raise that row's
		// count.
		FavoriteRequest request = new FavoriteRequest(this, url, postParams, qid);
		QTRequestExecutor.doAsync(request);
	}
}

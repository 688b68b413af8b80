/*
 * Shows a scrolling list of posts with paging in both directions, a header with a configured top
 * picture and the logged-in user, and, per post, a praise counter, up to three comment lines and
 * an optional PK panel. The first load, pull-down and pull-up all go through getListDate: pact ""
 * loads from scratch, "1" asks for posts newer than the first item's id and "2" for posts older
 * than the last item's id. The parsed page is left in mEntries and a REFRESH-type message is sent
 * to the base class. Opening a post or the add screen calls setUpdateId, and the next
 * onUpdateSomeData then either pulls newer posts or re-fetches that one post and swaps it in
 * place. A praise request raises the local count through MSG_PRAISE_SUCCESS.
 */
package com.obtavan.gamesdk.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.CCCommentModel;
import com.obtavan.gamesdk.model.CCListModel;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 圈子中的帖子列表
 */
public class QTCCListActivity extends BasePullToRefreshActivity {

	/**
	 * Filled from the "title" intent extra in init and shown by onRefreshTopbar. getStringExtra
	 * returns null when the extra is absent, so it can stop being "".
	 */
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate, so any use of the flag during base creation already sees
		// false.
		this.setNeedEmptyView(false);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);

		// setUpdateId("") also raises updateSomeFlag, so the next onUpdateSomeData takes the
		// empty-id branch and pulls posts newer than the first item instead of re-fetching a
		// single post.
		setTopbarFunc(getDrawableImg(getDrawableId("qt_icon_add_cc")), new OnClickListener() {

			@Override
			public void onClick(View v) {
				setUpdateId("");

				Intent intent = new Intent(mContext, QTCCAskActivity.class);
				QTMainActivity.getInstance().startFullIntent(intent);
			}
		});
	}

	@Override
	protected void init() {
		super.init();

		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
		}

		initPage();
		// BOTH turns on pull-down and pull-up, which the listener below maps to pact "1" and pact
		// "2".
		this.getPullToRefreshListView().setMode(Mode.BOTH);

		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down asks for posts newer than the first item's id with pact "1". When the
				// list is empty, no request is made and only REFRESH is sent.
				if (mObjects != null && mObjects.size() > 0) {
					pfrom = ((CCListModel) mObjects.get(0)).getId();
					pact = "1";
					getListDate(pact, pfrom);
				}else {
					sendMessage(REFRESH);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up pages older posts. pfrom is the last item's id and pact "2", so a
				// successful response sends REFRESH_UP_SUCCESS.
				if (mObjects != null && mObjects.size() > 0) {
					pfrom = ((CCListModel) mObjects.get(mObjects.size() - 1)).getId();
					pact = "2";
					getListDate(pact, pfrom);
				}else {
					sendMessage(REFRESH);
				}
			}
		});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);

		switch (msg.what) {
		// msg.obj holds the praised post's id from doPraise. Only the first post with that id is
		// changed, and its count is raised in memory, not reloaded; for example numpraise "7"
		// becomes "8", and if str2Int falls back to its default 0 the text becomes "1".
		case MSG_PRAISE_SUCCESS:
			String cid = (String) msg.obj;
			if (!StringUtils.isNull(cid)) {
				if (mObjects != null && mObjects.size() > 0) {
					int size = mObjects.size();
					for (int i = 0; i < size; i++) {
						String mcid = ((CCListModel) mObjects.get(i)).getId();
						if (cid.equals(mcid)) {
							CCListModel m = (CCListModel) mObjects.get(i);
							int num = StringUtils.str2Int(m.getNumpraise(), 0);
							m.setNumpraise((num + 1) + "");
							break;
						}
					}

					// REFRESH_LIST is sent even when no post matched cid.
					sendMessage(REFRESH_LIST);
				}
			}

			break;

		// If updateModel is null because the response was empty or did not parse, the list is left
		// unchanged, but REFRESH_LIST is still sent.
		case MSG_UPDATE_ITEM_SUCCESS:
			// Keeps the post's position: updateModel is inserted at index i, which shifts the old
			// model to i+1, and the old model is then removed by reference. Example: [A,B,C] with
			// B re-fetched as B2 gives [A,B2,B,C] after add and [A,B2,C] after remove.
			if (updateModel != null) {
				if (mObjects != null && mObjects.size() > 0) {
					String ucid = updateModel.getId();
					int size = mObjects.size();
					for (int i = 0; i < size; i++) {
						CCListModel m = (CCListModel) mObjects.get(i);
						if (ucid.equals(m.getId())) {
							mObjects.add(i, updateModel);
							mObjects.remove(m);
							break;
						}
					}
				}
			}

			sendMessage(REFRESH_LIST);
			break;

		default:
			break;
		}
	}

	/**
	 * Header views are created once by addListHeaderAndFooter and kept in these fields.
	 */
	private View headerView;
	private ImageView qt_cc_img_toppic;
	private ImageView qt_cc_img_icon;
	private TextView qt_cc_txt_name;
	private TextView qt_cc_txt_qid;

	@Override
	protected void addListHeaderAndFooter() {
		// Inflation and binding happen only the first time; later calls reuse the cached
		// headerView and only add it to the list again.
		if (headerView == null) {
			headerView = mLayoutInflater.inflate(getLayoutId("qtcclist_header"), null, false);

			qt_cc_img_toppic = (ImageView) headerView.findViewById(getId("qt_cc_img_toppic"));
			qt_cc_img_icon = (ImageView) headerView.findViewById(getId("qt_cc_img_icon"));

			qt_cc_txt_name = (TextView) headerView.findViewById(getId("qt_cc_txt_name"));
			qt_cc_txt_qid = (TextView) headerView.findViewById(getId("qt_cc_txt_qid"));

			String conf = ObtaVan.getSdkConfig(this).getConf2();

			// The top picture URL is read from the SDK config's conf2 JSON: "pic1" by default,
			// replaced by "pic2" when the screen orientation is "portrait".
			String toppicUrl = JsonUtils.getValue(conf, "pic1");
			if (ObtaVan.QTScreenOrientation.equals("portrait")) {
				toppicUrl = JsonUtils.getValue(conf, "pic2");
			}
			ImageLoader.getInstance().displayImage(toppicUrl, qt_cc_img_toppic, picHeightOptions);

			LoginInfoModel loginModel = ObtaVan.getLoginInfo(mContext);

			qt_cc_txt_name.setText(loginModel.getUsername());
			qt_cc_txt_qid.setText("QTID:" + loginModel.getUserid());
			ImageLoader.getInstance().displayImage(loginModel.getUserface(), qt_cc_img_icon, circularOptions);
			// Like the face images in list rows, the avatar carries a user id as its tag before
			// the shared mFaceClick listener is attached.
			qt_cc_img_icon.setTag(loginModel.getUserid());
			qt_cc_img_icon.setOnClickListener(mFaceClick);
		}

		// The header is added as not selectable, but it still takes adapter positions, which is
		// why onItemClick subtracts getHeaderViewsCount.
		getListView().addHeaderView(headerView, null, false);
	}

	/**
	 * Empty means the next onUpdateSomeData pulls newer posts. A non-empty value is the id of a
	 * single post to re-fetch.
	 */
	private String updateId = "";

	/**
	 * Storing the id always goes together with raising updateSomeFlag.
	 */
	protected void setUpdateId(String updateId) {
		updateSomeFlag = true;
		this.updateId = updateId;
	}

	@Override
	public void onUpdateSomeData() {
		super.onUpdateSomeData();

		if (StringUtils.isNull(updateId)) {
			if (mObjects != null && mObjects.size() > 0) {
				pfrom = ((CCListModel) mObjects.get(0)).getId();
				pact = "1";
				getListDate(pact, pfrom);
			} else {
				getListDate("", "");
			}
		} else {
			getUpdateDate(updateId);
		}
	}

	/**
	 * Private message codes handled in onHandleMessage after the base class has seen the message.
	 */
	private final int MSG_PRAISE_SUCCESS = 1000; // 手动点赞增加数字
	private final int MSG_UPDATE_ITEM_SUCCESS = 1001;
	/**
	 * Written by getUpdateDate's success callback and read by the MSG_UPDATE_ITEM_SUCCESS case. It
	 * is reset to null at the start of each request, so an empty or unparsable response leaves no
	 * stale model.
	 */
	CCListModel updateModel;

	private void getUpdateDate(String cid) {
		sendMessage(SHOW_PROGRESS);

		// Posts "cid=<id>" to the post-info URL. On success one CCListModel is parsed and
		// doInitComms is called on it before the handler swaps it into the list.
		String param = "cid=" + cid;
		updateModel = null;

		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCInfoUrl(), param) {

			@Override
			protected void onSuccess(Map responseData) {
				String jsonData = (String) responseData.get("data");

				if (!StringUtils.isNull(jsonData)) {
					updateModel = (CCListModel) JsonUtils.bindData(jsonData, CCListModel.class);
					if (updateModel != null) {
						updateModel.doInitComms();
					}
				}

				// REMOVE_PROGRESS is sent before MSG_UPDATE_ITEM_SUCCESS. The failure path sends only
				// REMOVE_PROGRESS, so the list keeps the old item.
				sendMessage(REMOVE_PROGRESS);

				sendMessage(MSG_UPDATE_ITEM_SUCCESS);
			}

			@Override
			protected void onFailure(Map responseData) {
				sendMessage(REMOVE_PROGRESS);

				if (responseData != null && responseData.get("msg") != null) {
					ToastUtil.showToast(mContext, responseData.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}

	@Override
	public void onPrepareData() {
		getListDate("", "");
	}

	@Override
	protected boolean isSameObj(Object oldObj, Object newObj) {
		String oldId = ((CCListModel) oldObj).getId();
		String newId = ((CCListModel) newObj).getId();

		return oldId.equals(newId);
	}

	final void getListDate(final String pact, String pfrom) {
		// SHOW_PROGRESS is sent only when the list is empty, so paging a filled list sends nothing at
		// the start.
		if (mObjects == null || mObjects.size() <= 0) {
			sendMessage(SHOW_PROGRESS);
		}

		// uid stays "", so p is always empty; for example pact "2" and pfrom "58" give
		// "p=&pact=2&pfrom=58".
		String uid = "";

		String param = "p=" + uid + "&pact=" + pact + "&pfrom=" + pfrom;

		doAsync(new Request(this, RequestConstant.getCCListActionUrl(), "post", param) {

			@Override
			protected void onSuccess(Map<String, Object> responseData) {
				String jsonData = (String) responseData.get("data");
				if (!StringUtils.isNull(jsonData)) {
					// When data is empty, mEntries is left as it was. Otherwise the old list is
					// cleared and replaced by the parsed page, and each post has doInitComms
					// called before any message is sent.
					if (mEntries != null) {
						mEntries.clear();
					}

					mEntries = (ArrayList<Object>) JsonUtils.bindDataList(jsonData, CCListModel.class);

					if (mEntries != null && mEntries.size() > 0) {
						int size = mEntries.size();
						for (int i = 0; i < size; i++) {
							CCListModel m = (CCListModel) mEntries.get(i);
							m.doInitComms();
						}
					}
				}

				// The pact value of this request picks the message: "2" sends REFRESH_UP_SUCCESS, "1"
				// sends REFRESH_DOWN_SUCCESS, and anything else, such as the initial load with "", sends
				// REFRESH.
				if ("2".equals(pact)) {
					sendMessage(REFRESH_UP_SUCCESS);
				} else if ("1".equals(pact)) {
					sendMessage(REFRESH_DOWN_SUCCESS);
				} else {
					sendMessage(REFRESH);
				}

				// Sent after the refresh message in every success case, including pages where
				// SHOW_PROGRESS was never sent because the list already had items.
				sendMessage(REMOVE_PROGRESS);
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter positions include header rows. With one header, position 1 maps to mObjects
		// index 0.
		int headerViewsCount = getListView().getHeaderViewsCount();
		if (mObjects != null && (position - headerViewsCount) < mObjects.size()) {
			CCListModel m = (CCListModel) mObjects.get(position - headerViewsCount);

			String cid = m.getId();
			// Stores this post's id, so a later onUpdateSomeData re-fetches just this post by id
			// and swaps it into place.
			setUpdateId(cid);

			// Along with cid, the post's fields are passed as extras, so the next screen gets them
			// without a request of its own.
			Intent intent = new Intent(this, QTCCComListActivity.class);
			intent.putExtra("cid", cid);

			intent.putExtra("face_url", m.getFace_url());
			intent.putExtra("uid", m.getUid());
			intent.putExtra("nickname", m.getNickname());
			intent.putExtra("body", m.getBody());
			intent.putExtra("pic1", m.getPic1());
			intent.putExtra("dtime", m.getDtime());
			intent.putExtra("numcomment", m.getNumcomment());

			QTMainActivity.getInstance().startFullIntent(intent);
		}
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The ViewHolder is built only when a row is first inflated and is kept as the row's tag.
		// Recycled rows get it back from the tag, so every bind below must reset visibility and
		// text.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_cc"), null, false);
			holder = new ViewHolder();
			holder.qt_cc_img_face = (ImageView) convertView.findViewById(getId("qt_cc_img_face"));
			holder.qt_cc_txt_name = (TextView) convertView.findViewById(getId("qt_cc_txt_name"));

			holder.qt_cc_txt_content = (TextView) convertView.findViewById(getId("qt_cc_txt_content"));
			holder.qt_cc_img_pic = (ImageView) convertView.findViewById(getId("qt_cc_img_pic"));
			holder.qt_cc_txt_time = (TextView) convertView.findViewById(getId("qt_cc_txt_time"));

			holder.qt_cc_plate_praise = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_praise"));
			holder.qt_cc_txt_num_praise = (TextView) convertView.findViewById(getId("qt_cc_txt_num_praise"));

			holder.qt_cc_txt_num_comm = (TextView) convertView.findViewById(getId("qt_cc_txt_num_comm"));

			holder.qt_cc_plate_comm = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_comm"));
			holder.qt_cc_txt_comm1 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm1"));
			holder.qt_cc_txt_comm2 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm2"));
			holder.qt_cc_txt_comm3 = (TextView) convertView.findViewById(getId("qt_cc_txt_comm3"));

			holder.qt_cc_plate_pk = (LinearLayout) convertView.findViewById(getId("qt_cc_plate_pk"));

			holder.qt_cc_img_cface = (ImageView) convertView.findViewById(getId("qt_cc_img_cface"));
			holder.qt_cc_txt_pktext = (TextView) convertView.findViewById(getId("qt_cc_txt_pktext"));
			holder.qt_cc_img_dface = (ImageView) convertView.findViewById(getId("qt_cc_img_dface"));
			holder.qt_cc_img_pk_result = (ImageView) convertView.findViewById(getId("qt_cc_img_pk_result"));

			// Each holder owns one ShowImgModel that is overwritten on each bind that has a
			// picture and is set as the picture's tag.
			holder.mShowImgModel = new ShowImgModel();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mObjects != null && position < mObjects.size()) {
			CCListModel m = (CCListModel) mObjects.get(position);

			ImageLoader.getInstance().displayImage(m.getFace_url(), holder.qt_cc_img_face, circularOptions);
			holder.qt_cc_img_face.setTag(m.getUid());
			holder.qt_cc_img_face.setOnClickListener(mFaceClick);

			holder.qt_cc_txt_name.setText(m.getNickname());
			if (!StringUtils.isNull(m.getBody())) {
				holder.qt_cc_txt_content.setText(Html.fromHtml(m.getBody()));
			} else {
				holder.qt_cc_txt_content.setText("");
			}

			String pic = m.getPic1();
			// An empty pic1 hides the picture. Otherwise the ShowImgModel gets the URL and the
			// post body so that mShowImgClick can read them from the tag.
			if (StringUtils.isNull(pic)) {
				holder.qt_cc_img_pic.setVisibility(View.GONE);
			} else {
				holder.qt_cc_img_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pic, holder.qt_cc_img_pic, picHeightOptions);
				holder.mShowImgModel.setImgs(pic);
				holder.mShowImgModel.setContents(m.getBody());
				holder.qt_cc_img_pic.setTag(holder.mShowImgModel);
				holder.qt_cc_img_pic.setOnClickListener(mShowImgClick);
			}

			String txtTime = DateFormatUtils.getDTime(m.getDtime());

			holder.qt_cc_txt_time.setText(txtTime);
			holder.qt_cc_txt_num_praise.setText(m.getNumpraise());
			// The listener reads the model back from the view's tag, so a tap on a recycled row
			// praises the post most recently bound to it.
			holder.qt_cc_plate_praise.setTag(m);
			holder.qt_cc_plate_praise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CCListModel m = (CCListModel) v.getTag();
					if (m != null) {
						doPraise(m);
					}
				}
			});

			holder.qt_cc_txt_num_comm.setText(m.getNumcomment());

			// Only sizes 1, 2 and 3 have branches. Each of these sets the visibility of all three
			// comment rows, and an empty or null list hides the whole plate.
			ArrayList<CCCommentModel> ms = m.getComms();
			LogDebugger.info("getItemView ", "p " + position + " ms.size() " + (ms == null ? 0 : ms.size()));
			if (ms != null && ms.size() > 0) {
				int size = ms.size();
				CCCommentModel model;
				holder.qt_cc_plate_comm.setVisibility(View.VISIBLE);
				if (size == 3) {
					holder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					holder.qt_cc_txt_comm2.setVisibility(View.VISIBLE);
					holder.qt_cc_txt_comm3.setVisibility(View.VISIBLE);

					model = (CCCommentModel) ms.get(0);
					// Each line is the reply prefix from getComHtmlStr followed by the comment
					// body, rendered together as HTML.
					String replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm1.setText(Html.fromHtml(replyHtml));

					model = (CCCommentModel) ms.get(1);
					replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm2.setText(Html.fromHtml(replyHtml));

					model = (CCCommentModel) ms.get(2);
					replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm3.setText(Html.fromHtml(replyHtml));
				} else if (size == 2) {
					holder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					holder.qt_cc_txt_comm2.setVisibility(View.VISIBLE);
					holder.qt_cc_txt_comm3.setVisibility(View.GONE);

					model = (CCCommentModel) ms.get(0);
					String replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm1.setText(Html.fromHtml(replyHtml));

					model = (CCCommentModel) ms.get(1);
					replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm2.setText(Html.fromHtml(replyHtml));
				} else if (size == 1) {
					holder.qt_cc_txt_comm1.setVisibility(View.VISIBLE);
					holder.qt_cc_txt_comm2.setVisibility(View.GONE);
					holder.qt_cc_txt_comm3.setVisibility(View.GONE);

					model = (CCCommentModel) ms.get(0);
					String replyHtml = getComHtmlStr(model.getNickname(), model.getCnickname());
					replyHtml += model.getBody();
					holder.qt_cc_txt_comm1.setText(Html.fromHtml(replyHtml));
				}
			} else {
				holder.qt_cc_plate_comm.setVisibility(View.GONE);
				holder.qt_cc_txt_comm1.setVisibility(View.GONE);
				holder.qt_cc_txt_comm2.setVisibility(View.GONE);
				holder.qt_cc_txt_comm3.setVisibility(View.GONE);
			}

			String postType = m.getType();
			// The PK panel is shown only for type "1" with a non-empty desc. desc is a JSON
			// string, and JsonUtils.getValue reads the result, both faces, both uids and pktext
			// from it.
			if ("1".equals(postType) && !StringUtils.isNull(m.getDesc())) {
				holder.qt_cc_plate_pk.setVisibility(View.VISIBLE);

				String desc = m.getDesc();

				String result = JsonUtils.getValue(desc, "result");
				String cuserface = JsonUtils.getValue(desc, "cuserface");
				String duserface = JsonUtils.getValue(desc, "duserface");

				String cuid = JsonUtils.getValue(desc, "cuid");
				String duid = JsonUtils.getValue(desc, "duid");

				String pktext = JsonUtils.getValue(desc, "pktext");

				// Only result "0" shows the fail icon. Any other value, including a missing one,
				// shows the win icon.
				if ("0".equals(result)) {
					holder.qt_cc_img_pk_result.setImageResource(getDrawableId("qt_icon_pk_fail"));
				} else {
					holder.qt_cc_img_pk_result.setImageResource(getDrawableId("qt_icon_pk_win"));
				}

				ImageLoader.getInstance().displayImage(cuserface, holder.qt_cc_img_cface, circularOptions);
				holder.qt_cc_img_cface.setTag(cuid);
				holder.qt_cc_img_cface.setOnClickListener(mFaceClick);

				ImageLoader.getInstance().displayImage(duserface, holder.qt_cc_img_dface, circularOptions);
				holder.qt_cc_img_dface.setTag(duid);
				holder.qt_cc_img_dface.setOnClickListener(mFaceClick);

				if (!StringUtils.isNull(pktext)) {
					holder.qt_cc_txt_pktext.setText(Html.fromHtml(pktext));
				} else {
					holder.qt_cc_txt_pktext.setText("");
				}
			} else {
				holder.qt_cc_plate_pk.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * When cnn is empty it uses format1 with nn alone; otherwise it uses format2 with nn then cnn.
	 * Both formats come from string resources.
	 */
	private String getComHtmlStr(String nn, String cnn) {
		String html;

		if (StringUtils.isNull(cnn)) {
			html = String.format(getString(getStringId("qt_string_replay_format1")), nn);
		} else {
			html = String.format(getString(getStringId("qt_string_replay_format2")), nn, cnn);
		}

		return html;
	}

	/**
	 * A null model returns before any progress is shown. The request posts "cid=<id>", and the id
	 * is kept in a final local so the success callback can pass it to MSG_PRAISE_SUCCESS for the
	 * local count increment.
	 */
	final void doPraise(CCListModel m) {
		if (m == null) {
			return;
		}

		sendMessage(SHOW_PROGRESS);

		String param = "cid=" + m.getId();
		final String cid = m.getId();

		QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getCCPraiseUrl(), param) {

			@Override
			protected void onSuccess(Map responseData) {
				sendMessage(REMOVE_PROGRESS);

				if (responseData != null && responseData.get("msg") != null) {
					ToastUtil.showToast(mContext, responseData.get("msg") + "");
				} else {
					// On success the toast prefers the server's "msg" and falls back to the
					// generic success string. The count is raised only on this path, after the
					// toast.
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}

				sendMessage(MSG_PRAISE_SUCCESS, cid);
			}

			@Override
			protected void onFailure(Map responseData) {
				// REMOVE_PROGRESS is sent on both outcomes. The toast prefers the server's "msg" and
				// falls back to the generic failure string.
				sendMessage(REMOVE_PROGRESS);

				if (responseData != null && responseData.get("msg") != null) {
					ToastUtil.showToast(mContext, responseData.get("msg") + "");
				} else {
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		});
	}

	/**
	 * One holder for each row view. It holds the looked-up child views of qt_list_item_cc so
	 * getItemView can rebind without calling findViewById again.
	 */
	class ViewHolder {
		ImageView qt_cc_img_face;
		TextView qt_cc_txt_name;

		TextView qt_cc_txt_content;
		ImageView qt_cc_img_pic;
		TextView qt_cc_txt_time;

		LinearLayout qt_cc_plate_praise;
		TextView qt_cc_txt_num_praise;

		TextView qt_cc_txt_num_comm;

		LinearLayout qt_cc_plate_comm;
		TextView qt_cc_txt_comm1;
		TextView qt_cc_txt_comm2;
		TextView qt_cc_txt_comm3;

		LinearLayout qt_cc_plate_pk;
		ImageView qt_cc_img_cface;
		TextView qt_cc_txt_pktext;
		ImageView qt_cc_img_dface;
		ImageView qt_cc_img_pk_result;

		ShowImgModel mShowImgModel;
	}

}

/*
 * Shows one answer as a list header above its paged comments, and lets the user comment on the
 * answer, reply to one commenter, or praise the answer. The answer and title come from the
 * launching Intent; init wires the bottom input bar, pull-up paging and a scroll listener, and
 * onPrepareData loads page 1 through getListDate. getListDate's callback fills mEntries and posts
 * refresh messages that the base class turns into list updates. doSend strips the "reply:name "
 * prefix that onItemClick keeps in the input box, tracked in cUName and cUId, then reloads with
 * page 0. Praise and send successes return through onHandleMessage, which bumps the counters
 * cached on answer, and the same handler slides the input bar in or out as the list scrolls.
 */
package com.obtavan.gamesdk.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTReportActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.AnswerListModel;
import com.obtavan.gamesdk.model.CommentListModel;
import com.obtavan.gamesdk.model.ShowImgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

public class QTQusAnsDetailActivity extends BasePullToRefreshActivity {

	/**
	 * Inflated once in addListHeaderAndFooter; later calls re-add this same view instead of
	 * building a new one.
	 */
	private View headerView;
	private ImageView qt_q_ans_img_face;
	private TextView qt_q_ans_txt_name;
	private TextView qt_q_ans_txt_qid;
	private TextView qt_q_ans_txt_praisenum;
	private ImageView qt_q_ans_img_praise;
	private RelativeLayout qt_q_ans_plate_praise;
	private TextView qt_edit_q_ans_content;
	private ImageView qt_img_q_ans_img;
	private LinearLayout qt_plate_ans_numcomment;
	private TextView qt_edit_q_ans_time;
	private TextView qt_txt_ans_numcomment;
	
	private TextView qt_edit_q_ans_report;
	private String title = "";
	
	/**
	 * Must be present before onPrepareData runs, because getListDate and doSend read
	 * answer.getId() without a null check.
	 */
	AnswerListModel answer;
	
	LinearLayout qt_plate_input;
	EditText qt_edit_input_content;
	Button qt_btn_input_send;
	
	/**
	 * Target of the current reply: both empty means the comment goes to the answer itself.
	 * onItemClick sets them, and doSend clears them when the prefix was edited away or after a
	 * successful send.
	 */
	private String cUId = "";
	private String cUName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isFullActivity = true;
		this.setNeedEmptyView(false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		// Extras are read before super.init so that title and answer are already set for anything
		// the base init triggers; addListHeaderAndFooter builds nothing while answer is null.
		Intent i = getIntent();
		if(i != null){
			title = i.getStringExtra("title");
			answer = (AnswerListModel) i.getSerializableExtra("answer");
		}
		super.init();
		
		//底部输入框
		qt_plate_input = (LinearLayout) rootView.findViewById(getId("qt_plate_input"));
		qt_edit_input_content = (EditText) rootView.findViewById(getId("qt_edit_input_content"));
		qt_btn_input_send = (Button) rootView.findViewById(getId("qt_btn_input_send"));
		qt_btn_input_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});
		
		// Only the end-pull mode is enabled, so the pull-up callback is the one the gesture
		// drives.
		getPullToRefreshListView().setMode(Mode.PULL_FROM_END);
		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getListDate(upPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is advanced before the request, so from page 1 the next pull
				// asks for page 2, then 3, and so on.
				curPage += 1;
				getListDate(curPage);
			}
		});
		
		mAdapterView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView absList,int state) {
            }

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Acts only while the last visible row is more than one row short of the end. For
				// example, first 3, visible 5, total 10 gives 8 < 9, which acts; with total 9 it
				// gives 8 < 8, so near the bottom the bar is left alone.
				if(firstVisibleItem + visibleItemCount < totalItemCount -1){
					if(qt_plate_input != null){
						// A growing first index (scrolling down) hides the bar and a shrinking one
						// shows it; an equal index does nothing. oldFirstVisibleItem is only
						// updated in the handler.
						if(oldFirstVisibleItem < firstVisibleItem){
							sendMessage(MSG_HIDE_INPUT, firstVisibleItem, oldFirstVisibleItem);
						}else if(oldFirstVisibleItem > firstVisibleItem){
							sendMessage(MSG_SHOW_INPUT, firstVisibleItem, oldFirstVisibleItem);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onRefreshTopbar() {
		setTopbarTitle(title);
		setTopbarImgBack();
	}
	
	@Override
	public void onPrepareData() {
		getListDate(1);
	}
	
	/**
	 * Positions count header rows, so subtracting the header count gives the index into mObjects.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int headerCount = getListView().getHeaderViewsCount();
		if((mObjects != null) && (position - headerCount < mObjects.size())){
			CommentListModel model = (CommentListModel)mObjects.get(position - headerCount);
			String tmpId = model.getUid();
			String tmpName = model.getNickname();
			
			// Rewrites the prefix in the input box: the old target's prefix is dropped if it
			// differs, then the new prefix is added, or removed if it is already there. For
			// example, "reply:Ann hi" followed by a tap on Bob gives "reply:Bob hi", and tapping
			// Bob again gives just "hi"; doSend then sees no prefix and clears the target.
			String strPre1 = getPrefix(cUName);
			String strPre2 = getPrefix(tmpName);
			
			String value = qt_edit_input_content.getText().toString();
			if(!StringUtils.isNull(strPre1) && !strPre2.equals(strPre1)){
				if(value.startsWith(strPre1)){
					value = value.substring(strPre1.length());
				}
			}
			String before = "";
			if(value.startsWith(strPre2)){
				value = value.substring(strPre2.length());
			}else{
				before = strPre2;
			}
			value = before+value;
			
			cUName = tmpName;
			cUId = tmpId;
			
			if(qt_plate_input.getVisibility() != View.VISIBLE){
				qt_plate_input.setVisibility(View.VISIBLE);
			}
			qt_edit_input_content.setText(value);
			qt_edit_input_content.requestFocus();
			qt_edit_input_content.setSelection(value.length());
			showKeyBoard(qt_edit_input_content);
		}
	}
	
	@Override
	protected boolean isSameObj(Object oldObj, Object newObj) {
		// The base class counts two comments as the same entry when their ids are equal.
		return (((CommentListModel)oldObj).getId().equals(((CommentListModel)newObj).getId()));
	}
	
	final void getListDate(final int page) {
		// The spinner is shown only while the list is empty, so paging does not cover comments
		// already on screen.
		if((mObjects == null) || (mObjects.size() <= 0)){
			sendMessage(SHOW_PROGRESS);
		}
		
		// Plain form parameters, unlike doSend, which encrypts its parameter string.
		String p = "aid="+answer.getId();
		p += "&p="+page;
		QTPostRequest req = new QTPostRequest(RequestConstant.getCommentListUrl(),p) {
			@Override
			protected void onSuccess(Map datamap) {//{'msg':,'data':}
				String data;
				if(!StringUtils.isNull((data = (String)datamap.get("data")))){
					// Stored on every list response; updatePraiseUI reads it when onRefresh runs.
					ispraise = JsonUtils.getValue(data, "ispraise");//0:未点赞 1:已点赞
					String comments = JsonUtils.getValue(data, "comments");
					// The entries are cleared and then replaced by the parsed page; an empty
					// comments field leaves them empty, while an empty data field leaves the
					// previous entries untouched.
					if(mEntries != null){
						mEntries.clear();
					}
					if(!StringUtils.isNull(comments)){
						mEntries = (ArrayList) JsonUtils.bindDataList(comments, CommentListModel.class);
					}
				}
				// The page picks the message: 1 gives REFRESH, 0 (the reload after a send) gives
				// REFRESH_DOWN_SUCCESS, and 2 or more gives REFRESH_UP_SUCCESS.
				if (page == 1) {
					sendMessage(REFRESH);
				} else if (page <= 0) {
					sendMessage(REFRESH_DOWN_SUCCESS);
				} else {
					sendMessage(REFRESH_UP_SUCCESS);
				}
				sendMessage(REMOVE_PROGRESS);
			}
			@Override
			protected void onFailure(Map result) {
				sendMessage(REMOVE_PROGRESS);
				// The server's own message is shown when present, and a generic failure string
				// otherwise.
				if(result != null && result.get("msg") != null){
					ToastUtil.showToast(mContext, ""+result.get("msg"));//real msg
				}else{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		};
		QTRequestExecutor.doAsync(req);
	}
	
	//refresh list view
	@Override
	public void onRefresh() {
		// After the base refresh, the praise icon and its click action are brought in line with
		// the ispraise value from the latest response.
		super.onRefresh();
		updatePraiseUI();
	}
	
	@Override
	public void onRefreshList() {
		super.onRefreshList();
		
		if(qt_txt_ans_numcomment != null){
			// The count shown is the larger of the cached count and the number of loaded comments;
			// for example, "3" cached with 5 loaded shows 5. The result is written back to answer.
			int tmpcount = StringUtils.str2Int(answer.getNumcomment(), 0);
			if(mObjects != null && mObjects.size() > tmpcount){
				tmpcount = mObjects.size();
			}
			answer.setNumcomment(String.valueOf(tmpcount));
			if(!StringUtils.isNull(answer.getNumcomment())){
				qt_txt_ans_numcomment.setText(answer.getNumcomment());//回复数
			}
		}
		if((mObjects != null) && (mObjects.size() > 0)){
			// The header takes list position 0, so position mObjects.size() is the last comment;
			// this scrolls to the newest entry.
			getListView().setSelection(mObjects.size());
		}
	}
	
	//add list header view and footer view
	@Override
	protected void addListHeaderAndFooter() {
		// Builds the header once from answer; the views are kept in fields because onRefreshList
		// and onHandleMessage update them later.
		if((headerView == null) && (answer != null)){
			headerView = mLayoutInflater.inflate(getLayoutId("qtqusansdetail_header"), null, false);
			
			qt_q_ans_img_face = (ImageView)headerView.findViewById(getId("qt_q_ans_img_face"));
			qt_q_ans_img_face.setTag(answer.getUid());
			qt_q_ans_img_face.setOnClickListener(mFaceClick);
			qt_q_ans_txt_name = (TextView)headerView.findViewById(getId("qt_q_ans_txt_name"));
			qt_q_ans_txt_qid = (TextView)headerView.findViewById(getId("qt_q_ans_txt_qid"));
			qt_q_ans_img_praise = (ImageView) headerView.findViewById(getId("qt_q_ans_img_praise"));
			qt_q_ans_txt_praisenum = (TextView)headerView.findViewById(getId("qt_q_ans_txt_praisenum"));
			qt_q_ans_plate_praise = (RelativeLayout)headerView.findViewById(getId("qt_q_ans_plate_praise"));
			
			qt_edit_q_ans_report = (TextView)headerView.findViewById(getId("qt_edit_q_ans_report"));
			if(qt_edit_q_ans_report != null){
				qt_edit_q_ans_report.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(mContext,QTReportActivity.class);
						// Passes the target type and the answer id as strings to the report
						// screen.
						i.putExtra("targetid", "2");
						i.putExtra("targetvalue", answer.getId()+"");
						QTMainActivity.getInstance().startFullIntent(i);
					}
				});
			}
			
			// The uid stored in the face view's tag is what mFaceClick reads.
			ImageLoader.getInstance().displayImage(answer.getFace_url(), qt_q_ans_img_face,circularOptions);
			qt_q_ans_txt_name.setText(answer.getNickname());
			qt_q_ans_txt_qid.setText("QTID:"+answer.getUid());
			qt_q_ans_txt_praisenum.setText(answer.getNumpraise());
			// This first listener always praises; updatePraiseUI replaces it once ispraise is
			// known.
			qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doPraise(answer.getId());
				}
			});
			
			qt_edit_q_ans_content = (TextView)headerView.findViewById(getId("qt_edit_q_ans_content"));
			qt_img_q_ans_img = (ImageView)headerView.findViewById(getId("qt_img_q_ans_img"));
			qt_edit_q_ans_content.setText(answer.getBody());
			qt_plate_ans_numcomment = (LinearLayout)headerView.findViewById(getId("qt_plate_ans_numcomment"));
			qt_edit_q_ans_time = (TextView)headerView.findViewById(getId("qt_edit_q_ans_time"));//yyyy/MM/dd
			qt_txt_ans_numcomment = (TextView)headerView.findViewById(getId("qt_txt_ans_numcomment"));//回复数
			
			if(!StringUtils.isNull(answer.getDtime())){
				// Dtime is taken as seconds and scaled to milliseconds; a non-numeric or zero
				// value leaves the date blank.
				long addtime = StringUtils.str2Long(answer.getDtime(), 0L) * 1000L;
				if(addtime > 0){
					CharSequence dformat = DateFormat.format("yyyy/MM/dd", addtime);
					String stime = dformat.toString();
					qt_edit_q_ans_time.setText(stime);
				}
			}
			
			if(!StringUtils.isNull(answer.getNumcomment())){
				qt_txt_ans_numcomment.setText(answer.getNumcomment());//回复数
			}
			
			// The tag carries a ShowImgModel that mShowImgClick reads to open the large image; an
			// answer with no picture hides the image view.
			if(!StringUtils.isNull(answer.getPic1_url())){
				ImageLoader.getInstance().displayImage(answer.getPic1_url(), qt_img_q_ans_img, picHeightOptions);
				//显示大图
				ShowImgModel sModel = new ShowImgModel();
				sModel.setImgs(answer.getPic1_url());
				sModel.setContents(answer.getBody());
				qt_img_q_ans_img.setTag(sModel);
				qt_img_q_ans_img.setOnClickListener(mShowImgClick);
			}else{
				qt_img_q_ans_img.setVisibility(View.GONE);
			}
			// Tapping the comment count only focuses the input, which keeps any reply prefix
			// already typed.
			qt_plate_ans_numcomment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(qt_edit_input_content != null){
						qt_edit_input_content.requestFocus();
						qt_edit_input_content.setSelection(qt_edit_input_content.getText().length());
						showKeyBoard(qt_edit_input_content);
					}
				}
			});
		}
		getListView().addHeaderView(headerView, null, false);
	}
	
	/**
	 * Swaps both the icon and the click action: when already praised, a tap only shows a toast.
	 * Any value other than "1", including the empty value before the first load, counts as not
	 * praised.
	 */
	protected void updatePraiseUI(){
		if(qt_q_ans_plate_praise != null){
			if("1".equals(ispraise)){//1：已经喜欢
				qt_q_ans_img_praise.setImageResource(getDrawableId("qt_icon_numpraise_c"));
				qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.showToast(mContext, getStringId("qt_string_ispraised"));
					}
				});
			}else{//0:未喜欢
				qt_q_ans_img_praise.setImageResource(getDrawableId("qt_icon_numpraise"));
				qt_q_ans_plate_praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doPraise(answer.getId());
					}
				});
			}
		}
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per new row and kept in a ViewHolder tag so that recycled rows
		// skip findViewById.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_comment"), null, false);// No root
			viewHolder = new ViewHolder();
			viewHolder.qt_plate_c_item = (LinearLayout)convertView.findViewById(getId("qt_plate_c_item"));
			viewHolder.qt_img_c_user_face = (ImageView)convertView.findViewById(getId("qt_img_c_user_face"));
			viewHolder.qt_txt_c_name = (TextView)convertView.findViewById(getId("qt_txt_c_name"));
			viewHolder.qt_img_c_user_sex = (ImageView)convertView.findViewById(getId("qt_img_c_user_sex"));
			viewHolder.qt_txt_c_time = (TextView)convertView.findViewById(getId("qt_txt_c_time"));
			viewHolder.qt_txt_c_floor = (TextView)convertView.findViewById(getId("qt_txt_c_floor"));
			viewHolder.qt_txt_c_item_content = (TextView)convertView.findViewById(getId("qt_txt_c_item_content"));	
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Set on every bind because a recycled row keeps its old background; only position 0 gets
		// the first-row drawable.
		if(position == 0){
			viewHolder.qt_plate_c_item.setBackground(getDrawableImg(getDrawableId("qt_cc_com_bg")));//第一条
		}else{
			viewHolder.qt_plate_c_item.setBackgroundColor(mContext.getResources().getColor(getColorId("qt_color_bg_grey2")));
		}
			
		if((mObjects != null) && (position < mObjects.size())){
			CommentListModel model = (CommentListModel)mObjects.get(position);
			
			//用户头像
			ImageLoader.getInstance().displayImage(model.getFace_url(), viewHolder.qt_img_c_user_face, circularOptions);
			viewHolder.qt_img_c_user_face.setTag(model.getUid());
			viewHolder.qt_img_c_user_face.setOnClickListener(mFaceClick);
			
			// Only "1" selects the woman icons; any other value, empty included, shows the man
			// icons.
			if("1".equals(model.getSex())){
				viewHolder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_woman"));
				viewHolder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_woman"));
			}else{
				viewHolder.qt_img_c_user_sex.setBackgroundResource(getDrawableId("qt_icon_sex_bg_man"));
				viewHolder.qt_img_c_user_sex.setImageResource(getDrawableId("qt_icon_sex_man"));
			}
			viewHolder.qt_txt_c_time.setText(DateFormatUtils.getDTime(model.getDtime()));
			viewHolder.qt_txt_c_floor.setText(model.getF()+getString(getStringId("qt_string_floor")));//层
			// HTML is built from the escaped nickname prefix plus the escaped body, so user text
			// cannot add markup when Html.fromHtml parses it.
			String tmpcontent = getComHtmlStr(model.getNickname(), model.getCnickname());
			tmpcontent = tmpcontent+htmlText(model.getBody());
			viewHolder.qt_txt_c_item_content.setText(Html.fromHtml(tmpcontent));
		}
		return convertView;
	}
	
	//评论内容前的昵称部分
	private String getComHtmlStr(String nickname,String cnickname){
		// format1 takes only the author; format2 takes the author and the replied-to nickname.
		String result = "";
		if(StringUtils.isNull(cnickname)){
			result = String.format(getString(getStringId("qt_string_replay_format1")), htmlText(nickname));
		}else{
			result = String.format(getString(getStringId("qt_string_replay_format2")), htmlText(nickname),htmlText(cnickname));
		}
		return result;
	}
	
	private static String htmlText(String text){
		// String.valueOf turns null into the text "null" before escaping.
		return TextUtils.htmlEncode(String.valueOf(text));
	}
	
	//回复:xxx+空格;
	protected String getPrefix(String username){
		// Returns empty for a null or empty name, so callers can test the result with
		// StringUtils.isNull.
		if(!StringUtils.isNull(username)){
			return getString(getStringId("qt_string_reply"))+":"+username+" ";
		}
		return "";
	}
	
	
	class ViewHolder{
		LinearLayout qt_plate_c_item;
		ImageView qt_img_c_user_face;
		TextView qt_txt_c_name;
		ImageView qt_img_c_user_sex;
		TextView qt_txt_c_time;
		TextView qt_txt_c_floor;
		TextView qt_txt_c_item_content;
	}
	
	
	/******************************************发送信息内容*************************************************/
	protected static final int MSG_ANS_PRAISE_SUCCESS = 2002;
	protected static final int MSG_SEND_SUCCESS = 2003;
	
	public static final int MSG_SHOW_INPUT = 2005;
	public static final int MSG_HIDE_INPUT = 2006;
	
	/**
	 * The last first-visible index the handler acted on, and a flag that blocks a new slide while
	 * one is running.
	 */
	int oldFirstVisibleItem = 0;
	boolean isAniming = false;
	
	@Override
	protected void onHandleMessage(Message msg) {
		// The base class handles its own message codes first.
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_ANS_PRAISE_SUCCESS:
			if(answer != null){
				// The count is bumped locally without a refetch: "12" becomes 13, and a
				// non-numeric value becomes 1.
				int tmpcount = StringUtils.str2Int(answer.getNumpraise(), 0);
				tmpcount = tmpcount+1;
				answer.setNumpraise(String.valueOf(tmpcount));
				qt_q_ans_txt_praisenum.setText(String.valueOf(tmpcount));//点赞数
				
				ispraise = "1";//0:未点赞 1:已点赞
				updatePraiseUI();
			}
			break;
		case MSG_SEND_SUCCESS:
			if(answer != null){
				// The cached count is raised, the reply target is cleared, and page 0 is reloaded;
				// onRefreshList then shows the larger of this count and the loaded size.
				int tmpcount = StringUtils.str2Int(answer.getNumcomment(), 0);
				tmpcount = tmpcount+1;
				answer.setNumcomment(String.valueOf(tmpcount));
			}
			
			cUName = "";
			cUId = "";
			
			getListDate(0);
			break;
			
		case MSG_SHOW_INPUT://msg.arg1 = firstVisibleItem
			if(!isAniming){
				// arg1 carries the firstVisibleItem passed in onScroll.
				int firstVisibleItem = msg.arg1;
				if(qt_plate_input != null && qt_plate_input.getVisibility() != View.VISIBLE){
					Animation inAnimation = inAnimation();
					// 动画只在可见的view上运行，先显示再滑入
					qt_plate_input.setVisibility(View.VISIBLE);
					qt_plate_input.startAnimation(inAnimation);
					inAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							isAniming = true;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							if(qt_plate_input.getVisibility() != View.VISIBLE){
								qt_plate_input.setVisibility(View.VISIBLE);//显示底部输入框
							}
							oldFirstVisibleItem = firstVisibleItem;
							isAniming = false;
						}
					});
				}else{
					// The bar is already visible, so only the index is recorded.
					oldFirstVisibleItem = firstVisibleItem;
				}
			}
			break;
		case MSG_HIDE_INPUT:
			if(!isAniming){
				int firstVisibleItem = msg.arg1;
				// The bar stays visible while sliding out and is set GONE only when the animation
				// ends.
				if(qt_plate_input != null && qt_plate_input.getVisibility() != View.GONE){
					Animation outAnimation = outAnimation();
					qt_plate_input.startAnimation(outAnimation);
					outAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							isAniming = true;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							if(qt_plate_input.getVisibility() != View.GONE){
								qt_plate_input.setVisibility(View.GONE);//隐藏底部输入框
							}
							oldFirstVisibleItem = firstVisibleItem;
							isAniming = false;
						}
					});
				}else{
					oldFirstVisibleItem = firstVisibleItem;
				}
			}
			break;
		}
	}
	
	
	//发送评论
	final void doSend(){
		String content = qt_edit_input_content.getText().toString();
		// If the box no longer starts with the target's prefix, the user removed it, so the
		// comment goes to the answer instead.
		String checkPre = getPrefix(cUName);
		if(!StringUtils.isNull(checkPre)){
			if(!content.startsWith(checkPre)){
				cUName = "";
				cUId = "";
			}
		}
		String strPre = getPrefix(cUName);
		
		// Text must be longer than the prefix, so a box holding only "reply:Ann " is rejected with
		// the empty-content toast.
		if(!StringUtils.isNull(content) && content.length() > strPre.length()){
			hideKeyboard(qt_edit_input_content);
			qt_edit_input_content.setText("");//清空内容
			if(strPre.length() > 0){
				content = content.substring(strPre.length());//跳过...
			}
			
			sendMessage(SHOW_PROGRESS);
			String p = "aid="+answer.getId();//aid
			// Body and cuid are URL-encoded through EncoderUtil; cuid 0 means no reply target.
			p += "&body="+EncoderUtil.encode(content);//body
			if(!StringUtils.isNull(cUId)){
				p += "&cuid="+EncoderUtil.encode(cUId);//cUId
			}else{
				p += "&cuid=0";//cUId
			}
			
			String cipherText = "";
			try {
				// The whole parameter string is passed through DESUtil.des3encrypt with
				// Config.RANDOM_KEY, and the result is posted as the request body.
				cipherText = DESUtil.des3encrypt(p,Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			QTPostRequest req = new QTPostRequest(RequestConstant.getCommentAddUrl(),cipherText) {
				@Override
				protected void onSuccess(Map result) {
					sendMessage(REMOVE_PROGRESS);
					if(result != null && result.get("msg") != null){
						ToastUtil.showToast(mContext, ""+result.get("msg"));
					}else{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					// The handler's MSG_SEND_SUCCESS branch bumps the count and reloads the list.
					sendMessage(MSG_SEND_SUCCESS);
				}
				@Override
				protected void onFailure(Map result) {
					sendMessage(REMOVE_PROGRESS);
					if(result != null && result.get("msg") != null){
						ToastUtil.showToast(mContext, ""+result.get("msg"));
					}else{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			};
			QTRequestExecutor.doAsync(req);
		}else{
			ToastUtil.showToast(mContext, getStringId("qt_string_content_empty"));
		}
	}
	
	/**
	 * "1" after the answer is praised; set from list responses and after a successful praise.
	 */
	String ispraise = "";
	//点赞
	final void doPraise(final String aId){
		// No id means no request and no spinner.
		if(StringUtils.isNull(aId)){
			return;
		}

		sendMessage(SHOW_PROGRESS);
		String p = "aid="+aId;//aid
		QTPostRequest req = new QTPostRequest(RequestConstant.getAnsPraiseUrl(),p) {
			@Override
			protected void onSuccess(Map result) {
				sendMessage(REMOVE_PROGRESS);
				if(result != null && result.get("msg") != null){
					ToastUtil.showToast(mContext, ""+result.get("msg"));
				}else{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
				}
				// The handler raises the praise count and marks the answer as praised.
				sendMessage(MSG_ANS_PRAISE_SUCCESS,aId);
			}
			@Override
			protected void onFailure(Map result) {
				sendMessage(REMOVE_PROGRESS);
				if(result != null && result.get("msg") != null){
					ToastUtil.showToast(mContext, ""+result.get("msg"));
				}else{
					ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
				}
			}
		};
		QTRequestExecutor.doAsync(req);
	}
	
	
	//layout animation
	protected Animation inAnimation() {
		// Slides from one own-height below its place up to rest over 200 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	protected Animation outAnimation() {
		// Slides from rest down by its own height over 200 ms; the handler sets GONE when it ends.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}

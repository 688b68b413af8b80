/*
 * Lets the user pick a report category from a list read out of the SDK config, then submit a
 * report on the target passed in the launching Intent. onCreate parses the "report" entry of the
 * config's conf0 into ReportModel rows and preselects the first one. Taps toggle ids in currentId,
 * which getItemView reads to draw each row's selection icon. The topbar's complete button runs
 * doReport, which posts the first selected category with targetid and targetvalue, encrypted, and
 * closes the screen on success.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.ReportModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTReportActivity extends BasePullToRefreshActivity {

	/**
	 * Selected category ids, each wrapped as "###"+id+"###" and joined end to end; an empty string
	 * means nothing is selected.
	 */
	private String currentId="";
	
	private String targetid="";
	private String targetvalue="";
	
	SdkConfigModel mSdkConfigModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity=true;
		super.onCreate(savedInstanceState);
		Intent mIntent=getIntent();
		if(mIntent!=null){
			targetid=mIntent.getStringExtra("targetid");
			targetvalue=mIntent.getStringExtra("targetvalue");
		}
		// Pull-to-refresh is turned off because the list comes from the local config rather than a
		// paged request.
		getPullToRefreshListView().setMode(
				PullToRefreshBase.Mode.DISABLED);
		mSdkConfigModel=ObtaVan.getSdkConfig(this);
		if(mSdkConfigModel!=null){
			String conf0Str=JsonUtils.getValue(mSdkConfigModel.getConf0(), "report");
			if(mEntries!=null){
				mEntries.clear();
			}
			if(!StringUtils.isNull(conf0Str)){
				mEntries = (ArrayList) JsonUtils.bindDataList(conf0Str,
						ReportModel.class);
				if(mEntries!=null&&mEntries.size()>0){
					ReportModel mReportModel=(ReportModel) mEntries.get(0);
					// The first category starts out selected, so a report can be sent without any
					// tap.
					currentId="###"+mReportModel.getId()+"###";
				}
			}
		}
		// onPrepareData loads nothing, so the list is refreshed here once mEntries is filled.
		sendMessage(REFRESH);
	}	

	@Override
	public void onPrepareData() {
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(getString(getStringId("qt_string_report")));
		setTopbarFunc(getString(getStringId("qt_string_complete_setting")),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReport();
			}
		});
	}
	final void doReport(){
		// Deselecting every row leaves currentId empty, and that case is stopped here before any
		// request is made.
		if(StringUtils.isNull(currentId)){
			ToastUtil.showToast(mContext, getString(getStringId("qt_string_report_type_empty")));
			return;
		}

		// Splitting with -1 keeps the empty strings between adjacent markers: "###3######5###"
		// gives "", "3", "", "5", "", so the loop below picks 3, the earliest id still selected.
		String[] currentIds=currentId.split("###",-1);
		if(currentIds!=null&&currentIds.length>0){
			String catid="";
			for(int i=0;i<currentIds.length;i++){
				if(!StringUtils.isNull(currentIds[i])){
					catid=currentIds[i];
					break;
				}
			}
			sendMessage(SHOW_PROGRESS);
			String pList="catid="+catid+"&targetid="+targetid+"&targetvalue="+targetvalue;
			String encryptPList="";
			try {
				encryptPList = DESUtil.des3encrypt(pList, Config.RANDOM_KEY);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QTPostRequest postRequest=new QTPostRequest(RequestConstant.getReportUrl(),encryptPList){
				@Override
				protected void onSuccess(Map ExDataMap) {
					sendMessage(REMOVE_PROGRESS);
					if(ExDataMap!=null&&ExDataMap.get("msg")!=null){
						ToastUtil.showToast(mContext, ExDataMap.get("msg")+"");
					}else{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
					}
					// Success closes the screen; on failure the screen stays open with the
					// selection intact.
					doBack();
				}
				
				@Override
				protected void onFailure(Map ExDataMap) {
					sendMessage(REMOVE_PROGRESS);
					if(ExDataMap!=null&&ExDataMap.get("msg")!=null){
						ToastUtil.showToast(mContext, ExDataMap.get("msg")+"");
					}else{
						ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
					}
				}
			};
			QTRequestExecutor.doAsync(postRequest);
		}else{
			ToastUtil.showToast(mContext, getString(getStringId("qt_string_report_type_empty")));
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerViewsCount=this.getListView().getHeaderViewsCount();
		// The list position counts header views, so they are subtracted before indexing mObjects.
		if(mObjects!=null&&position-headerViewsCount< mObjects.size()){
			ReportModel mReportModel=(ReportModel) mObjects.get(position-headerViewsCount);
			String mCurrentId="###"+mReportModel.getId()+"###";
			// A tap toggles the row: its wrapped id is removed if present and appended otherwise,
			// then REFRESH_LIST redraws the icons.
			if(currentId.indexOf(mCurrentId)>=0){
				currentId=currentId.replace(mCurrentId, "");
			}else{
				currentId=currentId+mCurrentId;
			}
			sendMessage(REFRESH_LIST);
		}
		
	}


	@Override
	protected boolean isSameObj(Object obj1, Object obj2) {
		// No two entries are treated as the same.
		return false;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					getLayoutId("qt_list_item_normal"), null, false);
			mViewHolder = new ViewHolder();
			mViewHolder.qt_img_item_icon=(ImageView) convertView.findViewById(getId("qt_img_item_icon"));
			mViewHolder.qt_item_img_flag=(ImageView) convertView.findViewById(getId("qt_item_img_flag"));
			// Icon and flag are hidden once, at inflation, because no report row uses them, and
			// recycled views keep that state.
			mViewHolder.qt_img_item_icon.setVisibility(View.GONE);
			mViewHolder.qt_item_img_flag.setVisibility(View.GONE);
			mViewHolder.qt_txt_item_title2=(TextView) convertView.findViewById(getId("qt_txt_item_title2"));
			mViewHolder.qt_img_item_func=(ImageView) convertView.findViewById(getId("qt_img_item_func"));
			mViewHolder.qt_txt_item_title2.setVisibility(View.VISIBLE);
			mViewHolder.qt_img_item_func.setVisibility(View.VISIBLE);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (mObjects != null && position < mObjects.size()) {
			ReportModel mReportModel=(ReportModel) mObjects.get(position);
			mViewHolder.qt_txt_item_title2.setText(mReportModel.getName());
			String mCurrentId="###"+mReportModel.getId()+"###";
			// The wrapped form prevents partial matches: "###1###" is not found in "###12###".
			if(currentId.indexOf(mCurrentId)>=0){
				mViewHolder.qt_img_item_func.setImageResource(getDrawableId("qt_icon_selected"));
			}else{
				mViewHolder.qt_img_item_func.setImageResource(getDrawableId("qt_icon_unselected"));
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView qt_img_item_icon;
		ImageView qt_item_img_flag;
		TextView qt_txt_item_title2;
		ImageView qt_img_item_func;
	}
}

/*
 * Shows a two-row score comparison: one row for the player (the "my" fields) and one for the other
 * user, both filled from the ScoreAnimModel passed in the intent. onCreate works out the screen
 * size and row geometry before super.onCreate, because init sizes the shine gradient from view_w.
 * initView fills the two rows and places them, the shine views and the share icons on rootView,
 * all hidden, then posts START_ANIM after one second. START_ANIM swaps the two rows over one
 * second, and its end posts START_ANIM2. START_ANIM2 reveals the shine views and share icons and
 * spins the shines without end until onDestroy cancels set2.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.ScoreAnimModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.share.ShareApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.svg.CustomShapeSquareImageView;

import java.util.ArrayList;

public class QTScoreResultActivity extends BaseActivity implements OnClickListener{
    private RelativeLayout qt_plate_rank_1, qt_plate_rank_2;
    private ImageView share1,share2,qt_score_close;
	/**
	 * Starts empty, so the unit lookup in initView finds nothing unless onCreate replaces this
	 * with the list parsed from the SDK config.
	 */
	ArrayList<RankConfigModel> rankConfs = new ArrayList<RankConfigModel>(1);
	ScoreAnimModel model;

    /**
     * Message codes for onHandleMessage, not durations.
     */
    public static final int START_ANIM = 1500;
    public static final int START_ANIM2 = 3000;
    public static AnimatorSet animation = new AnimatorSet();

    /**
     * Length of the row-swap animation; initView also uses it as the delay before START_ANIM is
     * posted.
     */
    private static final long DURATION_ANIM1 = 1000;
    /**
     * Time for one full turn of each shine view; the turns repeat without end.
     */
    private static final long DURATION_ANIM2 = 3000;
    
    private CustomShapeSquareImageView shineView;
    private CustomShapeSquareImageView shineView2;
    
    /**
     * Defaults only; onCreate overwrites both with the display metrics, swapped when needed.
     */
    int screenW = 480;
    int screenH = 800;
    /**
     * Row size and the two row corners, in pixels, worked out in onCreate and read by init,
     * initView and the START_ANIM animation.
     */
    int view_w = 0;
    int view_h = 0;
    int startx = 0;
    int starty = 0;
    int endx = 0;
    int endy = 0;
    
    AnimatorSet set = new AnimatorSet();
    AnimatorSet set2 = new AnimatorSet();
    
    @Override
    protected void onHandleMessage(Message msg) {
    	super.onHandleMessage(msg);
    	switch (msg.what) {
    	// Shows both rows and moves them across each other. Row 2 travels from (startx, starty) to
    	// (endx, endy), and row 1 does the reverse. Any earlier set is cancelled first so that two
    	// sets never drive the same translation properties at once.
    	case START_ANIM: {
    		qt_plate_rank_1.setVisibility(View.VISIBLE);
    		qt_plate_rank_2.setVisibility(View.VISIBLE);
    		if(set!=null){
    			set.cancel();
    		}
    		set = new AnimatorSet();
    		set.playTogether(
    				ObjectAnimator.ofFloat(qt_plate_rank_2, "translationX", startx, endx),
    				ObjectAnimator.ofFloat(qt_plate_rank_2, "translationY", starty, endy),
    				ObjectAnimator.ofFloat(qt_plate_rank_1, "translationX", endx, startx),
    				ObjectAnimator.ofFloat(qt_plate_rank_1, "translationY", endy, starty)
    				);
            set.setDuration(DURATION_ANIM1).start();
            // The listener is added after start(), but it still gets onAnimationEnd. That callback
            // chains into START_ANIM2, so the shine only begins once the swap has finished.
            set.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					sendMessage(START_ANIM2);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
            set.setInterpolator(new LinearInterpolator());
            break;
    	}
    	case START_ANIM2:{
    		// onDestroy sets the shine views to null, so a START_ANIM2 still queued after destroy
    		// does nothing here.
    		if(shineView!=null&&shineView2!=null){
	    		shineView.setVisibility(View.VISIBLE);
	    		shineView2.setVisibility(View.VISIBLE);
	    		share1.setVisibility(View.VISIBLE);
	    		share2.setVisibility(View.VISIBLE);
	    		if(set2!=null){
	    			set2.cancel();
	    		}
	    		set2 = new AnimatorSet();

	            // The two shine views turn in opposite directions at the same speed, one from 0 to
	            // 360 and the other from 0 to -360. They loop forever with a linear interpolator,
	            // so each turn has a constant speed.
	            ObjectAnimator shine1 = ObjectAnimator.ofFloat(shineView, "rotation", 0, 360);
	            shine1.setDuration(DURATION_ANIM2);
	            shine1.setRepeatCount(ObjectAnimator.INFINITE);
	            shine1.setInterpolator(new LinearInterpolator());

	            ObjectAnimator shine2 = ObjectAnimator.ofFloat(shineView2, "rotation", 0, -360);
	            shine2.setDuration(DURATION_ANIM2);
	            shine2.setRepeatCount(ObjectAnimator.INFINITE);
	            shine2.setInterpolator(new LinearInterpolator());

	    		set2.playTogether(shine1,shine2);
	    		set2.start();    			
    		}
    		break;
    	}
    	}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    isFullActivity = true;
		isSingleActivity = true;
	    // Screen geometry has to be ready before super.onCreate, because everything that runs from
	    // there on reads view_w and the corner fields.
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    int w_screen = dm.widthPixels;
	    int h_screen = dm.heightPixels;

	    LogDebugger.info("initLayoutWH", "widthPixels "+w_screen+" heightPixels "+h_screen+" "+ObtaVan.QTScreenOrientation);
		screenW = w_screen;
		screenH = h_screen;
		// In landscape the larger side must be the width, so if the metrics report portrait sizes
		// the two values are swapped in place with XOR. For example, W=480 and H=800 become W=800
		// and H=480 after the three steps.
		if(ObtaVan.QTScreenOrientation.equals("landscape")){
		    if(screenW<screenH){
		    	screenW = screenW ^ screenH;
		    	screenH = screenW ^ screenH;
		    	screenW = screenW ^ screenH;
		    }
		}
		view_h = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_item_height"));

		//计算位置
		if(ObtaVan.QTScreenOrientation.equals("landscape")){
			// Example for landscape 800x480 with view_h=100: view_w=400, startx=80,
			// starty=160-50=110, endx=800-80-400=320, endy=320-50=270. The rows sit centred on the
			// one-third and two-thirds heights, and both are 80 px from their near edge.
			view_w = screenW / 2;
			startx = screenW / 10;
			starty = screenH * 1 / 3 - view_h / 2;
			endx = screenW - startx - view_w;
			endy = screenH * 2 / 3 - view_h / 2;
		}else{
			// Example for portrait 480x800: view_w=320-20=300, startx=48, starty=266,
			// endx=480-48-300=132, endy=533-view_h. Here the row tops, not the row centres, sit on
			// the thirds.
			view_w = screenW * 2 / 3 - 2 * 10;
			startx = screenW / 10;
			starty = screenH / 3;
			endx = screenW - startx - view_w;
			endy =  screenH * 2 / 3 - view_h;
			
		}
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (null != intent) {
			model = (ScoreAnimModel) intent.getSerializableExtra("model");
		}
		
		// Without a model there is nothing to show, so the activity closes before initView runs.
		if (null == model) {
			finish();
			return;
		}
		SdkConfigModel sdkconf = ObtaVan.getSdkConfig(this);
		if(null!=sdkconf){
		String confs = sdkconf.getConf3();
		if(!StringUtils.isNull(confs)){
			// Rank configs come from the SDK config's JSON. Each entry pairs an id with the unit
			// prefix that initView puts before the scores.
			rankConfs = (ArrayList<RankConfigModel>) JsonUtils.bindDataList(confs, RankConfigModel.class);
		}
		}
		initView();
	}

	@Override
	protected void init() {
		super.init();
        // Both rows are inflated from the same layout, so initView finds their children by the
        // same ids in each row.
        qt_plate_rank_1 = (RelativeLayout) mLayoutInflater.inflate(getLayoutId("qt_list_item_rank"), null, false);
        qt_plate_rank_2 = (RelativeLayout) mLayoutInflater.inflate(getLayoutId("qt_list_item_rank"), null, false);
        qt_score_close = (ImageView) rootView.findViewById(this.getId("qt_score_close"));
        qt_score_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // The same gradient serves both shine views. Its radius is view_w and its bounds are
        // 2*view_w square, which matches the size initView gives the shine views. view_w must
        // therefore already be set by onCreate.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                0xffffeec3 , 0x0fffd471, 0xfdc74b }
        );
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setGradientRadius(view_w);
        gradient.setBounds(0, 0, 2*view_w, 2*view_w);

        shineView = new CustomShapeSquareImageView(mContext, gradient,
                3, ResourceUtil.getRawId(this, "qt_shape_shine"));
        shineView2 = new CustomShapeSquareImageView(mContext, gradient,
                3, ResourceUtil.getRawId(this, "qt_shape_shine") );
	}
    
	/**
	 * Builds and places every view that the animations in onHandleMessage use. It needs the rows,
	 * the close button and the shine views from init, and the geometry from onCreate.
	 */
	protected void initView() {
		if (null == model) {
			return;
		} else {
			// 上面一层
            ImageView iv_face = (ImageView) qt_plate_rank_1.findViewById(this.getId("qt_rank_img_user_face"));
            RelativeLayout rl_plate_head = (RelativeLayout) qt_plate_rank_1.findViewById(this.getId("qt_rank_plate_user_head"));
            ImageView iv_head = (ImageView) qt_plate_rank_1.findViewById(this.getId("qt_rank_img_user_head"));
            TextView tv_ranknum = (TextView) qt_plate_rank_1.findViewById(this.getId("qt_rank_txt_user_ranknum"));
            ImageView iv_ranknumic = (ImageView) qt_plate_rank_1.findViewById(this.getId("qt_rank_img_user_ranknum"));
            Button btn_rank_action = (Button) qt_plate_rank_1.findViewById(this.getId("qt_btn_rank_action"));
            TextView tv_name = (TextView) qt_plate_rank_1.findViewById(this.getId("qt_txt_rank_name"));
            TextView tv_score = (TextView) qt_plate_rank_1.findViewById(this.getId("qt_txt_rank_score"));
            FrameLayout fl_divider = (FrameLayout) qt_plate_rank_1.findViewById(this.getId("qt_rank_item_divider"));
                // 用户头像
                String link = model.getMyface();
                ImageLoader.getInstance().displayImage(link, iv_face, circularOptions);
                // head标志
                if ("1".equals(model.getMyplace())) {
                    rl_plate_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.VISIBLE);
                    iv_ranknumic.setVisibility(View.VISIBLE);
                    iv_ranknumic.setImageResource(getDrawableId("qt_icon_ranknum1"));
                } else if ("2".equals(model.getMyplace())) {
                    rl_plate_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.GONE);
                    iv_ranknumic.setVisibility(View.VISIBLE);
                    iv_ranknumic.setImageResource(getDrawableId("qt_icon_ranknum2"));
                } else if ("3".equals(model.getMyplace())) {
                    rl_plate_head.setVisibility(View.VISIBLE);
                    iv_head.setVisibility(View.GONE);
                    iv_ranknumic.setVisibility(View.VISIBLE);
                    iv_ranknumic.setImageResource(getDrawableId("qt_icon_ranknum3"));
                } else {
                    rl_plate_head.setVisibility(View.GONE);
                    iv_head.setVisibility(View.GONE);
                    iv_ranknumic.setVisibility(View.INVISIBLE);
                    tv_ranknum.setText(model.getMyplace() + "");
                }
                
                // 隐藏分隔线
                fl_divider.setVisibility(View.INVISIBLE);
                // 用户名字
                tv_name.setText(model.getMyname() + "");
                // 排名积分
                String unitstr = "";
                // The first config whose id equals the model's rid gives the unit prefix. That
                // prefix goes before both scores below. With no match, or no configs, the scores
                // have no prefix.
                String rid = model.getRid();
            	if(null!=rankConfs&&rankConfs.size()>0){
	            	for(int i = 0 ; i < rankConfs.size() ;i++){
	            		if(rid.equals(rankConfs.get(i).getId())){
	            			unitstr = rankConfs.get(i).getUnit();
	            			break;
	            		}
	            	}
            	}
                tv_score.setText(unitstr + model.getMyscore());
                btn_rank_action.setText("");
                btn_rank_action.setBackgroundResource(getDrawableId("qt_icon_rank_up"));
                
                // 下面一层
            	ImageView iv_face2 = (ImageView) qt_plate_rank_2.findViewById(this.getId("qt_rank_img_user_face"));
                RelativeLayout rl_plate_head2 = (RelativeLayout) qt_plate_rank_2.findViewById(this.getId("qt_rank_plate_user_head"));
                ImageView iv_head2 = (ImageView) qt_plate_rank_2.findViewById(this.getId("qt_rank_img_user_head"));
                TextView tv_ranknum2 = (TextView) qt_plate_rank_2.findViewById(this.getId("qt_rank_txt_user_ranknum"));
                ImageView iv_ranknumic2 = (ImageView) qt_plate_rank_2.findViewById(this.getId("qt_rank_img_user_ranknum"));
                Button btn_rank_action2 = (Button) qt_plate_rank_2.findViewById(this.getId("qt_btn_rank_action"));
                TextView tv_name2 = (TextView) qt_plate_rank_2.findViewById(this.getId("qt_txt_rank_name"));
                TextView tv_score2 = (TextView) qt_plate_rank_2.findViewById(this.getId("qt_txt_rank_score"));
                FrameLayout fl_divider2 = (FrameLayout) qt_plate_rank_2.findViewById(this.getId("qt_rank_item_divider"));
                // 用户头像
                String link2 = model.getUserface();
                ImageLoader.getInstance().displayImage(link2, iv_face2, circularOptions);
                // head标志
                if ("1".equals(model.getUserplace())) {
                    rl_plate_head2.setVisibility(View.VISIBLE);
                    iv_head2.setVisibility(View.VISIBLE);
                    iv_ranknumic2.setVisibility(View.VISIBLE);
                    iv_ranknumic2.setImageResource(getDrawableId("qt_icon_ranknum1"));
                } else if ("2".equals(model.getUserplace())) {
                    rl_plate_head2.setVisibility(View.VISIBLE);
                    iv_head2.setVisibility(View.GONE);
                    iv_ranknumic2.setVisibility(View.VISIBLE);
                    iv_ranknumic2.setImageResource(getDrawableId("qt_icon_ranknum2"));
                } else if ("3".equals(model.getUserplace())) {
                    rl_plate_head2.setVisibility(View.VISIBLE);
                    iv_head2.setVisibility(View.GONE);
                    iv_ranknumic2.setVisibility(View.VISIBLE);
                    iv_ranknumic2.setImageResource(getDrawableId("qt_icon_ranknum3"));
                } else {
                    rl_plate_head2.setVisibility(View.GONE);
                    iv_head2.setVisibility(View.GONE);
                    iv_ranknumic2.setVisibility(View.INVISIBLE);
                    tv_ranknum2.setText(model.getUserplace() + "");
                }
                // 隐藏分隔线
                fl_divider2.setVisibility(View.INVISIBLE);
                // 用户名字
                tv_name2.setText(model.getUsername() + "");
                // 排名积分
                tv_score2.setText(unitstr + model.getUserscore());
                btn_rank_action2.setText("");
                btn_rank_action2.setBackgroundResource(getDrawableId("qt_icon_rank_down"));
                
                // The shine square is 2*view_w wide and centred on the centre of row 1's starting
                // slot. Landscape example: left=80+200-400=-120 and top=110+50-400=-240, so it
                // runs off the top-left corner.
                int shine1_left = startx + view_w/2 - view_w;
                int shine1_top = starty + view_h/2 - view_w;
                /*shine布局配置*/
                LayoutParams layoutParams3 = new LayoutParams(2*view_w, 2*view_w);
                layoutParams3.setMargins(shine1_left, shine1_top, 0, 0);
                shineView.setLayoutParams(layoutParams3);
                shineView.setVisibility(View.INVISIBLE);
                // Both shine views share one LayoutParams, so they overlap exactly and their
                // opposite turns show as one combined effect.
                shineView2.setLayoutParams(layoutParams3);
                shineView2.setVisibility(View.INVISIBLE);

                // Shines are added before the rows, so the rows are drawn on top of them.
                rootView.addView(shineView, layoutParams3);
                rootView.addView(shineView2, layoutParams3);

                LayoutParams layoutParams = new LayoutParams(view_w,view_h);
                qt_plate_rank_1.setLayoutParams(layoutParams);
                qt_plate_rank_1.setLeft(startx);
                qt_plate_rank_1.setTop(starty);
                qt_plate_rank_1.setVisibility(View.INVISIBLE);

                LayoutParams layoutParams2 = new LayoutParams(view_w,view_h);
                qt_plate_rank_2.setLayoutParams(layoutParams2);
                qt_plate_rank_2.setLeft(endx);
                qt_plate_rank_2.setTop(endy);
                qt_plate_rank_2.setVisibility(View.INVISIBLE);
                
                // Row 1 is added last, so it is drawn above row 2 where the two cross during the
                // swap.
                rootView.addView(qt_plate_rank_2, layoutParams2);
                rootView.addView(qt_plate_rank_1, layoutParams);
                
                share1 = new ImageView(this);
                share1.setImageResource(getDrawableId("qt_icon_pk_share1"));
                share1.setVisibility(View.INVISIBLE);
                share2 = new ImageView(this);
                share2.setImageResource(getDrawableId("qt_icon_pk_share2"));
                share2.setVisibility(View.INVISIBLE);
                int icon_w =  this.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "qt_img_user_size"));

                // share1 sits at the right edge of the end column, centred on row 1's starting
                // height. In landscape it moves a further 1.5 icon widths to the left.
                int shareleft = endx + view_w - icon_w;
                int sharetop = starty + view_h/2 - icon_w/2;
                if(ObtaVan.QTScreenOrientation.equals("landscape")){
                	shareleft = endx + view_w - icon_w*5/2;
                }
                LayoutParams layoutParams4 = new LayoutParams(icon_w, icon_w);
                layoutParams4.setMargins(shareleft, sharetop, 0, 0);
                
                // In portrait, share2 sits half an icon width below the first row slot. In
                // landscape it takes the spot share1 would have had without its shift, at the
                // right edge and centred on the row, so the two icons sit side by side.
                shareleft = endx + view_w - icon_w;
                sharetop = starty + view_h + icon_w/2;
                if(ObtaVan.QTScreenOrientation.equals("landscape")){
                	shareleft = endx + view_w - icon_w;
                	sharetop = starty + view_h/2 - icon_w/2;
                }
                LayoutParams layoutParams5 = new LayoutParams(icon_w, icon_w);
                layoutParams5.setMargins(shareleft, sharetop, 0, 0);
                rootView.addView(share1, layoutParams4);
                rootView.addView(share2, layoutParams5);
                // When the model has no durl, share1 builds the game URL from the app id and the
                // market code. It calls wxShare with a final argument of false, while share2
                // passes true.
                share1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View shareview) {
						if(null!=model){
							sendMessage(SHOW_PROGRESS);
							ShareApi api = new ShareApi(QTScoreResultActivity.this);
				   			String url = model.getDurl();
				   			if(StringUtils.isNull(url)){
				   				String saveMarketName = ManifestUtil.getMarketCode(QTScoreResultActivity.this);
				   		        url = RequestConstant.getGameUrl(Config.getAPPID(QTScoreResultActivity.this), saveMarketName);
				   			}
				   			api.wxShare("", model.getStxt()+"", "", url, false);
				   			sendMessage(REMOVE_PROGRESS);
						}
					}
				});
                // Like share1, except that a non-empty ucode from the manifest replaces the market
                // code when the fallback URL is built.
                share2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View shareview) {
						if(null!=model){
				   			sendMessage(SHOW_PROGRESS);
							ShareApi api = new ShareApi(QTScoreResultActivity.this);
				   			String url = model.getDurl();
				   			if(StringUtils.isNull(url)){
				   				String saveMarketName = ManifestUtil.getMarketCode(QTScoreResultActivity.this);
				   				String appid = Config.getAPPID(QTScoreResultActivity.this);
				   				String ucode = ManifestUtil.getUCode(QTScoreResultActivity.this);
				   				if(!StringUtils.isNull(ucode)){
				   					saveMarketName = ucode;
				   				}
				   		        url = RequestConstant.getGameUrl(appid, saveMarketName);
				   			}
				   			api.wxShare("", model.getStxt()+"", "", url, true);
				   			sendMessage(REMOVE_PROGRESS);
						}
					}
				});
                // The swap starts one second after layout, and START_ANIM then chains into
                // START_ANIM2.
                sendMessageDelayed(START_ANIM, DURATION_ANIM1);
		}
	}

    @Override
    protected void setContentViewSize() {
        // The content panel is centred and sized to two-thirds of ObtaVan.layoutW and layoutH.
        qt_plate_content = (LinearLayout) findViewById(getId("qt_plate_content"));
        LayoutParams layoutParams = new LayoutParams(ObtaVan.layoutW*2/3, ObtaVan.layoutH*2/3);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        qt_plate_content.setLayoutParams(layoutParams);
    }
    
	@Override
	protected void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void onPrepareData() {
		
	}
	
	@Override
	public void onClick(View v) {
	    // Only a view with the id qt_pk_close closes the activity here. The qt_score_close button
	    // has its own listener in init.
	    if(v.getId() == getId("qt_pk_close")){
	        this.finish();
	    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        // set2 repeats forever, so it is cancelled here to stop it running on after the activity
        // is gone. The shine views are then set to null, so a late START_ANIM2 skips its work.
        if(set2!=null){
        	set2.cancel();
        }
        if(shineView!=null){
        	shineView.invalidate();
        	shineView = null;
        }
        if(shineView2!=null){
        	shineView2.invalidate();
        	shineView2 = null;
        }
	}
}

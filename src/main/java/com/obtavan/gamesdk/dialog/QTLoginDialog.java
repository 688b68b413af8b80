/*
 * Runs a phone-number login flow inside a dialog. When attached it either tries an auto-login with
 * the stored autokey or fetches the login history, then swaps between a phone-entry screen, an
 * SMS-code screen, a friend-selection screen and a follow-up input screen by inflating layouts
 * through goContentView. Network callbacks never change views themselves: they post message codes
 * with sendMessage, and onHandleMessage reacts to those codes by changing screens, running the
 * countdown and finishing the login. mLoginInfo is loaded on attach, filled by each success
 * callback and saved when MESSAGE_LOGIN_SUCCESS is handled, which also notifies the LoginCallback
 * and dismisses the dialog. The static hasShowDialog gates both show() and all message handling,
 * and two parallel lists record which screens the back key returns to.
 */
package com.obtavan.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.adapter.QTGridViewAdapter;
import com.obtavan.gamesdk.base.BaseDialog;
import com.obtavan.gamesdk.callback.LoginCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.displayer.CircularBitmapDisplayer;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.push.QTPushConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * factory, processingFlag, mProgressDialog, createStr, sendMessage, sendMessageDelayed,
 * removeMessages, initWH, SHOW_PROGRESS and REMOVE_PROGRESS are not declared here, so they come
 * from BaseDialog. The dialog itself is the click listener for every button that init wires up,
 * and onClick tells them apart by resource id.
 */
public class QTLoginDialog extends BaseDialog implements OnClickListener {
    private static final String TAG = "QTLoginDialog ";

    /**
     * Private message codes that onHandleMessage switches on. Each value must differ from the
     * others, or one message would run another case's branch.
     */
    public static final int MESSAGE_UPDATE_GETCODE = 1003;
    public static final int MESSAGE_LOGIN_SUCCESS = 1004;
    public static final int MESSAGE_AUTO_LOGIN_FAILURE = 1006;
    public static final int MESSAGE_SET_CODE = 1008;
    public static final int MESSAGE_GET_COUNTRY_CODE_SUCCESS = 1009;
    public static final int MESSAGE_ACTIVATE = 1010;

    public static final int MESSAGE_GET_HISTORY_FAILURE = 1011;
    public static final int MESSAGE_GET_HISTORY_SUCCESS = 1012;
    public static final int MESSAGE_GET_LOGIN_VERIFY_SUCCESS = 1013;
    public static final int MESSAGE_LOGIN_BY_FRIENDS_FAULURE = 1014;
    public static final int MESSAGE_TEXT_CHANGED = 1015;
    public static final int MESSAGE_SHOW_CREATEMSG = 1016;
    private SmsContentObserver mSmsContentObserver;
    /**
     * Static, so it is shared by every instance. show() sets it, and a finished login or doClose
     * clears it. While it is false, onHandleMessage drops every message, so a network reply that
     * arrives after the dialog closed changes nothing.
     */
    public static boolean hasShowDialog = false;

    Activity act;
    LoginCallback mLoginCallback;
    /**
     * The number used by the get-code, verify, bind and friend-login requests. It is set from the
     * stored login info, from the first history entry, and from the input field when the enter
     * button passes validation. setPhoneNum only fills the field and does not change this value.
     */
    String phoneNum = "";
    /**
     * User id taken from the verify response. It becomes the first entry of the uid list that
     * friend login sends.
     */
    private String userId = "";

    /**
     * Length of the code countdown in seconds. A verify response overwrites it with its
     * "countdown" value, falling back to 60 when that value can't be read as a number.
     */
    private int CODE_TIME_MAX = 60;

    /**
     * Seconds left before another code may be requested. A value above zero means a countdown is
     * running, and both the get-code button and doGetCode refuse a new request.
     */
    private int getCodeTime = 0;
    /**
     * Failed friend-login attempts since the friend screen was last shown. The third failure
     * switches to the SMS code screen.
     */
    private int isCheckedTime = 0;
    protected int initLayoutId = 0;
    /**
     * When false, onAttachedToWindow skips auto-login even if an autokey is stored and goes
     * straight to the history check.
     */
    protected boolean autoLoginFlag = true;
    /**
     * Loaded from ObtaVan.getLoginInfo in onAttachedToWindow. Every success callback writes the
     * server's fields into it before posting MESSAGE_LOGIN_SUCCESS, which saves it.
     */
    LoginInfoModel mLoginInfo;

    // 当前层佈局
    private ArrayList backLayouts = new ArrayList();
    // 当前层标签
    private ArrayList backViewTags = new ArrayList();

    /**
     * Tag of the screen on display. goContentView sets it before calling init, and init reads it
     * to set up the top bar. goBackView compares it with the top of backViewTags to tell whether
     * the current screen was pushed onto the stack.
     */
    private String currentViewTag;
    /**
     * Tags that goContentView stores in backViewTags next to each layout, so goBackView can
     * restore the matching screen and compare it with currentViewTag.
     */
    private final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
    private final String VIEW_TAG_INPUT_CODE = "VIEW_TAG_INPUT_CODE";
    private final String VIEW_TAG_SELECT_FRIENDS = "VIEW_TAG_SELECT_FRIENDS";
    private final String VIEW_TAG_INPUT_LAND = "VIEW_TAG_INPUT_LAND";

    // /////////////////// 输入手机号 //////////////////////////////////
    private ImageView qt_topbar_img;
    /**
     * Every widget field below is looked up again by init each time a screen is shown. A field
     * becomes null whenever the current layout lacks that id, which is why the handlers test each
     * one for null before using it.
     */
    private ImageView qt_topbar_img_logo;

    private TextView qt_topbar_right_txt;
    private TextView qt_topbar_title;
    private TextView qt_topbar_txt_fun;
    private View qt_topbar_right_plate;

    private TextView qt_bottom_tip;

    private EditText qt_edit_login_phone;

    private Button qt_btn_enter;

    private ImageView qt_btn_login_pop;
    /**
     * History of numbers that have logged in on this device, parsed from the history reply. Its
     * first entry pre-fills phoneNum. Two or more entries show the drop-down button. Friend login
     * is offered only when phoneNum matches one of these entries.
     */
    ArrayList<UserModel> usedPhones = new ArrayList<UserModel>(1);
    // ////////////////// 输入验证码 /////////////////////////////////

    private EditText qt_edit_login_code;
    private Button qt_btn_login_get_code;
    private Button qt_btn_login;
    // ////////////////// FRIENDS 选择好友 /////////////////////////////////
    private GridView qt_login_gridview;
    private Button qt_btn_login_byfriends;
    private Button qt_btn_login_bysms;
    // ////////////////// 是否受邀 /////////////////////////////////
    private EditText qt_edit_login_land;
    private Button qt_btn_land_skip;
    private Button qt_btn_login_land;
    // ////////////////
    ArrayList<UserModel> myFriends = new ArrayList<UserModel>(1);

    /**
     * Image options for the friends grid: round avatars, the default avatar for stub, empty and
     * failed images, cached in memory and on disc, decoded as RGB_565.
     */
    protected DisplayImageOptions options;
    private ImageView qt_login_close;
    QTGridViewAdapter mQTGridViewAdapter;
    /**
     * Built lazily by trogglePop and reused afterwards. It stays null when fewer than two numbers
     * are in the history.
     */
    PopupWindow selectPopupWindow = null;
    /**
     * Makes the account-creation message appear at most once per dialog. MESSAGE_SHOW_CREATEMSG
     * clears it before posting MESSAGE_LOGIN_SUCCESS again, so the second pass skips that branch
     * and completes the login.
     */
    private boolean showCreateMsg = true;

    /**
     * Central dispatcher for every screen change and state change. The network callbacks and the
     * text watcher only post codes, and all view work for them happens here.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        // Once the dialog has closed, every pending message is ignored. This covers countdown
        // ticks and late network replies.
        if (!hasShowDialog) {
            return;
        }
        switch (msg.what) {
            // Countdown tick. For example, doGetCode sets 60 and posts at once, so the button
            // shows "(59)". Each tick reposts itself one second later until the value reaches 0,
            // which is about 59 seconds after the request, and then the button is enabled again.
            case MESSAGE_UPDATE_GETCODE:
                getCodeTime--;
                if (getCodeTime > 0) {
                    if (qt_btn_login_get_code != null) {
                        qt_btn_login_get_code.setClickable(false);
                        qt_btn_login_get_code.setText("(" + getCodeTime + ")");
                    }
                    sendMessageDelayed(MESSAGE_UPDATE_GETCODE, 1000);
                } else {
                    {
                        // Reset to exactly 0, because a failed code request sets 0 and posts a
                        // tick that decrements to -1. Landing here puts it back to 0 so onClick
                        // and doGetCode allow a new request.
                        getCodeTime = 0;
                        if (qt_btn_login_get_code != null) {
                            qt_btn_login_get_code.setClickable(true);
                            qt_btn_login_get_code.setText(ResourceUtil.getStringId(act,
                                    "qt_string_get_code"));
                        }
                    }
                }
                break;

            // Final step of every login path. It is reached again after the follow-up screen and
            // after the creation-message delay, so it must be able to run more than once.
            case MESSAGE_LOGIN_SUCCESS:
                if (mLoginInfo != null) {
                    // The info is saved before the branches below, so it is already stored if one
                    // of them redirects to another screen.
                    ObtaVan.setLoginInfo(act, mLoginInfo);
                }
                if (mLoginInfo != null) {
                    String isLead = mLoginInfo.getIslead();
                    // 如果是地接玩家
                    if ("0".equals(isLead)) {
                        View cv = factory.inflate(
                                ResourceUtil.getLayoutId(act, "qt_login_input_land"), null);
                        goContentView(cv, true, VIEW_TAG_INPUT_LAND);
                        return;
                    }
                    // 如果已经登录成功的第一次登录：首次登录，弹出弹框，非首次跳过
                    String isReg = mLoginInfo.getIsreg();
                    // An isreg of "2" detours once through MESSAGE_SHOW_CREATEMSG, which shows the
                    // creation text and posts this case again a second later.
                    if ("2".equals(isReg) && showCreateMsg) {
                        {
                            sendMessage(MESSAGE_SHOW_CREATEMSG);
                            return;
                        }
                    }
                }

                // 不是地接玩家，或直接重新点击登录
                QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getSigninUrl(), "") {

                    @Override
                    protected void onSuccess(Map reqResult) {
                        if (!StringUtils.isNull((String) reqResult.get("data"))) {
                            String str = (String) reqResult.get("data");
                            try {
                                str = DESUtil.des3decrypt(str, Config.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String toast = JsonUtils.getValue(str, "toast");
                            if (!StringUtils.isNull(toast)) {
                                ToastUtil.showToast(act, toast);
                            }
                        }

                    }
                });
                // Success result for the LoginCallback: code 0 with userid, username, userface and
                // the Config.TIME_STAMP value, all as strings.
                if (mLoginInfo != null) {
                    Map map = new HashMap();
                    String userid = mLoginInfo.getUserid();
                    String username = mLoginInfo.getUsername();
                    String userface = mLoginInfo.getUserface();
                    map.put("userid", userid);
                    map.put("username", username);
                    map.put("userface", userface);
                    map.put("time", Config.TIME_STAMP + "");

                    LogDebugger.info("userid", userid);
                    LogDebugger.info("username", username);
                    LogDebugger.info("userface", userface);
                    LogDebugger.info("time", Config.TIME_STAMP + "");

                    if (mLoginCallback != null) {
                        mLoginCallback.callback(0, "", map);
                    }

                    // ///////推送////////////////

                    String userId = mLoginInfo.getUserid();
                    String topic = QTPushConfig.getUserTopic(act, userId);
                    // The user's push topic is added, and the update broadcast sent, only when
                    // QTPushConfig.fixTopic allows it.
                    if (QTPushConfig.fixTopic(act)) {
                        QTPushConfig.addPushTopic(act, topic, act.getPackageName());
                        QTPushConfig.BroadcastPushUpdateTopic(act);
                    }
                }

                // The flag is cleared before dismiss, so messages that are still queued are
                // ignored and a later show() displays the dialog again.
                hasShowDialog = false;
                // Mirror of onCreate: the floating window that was hidden while the dialog opened
                // is shown again when the main activity is absent or stopped.
                if (QTMainActivity.getInstance() == null
                        || QTMainActivity.getInstance().isStop) {
                    // 若主窗口已隐藏，则弹出悬浮窗
                    ObtaVan.setMIShow(true);
                }
                dismiss();
                break;
            // A failed auto-login wipes the saved login info and falls back to the history lookup
            // and the phone screen.
            case MESSAGE_AUTO_LOGIN_FAILURE:
                ObtaVan.setLoginInfo(act, null);

                doCheck();
                break;
            case MESSAGE_SET_CODE:
                // Fills the code field from setCode. It only takes effect while the code screen is
                // shown, because otherwise init has left the field null.
                if (msg.obj != null) {
                    String v = (String) msg.obj;
                    if (qt_edit_login_code != null) {
                        qt_edit_login_code.setText(v);
                    }
                }
                break;
            // Success and failure share one path. Failures are posted with no data argument, and a
            // missing or very short reply such as "" or "[" opens an empty phone screen. Otherwise
            // the list is parsed and the newest number pre-fills the field. A failed verify
            // request also lands here and pushes another phone screen, with phoneNum still holding
            // the number that was typed.
            case MESSAGE_GET_HISTORY_SUCCESS:
            case MESSAGE_GET_HISTORY_FAILURE:
                String data = (String) msg.obj;
                if (StringUtils.isNull(data) || data.length() < 2) {
                    View cv = factory.inflate(
                            ResourceUtil.getLayoutId(act, "qt_login_input_phone"), null);
                    goContentView(cv, true, VIEW_TAG_INPUT_PHONE);
                    return;
                } else {
                    usedPhones = (ArrayList<UserModel>) JsonUtils.bindDataList(data,
                            UserModel.class);
                    if (usedPhones != null && usedPhones.size() > 0) {
                        UserModel mUserModel = usedPhones.get(0);
                        phoneNum = mUserModel.getPhone();
                    }
                    View cv = factory.inflate(
                            ResourceUtil.getLayoutId(act, "qt_login_input_phone"), null);
                    goContentView(cv, true, VIEW_TAG_INPUT_PHONE);
                }
                break;
            // Chooses between friend login and SMS login. The friend screen is used only when
            // isreg is "1", flist holds at least two friends and phoneNum matches a number in
            // usedPhones. Every other case, including a reply that failed to decrypt, falls
            // through to the code screen.
            case MESSAGE_GET_LOGIN_VERIFY_SUCCESS:
                String datastr = (String) msg.obj;
                if (!StringUtils.isNull(datastr)) {
                    String isReg = JsonUtils.getValue(datastr, "isreg");
                    CODE_TIME_MAX = StringUtils.str2Int(JsonUtils.getValue(datastr, "countdown"),
                            60);

                    if ("1".equals(isReg)) {
                        // 1:有非自己的好友愿意参与 <--> 0：无
                        String flist = JsonUtils.getValue(datastr, "flist");

                        if (!StringUtils.isNull(flist)) {
                            if (myFriends != null) {
                                myFriends.clear();
                            }
                            myFriends = (ArrayList<UserModel>) JsonUtils.bindDataList(flist,
                                    UserModel.class);

                            userId = JsonUtils.getValue(datastr, "userid");
                            // 选择两个好友
                            if (myFriends != null && myFriends.size() > 1) {
                                // 仅限本机登录过的号码
                                if (usedPhones != null && usedPhones.size() > 0) {
                                    boolean flag = false;
                                    for (int i = 0, len = usedPhones.size(); i < len; i++) {
                                        UserModel mUserModel = usedPhones.get(i);
                                        if (mUserModel.getPhone().equals(phoneNum)) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag) {
                                        isCheckedTime = 0;
                                        View fv = factory
                                                .inflate(
                                                        ResourceUtil.getLayoutId(act,
                                                                "qt_login_select_friends"), null);
                                        // Pushed with storeFlag false, so the friend screen never
                                        // enters the back stack. Going back from it returns to the
                                        // phone screen that is still on top of the stack.
                                        goContentView(fv, false, VIEW_TAG_SELECT_FRIENDS);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                View fv = factory.inflate(ResourceUtil.getLayoutId(act, "qt_login_input_code"), null);
                goContentView(fv, true, VIEW_TAG_INPUT_CODE);
                break;
            // For example, two failed friend logins leave the user on the friend screen, and the
            // third opens the SMS code screen.
            case MESSAGE_LOGIN_BY_FRIENDS_FAULURE:
                isCheckedTime++;
                if (isCheckedTime >= 3) {
                    View tv = factory.inflate(ResourceUtil.getLayoutId(act, "qt_login_input_code"),
                            null);
                    goContentView(tv, true, VIEW_TAG_INPUT_CODE);
                }
                break;
            // Enables and restyles the enter button whenever the phone field changes. An empty
            // field greys the button and makes it unclickable. Skin drawables are used first, with
            // the default backgrounds as fallback when the skin resource id is 0.
            case MESSAGE_TEXT_CHANGED:
                if (qt_edit_login_phone != null && qt_btn_enter != null) {
                    if (qt_edit_login_phone.getText().length() > 0) {
                        int skinBgId = 0;

                        skinBgId = ResourceUtil.getDrawableId(act,
                                "qt_skin_login_btn_bg");
                        if (skinBgId != 0) {
                            qt_btn_enter.setBackgroundResource(skinBgId);
                        } else {
                            qt_btn_enter.setBackgroundResource(ResourceUtil.getDrawableId(act,
                                    "qt_btn_bg"));
                        }
                        qt_btn_enter.setClickable(true);
                    } else {
                        int skinBgId = 0;

                        skinBgId = ResourceUtil.getDrawableId(act,
                                "qt_skin_login_btn_u");
                        if (skinBgId != 0) {
                            qt_btn_enter.setBackgroundResource(skinBgId);
                        } else {
                            qt_btn_enter.setBackgroundResource(ResourceUtil.getDrawableId(act,
                                    "qt_btn_bg_grey_normal"));
                        }
                        qt_btn_enter.setClickable(false);
                    }
                }
                break;
            // Shows createStr in the progress dialog, then finishes the login one second later. A
            // failure to show the progress dialog is only logged, so the login still completes.
            case MESSAGE_SHOW_CREATEMSG:
                try {
                    mProgressDialog.setMessage(createStr);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showCreateMsg = false;
                sendMessageDelayed(MESSAGE_LOGIN_SUCCESS, 1000);
                break;
            default:
                break;
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shortcut with auto-login turned on.
     */
    public QTLoginDialog(Activity context, int theme, LoginCallback mLoginInterface) {
        this(context, theme, 0, true, mLoginInterface);

    }

    /**
     * Keeps the activity for resource lookups, runOnUiThread and push calls. Touches outside the
     * dialog are ignored, and a failing SMS observer only leaves mSmsContentObserver null.
     */
    public QTLoginDialog(Activity context, int theme, int initLayoutId,
            boolean autoLoginFlag, LoginCallback mLoginInterface) {
        super(context, theme);
        this.act = context;
        setOwnerActivity(act);
        this.mLoginCallback = mLoginInterface;
        this.autoLoginFlag = autoLoginFlag;
        setCanceledOnTouchOutside(false);
        try {
            mSmsContentObserver = new SmsContentObserver(this, act, new Handler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        options = new DisplayImageOptions.Builder()
                .showStubImage(getDrawableId("qt_default_avatar"))
                .showImageForEmptyUri(getDrawableId("qt_default_avatar"))
                .showImageOnFail(getDrawableId("qt_default_avatar")).cacheInMemory()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc().displayer(new CircularBitmapDisplayer()).build();
        showCreateMsg = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (QTMainActivity.getInstance() == null || QTMainActivity.getInstance().isStop) {
            // 若主窗口已隐藏，登录期间先隐藏悬浮窗
            ObtaVan.setMIShow(false);
        }

        backLayouts = new ArrayList();
        backLayouts.clear();
        backViewTags = new ArrayList();
        backViewTags.clear();
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity != null) {
            // 监听短信库变化，自动填入验证码
            try {
                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                filter.setPriority(Integer.MAX_VALUE);
                ownerActivity.getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, mSmsContentObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Wires whichever controls the given layout contains. It runs on every screen change,
     * including screens restored by goBackView. Finding the code button starts or resumes the code
     * countdown through doGetCode, and finding the grid switches the top bar and tip to the
     * friend-screen setup.
     */
    private void init(View v) {
        qt_login_close = (ImageView) v.findViewById(ResourceUtil.getId(act, "qt_login_close"));
        if (qt_login_close != null) {
            qt_login_close.setOnClickListener(this);
        }

        qt_topbar_img = (ImageView) v.findViewById(ResourceUtil.getId(act, "qt_topbar_img"));

        qt_topbar_img_logo = (ImageView) v
                .findViewById(ResourceUtil.getId(act, "qt_topbar_img_logo"));

        qt_topbar_right_txt = (TextView) v.findViewById(ResourceUtil.getId(act,
                "qt_topbar_right_txt"));
        if (qt_topbar_right_txt != null) {
            qt_topbar_right_txt.setVisibility(View.GONE);
        }
        qt_topbar_title = (TextView) v.findViewById(ResourceUtil.getId(act, "qt_topbar_title"));
        qt_topbar_txt_fun = (TextView) v.findViewById(ResourceUtil.getId(act,
                "qt_topbar_txt_fun"));
        qt_topbar_right_plate = v.findViewById(ResourceUtil.getId(act,
                "qt_topbar_right_plate"));
        if (qt_topbar_right_plate != null) {
            qt_topbar_right_plate.setVisibility(View.INVISIBLE);
        }
        // Top bar height depends on orientation. With ObtaVan.layoutW = 1080, landscape gives 1080
        // / 10 = 108 and portrait gives 1080 * 3 / 20 = 162.
        RelativeLayout qt_plate_login_topbar = (RelativeLayout) v.findViewById(ResourceUtil.getId(act,
                "qt_plate_login_topbar"));
        // 布局父layout高度信息
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) qt_plate_login_topbar
                .getLayoutParams();
        // 將布局的宽度设置成與屏幕相同的宽度
        localLayoutParams.width = LayoutParams.MATCH_PARENT;

        if (ObtaVan.QTScreenOrientation.equals("landscape")) {
            localLayoutParams.height = ObtaVan.layoutW / 10;
        } else {
            localLayoutParams.height = ObtaVan.layoutW * 3 / 20;
        }

        if (qt_plate_login_topbar != null) {
            qt_plate_login_topbar.setLayoutParams(localLayoutParams);
        }

        qt_bottom_tip = (TextView) v.findViewById(ResourceUtil.getId(act, "qt_bottom_tip"));

        qt_topbar_title.setText(ResourceUtil.getStringId(act, "qt_string_game_community"));
        // Strings and drawables named with "skin" override the defaults whenever their resource id
        // is not 0. The same pattern appears for the title, the function text and the button
        // backgrounds.
        if (ResourceUtil.getStringId(act, "qt_string_skin_game_tip1") != 0) {
            qt_bottom_tip.setText(ResourceUtil.getStringId(act, "qt_string_skin_game_tip1"));
        } else {
            qt_bottom_tip.setText(ResourceUtil.getStringId(act, "qt_string_game_tip1"));
        }

        // ///////////////////////// input_phone////////////////////////

        qt_edit_login_phone = (EditText) v.findViewById(ResourceUtil.getId(act,
                "qt_edit_login_phone"));

        qt_btn_enter = (Button) v.findViewById(ResourceUtil.getId(act, "qt_btn_enter"));
        qt_btn_login_pop = (ImageView) v.findViewById(ResourceUtil.getId(act, "qt_btn_login_pop"));

        // 输入手机号、验证码界面
        if (StringUtils.isNull(currentViewTag) || VIEW_TAG_INPUT_PHONE.equals(currentViewTag)
                || VIEW_TAG_INPUT_CODE.equals(currentViewTag)) {
            qt_topbar_img.setVisibility(View.INVISIBLE);
            qt_topbar_img_logo.setVisibility(View.VISIBLE);
            int titleResId = ResourceUtil.getStringId(act, "qt_string_skin_login_top_title");
            String title = "";
            if (titleResId != 0) {
                title = act.getString(titleResId);
            }
            if (!StringUtils.isNull(title)) {
                qt_topbar_title.setText(title);
                qt_topbar_title.setVisibility(View.VISIBLE);
            } else {
                qt_topbar_title.setVisibility(View.GONE);
            }

            String funtxt;
            qt_topbar_right_txt.setVisibility(View.VISIBLE);
            int fresid = ResourceUtil.getStringId(act, "qt_string_skin_login_top_fun");
            if (fresid != 0) {
                funtxt = act.getString(fresid);
            } else {

                funtxt = act.getString(ResourceUtil.getStringId(act, "qt_string_login_top_fun"));
            }
            qt_topbar_right_txt.setText(Html.fromHtml(funtxt));
            if (qt_edit_login_phone != null) {
                qt_edit_login_phone.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        sendMessage(MESSAGE_TEXT_CHANGED);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }

        // The drop-down arrow for earlier numbers appears only when the history holds at least two
        // numbers.
        if (qt_btn_login_pop != null && usedPhones != null && usedPhones.size() > 1) {
            qt_btn_login_pop.setVisibility(View.VISIBLE);
            qt_btn_login_pop.setOnClickListener(this);
        }

        if (qt_btn_enter != null) {
            qt_btn_enter.setOnClickListener(this);
        }

        // Re-fills the field from phoneNum, so returning to the phone screen shows the last number
        // used. The text change also posts MESSAGE_TEXT_CHANGED, which updates the enter button.
        if (qt_edit_login_phone != null) {
            if (!StringUtils.isNull(phoneNum)) {
                qt_edit_login_phone.setText(phoneNum);
            } else {
                qt_edit_login_phone.setText("");
            }
        }

        // ///////////////////////// input_code ////////////////////////

        qt_edit_login_code = (EditText) v.findViewById(ResourceUtil.getId(act, "qt_edit_login_code"));

        qt_btn_login_get_code = (Button) v.findViewById(ResourceUtil.getId(act,
                "qt_btn_login_get_code"));

        qt_btn_login = (Button) v.findViewById(ResourceUtil.getId(act, "qt_btn_login"));

        // Showing the code screen requests a code straight away, or restarts the running countdown
        // if one is still going.
        if (qt_btn_login_get_code != null) {

            qt_btn_login_get_code.getPaint().setUnderlineText(true);
            qt_btn_login_get_code.setOnClickListener(this);
            doGetCode();
        }

        if (qt_btn_login != null) {
            qt_btn_login.setOnClickListener(this);
        }

        // ///////////////////////////// friends_list ////////////////////

        qt_login_gridview = (GridView) v.findViewById(ResourceUtil.getId(act, "qt_login_gridview"));

        qt_btn_login_byfriends = (Button) v.findViewById(ResourceUtil.getId(act,
                "qt_btn_login_byfriends"));
        qt_btn_login_bysms = (Button) v.findViewById(ResourceUtil.getId(act, "qt_btn_login_bysms"));
        if (qt_btn_login_byfriends != null) {
            qt_btn_login_byfriends.setOnClickListener(this);
        }
        if (qt_btn_login_bysms != null) {
            qt_btn_login_bysms.setOnClickListener(this);
        }
        // The grid exists only on the friend screen. Each tap flips that friend's isSelected flag
        // and refreshes the adapter. The top-bar plate becomes a change-user control that goes
        // back.
        if (qt_login_gridview != null) {
            mQTGridViewAdapter = new QTGridViewAdapter(act, myFriends, options);
            qt_login_gridview.setAdapter(mQTGridViewAdapter);
            qt_login_gridview.setOnItemClickListener(new OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (myFriends != null) {
                        if (position < myFriends.size()) {
                            myFriends.get(position).isSelected = !myFriends.get(position).isSelected;
                            mQTGridViewAdapter.updateListView(myFriends);
                        }
                    }
                }
            });

            qt_bottom_tip.setText(ResourceUtil.getStringId(act, "qt_string_game_tip2"));
            if (qt_topbar_right_plate != null) {

                qt_topbar_txt_fun
                        .setText(ResourceUtil.getStringId(act, "qt_string_change_user"));

                qt_topbar_right_plate.setVisibility(View.VISIBLE);
                qt_topbar_right_plate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goBackView();
                    }
                });
            }
        }

        // //////////////////////////////// is landlord
        // /////////////////////////

        qt_edit_login_land = (EditText) v.findViewById(ResourceUtil.getId(act, "qt_edit_login_land"));
        qt_btn_land_skip = (Button) v.findViewById(ResourceUtil.getId(act, "qt_btn_land_skip"));
        qt_btn_login_land = (Button) v.findViewById(ResourceUtil
                .getId(act, "qt_btn_login_land"));
        if (qt_btn_land_skip != null) {
            qt_btn_land_skip.setOnClickListener(this);
        }

        if (qt_btn_login_land != null) {
            qt_btn_login_land.setOnClickListener(this);
        }
    }

    /**
     * The order matters. The view is set and sized first, then pushed only when storeFlag is set
     * and the tag is not empty. The tag is set before init because init reads currentViewTag, and
     * the keyboard is hidden using the new view's window token.
     */
    public void goContentView(View v, boolean storeFlag, String ViewTag) {
        super.setContentView(v);
        initWH(act);
        if (storeFlag && v != null && !StringUtils.isNull(ViewTag)) {
            backLayouts.add(v);
            backViewTags.add(ViewTag);
        }
        currentViewTag = ViewTag;
        init(v);
        hideKeyboard(v); // 关闭软键盘
    }

    /**
     * Pops the current screen only if it is the top of the stack, then shows the new top without
     * pushing it again. For example, with stack [PHONE, CODE] on CODE, back pops CODE and shows
     * PHONE; back again pops PHONE and closes. Returns false only when the stack was already
     * empty.
     */
    public boolean goBackView() {
        if (backLayouts != null && backLayouts.size() > 0) {
            if (backViewTags == null || backViewTags.size() <= 0) {
                doClose();
                return false;
            } else {
                int current = backLayouts.size() - 1;
                if (currentViewTag.equals(backViewTags.get(current))) {
                    backViewTags.remove(current);
                    backLayouts.remove(current);
                    current -= 1;
                }
                if (current < 0) {
                    doClose();
                } else {
                    View v = (View) backLayouts.get(current);
                    String backViewTag = (String) backViewTags.get(current);
                    goContentView(v, false, backViewTag);
                }
            }

        } else {
            doClose();
            return false;
        }
        return true;
    }

    /**
     * Cancel path. It reports code -100 with an empty map to the LoginCallback on the UI thread,
     * clears hasShowDialog, restores the floating window when the main activity is absent or
     * stopped, and dismisses.
     */
    public void doClose() {
        // 返回回调
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLoginCallback != null) {
                    mLoginCallback.callback(-100, "登录窗口关闭。", new HashMap());
                }
            }
        });
        hasShowDialog = false;
        if (QTMainActivity.getInstance() == null || QTMainActivity.getInstance().isStop) {
            // 主窗口已隐藏
            ObtaVan.setMIShow(true); // 弹出悬浮窗
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == ResourceUtil.getId(act, "qt_login_close")) {
            doClose();
            return;
        }
        // The skip button sends isLead "1" and may leave the field empty. The submit button sends
        // "0" and needs a non-empty number.
        if (vid == ResourceUtil.getId(act, "qt_btn_land_skip")
                || vid == ResourceUtil.getId(act, "qt_btn_login_land")) {
            String isLead = "0";

            String landPhone = qt_edit_login_land.getText().toString().trim();
            if (vid == ResourceUtil.getId(act, "qt_btn_land_skip")) {
                isLead = "1";
            }

            if ("0".equals(isLead)) {
                if (StringUtils.isNull(landPhone)) {
                    ToastUtil.showToast(act,
                            ResourceUtil.getStringId(act, "qt_string_setting_land_null"));
                    return;
                }
            }

            // processingFlag blocks a second request while this one is pending, so repeated taps
            // are ignored.
            if (!processingFlag) {
                processingFlag = true;

                QT_RequestCallback mRequestLandlordCallback = new QT_RequestCallback() {

                    @Override
                    public void callback(Map map) {

                        sendMessage(REMOVE_PROGRESS);

                        // Reply handling shared by every request in this class. A missing map or
                        // code counts as a timeout. A non-"0" code shows the server's msg, and
                        // "1001" also resets the secure key. A "0" code means the data is
                        // decrypted with Config.RANDOM_KEY before use. Every error reaches the
                        // LoginCallback as -1.
                        if (map == null || map.get("code") == null) {
                            doToastAndCallback(-1, act
                                    .getString(getStringId("qt_string_timeout")), new HashMap());
                        } else if (!"0".equals(map.get("code"))) {
                            if ("1001".equals(map.get("code"))) {
                                ObtaVan.resetSecureKey();
                            }

                            doToastAndCallback(-1, map.get("msg") + "",
                                    new HashMap());
                            return;
                        } else {
                            String data = (String) map.get("data");
                            String strData = "";
                            try {
                                strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils.isNull(strData)) {
                                doToastAndCallback(-1, act.getString(
                                        getStringId("qt_string_request_error")), new HashMap());
                                return;
                            }

                            String islead = JsonUtils.getValue(strData, "islead"); // 是否地方方玩家；0-地接
                            String isReg = JsonUtils.getValue(strData, "isreg"); // 是否首次注册玩家；2－首次
                            // ； 0 <-->1：非首次
                            mLoginInfo.setIslead(islead);
                            mLoginInfo.setIsreg(isReg);
                            // 进行登录操作
                            sendMessage(MESSAGE_LOGIN_SUCCESS);
                        }
                    }
                };
                sendMessage(SHOW_PROGRESS);

                ObtaVan.qt_loginByLand(getContext(), mRequestLandlordCallback, landPhone, isLead);
            }

            return;
        }
        if (vid == ResourceUtil.getId(act, "qt_btn_login_pop")) {
            trogglePop();
            return;
        }
        if (vid == ResourceUtil.getId(act, "qt_btn_login_bysms")) {
            View cv = factory.inflate(ResourceUtil.getLayoutId(act, "qt_login_input_code"), null);
            goContentView(cv, true, VIEW_TAG_INPUT_CODE);
            return;
        }
        if (vid == ResourceUtil.getId(act, "qt_btn_login_byfriends")) {
            // Friend login needs at least two friends to choose from. With fewer, the tap does
            // nothing.
            if (myFriends == null || 1 >= myFriends.size()) {
                return;
            }

            // Builds the uid list with the verified user first. For example, userId "u0" with
            // friends "u5" and "u9" selected gives "[u0,u5,u9]", with no quotes around the ids.
            // Any selection count other than 2 shows a toast and sends nothing.
            int total = myFriends.size();
            int slectedFriendNum = 0;

            // [userId,uid1,uid2]
            String uids = "[" + userId;
            for (int i = 0; i < total; i++) {
                UserModel mUserModel = myFriends.get(i);
                if (mUserModel.isSelected) {
                    slectedFriendNum++;
                    uids += "," + mUserModel.getUserid();
                }
            }
            if (slectedFriendNum != 2) {
                ToastUtil.showToast(act, ResourceUtil.getStringId(act, "qt_string_ps_select_two"));
                return;
            }
            uids = uids + "]";
            if (!processingFlag) {
                processingFlag = true;

                QT_RequestCallback mRequestLoginByFriendsCallback = new QT_RequestCallback() {

                    @Override
                    public void callback(Map map) {

                        sendMessage(REMOVE_PROGRESS);

                        if (map == null || map.get("code") == null) {
                            doToastAndCallback(-1, act
                                    .getString(getStringId("qt_string_timeout")), new HashMap());
                        } else if (!"0".equals(map.get("code"))) {
                            if ("1001".equals(map.get("code"))) {
                                ObtaVan.resetSecureKey();
                            }

                            doToastAndCallback(-1, map.get("msg") + "",
                                    new HashMap());
                            // Besides the error toast, each failure counts toward the three-strike
                            // fallback to the code screen.
                            sendMessage(MESSAGE_LOGIN_BY_FRIENDS_FAULURE);
                            return;
                        } else {
                            // 登录成功
                            String data = (String) map.get("data");
                            String strData = "";
                            try {
                                strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils.isNull(strData)) {
                                doToastAndCallback(-1, act.getString(
                                        getStringId("qt_string_request_error")), new HashMap());
                                return;
                            }
                            // 更新autokey,再登录成功的时候更新autokey
                            String autokey = JsonUtils.getValue(strData, "autokey");
                            // isreg is 0---> 1,2 ; 2--> 1
                            String isReg = JsonUtils.getValue(strData, "isreg");
                            String userid = JsonUtils.getValue(strData, "userid");

                            // 首次注册的用户islead =0, 非首次注册的用户islead =1
                            String islead = JsonUtils.getValue(strData, "islead");

                            // Stores phoneNum as the phone for this account, together with the
                            // fields from the reply, so the next auto-login can use the new
                            // autokey.
                            mLoginInfo.setPhone(phoneNum);
                            mLoginInfo.setAutokey(autokey);
                            mLoginInfo.setIsreg(isReg);
                            mLoginInfo.setUserid(userid);
                            mLoginInfo.setIslead(islead);

                            String istui = JsonUtils.getValue(strData, "istui");
                            String ucode = JsonUtils.getValue(strData, "ucode");

                            mLoginInfo.setIstui(istui);
                            mLoginInfo.setUcode(ucode);
                            // 进行登录操作
                            sendMessage(MESSAGE_LOGIN_SUCCESS);
                        }
                    }
                };

                sendMessage(SHOW_PROGRESS);
                ObtaVan.qt_loginByFriends(getContext(), mRequestLoginByFriendsCallback, uids,
                        phoneNum);

            }
            return;
        }
        if (vid == ResourceUtil.getId(act, "qt_topbar_txt_fun")) {
            // 返回按钮
            goBackView();
            return;
        }
        // SMS login binds phoneNum, the number checked on the phone screen, with the typed code.
        // An empty code shows a toast and stops before any request.
        if (vid == ResourceUtil.getId(act, "qt_btn_login")) {
            String code = qt_edit_login_code.getText().toString().trim();
            if (StringUtils.isNull(code)) {
                ToastUtil
                        .showToast(act, ResourceUtil.getStringId(act, "qt_string_ps_input_code"));
                return;
            }
            // 执行登录操作
            if (!processingFlag) {
                processingFlag = true;

                QT_RequestCallback mRequestLoginCallback = new QT_RequestCallback() {

                    @Override
                    public void callback(Map map) {
                        sendMessage(REMOVE_PROGRESS);
                        if (map == null || map.get("code") == null) {
                            doToastAndCallback(-1, act.getString(getStringId("qt_string_timeout")), new HashMap());
                        } else if (!"0".equals(map.get("code"))) {
                            if ("1001".equals(map.get("code"))) {
                                ObtaVan.resetSecureKey();
                            }

                            doToastAndCallback(-1,
                                    map.get("msg") + "", new HashMap());
                        } else {
                            // 登录成功
                            String data = (String) map.get("data");
                            String strData = "";
                            try {
                                strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils.isNull(strData)) {
                                doToastAndCallback(-1, act.getString(
                                        getStringId("qt_string_request_error")), new HashMap());
                                return;
                            }
                            // 更新autokey,再登录成功的时候更新autokey
                            String autokey = JsonUtils.getValue(strData, "autokey");
                            // islead 首次注册的用户isreg=0, 非首次注册的用户isreg=1
                            String isReg = JsonUtils.getValue(strData, "isreg");
                            String userid = JsonUtils.getValue(strData, "userid");
                            String islead = JsonUtils.getValue(strData, "islead");
                            String userData = JsonUtils.getValue(strData, "userdata");
                            String nickName = JsonUtils.getValue(userData, "name");
                            String avatarUrl = JsonUtils.getValue(userData, "face");

                            // Unlike friend login, this path also saves the nickname and avatar
                            // taken from the nested "userdata" object.
                            mLoginInfo.setPhone(phoneNum);
                            mLoginInfo.setAutokey(autokey);
                            mLoginInfo.setIsreg(isReg);
                            mLoginInfo.setUserid(userid);
                            mLoginInfo.setIslead(islead);
                            mLoginInfo.setUsername(nickName);
                            mLoginInfo.setUserface(avatarUrl);

                            String istui = JsonUtils.getValue(strData, "istui");
                            String ucode = JsonUtils.getValue(strData, "ucode");

                            mLoginInfo.setIstui(istui);
                            mLoginInfo.setUcode(ucode);
                            // 进行登录操作
                            sendMessage(MESSAGE_LOGIN_SUCCESS);

                        }
                    }
                };
                sendMessage(SHOW_PROGRESS);
                ObtaVan.qt_loginBind(getContext(), mRequestLoginCallback, phoneNum, code);

            }
            return;
        }

        // While the countdown is running, a tap only shows a too-often toast.
        if (vid == ResourceUtil.getId(act, "qt_btn_login_get_code")) {
            if (getCodeTime > 0) {
                ToastUtil.showToast(act,
                        ResourceUtil.getStringId(act, "qt_string_often_error"));
                return;
            }
            doGetCode();
            return;
        }
        // 进入输入验证码界面
        if (vid == ResourceUtil.getId(act, "qt_btn_enter")) {
            String inputPhoneNum = qt_edit_login_phone.getText().toString();
            if (StringUtils.isNull(inputPhoneNum) || inputPhoneNum.length() != 11) {
                ToastUtil.showToast(act,
                        ResourceUtil.getStringId(act, "qt_string_ps_input_right_phone"));
                return;

            } else {
                // 验证这个手机号码是否可以参与
                phoneNum = inputPhoneNum;
            }

            // Verify result. Failures return to the phone screen through
            // MESSAGE_GET_HISTORY_FAILURE. An empty data string only shows an error and stays on
            // the current screen.
            QT_RequestCallback mRequestLoginVerifyCallback = new QT_RequestCallback() {

                @Override
                public void callback(Map map) {

                    sendMessage(REMOVE_PROGRESS);
                    if (map == null || map.get("code") == null) {
                        doToastAndCallback(-1, act
                                .getString(getStringId("qt_string_timeout")), new HashMap());
                        sendMessage(MESSAGE_GET_HISTORY_FAILURE);
                    } else if (!"0".equals(map.get("code"))) {
                        if ("1001".equals(map.get("code"))) {
                            ObtaVan.resetSecureKey();
                        }

                        doToastAndCallback(-1, map.get("msg") + "",
                                new HashMap());
                        sendMessage(MESSAGE_GET_HISTORY_FAILURE);
                        return;
                    } else {
                        String data = (String) map.get("data");
                        if (StringUtils.isNull(data)) {
                            doToastAndCallback(-1, act
                                    .getString(getStringId("qt_string_request_error")),
                                    new HashMap());
                            return;
                        }

                        String strData = "";
                        try {
                            strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If decryption throws, strData stays "" and
                        // MESSAGE_GET_LOGIN_VERIFY_SUCCESS falls through to the code screen.
                        sendMessage(MESSAGE_GET_LOGIN_VERIFY_SUCCESS, strData);

                    }
                }
            };
            // This request is not guarded by processingFlag, unlike the login requests.
            sendMessage(SHOW_PROGRESS);
            // 呼叫手机号码验证接口
            ObtaVan.qt_getLoginVerify(getContext(), mRequestLoginVerifyCallback, phoneNum, "1");

            return;
        }
        if (vid != ResourceUtil.getId(act, "qt_btn_validate")) {
            ResourceUtil.getId(act, "qt_edit_login_phone_countrycode");
        }
    }

    // ///////////////////////////////////获取验证码接口调用///////////////////////////////////////
    private void doGetCode() {
        // With a countdown still running, as when the code screen is shown again, no new code is
        // requested. Removing the pending tick before posting a new one keeps a single tick chain,
        // so the countdown still drops one per second.
        if (getCodeTime > 0) {
            removeMessages(MESSAGE_UPDATE_GETCODE);
            sendMessage(MESSAGE_UPDATE_GETCODE);
            return;
        }
        // The countdown starts before the request is sent, so the button is locked for the whole
        // round trip.
        getCodeTime = CODE_TIME_MAX;
        QT_RequestCallback mRequestGetCodeCallback = new QT_RequestCallback() {

            @Override
            public void callback(Map map) {

                if (map == null || map.get("code") == null) {
                    doToastAndCallback(-1, act
                            .getString(getStringId("qt_string_timeout")), new HashMap());
                } else if (!"0".equals(map.get("code"))) {
                    if ("1001".equals(map.get("code"))) {
                        ObtaVan.resetSecureKey();
                    }

                    doToastAndCallback(-1, map.get("msg") + "",
                            new HashMap());
                    // A failed request frees the button at once: the tick moves 0 to -1, and the
                    // else branch in onHandleMessage resets it to 0 and re-enables the button.
                    getCodeTime = 0;
                    removeMessages(MESSAGE_UPDATE_GETCODE);
                    sendMessage(MESSAGE_UPDATE_GETCODE);
                    return;
                } else {
                    String data = (String) map.get("data");
                    String strData = "";
                    try {
                        strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (StringUtils.isNull(strData)) {
                        doToastAndCallback(-1, act.getString(
                                getStringId("qt_string_request_error")), new HashMap());
                        return;
                    }
                    // For numbers starting with "880", the "vcode" from the reply is put into the
                    // code field through setCode.
                    if (phoneNum.startsWith("880")) {
                        String vcode = JsonUtils.getValue(strData, "vcode");
                        setCode(vcode);
                    }

                    ToastUtil.showToast(act, ResourceUtil.getStringId(act,
                            "qt_string_code_sended"));
                }
            }
        };
        sendMessage(MESSAGE_UPDATE_GETCODE);
        ObtaVan.qt_getCode(getContext(), mRequestGetCodeCallback, phoneNum);

    }

    /**
     * Logs in using only phoneNum. It returns when the number is empty, and String.replace removes
     * every "+86" in it, not only a leading one. Success fills mLoginInfo and posts
     * MESSAGE_LOGIN_SUCCESS.
     */
    private void doAutoBind() {
        if (StringUtils.isNull(phoneNum)) {
            return;
        }
        phoneNum = phoneNum.replace("+86", "");

        if (!processingFlag) {
            processingFlag = true;

            QT_RequestCallback mRequestAutoBindCallback = new QT_RequestCallback() {

                @Override
                public void callback(Map map) {

                    sendMessage(REMOVE_PROGRESS);

                    if (map == null || map.get("code") == null) {
                        // 接口异常按照登录失败处理
                        doToastAndCallback(-1, act
                                .getString(getStringId("qt_string_timeout")), new HashMap());
                    } else if (!"0".equals(map.get("code"))) {
                        if ("1001".equals(map.get("code"))) {
                            ObtaVan.resetSecureKey();
                        }

                        doToastAndCallback(-1, map.get("msg") + "",
                                new HashMap());
                        return;
                    } else {

                        String data = (String) map.get("data");
                        String strData = "";
                        try {
                            strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StringUtils.isNull(strData)) {
                            doToastAndCallback(-1, act.getString(
                                    getStringId("qt_string_request_error")), new HashMap());
                            return;
                        }

                        // 更新autokey,再登录成功的时候更新autokey
                        String autokey = JsonUtils.getValue(strData, "autokey");
                        // isreg 是否首次注册玩家；2－首次注册，1已注册，0登录成功
                        String isReg = JsonUtils.getValue(strData, "isreg");
                        String userid = JsonUtils.getValue(strData, "userid");
                        // islead 0--> 地接玩家， 1--> 非地接玩家
                        String islead = JsonUtils.getValue(strData, "islead");
                        // istui 0--> 非推广玩家， 1--> 推广玩家
                        String istui = JsonUtils.getValue(strData, "istui");
                        String ucode = JsonUtils.getValue(strData, "ucode");

                        mLoginInfo.setPhone(phoneNum);
                        mLoginInfo.setAutokey(autokey);
                        mLoginInfo.setIsreg(isReg);
                        mLoginInfo.setUserid(userid);
                        mLoginInfo.setIslead(islead);
                        mLoginInfo.setIstui(istui);
                        mLoginInfo.setUcode(ucode);
                        // 进行登录操作
                        sendMessage(MESSAGE_LOGIN_SUCCESS);

                    }
                }
            };
            sendMessage(SHOW_PROGRESS);

            ObtaVan.qt_loginAutoBind(getContext(), mRequestAutoBindCallback, phoneNum);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity != null) {
            try {
                if (mSmsContentObserver == null) {
                    return;
                }
                ownerActivity.getContentResolver().unregisterContentObserver(mSmsContentObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLoginInfo = ObtaVan.getLoginInfo(act);

        RelativeLayout of = new RelativeLayout(act);
        initWH(act);
        super.setContentView(of);

        phoneNum = mLoginInfo.getPhone();

        String loginAutoKey = mLoginInfo.getAutokey();
        if (!autoLoginFlag || StringUtils.isNull(loginAutoKey)) {
            doCheck(); // 判断该手机号是否已经拥有帐号，否则去手机号码输入界面
        } else {

            if (!processingFlag) {
                processingFlag = true;

                QT_RequestCallback mRequestAutoCallback = new QT_RequestCallback() {

                    @Override
                    public void callback(Map map) {

                        sendMessage(REMOVE_PROGRESS);
                        // Auto-login errors go to MESSAGE_AUTO_LOGIN_FAILURE, which clears the
                        // stored info and falls back to the history check.
                        if (map == null || map.get("code") == null) {
                            // 接口异常按照登录失败处理
                            doToastAndCallback(-1, act.getString(getStringId("qt_string_timeout")), new HashMap());
                            sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
                        } else if (!"0".equals(map.get("code"))) {
                            if ("1001".equals(map.get("code"))) {
                                ObtaVan.resetSecureKey();
                            }

                            doToastAndCallback(-1,
                                    map.get("msg") + "", new HashMap());
                            sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
                        } else {
                            // 登录成功
                            String data = (String) map.get("data");
                            if (StringUtils.isNull(data)) {
                                doToastAndCallback(-1, act.getString(
                                        getStringId("qt_string_request_error")), new HashMap());
                                return;
                            }

                            // 获取用户名和头像等其他信息。
                            String autokey = JsonUtils.getValue(data, "autokey");
                            String isReg = JsonUtils.getValue(data, "isreg"); // 是否有参与活动资格；0－yes，1－No
                            String userid = JsonUtils.getValue(data, "userid");
                            String islead = JsonUtils.getValue(data, "islead"); // 是否地方方玩家；0-地接，1-非地接
                            String userData = JsonUtils.getValue(data, "userdata");
                            String nickName = JsonUtils.getValue(userData, "name");
                            String avatarUrl = JsonUtils.getValue(userData, "face");

                            mLoginInfo.setPhone(phoneNum);
                            mLoginInfo.setAutokey(autokey);
                            mLoginInfo.setIsreg(isReg);
                            mLoginInfo.setUserid(userid);
                            mLoginInfo.setIslead(islead);
                            mLoginInfo.setUsername(nickName);
                            mLoginInfo.setUserface(avatarUrl);

                            String istui = JsonUtils.getValue(data, "istui");
                            String ucode = JsonUtils.getValue(data, "ucode");

                            mLoginInfo.setIstui(istui);
                            mLoginInfo.setUcode(ucode);

                            sendMessage(MESSAGE_LOGIN_SUCCESS); // 进行登录操作
                        }
                    }
                };
                sendMessage(SHOW_PROGRESS);

                ObtaVan.qt_autoLogin(getContext(), mRequestAutoCallback, loginAutoKey);
            }
        }
    }

    /**
     * Requests the device's login history. Its decrypted reply goes to
     * MESSAGE_GET_HISTORY_SUCCESS, and errors go to MESSAGE_GET_HISTORY_FAILURE. Both open the
     * phone screen.
     */
    private void doCheck() {
        if (!processingFlag) {
            processingFlag = true;

            QT_RequestCallback mRequestGetHistoryCallback = new QT_RequestCallback() {

                @Override
                public void callback(Map map) {

                    sendMessage(REMOVE_PROGRESS);

                    if (map == null || map.get("code") == null) {
                        doToastAndCallback(-1, act.getString(getStringId("qt_string_timeout")), new HashMap());
                        sendMessage(MESSAGE_GET_HISTORY_FAILURE);
                    } else if (!"0".equals(map.get("code"))) {
                        if ("1001".equals(map.get("code"))) {
                            ObtaVan.resetSecureKey();
                        }

                        doToastAndCallback(-1,
                                map.get("msg") + "", new HashMap());
                        sendMessage(MESSAGE_GET_HISTORY_FAILURE);
                        return;
                    } else {
                        String data = (String) map.get("data");
                        if (StringUtils.isNull(data)) {
                            doToastAndCallback(-1, act.getString(getStringId("qt_string_request_error")), new HashMap());
                            return;
                        }
                        String strData = "";
                        try {
                            strData = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendMessage(MESSAGE_GET_HISTORY_SUCCESS, strData);
                    }
                }
            };

            sendMessage(SHOW_PROGRESS);
            // 呼叫查询已登录历史接口
            ObtaVan.qt_getLoginhistory(getContext(), mRequestGetHistoryCallback);
        }
    }

    @Override
    public void show() {
        LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
        if (!hasShowDialog) {// 窗口未显示
            hasShowDialog = true; // 更改显示状态
            super.show(); // 显示窗口
        } else {// 窗口已显示
            dismiss();
        }
    }

    /**
     * Shows the toast on the calling thread and passes the callback to the UI thread through
     * runOnUiThread. Every failure path in this class uses it with code -1 and an empty map.
     */
    public void doToastAndCallback(final int code, final String msg, final Map data) {
        ToastUtil.showToast(act, msg);
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLoginCallback != null) {
                    mLoginCallback.callback(code, msg, data);
                }
            }
        });
    }

    /**
     * Empty codes are ignored. Others are posted, so the field is set inside onHandleMessage.
     */
    public void setCode(String code) {
        if (!StringUtils.isNull(code)) {
            sendMessage(MESSAGE_SET_CODE, code);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 隐藏键盘
    private void hideKeyboard(View v) {
        // Does nothing without a view or activity, or when the input method manager isn't active.
        if (v != null && act != null) {
            InputMethodManager mInputManager = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputManager != null && mInputManager.isActive()) {
                mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }

    /**
     * Builds one row per history number, with the number stored as the row's tag. Tapping a row
     * copies the number into the phone field and closes the popup. The width follows the phone
     * field if it has been measured, or wraps its content otherwise.
     */
    private void initPopuWindow(ArrayList<UserModel> usedPhones) {
        if (usedPhones == null || usedPhones.size() < 2) {
            selectPopupWindow = null;
            return;
        }

        if (selectPopupWindow != null) {
            selectPopupWindow.dismiss();
        }

        View popupWindow_view = factory.inflate(
                ResourceUtil.getLayoutId(act, "qt_popupwindow_layout"), null, false);

        LinearLayout gt_pop_plate = (LinearLayout) popupWindow_view.findViewById(ResourceUtil
                .getId(act, "gt_pop_plate"));

        TextView item = null;
        for (int i = 0, len = usedPhones.size(); i < len; i++) {
            item = (TextView) factory.inflate(
                    ResourceUtil.getLayoutId(act, "qt_popupwindow_item"), null, false);
            item.setText(usedPhones.get(i).getPhone() + "");
            gt_pop_plate.addView(item);
            item.setTag(usedPhones.get(i).getPhone() + "");
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    setPhoneNum(tag);
                    selectPopupWindow.dismiss();
                }
            });
        }

        int width = 0;
        if (qt_edit_login_phone != null) {
            width = qt_edit_login_phone.getWidth();
        }
        if (width > 0) {
            selectPopupWindow = new PopupWindow(popupWindow_view, width, LayoutParams.WRAP_CONTENT, true);
        } else {
            selectPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }

        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    private void trogglePop() {
        // The popup is built the first time it is needed. With fewer than two history numbers it
        // stays null and nothing is shown.
        if (selectPopupWindow == null) {
            initPopuWindow(usedPhones);
        }
        if (selectPopupWindow != null && qt_edit_login_phone != null) {

            if (selectPopupWindow.isShowing()) {// 如果正在显示
                selectPopupWindow.dismiss();// 关闭
            } else {
                selectPopupWindow.showAsDropDown(qt_edit_login_phone);

            }
        }
    }

    /**
     * Only fills the phone field. phoneNum changes when the enter button accepts the number.
     */
    final void setPhoneNum(final String phoneNum) {
        String s = "";
        if (!StringUtils.isNull(phoneNum)) {
            s = phoneNum;
        }
        if (qt_edit_login_phone != null) {
            qt_edit_login_phone.setText(s);
        }
    }

    /**
     * Resource helpers that resolve a name to an id against act through ResourceUtil. For example,
     * getDrawableId("qt_default_avatar") supplies the placeholder used in options.
     */
    protected int getId(String idName) {
        return ResourceUtil.getId(act, idName);
    }

    protected int getLayoutId(String layoutName) {
        return ResourceUtil.getLayoutId(act, layoutName);
    }

    protected int getStringId(String stringName) {
        return ResourceUtil.getStringId(act, stringName);
    }

    protected int getDrawableId(String drawableName) {
        return ResourceUtil.getDrawableId(act, drawableName);
    }

    protected int getStyleId(String styleName) {
        return ResourceUtil.getStyleId(act, styleName);
    }

    protected int getColorId(String colorName) {
        return ResourceUtil.getColorId(act, colorName);
    }
}

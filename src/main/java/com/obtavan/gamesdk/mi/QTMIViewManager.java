/*
 * Manages a floating ball overlay made of three WindowManager views: a shadow that ignores
 * touches, the ball itself, and a small flag badge kept near the ball's corner. Public calls post
 * message codes to a main-looper Handler. The handler adds and removes the views and moves between
 * the gone, half-hidden, fully hidden and normal states. It drives animations by reposting ANIM_MI
 * every 10 ms while an animation model supplies each frame's values. Screen bounds, layout params
 * and state flags are static and shared with TouchListener. initMI must run first, because it sets
 * the context, bounds, animation model and listeners that the handler branches use.
 */
package com.obtavan.gamesdk.mi;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nineoldandroids.view.ViewHelper;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.mi.QTMIAnim.QTMIAnimListener;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;

/**
 * 即时通讯悬浮球操作的管理类<br>
 * 提供即时通讯悬浮球所有的操作<br>
 */
public class QTMIViewManager {

    private static final String TAG = "QTMIViewManager";

    /**
     * Replaced in initMI by the system's scaled touch slop; TouchListener compares tap and drag
     * distances against it.
     */
    static int mSlop = 4; // 滑动阈值

    static Context mContext;
    /**
     * Drag bounds in screen pixels: minLeft and minTop stay 0, while maxRight and maxBottom are
     * filled from the display metrics in initMI.
     */
    static int minLeft = 0;
    static int minTop = 0;
    static int maxRight = 0;
    static int maxBottom = 0;
    static MoveAnimListener mMoveAnimListener; // 拖动动画监听
    private static HideAnimListener mHideAnimListener; // 隐藏动画监听
    private static ShowAnimListener mShowAnimListener; // 显示动画监听

    static ImageView mShadow = null; // 提示图片
    static ImageView mMark = null; // 悬浮球
    private static ImageView mFlag = null; // 标记
    /**
     * markParams.width also signals visibility: 0 means fully hidden, width / 2 means tucked at an
     * edge, and the full width means normal.
     */
    static WindowManager.LayoutParams shadowParams;
    static WindowManager.LayoutParams markParams;
    private static WindowManager.LayoutParams flagParams;

    /**
     * Defaults only; createIcon replaces them with the icon's intrinsic size and sets flag_dx and
     * flag_dy to a fifth of it.
     */
    static int width = 100;
    static int height = 100;
    private static int flag_dx = 25;
    private static int flag_dy = 25;
    private static int flag_size = 8; // 标记大小
    /**
     * Set by updateFlagState from the login autokey; only when it is true does updatePosition show
     * and move the flag.
     */
    private static boolean needFlag = true; // 标记是否MIkey为空

    private static final int ADD_MI = 10000; // 添加悬浮球
    private static final int SHOW_MI = 10002; // 显示悬浮球
    private static final int HIDE_MI = 10003; // 隐藏悬浮球
    private static final int HIDE_ALL_MI = 10004; // 隐藏悬浮球

    static final int ANIM_MI = 10006; // 动画

    private static final long ANIM_TIME = 10; // 动画的运行时间 10ms一帧
    static QTMIAnim mQTMIAnimModel; // 动画模型类
    private static Drawable iconDrawable; // 显示的图片

    private static final int STATE_GONE = 0; // 不显示
    static final int STATE_HIDE = 1; // 隐藏
    static final int STATE_HIDE_ALL = 2; // 完全隐藏
    static final int STATE_NORMAL = 3; // 正常显示

    /**
     * doShowMI, doHideMI and doHideAllMI each set their target state and return early if it is
     * already set; doRemoveMI puts it back to STATE_GONE.
     */
    static int state = STATE_GONE; // 显示状态

    /**
     * Cleared by cancelAnim and at animation end; show, hide and the release slide are skipped
     * while it is true.
     */
    static boolean isAnimating = false; // 是否正在动画
    /**
     * Set by TouchListener during a drag; while it is true the ANIM_MI loop stops and show or hide
     * requests are ignored.
     */
    static boolean isMoving = false; // 是否正在移动
    public static boolean needShow = true;

    /**
     * Delay before SHOW_MI when checkMIState brings back a fully hidden ball that has a pending
     * push message.
     */
    private static final long TIME_SPAN = 200;
    /**
     * The HIDE_MI message carries its post time, so a touch during this delay cancels the hide.
     */
    private static final long TIME_HIDE = 2000; // 小球缩成一半的时间

    private static WindowManager wm = null;

    /**
     * Updated on every ACTION_DOWN; a HIDE_MI posted at or before this time is dropped, so
     * touching the ball keeps it from shrinking.
     */
    public static long downTime = 0; // 按下的时间
    /**
     * When non-empty, a tap passes this tab to qt_openSNS; otherwise the default qt_openSNS call
     * is used.
     */
    public static String initTab = "";

    /**
     * Bound to the main looper, so every window and view change runs on the UI thread whichever
     * thread posts the message.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case QTMIViewManager.ADD_MI:
                    // Removing first lets initMI run again without adding the same views twice;
                    // doRemoveMI also nulls the views so createIcon builds new ones.
                    doRemoveMI(); // 先删除
                    createIcon(mContext); // 重新创建图片
                    doAddMI2Window(mContext); // 添加悬浮球
                    break;
                case QTMIViewManager.SHOW_MI:
                    doShowMI();
                    break;
                case QTMIViewManager.HIDE_MI:
                    // msg.obj is the post time as a string. Example: posted at 1000 with a touch
                    // at 1500 gives 1000 > 1500 false, so the hide is skipped.
                    long last = StringUtils.str2Long((String) msg.obj, 0);
                    if (last > downTime)
                        doHideMI();
                    break;
                case QTMIViewManager.HIDE_ALL_MI:
                    doHideAllMI();
                    break;
                case QTMIViewManager.ANIM_MI:
                    // Ends the frame loop without reposting when the animation has finished or was
                    // cancelled, a drag is in progress, the game flag is off or the ball is fully
                    // hidden.
                    if (mQTMIAnimModel == null || mQTMIAnimModel.isCancel() || mQTMIAnimModel.isEnd() || isMoving
                            || !QTMIService.isInGame || state == STATE_HIDE_ALL) {
                        mQTMIAnimModel.resetAnim();
                        return;
                    }
                    // The type is a bit mask, so one frame may apply translation, hide and step
                    // effects together; a type of zero stops the loop.
                    int type = mQTMIAnimModel.getType();
                    if (type == 0) {
                        return;
                    }
                    // 处理平移动画
                    if (((type & mQTMIAnimModel.TYPE_TRANSLATION_X) > 0)) {
                        int x = mQTMIAnimModel.getXValue();

                        if (x != QTMIAnim.ERROR_RESULT) {

                            // The shadow copies the ball's position before the ball moves, so it
                            // trails one frame behind during the slide.
                            shadowParams.x = markParams.x;
                            shadowParams.y = markParams.y;

                            // Restores full width in case the slide starts from a half-hidden
                            // ball.
                            markParams.width = width;

                            if (mQTMIAnimModel.isCancel() || mQTMIAnimModel.isEnd())
                                mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);
                            else
                                mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_NORAML);
                            mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
                            markParams.x = x;
                        } else {
                            // ERROR_RESULT means no value is left; marking the end makes the next
                            // frame leave at the guard above.
                            mQTMIAnimModel.setAnimEnd();
                        }
                    }
                    // 处理消失动画
                    if ((type & mQTMIAnimModel.TYPE_HIDE) > 0) {
                        float h = mQTMIAnimModel.getHValue();
                        if (h != QTMIAnim.ERROR_RESULT) {
                            mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);
                            // In the first half the ball fades, for example h = 0.2 gives alpha
                            // 0.8. From 0.5 on it uses alpha h, halves its width and sticks to the
                            // nearer edge: with maxRight 1080 and width 100, x 700 is past 540 and
                            // becomes 1080 - 50 = 1030.
                            if (h < 0.5 && state != STATE_HIDE_ALL) {
                                // 透明渐变
                                ViewHelper.setAlpha(mMark, (1 - h));
                                mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
                            } else {
                                ViewHelper.setAlpha(mMark, h);
                                // 设置小球缩小
                                markParams.width = width / 2;
                                if (markParams.x > maxRight / 2) {
                                    mMark.getDrawable().setLevel(QTMICom.MI_HIDE_RIGHT);
                                    markParams.x = maxRight - markParams.width;
                                } else {
                                    mMark.getDrawable().setLevel(QTMICom.MI_HIDE_LEFT);
                                    markParams.x = 0;
                                }
                            }
                        } else {
                            mQTMIAnimModel.setAnimEnd();
                        }
                    }
                    // 处理缩放动画
                    if ((type & mQTMIAnimModel.TYPE_STEP) > 0) {

                        float s = mQTMIAnimModel.getSValue();
                        if (s != QTMIAnim.ERROR_RESULT) {
                            mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
                            markParams.width = width;
                            // A ball tucked at the right edge sits at maxRight - width / 2, so
                            // full width would overflow; for example 1030 + 100 > 1080 moves x
                            // back to 980.
                            if (markParams.x + markParams.width > maxRight) {
                                markParams.x = maxRight - width;
                            }
                            // As s rises, the drawable steps through one level below 0.6 and then
                            // one per tenth, with alpha following s until 0.9.
                            if (s < 0.6) {
                                ViewHelper.setAlpha(mMark, s);
                                mMark.getDrawable().setLevel(QTMICom.MI_NORMAL2);
                            } else if (s < 0.7) {
                                ViewHelper.setAlpha(mMark, s);
                                mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
                            } else if (s < 0.8) {
                                ViewHelper.setAlpha(mMark, s);
                                mMark.getDrawable().setLevel(QTMICom.MI_CLICK2);
                            } else if (s < 0.9) {
                                ViewHelper.setAlpha(mMark, s);
                                mMark.getDrawable().setLevel(QTMICom.MI_CLICK3);
                            } else {
                                mMark.getDrawable().setLevel(QTMICom.MI_CLICK);
                            }
                        } else {
                            mQTMIAnimModel.setAnimEnd();
                        }
                    }
                    // Applies this frame's params to the windows and schedules the next frame; the
                    // loop ends only through the early returns above.
                    updatePosition();
                    QTMIViewManager.sendMessageDelayed(QTMIViewManager.ANIM_MI, ANIM_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化展示图片 展示位置 游戏创建聊天工具（展示出来的）
     */
    public static void initMI(Context context) {
        if (context == null) {
            Log.e(TAG, "addIcon _context==null");
            return;
        }
        LogDebugger.info(TAG, "initMI");

        QTMIViewManager.mContext = context;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        maxRight = dm.widthPixels;
        maxBottom = dm.heightPixels;
        // For a landscape game the larger dimension is used as the width, whatever order the
        // metrics report.
        if (ObtaVan.QTScreenOrientation.equals("landscape")) {
            if (maxRight < maxBottom) {
                int temp = maxRight;
                maxRight = maxBottom;
                maxBottom = temp;
            }
        }
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        state = QTMIViewManager.STATE_GONE;

        // Resets the flags that setMIDestroy clears, so a new session can show the ball again.
        QTMIService.isInGame = true;
        needShow = true;
        mQTMIAnimModel = new QTMIAnim();
        mQTMIAnimModel.resetAnim();

        // Created once here and reused by each slide, hide and show animation.
        mMoveAnimListener = new MoveAnimListener();
        mHideAnimListener = new HideAnimListener();
        mShowAnimListener = new ShowAnimListener();

        updateFlagState(mContext);

        // Adding the views is posted so it runs on the main thread even when initMI is called from
        // elsewhere.
        QTMIViewManager.sendMessage(ADD_MI);
    }

    /**
     * 拿到当前autokey 如果为空显示标记
     */
    private static void updateFlagState(Context context) {
        if (context == null)
            return;
        String mikey = ObtaVan.getLoginInfo(context).getAutokey();
        if (StringUtils.isNull(mikey)) {
            needFlag = true;
        } else {
            needFlag = false;
        }
    }

    static void doAddMI2Window(Context context) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int savex = SPUtil.getSP(mContext, QTMICom.QTMI_SP_X, -1000);
        // Only the saved side is kept, so the ball always starts against the left or right edge;
        // the default -1000 means the left edge.
        int x = savex < maxRight / 2 ? 0 : maxRight - width;
        int y = SPUtil.getSP(mContext, QTMICom.QTMI_SP_Y, -1000);
        // A missing or negative y centres the ball vertically, for example maxBottom 1920 and
        // height 100 give 910.
        y = y < 0 ? (maxBottom - height) / 2 : y;
        LogDebugger.info(TAG, "doAddMI2Window " + x + " maxRight " + maxRight
                + " maxBottom " + maxBottom);

        // The shadow window ignores touches. The ball and flag windows get touches but cannot take
        // focus, so touches outside them go on to the game.
        shadowParams = getWindowParams(false, width, height);
        shadowParams.x = x;
        shadowParams.y = y;
        wm.addView(mShadow, shadowParams);

        markParams = getWindowParams(true, width, height);
        markParams.x = x;
        markParams.y = y;
        wm.addView(mMark, markParams);

        flagParams = getWindowParams(true, flag_size, flag_size);
        // The flag starts a fifth of the ball size in from the top-right corner; updatePosition
        // moves it from then on.
        flagParams.x = x + width - flag_dx;
        flagParams.y = y + flag_dy;
        wm.addView(mFlag, flagParams);

        QTMIViewManager.sendMessageDelayed(SHOW_MI, 100);
    }

    static void createIcon(Context context) {
        LogDebugger.info(TAG, "createIcon mIcon==null" + (mMark == null));

        // Existing views are reused; after doRemoveMI they are null and are rebuilt with the given
        // context.
        if (mMark == null) {
            mShadow = new ImageView(context);
            mShadow.setScaleType(ScaleType.FIT_XY);
            mMark = new ImageView(context);
            mMark.setScaleType(ScaleType.FIT_XY);
            mFlag = new ImageView(context);
            mFlag.setScaleType(ScaleType.FIT_XY);
        }

        // A new TouchListener also resets isMoving and the drag state in its constructor.
        TouchListener touchListener = new TouchListener();
        iconDrawable = context.getResources().getDrawable(
                ResourceUtil.getDrawableId(context, "qt_im_icon"));

        mMark.setImageDrawable(iconDrawable);
        mMark.setOnTouchListener(touchListener);
        // Starts at the gone level; the show animation switches it to visible levels.
        mMark.getDrawable().setLevel(QTMICom.MI_GONE);

        mShadow.setImageResource(ResourceUtil.getDrawableId(context,
                "qt_im_shadow"));
        mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);

        // width and height are only right after this runs, which is why ADD_MI calls createIcon
        // before doAddMI2Window.
        width = iconDrawable.getIntrinsicWidth();
        height = iconDrawable.getIntrinsicHeight();

        flag_dx = width / 5;
        flag_dy = height / 5;

        mFlag.setImageResource(ResourceUtil
                .getDrawableId(context, "qt_im_flag"));

        flag_size = context.getResources().getDimensionPixelSize(
                ResourceUtil.getDimenId(context, "qt_flag_size"));
    }

    /**
     * Stores the resting position that doAddMI2Window reads next time; does nothing before the
     * windows exist.
     */
    static void saveXY() {
        if (markParams != null) {
            SPUtil.setSP(mContext, QTMICom.QTMI_SP_X, markParams.x);
            SPUtil.setSP(mContext, QTMICom.QTMI_SP_Y, markParams.y);
        }
    }

    public static void showMI() {
        QTMIViewManager.sendMessage(QTMIViewManager.SHOW_MI);
    }

    public static void hideAllMI() {
        QTMIViewManager.sendMessage(QTMIViewManager.HIDE_ALL_MI);
    }

    /**
     * Keeps only the latest hide request pending: earlier ones are removed, and the new one fires
     * after TIME_HIDE, stamped with the current time for the downTime check.
     */
    public static void hideMI() {
        QTMIViewManager.mHandler.removeMessages(HIDE_MI);
        QTMIViewManager.sendMessageDelayed(QTMIViewManager.HIDE_MI, String.valueOf(System.currentTimeMillis()), TIME_HIDE);
    }

    public static void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    public static void sendMessage(int what, String info) {
        mHandler.sendMessage(mHandler.obtainMessage(what, info));
    }

    public static void sendMessageDelayed(int what, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), time);
    }

    public static void sendMessageDelayed(int what, String info, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, info), time);
    }

    /**
     * Builds TYPE_PHONE overlay params anchored top-left, so x and y are plain screen offsets;
     * focus true lets the window receive touches.
     */
    private static WindowManager.LayoutParams getWindowParams(boolean focus,
                                                              int width, int height) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        if (focus) {
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        lp.width = width;
        lp.height = height;

        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        return lp;
    }

    /**
     * Removes the three windows when a WindowManager exists, then drops the views and marks the
     * ball gone; ADD_MI uses it as its first step.
     */
    public static void doRemoveMI() {
        if (wm != null) {
            if (mShadow != null) {
                wm.removeView(mShadow);
            }
            if (mMark != null) {
                wm.removeView(mMark);
            }
            if (mFlag != null) {
                wm.removeView(mFlag);
            }
        }
        if (mShadow != null) {
            mShadow = null;
        }
        if (mMark != null) {
            mMark = null;
        }
        if (mFlag != null) {
            mFlag = null;
        }
        state = QTMIViewManager.STATE_GONE;
    }

    /**
     * Does nothing unless isMIShow is set. When showing is off it hides fully, unless the ball is
     * already fully hidden with zero width. With reset, a fully hidden ball returns, shown after
     * TIME_SPAN when a push message waits and otherwise sent straight to the half-hidden edge.
     * Without reset, the ball is fully hidden.
     */
    public static void checkMIState(boolean reset) {
        if (!QTMIService.isMIShow) {
            return;
        }
        if (!needShow) {
            if (state != STATE_HIDE_ALL
                    || (markParams != null && markParams.width > 0)) {
                hideAllMI();
            }
            return;
        }

        if (reset) {
            if (state == STATE_HIDE_ALL) {
                if (ObtaVan.qt_isHavePushMsg(mContext)) {
                    QTMIViewManager.sendMessageDelayed(SHOW_MI, TIME_SPAN);
                } else
                    QTMIViewManager.sendMessage(HIDE_MI,
                            String.valueOf(System.currentTimeMillis()));
            }
        } else {
            if (state != STATE_HIDE_ALL) {
                hideAllMI();
                LogDebugger.info(TAG, "checkMIState hideAllMI");
            }
        }
    }

    /**
     * Turning showing off cancels the animation first, so the next frame stops instead of
     * redrawing the ball. needShow then blocks doShowMI, and the flag state is refreshed either
     * way.
     */
    public static void setNeedShow(boolean need) {
        LogDebugger.info(TAG, "setNeedShow needShow " + need);
        needShow = need;
        if (!need) {
            cancelAnim();
            QTMIViewManager.hideAllMI();
        }
        updateFlagState(mContext);
    }

    /**
     * Marks the model cancelled so the next ANIM_MI frame stops, and detaches the listener so no
     * end callback runs for it.
     */
    static void cancelAnim() {
        isAnimating = false;
        if (mQTMIAnimModel != null) {
            mQTMIAnimModel.setCancel();
            mQTMIAnimModel.setQTMIAnimListener(null);
        }
    }

    /**
     * Moves ball and shadow by the same offset; the compound assignment truncates each float sum
     * to an int.
     */
    static void setTranslationXY(float x, float y) {
        if (mMark == null || mShadow == null) {
            return;
        }
        markParams.x += x;
        markParams.y += y;

        shadowParams.x += x;
        shadowParams.y += y;

        updatePosition();
    }

    /**
     * Pushes the current params to the windows and sets drawable levels from markParams.width:
     * zero hides ball, shadow and flag, and more than half width brings a gone ball back to
     * normal.
     */
    public static void updatePosition() {
        if (wm != null) {
            if (mMark != null && markParams != null) {
                if (markParams.width == 0) {
                    mMark.getDrawable().setLevel(QTMICom.MI_GONE);
                    if (mShadow != null) {
                        mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);
                    }
                }
                else if (markParams.width > width / 2) {
                    if (mMark.getDrawable().getLevel() == QTMICom.MI_GONE)
                        mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
                }
                wm.updateViewLayout(mMark, markParams);
                if (mFlag != null && flagParams != null) {
                    if (!needFlag) {
                        mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_HIDE);

                    } else {
                        if (markParams.width == 0) {
                            mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_HIDE);
                        } else {
                            // A half-width ball on the right edge shows its left part, so the flag
                            // is placed from its left side. Otherwise it sits flag_dx + flag_size
                            // in from the right side, e.g. x 0, width 100, flag_dx 20 and
                            // flag_size 8 give 72.
                            if (markParams.width < width
                                    && markParams.x > maxRight / 2) {
                                flagParams.x = markParams.x + flag_dx;
                            } else {
                                flagParams.x = markParams.x + markParams.width
                                        - flag_dx - flag_size;
                            }
                            flagParams.y = markParams.y + flag_dy;
                            mFlag.getDrawable().setLevel(QTMICom.MI_FLAG_NORAML);
                        }
                        wm.updateViewLayout(mFlag, flagParams);
                    }
                }
            }
            // The shadow is updated even when the ball is missing.
            if (mShadow != null && shadowParams != null)
                wm.updateViewLayout(mShadow, shadowParams);
        }
    }

    // 播放隐藏动画，小球缩到屏幕边缘
    static void doHideMI() {
        LogDebugger.info(TAG, "doHideMIstate " + state + " isAnimating "
                + isAnimating + " isMoving " + isMoving + " needShow "
                + needShow);
        // Also ignored when off-game, animating, dragging or with showing off. A fully hidden ball
        // passes this check, so the hide animation brings it back as a half ball at the edge.
        if (mMark == null || mShadow == null || state == STATE_HIDE
                || !QTMIService.isInGame || isAnimating || isMoving
                || !needShow) {
            return;
        }
        state = STATE_HIDE;
        mQTMIAnimModel.resetAnim();
        mQTMIAnimModel.setHAnim(0, 8);
        mQTMIAnimModel.setQTMIAnimListener(mHideAnimListener);
        QTMIViewManager.sendMessage(ANIM_MI);
    }

    // 完全隐藏小球
    static void doHideAllMI() {
        LogDebugger.info(TAG, "doHideAllMI state " + state);
        if (mMark == null || mShadow == null || state == STATE_HIDE_ALL) {
            return;
        }
        state = STATE_HIDE_ALL;
        isMoving = false;
        cancelAnim();
        // The left edge, or maxRight - width / 2 on the right, matches where the hide animation
        // tucks the ball; zero width then makes updatePosition hide ball, shadow and flag.
        int x = markParams.x < (maxRight / 2) ? 0 : maxRight - width / 2;

        mMark.getDrawable().setLevel(QTMICom.MI_GONE);
        mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);

        markParams.x = x;
        markParams.width = 0;

        updatePosition();
    }

    static void doShowMI() {
        LogDebugger.info(TAG, "doShowMI state " + state + " isInGame "
                + QTMIService.isInGame + " isAnimating " + isAnimating
                + " isMoving " + isMoving + " needShow " + needShow);
        // Ignored when already normal, while animating or dragging, or with showing off; any other
        // state starts the step animation.
        if (mMark == null || mShadow == null || state == STATE_NORMAL ||
                isAnimating
                || isMoving || !needShow) {
            return;
        }
        state = STATE_NORMAL;
        mQTMIAnimModel.resetAnim();
        mQTMIAnimModel.setSAnim(0, 20);
        mQTMIAnimModel.setQTMIAnimListener(mShowAnimListener);
        QTMIViewManager.sendMessage(ANIM_MI);
    }

    public static void setMIDestroy() {
        // Clears both service flags before hiding, so later frames, touches and checkMIState calls
        // leave the ball alone.
        QTMIService.isMIShow = false;
        QTMIService.isInGame = false;
        setNeedShow(false);
    }

    /**
     * QTMIAnimListener监听的公用定义
     *
     */
    static class MyAnimatorListener implements
            QTMIAnimListener {
        /**
         * On a normal end: hides the shadow, clears isAnimating and saves the resting position for
         * the next session.
         */
        @Override
        public void onAnimationEnd() {
            LogDebugger.info("QTMIViewManager", "onAnimationEnd");

            if (QTMIViewManager.mShadow != null)
                QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);
            QTMIViewManager.isAnimating = false;
            QTMIViewManager.saveXY();
        }

        @Override
        public void onAnimationCancel() {
            // Restores full width and the normal level, so a drag that interrupts a hide starts
            // from a whole ball.
            LogDebugger.info("QTMIViewManager", "onAnimationCancel");

            if (QTMIViewManager.mShadow != null)
                QTMIViewManager.mShadow.getDrawable().setLevel(QTMICom.MI_SHAWDOW_HIDE);
            if (QTMIViewManager.mMark != null) {
                QTMIViewManager.markParams.width = QTMIViewManager.width;
                QTMIViewManager.mMark.getDrawable().setLevel(QTMICom.MI_NORMAL);
            }
        }

    }

    /**
     * 移动动画监听
     *
     */
    static class MoveAnimListener extends MyAnimatorListener {

        @Override
        public void onAnimationEnd() {
            // After the slide to an edge, queues the delayed half-hide.
            super.onAnimationEnd();
            QTMIViewManager.hideMI();
        }

    }

    /**
     * 隐藏聊天动画
     */
    static class HideAnimListener extends MyAnimatorListener {
        @Override
        public void onAnimationEnd() {
            // Adds nothing to the shared end handling, so the ball stays half-hidden.
            super.onAnimationEnd();
        }
    }

    /**
     * 显示聊天动画
     *
     */
    static class ShowAnimListener extends MyAnimatorListener {
        @Override
        public void onAnimationEnd() {
            // After the show animation, the ball half-hides again after TIME_HIDE unless it is
            // touched first.
            super.onAnimationEnd();

            QTMIViewManager.hideMI();
        }

    }

}

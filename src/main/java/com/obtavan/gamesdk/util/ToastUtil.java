/*
 * Shows custom toast-like overlays by adding an inflated layout straight to the WindowManager, in
 * five styles (normal, top, center, bottom, ad), each served by its own lazily built static
 * instance. The static showX helpers pick an instance and call show, which stores the title, text,
 * icon, duration and action in instance fields and posts a message to a main-looper Handler.
 * doShow then reads those fields, fills the views, adds the window and schedules mDestoryer to
 * remove it after the duration. Bottom and ad windows accept taps and may open a URL or an
 * activity from the stored action string.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.activity.QTMainActivity;

public class ToastUtil {

    private static final String TAG = "ToastUtils";
    /**
     * Display durations in milliseconds, passed straight to postDelayed for the removal timer;
     * show accepts any other long value too.
     */
    public static final long LENGTH_SHORT = 2000;
    public static final long LENGTH_LONG = 3000;
    public static final long LENGTH_EXTRA_LONG = 5000;
    /**
     * Type codes chosen per instance in the constructor; TOAST_TYPE_TOP has no branch in
     * initViews, so it keeps the default top-centered placement with no padding.
     */
    private static final int TOAST_TYPE_NORMAL = 0;
    private static final int TOAST_TYPE_CENTER = 1;
    private static final int TOAST_TYPE_TOP = 2;
    private static final int TOAST_TYPE_BOTTOM = 3;
    private static final int TOAST_TYPE_AD = 4;
    /**
     * One lazily created instance per type, each owning its own view, so toasts of different types
     * can be on screen together while a new toast of the same type replaces the old one.
     */
    private static ToastUtil toast = null;
    private static ToastUtil topToast = null;
    private static ToastUtil sCenterToast = null;
    private static ToastUtil bottomToast = null;
    private static ToastUtil adToast = null;
    private final int SHOW_TOAST = 888;
    /**
     * Pending values written by show and read later by doShow on the main thread; the message
     * carries none of them, so if show runs twice before the message is handled both messages
     * display the latest values.
     */
    CharSequence showText;
    Drawable showIcon;
    CharSequence showTitile;
    long duration;
    Context ctx;
    /**
     * Tap action for bottom and ad toasts: a URL starting with http in any letter case, or
     * ACTION_OPEN_RANK for the bottom style.
     */
    String actionStr;
    public static final String ACTION_OPEN_RANK = "ACTION_OPEN_RANK";

    /**
     * Bound to the main looper so doShow, the view updates and the window changes run on the UI
     * thread whatever thread calls show.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case SHOW_TOAST:
                    doShow(showTitile, showText, showIcon, duration);
                    break;
            }
        }
    };
    /**
     * Posted after each successful addView; doShow removes it before re-adding so an older timer
     * cannot cut a newer toast short.
     */
    private Runnable mDestoryer = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private View mContentView;
    private View mToastBgLayout;
    private WindowManager mWindowMgr;
    private WindowManager.LayoutParams mParams;
    private ImageView mIcon;
    private TextView mText;
    private TextView mTitle;

    public ToastUtil(Context context, int type) {
        ctx = context;
        mWindowMgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Bottom and ad windows omit FLAG_NOT_TOUCHABLE so the tap listeners set in initViews
        // receive clicks, while FLAG_NOT_TOUCH_MODAL passes touches outside the view to windows
        // behind; the other types let every touch fall through.
        if (TOAST_TYPE_BOTTOM == type || TOAST_TYPE_AD == type) {
            // clickable window for toasts that carry an action
            mParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_NOT_FOCUSABLE |
                            LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.RGBA_8888);
            mParams.gravity = Gravity.TOP | Gravity.CENTER;
            mParams.windowAnimations = android.R.style.Animation_InputMethod;
        } else {
            mParams = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_TOAST,
                    LayoutParams.FLAG_NOT_FOCUSABLE |
                            LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            mParams.gravity = Gravity.TOP | Gravity.CENTER;
            mParams.windowAnimations = android.R.style.Animation_Toast;
        }

        // Runs after mParams is built because initViews overrides its gravity for the center and
        // bottom types.
        initViews(context, type);
    }

    private void initViews(Context context, int toastType) {
        // Layout and view ids are looked up by name through ResourceUtil at run time.
        mContentView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "qt_toast_layout"), null);
        mToastBgLayout = mContentView.findViewById(ResourceUtil.getId(context, "qt_toast_bg_layout"));
        mIcon = (ImageView) mContentView.findViewById(ResourceUtil.getId(context, "qt_toast_icon"));
        mText = (TextView) mContentView.findViewById(ResourceUtil.getId(context, "qt_toast_text"));
        mTitle = (TextView) mContentView.findViewById(ResourceUtil.getId(context, "qt_toast_text_title"));

        // The normal type pads the top by the display height minus qt_toast_bottom: for a
        // 1920-pixel-high display and a 200-pixel dimension, padding is 1720, so the visible
        // content starts 200 pixels above the bottom edge of the top-aligned window.
        if (toastType == TOAST_TYPE_NORMAL) {
            int totalPading = mWindowMgr.getDefaultDisplay().getHeight();
            totalPading -= context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "qt_toast_bottom"));
            mContentView.setPadding(0, totalPading, 0, 0);
        } else if (toastType == TOAST_TYPE_CENTER) {
            mParams.gravity = Gravity.CENTER;
        } else if (toastType == TOAST_TYPE_BOTTOM) {
            mParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            LinearLayout.LayoutParams llParams = null;
            int screenW = mWindowMgr.getDefaultDisplay().getWidth();
            int screenH = mWindowMgr.getDefaultDisplay().getHeight();
            // Width is the shorter screen side, so on a 1920x1080 landscape screen the background
            // is 1080 pixels wide, the same width it has in portrait.
            if (screenW > screenH) {
                screenW = screenH;
            }
            llParams = (LinearLayout.LayoutParams) mToastBgLayout.getLayoutParams();
            llParams.width = screenW;
            mToastBgLayout.setLayoutParams(llParams);
            // The toast hides on any tap; a URL action opens in a viewer, ACTION_OPEN_RANK opens
            // QTMainActivity on tab3, and any other value, including the empty one set by the
            // shorter show overload, does nothing further.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (ctx != null && !StringUtils.isNull(actionStr)) {
                        if (actionStr.toLowerCase().startsWith("http")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionStr));
                                // FLAG_ACTIVITY_NEW_TASK is needed because ctx is normally the
                                // application context, not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (ACTION_OPEN_RANK.equals(actionStr)) {
                            try {
                                Intent intent = new Intent(ctx, QTMainActivity.class);
                                intent.putExtra("initTab", "tab3");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else if (toastType == TOAST_TYPE_AD) {
            // The ad style swaps in its own text, title and background colours, all looked up by
            // resource name.
            if (mText != null) {
                mText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "qt_color_toast_ad_txt")));
            }
            if (mTitle != null) {
                mTitle.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "qt_color_toast_ad_title")));
            }
            mToastBgLayout.setBackgroundResource(ResourceUtil.getColorId(context, "qt_color_toast_ad_bg"));
            mParams.gravity = Gravity.TOP | Gravity.CENTER;
            LinearLayout.LayoutParams llParams = null;
            int screenW = mWindowMgr.getDefaultDisplay().getWidth();
            int screenH = mWindowMgr.getDefaultDisplay().getHeight();
            if (screenW > screenH) {
                screenW = screenH;
            }
            llParams = (LinearLayout.LayoutParams) mToastBgLayout.getLayoutParams();
            llParams.width = screenW;
            mToastBgLayout.setLayoutParams(llParams);
            // Unlike the bottom style, the ad toast only hides when an http action is tapped;
            // otherwise it stays until its timer removes it.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ctx != null && !StringUtils.isNull(actionStr)) {
                        if (actionStr.toLowerCase().startsWith("http")) {
                            try {
                                hide();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionStr));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears title and action, so a tap on a bottom toast shown this way only hides it.
     */
    public void show(CharSequence text, Drawable icon, long duration) {
        showTitile = "";
        showText = text;
        showIcon = icon;
        actionStr = "";
        this.duration = duration;
        // Only queues the work; the window is added later on the main thread by handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }


    public void show(CharSequence text, Drawable icon, long duration,String action) {
        showTitile = "";
        showText = text;
        showIcon = icon;
        actionStr = action;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    public void show(CharSequence title, CharSequence text, Drawable icon, long duration,String action) {
        showTitile = title;
        showText = text;
        showIcon = icon;
        actionStr = action;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }
    /**
     * Runs on the main thread via the handler; with no icon the text is centred, with one it is
     * left-aligned beside the icon.
     */
    public void doShow(CharSequence title, CharSequence text, Drawable icon, long duration) {
        if (icon == null) {
            mIcon.setVisibility(View.GONE);
            mText.setGravity(Gravity.CENTER);
            mTitle.setGravity(Gravity.CENTER);
        } else {
            mIcon.setImageDrawable(icon);
            mIcon.setVisibility(View.VISIBLE);
            mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // An empty or null title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        mText.setText(text);
        mHandler.removeCallbacks(mDestoryer);
        // Removing a still-attached view first lets addView succeed when the same instance is
        // shown again before its timer fires.
        hide();
        try {
            mWindowMgr.addView(mContentView, mParams);
            // The removal timer is only posted when the window was added, so a failed addView
            // leaves no pending callback.
            mHandler.postDelayed(mDestoryer, duration);
        } catch (Exception e) {
            // the toast window could not be added; nothing is shown
        }
    }

    /**
     * Catches the IllegalArgumentException WindowManager raises when the view is not attached, so
     * hiding twice or before any show only prints a trace.
     */
    final void hide() {
        try {
            mWindowMgr.removeView(mContentView);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The application context of the first call is kept for the life of the instance, so no
     * screen is held by it. Contexts passed in later calls are ignored.
     */
    private static ToastUtil getInstance(Context context) {
        // Creation is locked on the class so concurrent first calls build a single instance.
        synchronized (ToastUtil.class) {
            if (toast == null) {
                toast = new ToastUtil(context.getApplicationContext(), TOAST_TYPE_NORMAL);
            }
            return toast;
        }
    }

    /**
     * Like getInstance, the first call's application context is kept and later ones ignored; the
     * same holds for the center, bottom and ad getters.
     */
    private static ToastUtil getTopInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (topToast == null) {
                topToast = new ToastUtil(context.getApplicationContext(), TOAST_TYPE_TOP);
            }
            return topToast;
        }
    }

    private static ToastUtil getCenterInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (sCenterToast == null) {
                sCenterToast = new ToastUtil(context.getApplicationContext(), TOAST_TYPE_CENTER);
            }
            return sCenterToast;
        }
    }

    private static ToastUtil getBottomInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (bottomToast == null) {
                bottomToast = new ToastUtil(context.getApplicationContext(), TOAST_TYPE_BOTTOM);
            }
            return bottomToast;
        }
    }

    private static ToastUtil getADInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (adToast == null) {
                adToast = new ToastUtil(context.getApplicationContext(), TOAST_TYPE_AD);
            }
            return adToast;
        }
    }

    /**
     * Removes whatever views are attached without cancelling their timers; when a timer fires
     * later, hide finds nothing attached and the exception is caught.
     */
    public static void hideAllToast() {
        if (toast != null) {
            toast.hide();
        }
        if (topToast != null) {
            topToast.hide();
        }
        if (sCenterToast != null) {
            sCenterToast.hide();
        }
        if (bottomToast != null) {
            bottomToast.hide();
        }
        if (adToast != null) {
            adToast.hide();
        }
    }

    public static void showToast(Context context, int textInt) {
        showToast(context, textInt, LENGTH_SHORT);
    }

    /**
     * Only the resource-id overloads catch exceptions, so an unknown id is printed and no toast is
     * shown; the CharSequence overloads do not catch.
     */
    public static void showToast(Context context, int textInt, long duration) {
        try {
            String textStr = context.getResources().getString(textInt);
            getInstance(context).show(textStr, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, CharSequence textStr) {
        getInstance(context).show(textStr, null, LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence textStr, long duration) {
        getInstance(context).show(textStr, null, duration);
    }

    public static void showToast(Context context, CharSequence textStr,
                                 Drawable drawable, long duration) {
        getInstance(context).show(textStr, drawable, duration);
    }

    public static void showTopToast(Context context, int textInt) {
        showTopToast(context, textInt, LENGTH_SHORT);
    }

    public static void showTopToast(Context context, int textInt, long duration) {
        try {
            String textStr = context.getResources().getString(textInt);
            getTopInstance(context).show(textStr, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTopToast(Context context, CharSequence textStr) {
        getTopInstance(context).show(textStr, null, LENGTH_SHORT);
    }

    public static void showTopToast(Context context, CharSequence textStr, long duration) {
        getTopInstance(context).show(textStr, null, duration);
    }

    public static void showTopToast(Context context, CharSequence textStr,
                                    Drawable drawable, long duration) {
        getTopInstance(context).show(textStr, drawable, duration);
    }

    public static void showCenterToast(Context context, int textInt) {
        showCenterToast(context, textInt, LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, int textInt, long duration) {
        try {
            String textStr = context.getResources().getString(textInt);
            getCenterInstance(context).show(textStr, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(Context context, CharSequence textStr) {
        getCenterInstance(context).show(textStr, null, LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, CharSequence textStr, long duration) {
        getCenterInstance(context).show(textStr, null, duration);
    }

    public static void showCenterToast(Context context, CharSequence textStr,
                                       Drawable drawable, long duration) {
        getCenterInstance(context).show(textStr, drawable, duration);
    }


    /**
     * Bottom toasts without an explicit duration use LENGTH_SHORT.
     */
    public static void showBottomToast(Context context, CharSequence textStr,Drawable drawable,String action) {
        getBottomInstance(context).show(textStr, drawable, LENGTH_SHORT,action);
    }

    public static void showBottomToast(Context context, CharSequence textStr,String action) {
        getBottomInstance(context).show(textStr, null, LENGTH_SHORT,action);
    }

    public static void showBottomToast(Context context, CharSequence textStr, long duration,String action) {
        getBottomInstance(context).show(textStr, null, duration,action);
    }

    public static void showBottomToast(Context context, CharSequence title, CharSequence textStr, Drawable drawable, long duration,String action) {
        getBottomInstance(context).show(title, textStr, drawable, duration,action);
    }


    /**
     * Ad toasts always last LENGTH_EXTRA_LONG, 5000 ms, and have no overload taking a duration.
     */
    public static void showADToast(Context context, CharSequence title, CharSequence textStr, Drawable drawable, String action) {
        getADInstance(context).show(title, textStr, drawable, LENGTH_EXTRA_LONG, action);
    }

}

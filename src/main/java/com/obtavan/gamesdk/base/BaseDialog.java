/*
 * Serves as the base for SDK dialogs and owns a ProgressDialog wait indicator driven by a
 * main-looper Handler. Posting SHOW_PROGRESS shows the indicator with the wait text.
 * REMOVE_PROGRESS clears processingFlag, drops pending show messages and hides the indicator. Any
 * other what code goes to onHandleMessage. Because the Handler is bound to the main looper, the
 * sendMessage helpers may be called from any thread while the UI work still runs on the main
 * thread. Subclasses size their window with initWH or initWarpWH, and onStop dismisses the
 * indicator.
 */
package com.obtavan.gamesdk.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

/**
 * 
 * <p>所有Dialog的父类，主要如下功能：</p>
 * <li>创建WAIT加载框</li>
 * 
 * */
public abstract class BaseDialog extends Dialog {
	
	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 1;
	protected boolean processingFlag = false;
	protected String waitStr = "";
	protected String createStr = "";
	protected ProgressDialog mProgressDialog;
	protected LayoutInflater factory;
	/**
	 * Created with Looper.getMainLooper() so handleMessage always runs on the UI thread, whichever
	 * thread posted the message.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				try {
					mProgressDialog.setMessage(waitStr);
					mProgressDialog.show();
					mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Returning true consumes the search key so it does nothing while waiting;
						// all other keys pass through.
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// process key search
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							} else {
								return false;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REMOVE_PROGRESS:
				try {
					processingFlag = false;
					// Removing queued SHOW_PROGRESS messages stops a show posted with
					// sendMessageDelayed from appearing after the work has already finished.
					mHandler.removeMessages(SHOW_PROGRESS);
					mProgressDialog.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default: {
				onHandleMessage(msg);
				break;
			}
			}
		};
	};
	
	/**
	 * Subclass hook for every what code other than 0 and 1, so subclass codes must avoid those two
	 * values.
	 */
	protected void onHandleMessage(Message msg) {
	}

	/**
	 * 
	 * qt 发送信息
	 *
	 * @param what
	 */
	public final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	/**
	 * 
	 * qt 发送信息
	 *
	 * @param what
	 * @param obj
	 */
	public final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	/**
	 * 
	 * qt 发送延时信息
	 *
	 * @param what
	 * @param delay 毫秒
	 */
	protected final void sendMessageDelayed(int what, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
	}

	/**
	 * 
	 * qt 删除信息
	 *
	 * @param what
	 */
	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}
	
	protected BaseDialog(Context context, int theme) {
		super(context,theme);
		
		factory = LayoutInflater.from(context);
		waitStr = context.getString(ResourceUtil.getStringId(context, "qt_string_wait"));
		createStr = context.getString(ResourceUtil.getStringId(context, "qt_string_create_userinfo"));
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminateDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "qt_progressbar_bg")));
		mProgressDialog.setMessage(context.getString(ResourceUtil.getStringId(context, "qt_string_wait")));
		// Not cancelable, so Back does not close the indicator; only REMOVE_PROGRESS or onStop
		// hides it.
		mProgressDialog.setCancelable(false);
	}
	
	/**
	 * 
	 * 
	 * <br>按{@link ObtaVan#layoutW}和{@link ObtaVan#layoutH}加上两侧边距设置Dialog大小
	 *
	 * @param context NA
	 */
	protected void initWH(Context context) {
		// When both stored sizes are 200, ObtaVan.initLayoutWH(context) is called before they are
		// used.
		if (ObtaVan.layoutW == 200 && ObtaVan.layoutH == 200) {
			ObtaVan.initLayoutWH(context);
		}
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The margin dimension is doubled to cover both sides. For example, layoutW 600 and a 10
		// px margin give a window width of 620.
		int margins = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "qt_login_margin_size"))*2;
		lp.width = ObtaVan.layoutW + margins;
		lp.height = ObtaVan.layoutH + margins;

		
		LogDebugger.info("initWH", "w "+ObtaVan.layoutW+"h "+ObtaVan.layoutH);
		lp.gravity = Gravity.CENTER;
		w.setAttributes(lp);
	}
	
	protected void initWarpWH(Context context) {
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		float scaleDensity = context.getResources().getDisplayMetrics().density;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		w.setAttributes(lp);
	}
	
	/**
	 * <br>qt 网络异常Toast
	 */
	protected void onNetworkError() {
		// Looks up the network-error string id through ResourceUtil and shows it with ToastUtil.
		ToastUtil.showToast(getContext(), ResourceUtil.getStringId(getContext(), "qt_string_networkerrorinfo"), 1L);
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Dismissed here so the indicator does not outlive this dialog; any failure is only
			// printed.
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

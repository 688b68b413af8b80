/*
 * Replaces the rank page's JavaScript dialogs: confirm becomes a native dialog and alert becomes a
 * toast. Both methods return true, telling the WebView the dialog is handled, so each path must
 * settle the JsResult.
 */
package com.obtavan.gamesdk.activity.rank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

class RankWebChromeClient extends WebChromeClient {
	final QTRankPageActivity activity;

	RankWebChromeClient(final QTRankPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * OK confirms. The cancel button and a dialog cancel both call cancel, so the script always
	 * gets an answer.
	 */
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder
				.setTitle(
						ResourceUtil.getStringId(activity.mContext,
								"qt_string_pls_confirm"))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}

						})
				.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		builder.show();
		return true;

	}

	/**
	 * The message is shown as a toast and the result is cancelled at once, so the script never
	 * waits on a dialog.
	 */
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (message != null) {
			ToastUtil.showToast(activity.mContext, message);
		}
		result.cancel();
		return true;
	}
}

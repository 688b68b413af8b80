package com.obtavan.gamesdk.a.extend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

class QTOutActivity$MyWebChromeClient extends WebChromeClient {

	final QTOutActivity activity;

	QTOutActivity$MyWebChromeClient(QTOutActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(
				ResourceUtil.getStringId(activity, "qt_string_pls_confirm"))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						})
				.setNeutralButton(android.R.string.cancel,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if (message != null) {
			ToastUtil.showToast(activity, message);
		}
		result.cancel();
		return true;
	}
}

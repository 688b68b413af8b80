/*
 * Shows a square, centered dialog with a WebView that loads the upgrade page, and lets that page's
 * script start an APK download through the "obtavan" bridge. The bridge accepts the request only
 * while the current page shares scheme, host and port with the upgrade page. The download runs on
 * a background task and never touches views: it posts start, percentage, success and error codes
 * through sendMessage, and onHandleMessage applies them by swapping the WebView for a progress
 * panel and finally opening the package installer on the saved file. The static hasShowDialog flag
 * lets one instance show and gates every message. The WebView clients track the current page URL,
 * toggle a progress indicator and hand non-web links to other apps.
 */
package com.obtavan.gamesdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.base.BaseDialog;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QTUpgradeDialog extends BaseDialog {
	/**
	 * Only ever set to true by this class, so after one instance has shown, a later instance's
	 * show dismisses it instead; onHandleMessage drops all messages while the flag is false.
	 */
	public static boolean hasShowDialog = false;
	private static final String TAG = "QTUpgradeDialog";
	Activity act;
	private String url = "";
	private String version = "";
	/**
	 * Written by onPageStarted and read by isUpgradePage when page script calls the bridge, which
	 * the WebView runs on its own background thread; volatile makes the latest page visible there.
	 */
	volatile String currentPageUrl = "";
	/**
	 * Codes passed to sendMessage and switched on in onHandleMessage; the MSG_DOWNLOAD codes are
	 * sent from the download task.
	 */
	final int MESSAGE_DISMISS = 1002;
	final int MESSAGE_LOAD_URL = 1003;

	final int MSG_DOWNLOAD_START = 1004;
	final int MSG_DOWNLOAD_SUCCESS = 1005;
	final int MSG_DOWNLOAD_ERROR = 1006;
	final int MSG_DOWNLOAD_PERCENTAGE = 1007;

	WebView mWebView;
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;
	private LinearLayout qt_upgrade_plate;
	private TextView qt_upgrade_size;
	private TextView qt_upgrade_pre;
	private TextView qt_upgrade_ver;
	private ProgressBar qt_upgrade_progress;

	@Override
	protected void onHandleMessage(final Message msg) {
		// Until a dialog has been shown, every message is ignored, so the views found in onCreate
		// are not touched.
		if (!hasShowDialog) {
			return;
		}
		File file = null;
		DownloadObj obj = null;
		switch (msg.what) {
		case MESSAGE_DISMISS:
			sendMessage(REMOVE_PROGRESS);
			dismiss();
			break;
		case MESSAGE_LOAD_URL:
			mWebView.loadUrl(url);
			break;
		case MSG_DOWNLOAD_START:
			mWebView.setVisibility(View.INVISIBLE);
			qt_upgrade_plate.setVisibility(View.VISIBLE);
			break;
		case MSG_DOWNLOAD_SUCCESS:
			obj = (DownloadObj) msg.obj;
			// The percentage step caps progress at 99, so success sets 100 here.
			qt_upgrade_pre.setText("100%");
			qt_upgrade_progress.setProgress(100);
			mWebView.setVisibility(View.VISIBLE);
			qt_upgrade_plate.setVisibility(View.GONE);
			// obj.url holds the same link the download used, so getDownFile rebuilds the same
			// MD5-named path.
			file = getDownFile(obj.url);
			// The installer intent goes out only if the file is really there; any exception from
			// startActivity, such as no activity handling the intent, is printed and ignored.
			if (file.exists()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					act.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MSG_DOWNLOAD_ERROR:
			ToastUtil.showToast(act, getStringId("qt_string_networkerrorinfo"));
			mWebView.setVisibility(View.VISIBLE);
			qt_upgrade_plate.setVisibility(View.GONE);
			break;
		case MSG_DOWNLOAD_PERCENTAGE:
			obj = (DownloadObj) msg.obj;
			// downSize is a raw byte count, while fileSize is the formatted string built from the
			// content length.
			qt_upgrade_size.setText(obj.downSize + "/" + obj.fileSize);
			qt_upgrade_pre.setText(obj.downPer + "%");
			qt_upgrade_progress.setProgress(obj.downPer);
			break;
		}

	}

	/**
	 * The url is loaded in onCreate, and its scheme, host and port decide which pages may start
	 * downloads; version is shown in the version text view.
	 */
	public QTUpgradeDialog(Activity act, int theme, String url, String version) {
		super(act, theme);
		this.act = act;
		this.url = url;
		this.version = version;
		setOwnerActivity(act);
		setCanceledOnTouchOutside(false);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById; initWH then resizes the window to a
		// square.
		setContentView(getLayoutId("qt_dialog_upgrade"));
		initWH(getContext());
		mWebView = (WebView) findViewById(getId("qt_upgrade_web"));
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		// Page script reaches startDownload under the global name "obtavan", as in
		// obtavan.startDownload(link).
		mWebView.addJavascriptInterface(new JsObject(this), "obtavan");
		mMyWebViewClient = new MyWebViewClient(this);
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient = new MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);
		// 隐藏滚动条
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.loadUrl(url);
		qt_upgrade_plate = (LinearLayout) findViewById(getId("qt_upgrade_plate"));
		qt_upgrade_size = (TextView) findViewById(getId("qt_upgrade_size"));
		qt_upgrade_pre = (TextView) findViewById(getId("qt_upgrade_pre"));
		qt_upgrade_progress = (ProgressBar) findViewById(getId("qt_upgrade_progress"));
		qt_upgrade_ver = (TextView) findViewById(getId("qt_upgrade_ver"));
		qt_upgrade_ver.setText(version);
		// With a maximum of 100, the percent values in the messages go straight into setProgress.
		qt_upgrade_progress.setMax(100);
	}

	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		// The first show sets the shared flag and shows; any later call while the flag is set
		// closes this dialog instead.
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			dismiss();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void initWH(Context context) {
		// When both stored layout sizes equal 200, initLayoutWH recomputes them before the window
		// is sized.
		if (ObtaVan.layoutW == 200 && ObtaVan.layoutH == 200) {
			ObtaVan.initLayoutWH(context);
		}
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// The shorter side gives both dimensions, so a 720 by 1280 layout yields a 720 by 720
		// window.
		int size = ObtaVan.layoutW < ObtaVan.layoutH ? ObtaVan.layoutW
				: ObtaVan.layoutH;
		params.width = size;
		params.height = size;
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	protected int getId(String idString) {
		return ResourceUtil.getId(act, idString);
	}

	protected int getLayoutId(String idString) {
		return ResourceUtil.getLayoutId(act, idString);
	}

	protected int getStringId(String idString) {
		return ResourceUtil.getStringId(act, idString);
	}

	protected int getDrawableId(String idString) {
		return ResourceUtil.getDrawableId(act, idString);
	}

	protected int getStyleId(String idString) {
		return ResourceUtil.getStyleId(act, idString);
	}

	protected int getColorId(String idString) {
		return ResourceUtil.getColorId(act, idString);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true without calling super, so it can't close the dialog;
		// all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private boolean isUpgradePage() {
		Uri p = Uri.parse(currentPageUrl);
		Uri u = Uri.parse(url);
		// Scheme and host match case-insensitively and ports must be equal; paths are ignored.
		// Uri.getPort gives -1 when no port is written, so an explicit default port does not match
		// an omitted one. An empty currentPageUrl has no scheme and yields false.
		return p.getScheme() != null && p.getScheme().equalsIgnoreCase(u.getScheme())
				&& p.getHost() != null && p.getHost().equalsIgnoreCase(u.getHost())
				&& p.getPort() == u.getPort();
	}

	final File getDownFile(String url) {
		// The same link always hashes to the same name, and download returns success at once when
		// that file exists, so a repeated request reuses an earlier file.
		return new File(Config.FILE_DOWN, MD5Util.md5(url) + ".apk");
	}

	/**
	 * Runs on the executor thread. One DownloadObj per run is filled in and sent with every
	 * progress message and with the success message.
	 */
	class DownloadApk implements Runnable {
		final QTUpgradeDialog dialog;
		private File file;
		private String uri;
		private DownloadObj obj;

		public DownloadApk(QTUpgradeDialog dialog, File file, String uri) {
			this.dialog = dialog;
			this.file = file;
			this.uri = uri;
			obj = new DownloadObj(dialog);
			obj.url = uri;
		}

		@Override
		public void run() {
			try {
				dialog.sendMessage(dialog.MSG_DOWNLOAD_START);
				// 下载
				if (download(file, uri)) {
					dialog.sendMessage(dialog.MSG_DOWNLOAD_SUCCESS, obj);
				} else {
					dialog.sendMessage(dialog.MSG_DOWNLOAD_ERROR);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				dialog.sendMessage(dialog.MSG_DOWNLOAD_ERROR);
			}
		}

		private boolean download(final File saveFile, final String fileUrl) {
			// An existing file counts as done without any network use; a directory at that path
			// fails.
			if (saveFile.exists()) {
				return true;
			}
			if (saveFile.isDirectory()) {
				return false;
			}
			boolean flag = false;
			saveFile.getParentFile().mkdirs();
			// Bytes go to a .tmp sibling, so saveFile appears only after the rename below.
			File tmpFile = new File(saveFile.getAbsolutePath() + ".tmp");
			InputStream inputStream = null;
			BufferedOutputStream bos = null;
			try {
				HttpResponse response = new DefaultHttpClient()
						.execute(new HttpGet(fileUrl));
				// Any status other than 200 leaves flag false, which run turns into
				// MSG_DOWNLOAD_ERROR.
				if (response.getStatusLine().getStatusCode() == 200) {
					tmpFile.createNewFile();
					inputStream = response.getEntity().getContent();
					final long totalLength = response.getEntity().getContentLength();
					int chunkCount = 0;
					// 格式话文件大小
					obj.fileSize = FileUtil.FormetFileSize(totalLength);
					bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
					byte[] data = new byte[4096];
					int percent = 0;
					// last reported percentage
					int lastPercent = 0;
					long done = 0;
					int len = inputStream.read(data);
					while (len != -1) {
						bos.write(data, 0, len);
						done += len;
						len = inputStream.read(data);
						chunkCount++;
						// 发送下载进度
						if (totalLength > 0) {
							// Progress counts whole 4096-byte chunks rather than bytes read, so
							// downSize is clamped; for a 10000-byte body, 3 chunks give 12288,
							// clamped to 10000.
							obj.downSize = (chunkCount * 4096);
							if(obj.downSize > totalLength){
								obj.downSize = totalLength;
							}
							// The long cast keeps chunkCount * 4096 * 100 from overflowing int,
							// which would happen past 5242 chunks; the 10000-byte example gives
							// 122, capped to 99.
							percent = (int) ((long) chunkCount * 4096 * 100 / totalLength);
							if (percent >= 100) {
								percent = 99;
							}
							// A message goes out only on every tenth chunk and only when the
							// percent changed; for a 1000000-byte body, chunk 10 reports 40960 *
							// 100 / 1000000 = 4.
							if (lastPercent != percent && chunkCount % 10 == 0) {
								lastPercent = percent;
								obj.downPer = percent;
								dialog.sendMessage(dialog.MSG_DOWNLOAD_PERCENTAGE,obj);
							}
						}
					}
					bos.flush();
					// only a whole file is kept and reported
					flag = (totalLength < 0 || done == totalLength) && tmpFile.renameTo(saveFile);
				}
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing one still closes the
				// other.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}
			}
			return flag;
		}
	}

	class DownloadObj {
		final QTUpgradeDialog dialog;
		public String url;
		public long downSize;
		public String fileSize;
		public int downPer;

		DownloadObj(QTUpgradeDialog dialog){
			this.dialog=dialog;
			url = "";
			downSize = 0;
			fileSize = "0";
			downPer = 0;
		}
	}

	public class JsObject {
		final QTUpgradeDialog dialog;

		public JsObject(QTUpgradeDialog dialog) {
			this.dialog = dialog;

		}

		@JavascriptInterface
		public void startDownload(String downurl) {
			// Downloads asked by pages outside the origin of the upgrade page are ignored.
			if (!dialog.isUpgradePage()) {
				return;
			}
			// 获取文件路径
			File file = dialog.getDownFile(downurl);
			// 下载文件
			QTRequestExecutor.doAsync(new DownloadApk(dialog, file, downurl));
		}


	}

	class MyWebChromeClient extends WebChromeClient {
		final QTUpgradeDialog dialog;

		MyWebChromeClient(QTUpgradeDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page calling window.close() sends MESSAGE_DISMISS, which also removes the progress
			// indicator before dismissing.
			dialog.sendMessage(dialog.MESSAGE_DISMISS);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			// Shows a native confirm box: OK confirms; the neutral Cancel button or cancelling the
			// box cancels. Returning true tells the WebView the result will arrive later through
			// JsResult.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle(
					ResourceUtil.getStringId(dialog.act, "qt_string_pls_confirm"))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts become toasts and are cancelled at once, so page script never waits for a
			// click.
			if (message != null) {
				ToastUtil.showToast(dialog.act, message);
			}
			result.cancel();
			return true;
		}
	}

	class MyWebViewClient extends WebViewClient {
		final QTUpgradeDialog dialog;

		MyWebViewClient(QTUpgradeDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Stores the page being loaded, with null kept as "", before the bridge can be called
			// from it.
			dialog.currentPageUrl = url == null ? "" : url;
			LogDebugger.info(QTUpgradeDialog.TAG, "onPageStarted " + url);
			dialog.sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dialog.sendMessage(REMOVE_PROGRESS);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error, the progress indicator is removed and an inline HTML notice
			// replaces the page content.
			dialog.sendMessage(REMOVE_PROGRESS);
			String errorHtml = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" "
					+ "/></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>";
			dialog.mWebView.loadData(errorHtml, "text/html; charset=UTF-8", "UTF-8");

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri mUri = Uri.parse(url);
			String mScheme = mUri.getScheme();

			// http and https links stay in this WebView. Every other scheme is handed to another
			// app, and returning true means the WebView never loads such links itself.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// 处理地址
				view.loadUrl(url);
				return true;
			}

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
				// A link like sms:123?body=hi%20there becomes a SENDTO intent to sms:123 with
				// sms_body "hi there", decoded by URLDecoder.
				String[] bodyurl = url.split("\\?body=");
				if (mScheme.equalsIgnoreCase("sms") && bodyurl.length > 1) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(bodyurl[0]));
					intent.putExtra("sms_body", URLDecoder.decode(bodyurl[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				view.getContext().startActivity(intent);
			} catch (Exception e) {
				// 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so the page is not shown.
			handler.cancel();
		}
	}
}

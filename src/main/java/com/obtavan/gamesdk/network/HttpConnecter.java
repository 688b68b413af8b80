/*
 * Sends HTTP requests for the SDK and returns the response body as a string, or null when the
 * status code falls outside 200–399. get uses the Apache HttpClient, and both post overloads use
 * HttpURLConnection. Each request gets the same device and app headers from the setHeader overload
 * that matches its client, and each passes the response stream to gzipToString, which expects a
 * gzip-compressed body. Failures in get, the multipart post and gzipToString leave through
 * rethrow, so checked IOExceptions escape without being declared.
 */
package com.obtavan.gamesdk.network;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ManifestUtil;
import com.obtavan.gamesdk.util.PhoneUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnecter {

	/**
	 * Read timeout in milliseconds (10 seconds) for get and the plain-body post.
	 */
	protected static final int TIME_OUT = 10000;

	/**
	 * Longer 30-second read timeout, used only by the multipart upload.
	 */
	protected static final int TIME_OUT_UPIMG = 30000;

	public static String get(String uri) {
		HttpClient client = new DefaultHttpClient();
		try {
			// Only the socket read timeout is set here; the finally block shuts the connection
			// manager down on every path, including the early null return.
			HttpConnectionParams.setSoTimeout(client.getParams(), TIME_OUT);
			HttpGet get = new HttpGet(uri);
			setHeader(get);
			HttpResponse response = client.execute(get);
			int httpCode = response.getStatusLine().getStatusCode();
			// Codes 200–399 count as success, so a 302 still has its body read, while a 404 or 500
			// returns null.
			if (httpCode < 200 || httpCode >= 400) {
				return null;
			}
			LogDebugger.println("HTTP GET:" + uri.toString());

			InputStream inputStream = response.getEntity().getContent();
			return gzipToString(inputStream, "UTF-8");
		} catch (Throwable e) {
			throw rethrow(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Writes data as the raw request body and gunzips the reply; IOException from the connection
	 * propagates as declared.
	 */
	public static String post(String uri, String data) throws IOException {

		HttpURLConnection httpConn = (HttpURLConnection) new URL(uri).openConnection();
		httpConn.setReadTimeout(TIME_OUT);
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Charsert", "UTF-8");
		setHeader(httpConn);

		// 设置内容
		BufferedOutputStream outputStream = new BufferedOutputStream(httpConn.getOutputStream());
		// getBytes() with no argument encodes with the platform default charset.
		outputStream.write(data.getBytes());

		// 封闭流
		outputStream.flush();
		// The request goes out when getResponseCode is called below, so the body must be fully
		// written and flushed before that call.
		outputStream.close();
		// 获得响应状态
		int responseCode = httpConn.getResponseCode();
		LogDebugger.println("HTTP responseCode:" + responseCode);
		if (responseCode < 200 || responseCode >= 400) {
			return null;
		}
		LogDebugger.println("HTTP POST:" + uri.toString());

		InputStream inputStream = httpConn.getInputStream();
		return gzipToString(inputStream, "UTF-8");
	}

	/**
	 * 上传一张或多张图片及附带数据
	 */
	public static String post(String uri, List dataMod, List attachments) {
		// Builds a multipart/form-data body: one text part for each NameValuePair in dataMod, then
		// one binary part for each File in attachments, then the closing boundary.
		try {
			// A random UUID serves as the boundary, so it is unlikely to occur inside any part's
			// content.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--", LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT_UPIMG);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			setHeader(conn);

			StringBuilder sb = new StringBuilder();
			if (dataMod != null) {
				Iterator iterator = dataMod.iterator();
				while (iterator.hasNext()) {
					// Each element must be a NameValuePair; any other type throws
					// ClassCastException, which is rethrown.
					NameValuePair dataItem = (NameValuePair) iterator.next();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"" + dataItem.getName() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(dataItem.getValue());
					sb.append(LINEND);
				}
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			// All text parts are written in one block before any file part. When dataMod is null,
			// sb is empty and nothing is written.
			outStream.write(sb.toString().getBytes());

			// 发送文件数据
			if (attachments != null) {
				int imgNo = 0;
				for (Iterator iterator = attachments.iterator(); iterator.hasNext();) {
					File file = (File) iterator.next();
					StringBuilder carrier = new StringBuilder();
					carrier.append(PREFIX);
					carrier.append(BOUNDARY);
					carrier.append(LINEND);
					// Parts are named file0, file1 and so on in list order, so two files give
					// file0 and file1.
					carrier.append("Content-Disposition: form-data; name=\"file" + (imgNo++) + "\"; filename=\""
							+ file.getName() + "\"" + LINEND);
					carrier.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					carrier.append(LINEND);
					outStream.write(carrier.toString().getBytes());

					// The file is copied 1024 bytes at a time, so it is never held whole in
					// memory. The CRLF written afterwards ends the part before the next boundary.
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					is.close();
					outStream.write(LINEND.getBytes());
				}
			}

			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);

			// 请求返回结果
			outStream.flush();

			int httpCode = conn.getResponseCode();
			if (httpCode < 200 || httpCode >= 400) {
				return null;
			}
			LogDebugger.println("HTTP POST:" + url.toString());

			// 请求成功
			InputStream input = conn.getInputStream();
			return gzipToString(input, "UTF-8");
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Reads the whole stream through GZIPInputStream and decodes the bytes with the given charset.
	 * A null stream yields an empty string. Input that is not gzip makes the GZIPInputStream
	 * constructor throw, and that exception is rethrown unchecked.
	 */
	public static String gzipToString(InputStream is, String charset) {
		try {
			if (is == null)
				return "";
			GZIPInputStream gis = new GZIPInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = gis.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				byte[] gzipbytes = baos.toByteArray();
				String data = new String(gzipbytes, charset);
				LogDebugger.println("Response:" + data);
				return data;

			} finally {
				baos.close();
				// Closing the GZIPInputStream also closes the underlying response stream.
				gis.close();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Headers for the HttpClient path; it sets the same values as the HttpURLConnection overload,
	 * but no X-SDK or Accept-Encoding header.
	 */
	private static void setHeader(HttpRequestBase http) {
		// A missing device id is sent as an empty X-DEVICE header rather than being left out.
		if (Config.DEVICE_ID != null) {
			http.setHeader("X-DEVICE", Config.DEVICE_ID);
		} else {
			http.setHeader("X-DEVICE", "");
		}
		http.setHeader("X-APPID", Config.getAPPID());
		http.setHeader("X-OS", "0");
		http.setHeader("X-TOKEN", Config.TOKEN);
		http.setHeader("X-VERSION", ManifestUtil.getVersionName());
		http.setHeader("X-CHANNEL", ManifestUtil.getMarketCode());
		http.setHeader("X-MODEL", PhoneUtils.getPhoneModel());
		http.setHeader("X-SYSTEM", PhoneUtils.getPhoneVersion());
		// Formatted as width*height, e.g. 1080*1920.
		http.setHeader("X-SCREEN", ObtaVan.screenW + "*" + ObtaVan.screenH);
	}

	/**
	 * Must run before the connection is opened, because HttpURLConnection rejects request
	 * properties once it has connected.
	 */
	private static void setHeader(HttpURLConnection http) {
		if (Config.DEVICE_ID != null) {
			http.setRequestProperty("X-DEVICE", Config.DEVICE_ID);
		} else {
			http.setRequestProperty("X-DEVICE", "");
		}
		http.setRequestProperty("X-APPID", Config.getAPPID());
		http.setRequestProperty("X-OS", "0");
		http.setRequestProperty("X-TOKEN", Config.TOKEN);
		http.setRequestProperty("X-VERSION", ManifestUtil.getVersionName());
		http.setRequestProperty("X-CHANNEL", ManifestUtil.getMarketCode());
		http.setRequestProperty("X-MODEL", PhoneUtils.getPhoneModel());
		http.setRequestProperty("X-SYSTEM", PhoneUtils.getPhoneVersion());
		http.setRequestProperty("X-SCREEN", ObtaVan.screenW + "*" + ObtaVan.screenH);
		http.setRequestProperty("X-SDK", "2.0.7");
		// Asks the server for the gzip-compressed reply that gzipToString requires.
		http.setRequestProperty("Accept-Encoding", "gzip");
		// Each log line joins the header name directly to its value, with no separator.
		LogDebugger.info("setHeader", "X-SDK" + "2.0.7");
		LogDebugger.info("setHeader", "X-APPID" + Config.getAPPID());
		LogDebugger.info("setHeader", "X-VERSION" + ManifestUtil.getVersionName());
		LogDebugger.info("setHeader", "X-CHANNEL" + ManifestUtil.getMarketCode());
		LogDebugger.info("setHeader", "X-MODEL" + PhoneUtils.getPhoneModel());
		LogDebugger.info("setHeader", "X-SYSTEM" + PhoneUtils.getPhoneVersion());
		LogDebugger.info("setHeader", "X-SCREEN" + ObtaVan.screenW + "*" + ObtaVan.screenH);
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write "throw rethrow(e)" to satisfy the
		// compiler; the method never actually returns.
		throw (T) thrown;
	}

}

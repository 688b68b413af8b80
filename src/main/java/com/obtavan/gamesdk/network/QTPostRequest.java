/*
 * Performs one POST through HttpConnecter and reports the outcome through onStart, onSuccess and
 * onFailure hooks that subclasses override. A reply is accepted only if it looks like a JSON
 * object whose "code" field equals "0". When caching is on, an accepted raw reply is saved to
 * cacheFile, and on a later failure that saved reply is passed to onSuccess instead.
 */
package com.obtavan.gamesdk.network;

import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class QTPostRequest implements Runnable {

	private String uri;
	private String method = POST;
	private String postStr = "";
	private ArrayList attachments = new ArrayList();
	private boolean needCache = false;
	private String cacheFile = "";

	public static final String POST = "post";

	public QTPostRequest(String url, String postStr) {
		this(url, postStr, false, "");
	}

	/**
	 * This constructor sets no postStr, so its default "" stays. A non-empty list makes run take
	 * the multipart upload path.
	 */
	public QTPostRequest(String url, ArrayList attachments) {
		this.uri = url;
		this.method = POST;
		this.attachments = attachments;
		this.needCache = false;
	}

	public QTPostRequest(String url, String postStr, boolean needCache,
			String cacheFileName) {
		this.uri = url;
		this.method = POST;
		this.postStr = postStr;
		this.needCache = needCache;
		this.cacheFile = cacheFileName;

	}

	protected void onStart() {
	}

	protected void onSuccess(Map data) {
	}

	protected void onFailure(Map data) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void run() {
		onStart();
		String response;
		try {
			// Non-empty attachments are uploaded with no text fields; otherwise postStr is sent as
			// the plain body.
			if (attachments != null && attachments.size() > 0) {
				// 上传图片
				response = HttpConnecter.post(uri, null, attachments);
			} else {
				response = HttpConnecter.post(uri, postStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			doFail(null);
			return;
		}
		if (response == null) {
			LogDebugger.exception("response data is null.");
			doFail(null);
			return;
		} else if (response.startsWith("{") && response.endsWith("}")) {
			Map data = JsonUtils.bindDataToModel(response);
			if (data == null) {
				doFail(data);
				return;
			}
			// The "code" value is cast to String. onSuccess runs before the cache write.
			String result = (String) data.get("code");
			if (result.equals("0")) {
				onSuccess(data);
				if (this.needCache) {
					FileUtil.writerFile(cacheFile, response);
				}
			} else {
				doFail(data);
			}
		} else {
			LogDebugger.exception("response data is not json format.");
			doFail(null);
			return;
		}
	}

	@SuppressWarnings("rawtypes")
	public void doFail(Map data) {
		if (this.needCache) {
			String cache = FileUtil.readFile(cacheFile);
			if (this.needCache && !StringUtils.isNull(cache)) {
				Map cached = JsonUtils.bindDataToModel(cache);
				if (cached != null) {
					String result = (String) cached.get("code");
					if (result.equals("0")) {
						onSuccess(cached);
						return;
					}
				}
			}
		}
		onFailure(data);
	}

	/**
	 * Plain concatenation with no separator added, e.g. "/user" and "?id=5" give "/user?id=5"; a
	 * null param returns uri unchanged.
	 */
	public String getFullUri(String uri, String param) {
		if (param == null) {
			return uri;
		} else {
			return uri + param;
		}

	}
}

package com.obtavan.gamesdk.framework;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.HttpConnecter;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * Runnable that makes one HTTP call. It passes the parsed JSON map to onSuccess or onFailure,
 * which subclasses override.
 */
public class BaseActivity$Request
  implements Runnable
{
  private long delayMillis;
  private String method = "get";
  private boolean needCache = false;
  private boolean needProgress = true;
  private String postStr = "";
  private String uri;
  final BaseActivity activity;

  public BaseActivity$Request(BaseActivity activity, String uri)
  {
    this(activity, uri, "get", null);
  }

  /**
   * flag is not read. This form differs from the two-argument one only by passing "" instead of a
   * null post string.
   */
  public BaseActivity$Request(BaseActivity activity, String uri, boolean flag)
  {
    this(activity, uri, "get", "");
  }

  public BaseActivity$Request(BaseActivity activity, String uri, String method, String postStr)
  {
    // Defaults are no delay, progress shown and no cache.
    this(activity, uri, method, postStr, 0L, true, false);
  }

  public BaseActivity$Request(BaseActivity activity, String uri, String method, String postStr, boolean needProgress)
  {
    this(activity, uri, method, postStr, 0L, needProgress, false);
  }

  public BaseActivity$Request(BaseActivity activity, String uri, String method, String postStr, boolean needProgress, boolean needCache)
  {
    this(activity, uri, method, postStr, 0L, needProgress, needCache);
  }

  public BaseActivity$Request(BaseActivity activity, String uri, String method, String postStr, long delayMillis, boolean needProgress, boolean needCache)
  {
    this.activity = activity;
    this.uri = uri;
    this.method = method;
    this.postStr = postStr;
    this.delayMillis = delayMillis;
    this.needProgress = needProgress;
    this.needCache = needCache;
  }

  protected void onError()
  {
    // Message 4 is posted 200 ms later. It is used when progress was shown and no usable response
    // arrived.
    this.activity.sendMessageDelayed(4, 200L);
  }

  protected void onFailure(Map map)
  {
    this.activity.sendMessage(3);
    if ((map != null) && (map.get("msg") != null)) {
      ToastUtil.showToast(this.activity.mContext, new StringBuilder().append(map.get("msg")).toString());
      return;
    }
    ToastUtil.showToast(this.activity.mContext, ResourceUtil.getStringId(this.activity.mContext, "qt_string_request_failure"));
  }

  protected void onSuccess(Map map)
  {
  }

  public void run()
  {
    // The request is dropped entirely once runningFlag is cleared.
    if (!this.activity.runningFlag) {
      return;
    }
    if (this.needProgress) {
      this.activity.sendMessageDelayed(0, 100L);
    }
    // Counts in-flight requests. The matching decrement is the last step of run.
    this.activity.activeThreadNum = this.activity.activeThreadNum + 1;
    if (this.delayMillis > 0L) {
      try
      {
        // An interrupt only ends the delay early; the request still goes out.
        Thread.sleep(this.delayMillis);
      }
      catch (InterruptedException e)
      {
      }
    }
    String response = null;
    String cacheFile = "";
    // With caching on, the last stored successful response is delivered before the network call
    if (this.needCache)
    {
      cacheFile = Config.getUrlCacheFileName(this.activity.mContext, this.activity.getFullUri(this.uri, this.postStr));
      String cached = FileUtil.readFile(cacheFile);
      if (!StringUtils.isNull(cached))
      {
        Map cachedMap = JsonUtils.bindDataToModel(cached);
        if ((cachedMap != null) && (((String)cachedMap.get("code")).equals("0"))) {
          // With caching, onSuccess can run twice per request: once with cached data and once with
          // the fresh response.
          onSuccess(cachedMap);
        }
      }
    }
    try
    {
      // A method other than "get" or "post" leaves response null, so it is handled like a network
      // error.
      if (this.method.equals("get")) {
        response = HttpConnecter.get(this.uri);
      } else if (this.method.equals("post")) {
        response = HttpConnecter.post(this.uri, this.postStr);
      }
    }
    catch (Exception e)
    {
      response = null;
      LogDebugger.error(this.activity.TAG, e.toString());
    }
    // Only a body starting with "{" and ending with "}" is parsed. Anything else is treated as an
    // error.
    if ((response != null) && (response.startsWith("{")) && (response.endsWith("}")))
    {
      Map map = JsonUtils.bindDataToModel(response);
      if (map != null)
      {
        String code = (String)map.get("code");
        // A "code" entry is required here. "0" means success.
        if (code.equals("0"))
        {
          if (this.needCache) {
            // Only successful responses are cached, keyed by the full uri plus post string.
            FileUtil.writerFile(cacheFile, response);
          }
          if (this.activity.runningFlag) {
            onSuccess(map);
          }
        }
        else if ("1001".equals(code))
        {
          // Server rejected the session: force a logout
          ObtaVan.qt_errorLogout(this.activity, (String)map.get("msg"));
          // Unlike other failures, 1001 reaches onFailure even after runningFlag is cleared.
          onFailure(map);
        }
        else if (this.activity.runningFlag)
        {
          onFailure(map);
        }
      }
      else
      {
        onFailure(null);
      }
      // When progress was shown, message 3 follows every parsed response after 200 ms.
      if (this.needProgress) {
        this.activity.sendMessageDelayed(3, 200L);
      }
    }
    else if (this.activity.runningFlag)
    {
      // With progress shown, errors go through onError. Without it, onFailure(null) shows the
      // default failure toast.
      if (this.needProgress) {
        onError();
      } else {
        onFailure(null);
      }
    }
    this.activity.activeThreadNum = this.activity.activeThreadNum - 1;
  }
}

/*
 * Resolves the app's channel code and version name and caches them in static fields, with shared
 * preferences as backing store. init fills both. The channel is read once: a non-empty value from
 * ReaderApk.init comes first. Otherwise the OBTAVAN_CHANNEL meta-data is used, uppercased and
 * saved under "qt_channel", or the previously saved value if the meta-data is absent.
 * getMarketCode(Context) later re-derives the channel from preferences and prefers a value queued
 * with setMarketCode2.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 从配置文件AndroidManifest.xml中读取渠道码
 * 
 */
public class ManifestUtil
{

	/** 默认渠道码 */
	private static final String DEFAULT_MARKET_CODE = "";
	/** 渠道码 */
	private static String marketCode = null;
	/**
	 * Pending channel set by setMarketCode2; getMarketCode(Context) persists it to "qt_apk_c2c"
	 * and then resets it to "".
	 */
	private static String marketCode2 = null; //多渠道打包渠道号

	/** 版本名称 */
	private static String versionName = null;
	private static final String DEFAULT_VERSION = "";

	public static void init(Context ctx)
	{
		LogDebugger.println("initMarketCode1 " + (ctx == null));
		if(ctx == null)
		{
			return;
		}
		//从读取AndroidManifest中获取渠道商编号
		initMarketCode(ctx);
		//获取版本信息
		initVersionName(ctx);
	}

	/**
	 * 从AndroidManifest.xml中获取versionName
	 * @param context
	 * @return
	 */
	public static String initVersionName(Context context)
	{
		if(!StringUtils.isNull(versionName))
		{
			return versionName;
		}
		versionName = getApkVersionName(context);
		if(versionName == null)
			return null;

		// Keeps only the part before the first underscore, so "2.3.1_beta" becomes "2.3.1"; the
		// trimmed value is cached for later calls.
		if(versionName.indexOf("_") >= 0)
		{
			versionName = versionName.substring(0, versionName.indexOf("_"));
		}
		return versionName;
	}

	/**
	 * 初始化渠道。
	 */
	public static void initMarketCode(Context context)
	{
		//第一次获取渠道信息的时候
		if(marketCode != null)
			return;
		//获取meta-data中的渠道号
		String codeMeta = getMetaData(context, "OBTAVAN_CHANNEL");
		String codeSP = null;
		if(codeMeta != null)
		{
			codeMeta = codeMeta.toUpperCase();
			SPUtil.setSP(context, "qt_channel", codeMeta);
			codeSP = codeMeta;
		}
		else
		{
			// Without meta-data, the channel saved by an earlier run is used, or "" if none was
			// saved.
			codeSP = SPUtil.getSP(context, "qt_channel", "");
		}
		//获取渠道信息，但是并不表示其一定可用
		String mCode = ReaderApk.init(context);
		//优先使用多渠道打包的渠道信息
		//如果没有获取到就使用metatag的信息
		if(!StringUtils.isNull(mCode))
		{
			marketCode = mCode;
		}
		else
		{
			marketCode = codeSP;
		}
	}

	public static String getVersionName()
	{
		if(versionName == null)
			return DEFAULT_VERSION;
		return versionName;
	}

	/**
	 *  获取渠道商编号
	 */
	public static String getMarketCode()
	{
		if(marketCode == null)
			return DEFAULT_MARKET_CODE;

		return marketCode;
	}

	/**
	 * 设置渠道商编号
	 * @param code 渠道商编号
	 */
	public static void setMarketCode(String code)
	{
		marketCode = code;
	}

	public static String getMarketCode(Context context)
	{
		// The saved "qt_apk_c2c" value wins over "qt_channel", and either result overwrites the
		// cached marketCode, so later getMarketCode() calls return it too.
		if(!StringUtils.isNull(marketCode2))
		{
			SPUtil.setSP(context, "qt_apk_c2c", "" + marketCode2);
			marketCode2 = "";
		}
		String channel = SPUtil.getSP(context, "qt_apk_c2c", "");
		if(!StringUtils.isNull(channel))
		{
			marketCode = channel;
		}
		else
		{
			marketCode = SPUtil.getSP(context, "qt_channel", "");
		}

		return marketCode;
	}

	public static void setMarketCode2(String marketCode2)
	{
		ManifestUtil.marketCode2 = marketCode2;
	}

	/**
	 * 获取应用版本名称。
	 */
	public static String getApkVersionName(Context context)
	{
		String result = null;
		try
		{
			String pkgName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			result = pi.versionName;
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * 获取AndroidManifest.xml中的MetaData
	 *
	 * @param context
	 * @param key 与Mainifest.xml中的key一一对应
	 * @return
	 */
	public static String getMetaData(Context context, String key)
	{
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, including an app with no meta-data bundle, ends in null, the same as a
			// missing key.
			Object object = appInfo.metaData.get(key);
			if(object == null)
			{
				return null;
			}
			return object.toString();
		}
		catch(Exception e)
		{
		}
		return null;
	}

	/**
	 * 获取ucode
	 * @param context
	 * @return
	 */
	public static String getUCode(Context context)
	{
		try
		{
			//qt_user_istui为1时才返回ucode
			if(!"1".equals(SPUtil.getSP(context, "qt_user_istui", "0")))
			{
				return "";
			}
			else
			{
				return SPUtil.getSP(context, "qt_user_ucode", "");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

}

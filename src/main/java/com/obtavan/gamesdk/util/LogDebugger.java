/*
 * Thin wrappers over android.util.Log and System.out that print nothing unless Config.showDebugLog
 * is set and the message is non-null; JsonUtils and ObjectMapper send their parse failures through
 * exception.
 */
package com.obtavan.gamesdk.util;

import android.util.Log;

import com.obtavan.gamesdk.config.Config;

/**
 * Log调试工具
 *
 */
public class LogDebugger {

	/** 调试工具，封装Log */
	public static void debug(String tag,String msg){if(Config.showDebugLog&&msg!=null){Log.d(tag, msg);}}
	public static void error(String tag,String msg){if(Config.showDebugLog&&msg!=null){Log.e(tag, msg);}}
	public static void info(String tag,String msg){if(Config.showDebugLog&&msg!=null){Log.i(tag, msg);}}
	public static void warn(String tag,String msg){if(Config.showDebugLog&&msg!=null){Log.w(tag, msg);}}

	/** 调试工具，封装System */
	public static void print(String msg){if(Config.showDebugLog&&msg!=null){System.out.print(msg);}}
	public static void println(String msg){if(Config.showDebugLog&&msg!=null){System.out.println(msg);}}
	
	/** 调试工具，异常调试  */
	public static void exception(String msg){if(Config.showDebugLog&&msg!=null){System.out.println(msg);}}
	/**
	 * The stack trace prints only when the message itself is non-null, so an exception with a null
	 * message leaves no output here.
	 */
	public static void exception(String msg,Exception e){if(Config.showDebugLog&&msg!=null){System.out.println(msg);e.printStackTrace();}}
}

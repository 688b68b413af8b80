/*
 * Reads the device model, OS release and SDK level from android.os.Build, and sorts the SIM
 * subscriber id by its prefix into one of the four IMSI_* labels.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 通用手机的一些绑定方法
 * 
 * @ClassName: PhoneUtils
 * @Description: 通用手机的一些绑定方法
 */
public class PhoneUtils {

	/**中国移动IMSI*/
	public static final String IMSI_MOBILE = "IMSI_MOBILE";
	
	/**中国联通IMSI*/
	public static final String IMSI_UNICOM = "IMSI_UNICOM";
	
	/**中国电信IMSI*/
	public static final String IMSI_TELECOM = "IMSI_TELECOM";
	
	/**未知IMSI*/
	public static final String IMSI_UNKNOWN = "IMSI_UNKNOWN";
	
	/**
	 * 获取手机型号
	 * 
	 * @return 返回 手机型号字符串
	 */
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取手机系统版本
	 * 
	 * @return 返回 手机系统版本字符串
	 */
	public static String getPhoneVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取Android 系统开发版本
	 */
	@SuppressWarnings("deprecation")
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// The legacy string field is parsed; if it is not numeric, the method returns 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获得IMSI号
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context){
		// The result stays IMSI_UNKNOWN for a null context, for an id matching none of the
		// prefixes, or for any exception, including a null id from getSubscriberId.
		String IMSI = IMSI_UNKNOWN;
		if(context!=null)
		try {
			TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi=tm.getSubscriberId();
            // Two prefixes map to IMSI_MOBILE; the checks run in order and the first match wins.
            if(imsi.startsWith("46000") || imsi.startsWith("46002"))
            	{IMSI = IMSI_MOBILE;//中国移动
            }
            else if(imsi.startsWith("46001"))
            	{IMSI = IMSI_UNICOM;;//中国联通
            }
            else if(imsi.startsWith("46003"))
            	{IMSI = IMSI_TELECOM;;//中国电信
            }
            
        } catch (Exception e) {  
            e.printStackTrace();   
        }  
		return IMSI;
	}
	

}

package com.obtavan.gamesdk.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json util 工具类，主要方法包括
 * 	1,json对象与Bean对象的绑定；
 * 	2,对象集合与key value对象的绑定
 *
 */
public class JsonUtils {
	
	/**
	 * 单个对象绑定
	 * @param json json字符串
	 * @param model 对象类型
	 * @return 对象实例
	 */
	public static Object bindData(Object json,Class model){if(json==null)return null;return ObjectMapper.bindModel(json.toString(), model);}
	/**
	 * 绑定数据，返回实体集合
	 * json字符串，封装成Model对象，返回一个集合对象
	 * @param json json字符串
	 * @param model 对象类型
	 * @return 对象集合
	 */
	public static List bindDataList(Object json,Class model){if(json==null)return null;return ObjectMapper.bindModelList(json.toString(), model);}
	
	/**
	 * 绑定数据，返回一个key，value对象
	 * 将Json字符串返回Map格式,其目的在于对拿到的json进行归类，同时提取出一些常用的信息
	 * key总是固定的几项：
	 * 	err,状态信息，总是小写出现，大写无效
	 * 	msg，返回消息，也可能是message
	 * 	data,输出的具体数目，这个由不同的请求而有不同的数据类型
	 * @param json json字符串
	 * @return 一个Map对象
	 */
	public static Map bindDataToModel(String json){return ObjectMapper.bindDataToMap(json);}
	
	
	/**
	 * 将一串json字符串，转换为Key-Value值
	 * <br/>由于传入的Key是可变的，因此这里实现Key不区分大小写的读取
	 * <br/>
	 * <br/>如果key不存在，则返回null</br>
	 * @param json json字符串
	 * @param key key值
	 * @return value值
	 */
	public static String getValue(String json,String key){
		// A null json or key returns null instead of throwing.
		if(json==null||key==null)
			return null;
		
		// Only text that starts with "{" and ends with "}" is parsed. Arrays, and strings with
		// leading or trailing whitespace, return null without parsing.
		if(!json.startsWith("{")||!json.endsWith("}"))
			return null;
		
		try {
			JSONObject jobj=new JSONObject(json);
			Iterator iter=jobj.keys();
			//遍历json根树中是否存在该key
			while(iter.hasNext()){
				// Only top-level keys are searched, and the first key equal ignoring case wins,
				// e.g. key "ERR" matches "err".
				String mKey=iter.next().toString();
				//不区分大小写匹配，存在则返回对应的value
				if(mKey.equalsIgnoreCase(key)){
					// A nested object or array value is returned as its JSON text.
					return jobj.get(mKey).toString();
				}
			}
		} catch (JSONException e) {
			// A parse failure is logged and falls through to return null.
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
	
	
}

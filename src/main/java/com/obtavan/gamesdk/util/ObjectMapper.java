/*
 * Converts between JSON text and plain objects by reflection. bindJson reads an object's declared
 * fields into a JSON object. bindModel builds a new instance and passes each top-level key to
 * ModelReflector.setProperty as a string, and bindModelList applies bindModel to each array
 * element. bindDataToMap reshapes a response envelope into "code", "msg" and "data" strings. Each
 * method returns null when parsing or reflection fails.
 */
package com.obtavan.gamesdk.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 对象和实体对象的转换
 * 
 */
public class ObjectMapper {

	/**
	 * 实体对象转化为json字符串
	 * 		所有字段的值都以String类型写入
	 * @param model 实体对象
	 * @return xxx:xxxx,xxx:xxx，出错时返回null
	 */
	public static String bindJson(Object model){
		String modelJson="";
		JSONObject json = new JSONObject();
		try {
			// 获取对象的class
			Class<?> clz = model.getClass();
			// 获取对象所有属性（私有的）
			Field[] field = clz.getDeclaredFields();

			if (field != null) {
				// Only fields declared on the model's own class are read, not inherited ones; a
				// field holding null is omitted, and an int field holding 3 is written as the
				// string "3".
				for (int i = 0; i < field.length; i++) { // 遍历所有属性和获取属性的内容
					Field f = clz.getDeclaredField(field[i].getName());
					f.setAccessible(true); // 屏蔽Java检查访问权限
					Object o = f.get(model);
					if (o != null) {
						json.put(field[i].getName() + "", o.toString() + "");
					}
				}
			}
			modelJson = json.toString();

		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}
		return modelJson;
	}
	
	/**
	 *  json的工具类，json字符串转换为Model对象
	 * @param json json 字符串
	 * @param model 对应的model类型
	 * @return 一个对应的Bean对象
	 */
	public static Object bindModel(String json,Class model) {
		try {
			JSONObject jobj = new JSONObject(json);
			try {
				// Needs an accessible no-argument constructor; nested objects and arrays reach
				// setProperty as their JSON text.
				Object mModel = model.newInstance();
				Iterator iter = jobj.keys();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					ModelReflector.setProperty(mModel, key, jobj.get(key)
							.toString());
				}
				return mModel;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	/**
	 * 将Json字符串转换为Bean集合
	 * @param json json字符串
	 * @param model 对应的model类型
	 * @return 一个对应的Bean集合
	 */
	public static List bindModelList(String json,Class model) {
		try {
			JSONArray jArr = new JSONArray(json);
			List<Object> bJList = new ArrayList<Object>();
			Object o;
			for (int i = 0; i < jArr.length(); i++) {
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array.
				if ((o = bindModel(jArr.get(i).toString(), model)) != null)
					bJList.add(o);
			}
			return bJList;
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	public static Map bindDataToMap(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			Map<String, String> data = new HashMap<String, String>();
			// "err" and "data" are required, and missing either throws so the whole method returns
			// null; a missing "msg" falls back to "message" and, failing that, stays "".
			data.put("code", jsonObj.getString("err"));
			String msg="";
			try {
				msg=jsonObj.getString("msg");
			} catch (Exception e) {}
			if(StringUtils.isNull(msg))
				try {
					msg=jsonObj.getString("message");
				} catch (Exception e) {}
			data.put("msg",msg);
			data.put("data", jsonObj.getString("data"));
			return data;
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

}

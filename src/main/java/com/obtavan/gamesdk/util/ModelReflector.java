/*
 * Uses reflection to fill one field of a model object from a text value. The field is the one
 * declared under the key's name, and the value is converted according to the field's primitive
 * type.
 */
package com.obtavan.gamesdk.util;

import java.lang.reflect.Field;

/**
 * 按 JSON 的 key 给实体对象的同名字段赋值
 */
public class ModelReflector {

	/**
	 * 值都是文本（嵌套的对象、数组是它们的 JSON 文本），按字段类型转换；实体没有的 key 不处理
	 */
	public static void setProperty(Object model, String key, String value) {
		Field f;
		try {
			// getDeclaredField sees only fields declared in the model's own class, so a key that
			// matches an inherited field is ignored.
			f = model.getClass().getDeclaredField(key);
		} catch (NoSuchFieldException e) {
			return;
		}
		try {
			f.setAccessible(true);
			Class<?> t = f.getType();
			// Through the StringUtils defaults, unparseable numbers become 0 and unparseable
			// booleans become false.
			if (t == int.class)
				f.setInt(model, StringUtils.str2Int(value, 0));
			else if (t == long.class)
				f.setLong(model, StringUtils.str2Long(value, 0L));
			else if (t == float.class)
				f.setFloat(model, StringUtils.str2Float(value, 0f));
			else if (t == boolean.class)
				f.setBoolean(model, StringUtils.str2Boolean(value, false));
			else
				f.set(model, value);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
	}
}

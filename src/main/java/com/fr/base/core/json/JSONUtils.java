/*
 * Parses a JSON object string into a map, passing each string value through CodeUtils.unescape and
 * turning JSON arrays, and strings wrapped in square brackets, into FArray values. dateDecode
 * separately turns an object holding a "__time__" Long into a Date.
 */
package com.fr.base.core.json;

import com.fr.base.CodeUtils;
import com.fr.base.StringUtils;
import com.fr.report.script.core.FArray;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了parse json的逻辑类，和对Date的处理.
 * 
 * 
 */
public class JSONUtils {
	
	public static Map jsonString2Map(String value) throws JSONException {
		Map map = new HashMap();
		// Blank or null input skips parsing, so the caller gets an empty map rather than an
		// exception.
		if (StringUtils.isNotBlank(value)) {
			JSONObject json = new JSONObject(value);
			Iterator it = json.keys();
			while (it.hasNext()) {
				Object key = it.next();
				Object jv = json.get(key.toString());
				if(jv instanceof java.lang.String) {
					jv = CodeUtils.unescape((String)jv);
					//脚本生成的数组参数.
					//包含数组相关的参数的读取钩子.即读取参数时，将格式为[1,2]，转换成一个数组.
					//当FArray中的元素，元素之间是逗号隔开时，这是就不支持元素中包含有逗号了
					if (((String)jv).startsWith("[") && ((String)jv).endsWith("]")) {
						// For example "[1,2]" becomes "1,2" and then an FArray of the strings "1"
						// and "2", with no number conversion.
						String tmp = ((String)jv).substring(1, ((String)jv).length() - 1);
	        			jv = new FArray(tmp.split(","));
					}
				} else if (jv instanceof JSONArray) {
					JSONArray ja = (JSONArray)jv;
					FArray narr = new FArray();
					for (int i = 0; i < ja.length(); i++) {
						narr.add(ja.get(i));
					}
					jv = narr;
				}
				map.put(key, jv);
			}
		}
		
		return map;
	}
	
	// Date的json解析
	public static Object dateDecode(Object jv) throws JSONException {
		// Any other value, including a "__time__" that is not a Long, is returned unchanged.
		if (jv instanceof JSONObject && ((JSONObject) jv).has("__time__")) {
			Object value = ((JSONObject) jv).get("__time__");
			if (value instanceof Long) {
				jv = new Date(((Long) value).longValue());
			}
		}
		
		return jv;
	}
}

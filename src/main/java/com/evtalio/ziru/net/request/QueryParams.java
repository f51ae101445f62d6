/*
 * An insertion-ordered parameter map that renders itself as a query string.
 */
package com.evtalio.ziru.net.request;

import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * 通讯请求参数实体类
 */
public class QueryParams extends LinkedHashMap<String, Object> {

	/**
	 * Skips empty keys and null or empty values, and appends values by toString. For {a=1, b=null,
	 * c=x} it gives a=1&c=x&, or a=1&c=x when deleteLastCharacter is true. An empty map returns
	 * null, while a map whose entries are all skipped returns an empty string.
	 */
	public String toQueryString(boolean deleteLastCharacter) {
		String result = null;
		if (!isEmpty()) {
			StringBuilder params = new StringBuilder();
			for (String key : keySet()) {
				if (!TextUtils.isEmpty(key)) {
					Object value = get(key);
					if (value != null && !TextUtils.isEmpty(value.toString())) {
						params.append(key).append("=").append(value).append("&");
					}
				}
			}
			if (deleteLastCharacter && params.length() > 0) {
				params.delete(params.length() - 1, params.length());
			}
			result = params.toString();
		}
		return result;
	}

}

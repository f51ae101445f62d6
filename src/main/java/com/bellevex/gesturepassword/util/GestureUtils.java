/*
 * Static helpers for the gesture module: a name for each control-type constant, a short English
 * month name for a Calendar month index, and a parser that turns the gesture parameter JSON into a
 * map with renamed keys.
 */
package com.bellevex.gesturepassword.util;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GestureUtils {

	/**
	 * Maps the typeText to typeMoney constants (0 to 4) to names, e.g. 3 gives "ID_CARD"; any
	 * other value falls back to "TEXT".
	 */
	public static String getTypeName(int type) {
		String typeName = "TEXT";
		switch (type) {
			case typeText:
				typeName = "TEXT";
				break;
			case typePhone:
				typeName = "PHONE";
				break;
			case typeBankCard:
				typeName = "BANK_CARD";
				break;
			case typeIdCard:
				typeName = "ID_CARD";
				break;
			case typeMoney:
				typeName = "MONEY";
				break;
			default:
				typeName = "TEXT";
				break;
		}
		return typeName;
	}

	/**
	 * Expects a zero-based month as Calendar.MONTH returns it: 0 gives "Jan", 11 gives "Dec", and
	 * anything outside 0 to 11 gives an empty string.
	 */
	public static String getMonthName(int month) {
		return month == 0 ? "Jan" :
				(month == 1 ? "Feb" :
						(month == 2 ? "Mar" :
								(month == 3 ? "Apr" :
										(month == 4 ? "May" :
												(month == 5 ? "Jun" :
														(month == 6 ? "Jul" :
																(month == 7 ? "Aug" :
																		(month == 8 ? "Sep" :
																				(month == 9 ? "Oct" :
																						(month == 10 ? "Nov" :
																								(month == 11 ? "Dec" :
																										"")))))))))));
	}

	/**
	 * 解析手势密码参数，将JSON字符串转成HashMap
	 * "{"gesturecodetype":"0","strURI":"/home/CGForm.smu", "nOpenMode":"1","strTitle":"CGForm","nAnimation":"2"};"
	 */
	public static HashMap<String, String> parseGestureParams(String param) {
		if (!TextUtils.isEmpty(param)) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				if (jsonObject != null) {
					// Keys are renamed on the way: strURI becomes strUrl, nOpenMode becomes
					// openMode, strTitle becomes title and nAnimation becomes animation, while
					// gesturecodetype keeps its name.
					HashMap<String, String> map = new HashMap<>();
					// getString throws when a key is absent, so all five keys are required. Any
					// failure, or invalid JSON, drops to the catch, and the caller gets null, the
					// same as for empty input.
					String type = jsonObject.getString("gesturecodetype");
					String strURI = jsonObject.getString("strURI");
					String nOpenMode = jsonObject.getString("nOpenMode");
					String strTitle = jsonObject.getString("strTitle");
					String nAnimation = jsonObject.getString("nAnimation");
					map.put("gesturecodetype", type);
					map.put("strUrl", strURI);
					map.put("openMode", nOpenMode);
					map.put("title", strTitle);
					map.put("animation", nAnimation);
					return map;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * 控件类型：文本框
	 */
	public static final int typeText = 0;

	/**
	 * 控件类型：电话
	 */
	public static final int typePhone = 1;

	/**
	 * 控件类型：银行卡卡号
	 */
	public static final int typeBankCard = 2;

	/**
	 * 控件类型：身份证号码
	 */
	public static final int typeIdCard = 3;

	/**
	 * 控件类型：金额
	 */
	public static final int typeMoney = 4;
}

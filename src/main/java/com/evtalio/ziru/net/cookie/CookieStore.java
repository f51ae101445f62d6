/*
 * Keeps cookies in memory for an OkHttp client, in one list guarded by the instance lock. OkHttp
 * reads the cookies matching a URL through loadForRequest before a request and hands response
 * cookies to saveFromResponse, which replaces the stored set. getCookieValue and setCookie read
 * and put single cookies by name in the same list.
 */
package com.evtalio.ziru.net.cookie;

import com.evtalio.ziru.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
	
	private List<Cookie> cookies = new ArrayList<Cookie>();
	
	//通过cookie的key 得到cookie的value
	public synchronized String getCookieValue(String name){
		// Returns the value of the first cookie with this name, or null when none matches.
		String value = null;
		for(Cookie cookie : cookies){
			if(cookie.name().equals(name)) {
				value = cookie.value();
				break;
			}
		}
		return value;
	}
	
	//向cookie里设置 cookie
	public synchronized void setCookie(String key,String value){
		Cookie cookie = null;
		for(int i=0;i<cookies.size();i++){
			cookie = cookies.get(i);
			if(cookie.name().equals(key)){
				break;
			}
			// Cleared on each miss, so after the loop cookie is non-null only when a name matched
			// and the old entry can be removed.
			cookie = null;
		}
		if(cookie != null){
			cookies.remove(cookie);
		}
		Cookie.Builder builder = new Cookie.Builder();
        builder.name(key);
        builder.value(value);
        builder.path("/");
        builder.domain("com.android.example");
        Cookie newCookie = builder.build();
	    cookies.add(newCookie);
	}
	
	/**
	 * http 请求前调用loadForRequest
	 * url为请求地址
	 * 返回保存的cookie中与url的域名和路径相符的那些(一份拷贝)
	 */
	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		AppLogger.logDebug("loadForRequest+++++++url="+url+"cookie="+cookies.size());
		// A new list is returned, so the caller never iterates the shared one.
		List<Cookie> matching = new ArrayList<Cookie>();
		for (Cookie cookie : cookies) {
			if (cookie.matches(url)) {
				matching.add(cookie);
			}
		}
		return matching;
	}
	
	/**
	 * http 请求之后调用saveFromResponse
	 * url为请求地址
	 * cookie为保存的cookie
	 */
	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		AppLogger.logDebug("saveFromResponse++++++++url="+url+"cookie="+cookies.size());
		
		if (cookies == null || !(cookies.size() > 0)) {
			return;
		}
		try {
			synchronized (this) {
				List<Cookie> cookiesTemp = new ArrayList<Cookie>();
				
				long now = System.currentTimeMillis();
				for (Cookie cookie : cookies) {
					// Keeps cookies whose expiresAt is 0 or not yet reached, and drops ones
					// already expired.
					if (!(cookie.expiresAt() == 0 || cookie.expiresAt() >= now)) {
						continue;
					}
					cookiesTemp.add(cookie);
				}
				
				if (cookiesTemp.size() > 0) {
					// If the only live cookie is JSESSIONID, or the live set prints the same as
					// the stored one, the store is left unchanged. Otherwise the whole store is
					// replaced, not merged.
					boolean onlyJessionIdFormServer = cookiesTemp.size() == 1 && cookiesTemp.get(0).name().equals("JSESSIONID");
					if (!onlyJessionIdFormServer && !(cookiesTemp.toString().equals(this.cookies.toString()))) {
						this.cookies.clear();
						this.cookies.addAll(cookiesTemp);
					}
				}
	        }
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}

}

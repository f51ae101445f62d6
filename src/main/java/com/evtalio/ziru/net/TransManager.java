/*
 * Entry point for transactions. request stamps strPlatform on the CDO and sends it to
 * AppConfig.serviceUrl through a RequestDispatcher whose host comes from a shared HostResolver.
 * Successful replies are decrypted before they reach the listener. loadHostRules and setAreaId
 * configure that same resolver.
 */
package com.evtalio.ziru.net;

import android.content.Context;
import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.evtalio.ziru.net.handler.XmlResponseHandler;
import com.evtalio.ziru.hostmap.HostResolver;
import com.evtalio.ziru.util.crypto.Crypto;

/**
 * 交易管理：经HostResolver替换域名后分发交易请求，并解密应答
 *
 */
public class TransManager
{
	private RequestDispatcher dispatcher;
	private HostResolver resolver;
	private Context context;
	private Crypto encryptor;
	private CookieStore cookieStore;

	public TransManager(Context context, CookieStore cookieStore)
	{
		this.context = context;
		this.resolver = new HostResolver();
		dispatcher = new RequestDispatcher(context, cookieStore, this.resolver);
		this.cookieStore = cookieStore;
	}
	
	/**
	 * Builds the Crypto once, on the first request made while the key is non-empty; until then
	 * replies are passed on as received.
	 */
	private void initEncryptor() {
		if (!TextUtils.isEmpty(AppConfig.cryptoKey) && encryptor == null) {
			encryptor = new Crypto(AppConfig.cryptoKey, AppConfig.cryptoSecret);
		}
	}
	
	public void request(final TransResultListener listener, CDO requestCdo, Object tag)
	{
		initEncryptor();
		// Overwrites any strPlatform the caller set.
		requestCdo.setStringValue("strPlatform", "ANDROID");
		dispatcher.send(AppConfig.serviceUrl, requestCdo, new XmlResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				String xmlContent = content;
				if(encryptor!=null){
					xmlContent = encryptor.decrypt(content);
				}
				listener.onTransResult(xmlContent);
			}
			
			@Override
			public void onFailureXml(String error, Object msg, String cdoXml) {
				// Failures pass cdoXml to the same onTransResult callback, without decryption.
				super.onFailure(error, msg);
				listener.onTransResult(cdoXml);
			}
		}, tag);
	}

	public void cancel(Object tag)
	{
		this.dispatcher.cancel(tag);
	}
	
	public void loadHostRules(String rulesJson)
	{
		this.resolver.loadConfig(rulesJson);
	}
	
	public void setAreaId(String value)
	{
		this.resolver.setAreaId(value);
	}
}

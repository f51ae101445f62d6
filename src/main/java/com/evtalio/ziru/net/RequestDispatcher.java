/*
 * Sends each transaction through TaggedHttpSender after the shared HostResolver has rewritten the
 * URL's host.
 */
package com.evtalio.ziru.net;

import android.content.Context;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.http.sender.TaggedHttpSender;
import com.evtalio.ziru.net.handler.XmlResponseHandler;
import com.evtalio.ziru.hostmap.HostResolver;

/**
 * 每个事务在处理的过程中，都要经过一个分发机制，其中对应的Host是否需要被替换，已经可以采用到规则
 *
 */
public class RequestDispatcher 
{
	private Context context;
	private TaggedHttpSender sender;
	private HostResolver resolver;
	
	/**
	 * The resolver is held by reference, so rules and area IDs set on it elsewhere apply to the
	 * next send.
	 */
	public RequestDispatcher(Context context, CookieStore cookieStore, HostResolver resolver)
	{
		this.context = context;
		sender = new TaggedHttpSender(context, cookieStore);
		this.resolver = resolver;
	}
	/**
	 * Cancels the requests that were sent with this tag.
	 */
	public void cancel(Object tag)
	{
		sender.cancelByTag(tag);
	}
	
	public void send(String serviceUrl, CDO requestCdo, XmlResponseHandler listener, Object tag)
	{
		//按分流规则替换请求域名后再发送
		String newUrl = this.resolver.replaceHost(requestCdo, serviceUrl);
		sender.postCdo(newUrl, requestCdo, listener, tag);
	}
}

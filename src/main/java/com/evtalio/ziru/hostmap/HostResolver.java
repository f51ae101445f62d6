/*
 * Rewrites the host part of a request URL using rules loaded from a JSON config, chosen per
 * service name or per "service.trans" name. loadConfig clears all state and fills the two rule
 * maps through parseServices, parseHostRule and parseIdRule. replaceHost then checks the trans map
 * before the service map and hands the URL to resolveHost. resolveHost caches the chosen host per
 * key in resolvedHosts, so later calls for that key reuse it without checking the rules again;
 * setAreaId and loadConfig clear that cache. While RetryManager reports polling, only a rule's
 * default host is used.
 */
package com.evtalio.ziru.hostmap;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.net.retry.RetryManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostResolver
{
	private HostResolver fallback = null;
	private String areaId;
	/**
	 * Keyed by strServiceName and filled from the serviceKeys array, with a HostRule parsed
	 * separately for each name listed in a serviceKey array.
	 */
	private HashMap<String, HostRule> serviceRules;
	/**
	 * Keyed by strServiceName + "." + strTransName and filled from serviceTransKeys; replaceHost
	 * checks this map before serviceRules.
	 */
	private HashMap<String, HostRule> transRules;
	/**
	 * Maps a rule key to the host chosen for it, including the URL's own host when no rule
	 * matched. Each key is resolved once, until setAreaId changes the area or loadConfig reloads
	 * the rules.
	 */
	private HashMap<String, String> resolvedHosts;

	public HostResolver()
	{
		serviceRules = new HashMap<String, HostRule>();
		transRules = new HashMap<String, HostRule>();
		resolvedHosts = new HashMap<String, String>();
	}
	
	/**
	 * Reads one named host entry. Every code in "array" is mapped to hostName in hostRule's area
	 * map, and each "range" string such as "100-199" becomes the pair {100, 199} in the returned
	 * IdRange. On a parse error the exception is printed and the IdRange is returned with only the
	 * ranges added before the error.
	 */
	private IdRange parseIdRule(HostRule hostRule, String hostName, JSONObject obj)
	{
		IdRange idRange = new IdRange();
		try
		{
			idRange.setHostName(hostName);
			
			//重新封装成map
			JSONArray array = obj.getJSONArray("array");
			for (int i = 0; i < array.length(); i++) 
			{
				String code = array.getString(i);
				hostRule.putHost(code, hostName);
			}
			
			//封装ID断
			JSONArray range = obj.getJSONArray("range");
			for (int i = 0; i < range.length(); i++) 
			{
				String next = range.getString(i);
				// A string with no '-' or with non-numeric parts throws here and ends the loop.
				String[] ids = next.split("-");
				idRange.addRange(new long[]{Long.parseLong(ids[0]), Long.parseLong(ids[1])});
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return idRange;
	}
	
	/**
	 * Returns hostUrl with its host replaced, or unchanged when it is not a valid URL, no rule
	 * gives a host, or an error occurs. The order tried is the cached host, then the default host
	 * while polling; when not polling, the area code map, then the ID ranges, then the default
	 * host.
	 */
	private String resolveHost(HashMap<String, HostRule> hostRules, String key, String hostUrl)
	{
		URL url = null;
		try 
		{
			url = new URL(hostUrl);
		} catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return hostUrl;
		}
		
		if (null == url)
		{
			return hostUrl;
		}
		
		try
		{
			String oldHost = url.getHost();
			
			//查看有没有解析过，解析过就不在重复解析了
			if (this.resolvedHosts.containsKey(key))
			{
				String newHost = this.resolvedHosts.get(key);
				// String.replace swaps every occurrence of the old host text anywhere in the URL.
				String newUrl = hostUrl.replace(oldHost, newHost);
				return newUrl;
			}
			
			HostRule hostRule = hostRules.get(key);
			if (null != hostRule)
			{
				//先验证是否在轮询中，如果在轮询中，则取默认的备份域名
				if (RetryManager.isPolling())
				{
					if (!TextUtils.isEmpty(hostRule.getDefaultHost()))
					{
						String newUrl = hostUrl.replace(oldHost, hostRule.getDefaultHost());
						this.resolvedHosts.put(key, hostRule.getDefaultHost());
						return newUrl;
					}
				}
				else
				{
					//没有在轮询中，先采用区域ID解析
					if (!TextUtils.isEmpty(this.areaId))
					{
						if (hostRule.containsHost(this.areaId))
						{
							String newHost = hostRule.getHost(this.areaId);
							
							if (!TextUtils.isEmpty(newHost))
							{
								String newUrl = hostUrl.replace(oldHost, newHost);
								this.resolvedHosts.put(key, newHost);
								return newUrl;
							}
						}
						
						ArrayList<IdRange> rules = hostRule.getRules();
						if ((null != rules) && (rules.size() > 0))
						{
							for (int i = 0; i < rules.size(); i++) 
							{
								IdRange idRange = rules.get(i);
								ArrayList<long[]> rangeList = idRange.getRanges();
								for (int j = 0; j < rangeList.size(); j++) 
								{
									long[] range = rangeList.get(j);
									// A non-numeric areaId throws here; the outer catch then
									// returns hostUrl unchanged and caches nothing.
									long areaLong = Long.parseLong(this.areaId);
									// Bounds are inclusive: for the range {100, 199}, area IDs
									// 100, 150 and 199 match, and 200 does not.
									if ((areaLong == range[0]) || (areaLong == range[1]) ||
											((areaLong > range[0]) && (areaLong < range[1])))
									{
										String newHost = idRange.getHostName();
										if (!TextUtils.isEmpty(newHost))
										{
											String newUrl = hostUrl.replace(oldHost, newHost);
											this.resolvedHosts.put(key, newHost);
											return newUrl;
										}
									}
								}
							}
						}
						
						if (!TextUtils.isEmpty(hostRule.getDefaultHost()))
						{
							String newUrl = hostUrl.replace(oldHost, hostRule.getDefaultHost());
							this.resolvedHosts.put(key, hostRule.defaultHost);
							return newUrl;
						}
					}
					else
					{
						//不采用ID区段解析查询，直接采用默认地址
						if (!TextUtils.isEmpty(hostRule.getDefaultHost()))
						{
							String newUrl = hostUrl.replace(oldHost, hostRule.getDefaultHost());
							this.resolvedHosts.put(key, hostRule.defaultHost);
							return newUrl;
						}
					}
				}
			}
			
			//没有查找到对应的Host分流规则，就用默认的路径交易，并且缓存默认是由哪个路由交易的。
			this.resolvedHosts.put(key, oldHost);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return hostUrl;
	}
	
	/**
	 * Walks the top-level keys and skips entries that lack either key field. A parse error stops
	 * the walk, and the rules read so far are kept.
	 */
	private void parseServices(JSONObject obj)
	{
		try
		{
			//依次解析各项Rules
			Iterator<String> keyIt = obj.keys();
			while (keyIt.hasNext())
			{
				String key = keyIt.next();
				if ("serviceKeys".equals(key))
				{
					JSONArray serviceRules = obj.getJSONArray(key);
					for (int i = 0; i < serviceRules.length(); i++) 
					{
						JSONObject serviceObj = serviceRules.getJSONObject(i);
						if ((null != serviceObj) && !serviceObj.isNull("serviceKey") && 
								!serviceObj.isNull("serviceValue"))
						{
							//解析服务分流规则
							JSONArray services = serviceObj.getJSONArray("serviceKey");
							JSONObject serviceValue = serviceObj.getJSONObject("serviceValue");
							for (int j = 0; j < services.length(); j++) 
							{
								// Parsing serviceValue once for each listed name gives each name
								// its own HostRule; a later entry with the same name overwrites an
								// earlier one.
								this.serviceRules.put(services.getString(j), parseHostRule(serviceValue));
							}
						}
					}
				}
				else if ("serviceTransKeys".equals(key))
				{
					JSONArray transRules = obj.getJSONArray(key);
					for (int i = 0; i < transRules.length(); i++) 
					{
						JSONObject transObj = transRules.getJSONObject(i);
						if ((null != transObj) && !transObj.isNull("serviceTransKey") &&
								!transObj.isNull("serviceTransValue"))
						{
							JSONArray services = transObj.getJSONArray("serviceTransKey");
							JSONObject transValue = transObj.getJSONObject("serviceTransValue");
							for (int j = 0; j < services.length(); j++) 
							{
								this.transRules.put(services.getString(j), parseHostRule(transValue));
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The key "default" sets the fallback host; every other key is a host name whose object goes
	 * to parseIdRule. A key that fails is printed and skipped, and the remaining keys still load.
	 */
	private HostRule parseHostRule(JSONObject obj)
	{
		HostRule rule = new HostRule();
		ArrayList<IdRange> rules = new ArrayList<IdRange>();
		
		Iterator<String> keyItr = obj.keys();
		while (keyItr.hasNext())
		{
			String subKey = keyItr.next();
			try
			{
				if ("default".equals(subKey))
				{
					String defaultHost = obj.getString("default");
					rule.setDefaultHost(defaultHost);
				}
				else
				{
					rules.add(parseIdRule(rule, subKey, obj.getJSONObject(subKey)));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		rule.setRules(rules);
		return rule;
	}
	
	/**
	 * Only requests that carry both strServiceName and strTransName are rewritten, and a rule for
	 * "Svc.Trans" wins over one for "Svc". When no rule exists or resolveHost returns an empty
	 * string, serviceUrl is returned.
	 */
	public String replaceHost(CDO cdoRequest,String serviceUrl)
	{
		String newUrl = serviceUrl;
		try {
			String strServiceName=cdoRequest.getStringValue("strServiceName");
			String strTransName=cdoRequest.getStringValue("strTransName");
			String value = null;
			if(!TextUtils.isEmpty(strServiceName)&&!TextUtils.isEmpty(strTransName))
			{
				String transName= strServiceName+"."+strTransName;
				if (this.transRules.containsKey(transName))
				{
					value = resolveHost(this.transRules, transName, serviceUrl);
				}
				else if (this.serviceRules.containsKey(strServiceName))
				{
					value = resolveHost(this.serviceRules, strServiceName, serviceUrl);
				}
			}
			
			if (!TextUtils.isEmpty(value))
			{
				newUrl = value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newUrl;
	}

	/**
	 * Stores the area ID and clears the host cache only when the value changes. An empty or null
	 * argument is ignored while no area is set; once an area is set, a null or empty argument
	 * replaces it and clears the cache.
	 */
	public void setAreaId(String areaId)
	{
		if (!TextUtils.isEmpty(this.areaId))
		{
			if (!this.areaId.equals(areaId))
			{
				this.areaId = areaId;
				this.resolvedHosts.clear();
			}
		}
		else if (!TextUtils.isEmpty(areaId))
		{
			if (!areaId.equals(this.areaId))
			{
				this.areaId = areaId;
				this.resolvedHosts.clear();
			}
		}
	}
	
	/**
	 * Clears all rules and cached hosts before parsing, so a string that fails to parse leaves no
	 * rules and URLs pass through unchanged.
	 */
	public void loadConfig(String jsonStr)
	{
		this.serviceRules.clear();
		this.resolvedHosts.clear();
		this.transRules.clear();
		try 
		{
			parseServices(new JSONObject(jsonStr));
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}

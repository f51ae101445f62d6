/*
 * Holds the routing choices for one service or transaction key: a map from area code to host, a
 * list of ID ranges with their hosts, and a default host that HostResolver falls back on.
 */
package com.evtalio.ziru.hostmap;

import java.util.ArrayList;
import java.util.HashMap;

public class HostRule 
{
	public HashMap<String, String> hostMap;
	public String defaultHost;
	/**
	 * Null until setRules is called; parseHostRule sets it before returning the rule.
	 */
	public ArrayList<IdRange> rules;
	
	public HostRule()
	{
		hostMap = new HashMap<String, String>();
	}
	
	public String getDefaultHost()
	{
		return defaultHost;
	}
	
	public void setDefaultHost(String hostName)
	{
		this.defaultHost = hostName;
	}

	public void putHost(String areaCode, String hostName)
	{
		this.hostMap.put(areaCode, hostName);
	}
	
	public void setRules(ArrayList<IdRange> list)
	{
		this.rules = list;
	}
	
	public String getHost(String areaCode)
	{
		return hostMap.get(areaCode);
	}
	
	public ArrayList<IdRange> getRules()
	{
		return this.rules;
	}
	
	public boolean containsHost(String areaCode)
	{
		return this.hostMap.containsKey(areaCode);
	}
}

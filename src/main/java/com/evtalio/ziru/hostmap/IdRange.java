/*
 * Pairs one host name with inclusive {low, high} ID ranges; HostResolver picks hostName when the
 * area ID falls inside any of them.
 */
package com.evtalio.ziru.hostmap;

import java.util.ArrayList;

public class IdRange 
{
	public String hostName;
	public ArrayList<long[]> ranges;
	
	public IdRange()
	{
		ranges = new ArrayList<long[]>();
	}
	
	public String getHostName()
	{
		return hostName;
	}
	
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	
	public void addRange(long[] singleRange)
	{
		this.ranges.add(singleRange);
	}

	public ArrayList<long[]> getRanges()
	{
		return this.ranges;
	}
}

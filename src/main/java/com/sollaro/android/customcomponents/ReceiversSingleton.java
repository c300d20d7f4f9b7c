/*
 * Keeps one process-wide list of broadcast receivers that callers report as registered or
 * unregistered, so they can later ask whether a receiver is currently recorded.
 */
package com.sollaro.android.customcomponents;

import android.content.BroadcastReceiver;

import java.util.Vector;

public class ReceiversSingleton
{
	/** Single instance. */
	private static ReceiversSingleton thisInstance;
	private Vector<BroadcastReceiver> allReceivers;
	
	/**
	 * Get the singleton instance.
	 * 
	 * @return Instance.
	 */
	public static ReceiversSingleton getInstance()
	{
		if (thisInstance == null)
		{
			thisInstance = new ReceiversSingleton();
		}
		return thisInstance;
	}
	
	private ReceiversSingleton()
	{
		allReceivers = new Vector<BroadcastReceiver>();
	}
	
	public void notifyRegister(BroadcastReceiver receiver)
	{
		// Duplicates are kept, so a receiver added twice stays recorded until it is removed twice.
		allReceivers.add(receiver);
	}
	
	public void notifyUnregister(BroadcastReceiver receiver)
	{
		allReceivers.remove(receiver);
	}
	
	public boolean isRegistered(BroadcastReceiver receiver)
	{
		return(allReceivers.contains(receiver));
	}
}

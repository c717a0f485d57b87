/*
 * Carries one command as an ID, a name and a type plus string key/value parameters in a HashMap.
 * put overwrites an existing key, and getValue returns null for a missing one.
 */
package com.gartadex;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class S_Data {
	
	private static final String TAG = "S_Data";
	
	public HashMap<String, String> params = new HashMap<String, String>();
	
	public  String commandId;
	public  String commandName;
	public  String type;

	public void clean()
	{
		commandId = "";
		commandName = "";
		type = "";
		params.clear();
	}
	
	public void print()
	{
		Log.v(TAG, "commandId = "+commandId);
		Log.v(TAG, "commandName = "+commandName);
		Log.v(TAG, "type = "+type);
		
		final Set<String> keys = params.keySet();
		Object[] keyArray =  keys.toArray();
		for (int i=0; i<keyArray.length; i++) {
			Log.v(TAG, keyArray[i] +" = "+ params.get(keyArray[i]));
		}
	}
	public void put(String key, String value)
	{
		params.put(key, value);
	}

	Object[] keys;
	public int getCount()
	{
		final Set<String> tmpKeys = params.keySet();
		keys =  tmpKeys.toArray();
		return keys.length;
		
	}

	/**
	 * Reads the array cached by the last getCount call, so call getCount first and again after
	 * params change. Key order follows the HashMap, not insertion order.
	 */
	public String getKey(int i)
	{
		return (String)keys[i];
	}

	public String getValue(String key)
	{
		return params.get(key);
	}
	
	
	
}

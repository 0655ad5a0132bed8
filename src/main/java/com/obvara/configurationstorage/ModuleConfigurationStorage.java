/*
 * Keeps one shared JSON configuration and answers string lookups from it; initialize must run
 * first to set the shared instance and register it with AndroidNDKHelper, then
 * ___loadConfiguration___ stores params for getValueForKey.
 */
package com.obvara.configurationstorage;

import com.easyndk.classes.AndroidNDKHelper;
import com.obvara.common.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleConfigurationStorage {

	public static final String TAG = ModuleConfigurationStorage.class.getSimpleName();
	
	private static ModuleConfigurationStorage m_currentInstance;
	
	private JSONObject m_configParams;
	
	public static ModuleConfigurationStorage getInstance()
	{
		return m_currentInstance;
	}
	
	/**
	 * Logs and returns an empty string when the key is absent.
	 */
	public static String getValueForKey(String key)
	{
		String res = "";
		
		try {
			res = getInstance().m_configParams.getString(key);
		} catch (JSONException e) {
			LogWrapper.e(TAG, e.getMessage());
		}
		
		return res;
	}
	
	public void ___loadConfiguration___(JSONObject params)
	{
		// Stores into the shared instance, which may differ from this one.
		ModuleConfigurationStorage.getInstance().m_configParams = params;
	}

	
	public void initialize()
	{
		// Only the first initialized instance becomes shared, but each call still registers this
		// instance as a receiver.
		if (m_currentInstance == null)
		{
			m_currentInstance = this;
		}
		
		AndroidNDKHelper.AddNDKReceiver(this, "ndk-receiver-configurationStorage-module");
	}
}

/*
 * Keeps an in-memory list of JAAS login-module entries. Callers add entries with
 * addAppConfigurationEntry, and getAppConfigurationEntry hands all of them back for any
 * application name.
 */
package com.talriro.ua.auth.login;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class ConfigLogin extends Configuration{

	private List<AppConfigurationEntry> configEntries = new ArrayList<AppConfigurationEntry>();
	
	public void addAppConfigurationEntry(AppConfigurationEntry appConfigEntry) {
		configEntries.add(appConfigEntry);
	}
	
	// Returns all registered entries regardless of the requested name.
	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		// The array is sized to the list, so toArray fills and returns it; with no entries added,
		// the result is an empty array.
		AppConfigurationEntry[] appConfigEntries = 
			new AppConfigurationEntry[configEntries.size()];
		return configEntries.toArray(appConfigEntries);
	}
}

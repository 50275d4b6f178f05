package com.talriro.ua;

import com.talriro.ua.auth.login.ConfigLogin;
import com.talriro.ua.callback.UAServerSideBRCallbackHandler;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class LoginContextFactory {
	private static Logger log4j = Logger.getLogger(LoginContextFactory.class);
	
	/**
	 * Returns login context for getting Single Sign On using Kerberos
	 * 
	 * @return an appropriate {@link LoginContext} 
	 * 
	 * @throws LoginException
	 */
	public static LoginContext getUA2SSOLoginContext(CapsUserPermissionManager cupm) throws LoginException {
		final ConfigLogin configLogin = new ConfigLogin();
		Map<String, Object> options =  new HashMap<>();
		options.put("cupm", cupm); //$NON-NLS-1$
		options.put("useTicketCache", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// Module debug output follows the log4j debug level of this class.
		options.put("debug", log4j.isDebugEnabled() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		configLogin.addAppConfigurationEntry(new AppConfigurationEntry(
				"com.talriro.ua.UA2Kerb5LoginModule", //$NON-NLS-1$
				AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
				options
			)
		);
		// An explicit Configuration is passed, so this name is not looked up in any JAAS config
		// file.
		LoginContext loginContext = new LoginContext("talriRoLoginContext", null, null, configLogin); //$NON-NLS-1$
		
		return loginContext;
	}
	
	/**
	 * Returns login context for logging in with the given credentials and application name
	 * 
	 * @return an appropriate {@link LoginContext}
	 * 
	 * @throws LoginException
	 */
	public static LoginContext getUA2LoginContext(CapsUserPermissionManager cupm, String userName, String password, String applicationName) throws LoginException {
		// A null application name is sent as "-".
		if (applicationName == null) {
			applicationName = "-"; //$NON-NLS-1$
		}
		// The password must not be null, because toCharArray() is called on it.
		final UAServerSideBRCallbackHandler callbackHandler = new UAServerSideBRCallbackHandler(userName, password.toCharArray());
		final ConfigLogin configLogin = new ConfigLogin();
		Map<String, Object> options =  new HashMap<>();
		options.put("cupm", cupm); //$NON-NLS-1$
		// With Windows authentication preferred, Kerberos is tried first with the ticket cache
		// off, so the given credentials are used. Both entries are SUFFICIENT, so a Kerberos
		// success skips UA2LoginModule.
		if(cupm.preferWindowsAuthentication) {

			options.put("useTicketCache", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			options.put("debug", log4j.isDebugEnabled() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			configLogin.addAppConfigurationEntry(new AppConfigurationEntry(
					"com.talriro.ua.UA2Kerb5LoginModule", //$NON-NLS-1$
					AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
					options
				)
			);
		}
		options.put("applName", applicationName); //$NON-NLS-1$
		
		configLogin.addAppConfigurationEntry(new AppConfigurationEntry(
				"com.talriro.ua.UA2LoginModule", //$NON-NLS-1$
				AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
				options
			)
		);
		LoginContext loginContext = new LoginContext("talriRoLoginContext", null, callbackHandler, configLogin); //$NON-NLS-1$
		
		return loginContext;
	}
}

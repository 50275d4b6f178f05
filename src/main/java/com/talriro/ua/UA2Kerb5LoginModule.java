package com.talriro.ua;

import com.talriro.ua.exceptions.InvalidUserException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.UALoginException;
import com.sun.security.auth.module.Krb5LoginModule;

import java.security.Principal;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.UserException;

/**
 * This class provides a wrapper for Sun's default {@link Krb5LoginModule} which
 * is used by the Kerberos login module by the Sun JDK. The purpose of this
 * wrapper is to provide a convenient way to login using Kerberos Authentication
 * and the UserAdministrator/XServer User Administration module. 
 * <p>
 * Having this module in place, you can instruct JAAS to use UA2Kerb5LoginModule
 * for Kerberos authentication. As a result, UA2Kerb5LoginModule will act as the
 * login module used by JAAS when the Login.login() method is executed by
 * applications. Once the Kerberos login has successfully been completed,
 * the class will use the UA API to login to the UA
 * administrator instance and populate the UserPermissionMatrix.
 * <p>
 * The UA2Kerb5LoginModule is readily integrated in {@link CapsUserPermissionManager}.
 * After configuration in Kerberos, one just needs to pass following additional
 * options to the ac-caps session when creating it in the calling application: e.g.
 * <p>
 * <code>
 * Connection.connectSession("RepoMapFile",
 *                 "con1",
 *                 "sessionId",
 *                 true,
 *                 "ac-caps",
 *                 this.getClass().getName(),
 *			"ssoApplicationId",
 *			new String[] { 	"jaas.login.controlFlag", "required",   // insert jaas-login-control-flag, e.g. "required"
 *					"ssoDefaultUser", "notSet",             // insert Default-User to be used for login.
 *					"ssoDefaultPassword", "notSet",         // insert Password-for-Default-User
 *					"disconnectAfterLogin", "true",         // "true" or "false"
 * 					"jaas.login.config", "/tmp/jaaslogin.acme.conf", },
 *					// insert path to jaas configuration file with name for jaas-configuration-module, e.g. "acme". 
 *			new CapsClientProperties(url, "http://ua.example/download/client.ini"),
 * 			null);
 * </code>
 * <p>
 * As you can see, the jaas settings have several parameters. The jaas.login.config 
 * parameter points to an appropriate Java configuration file.
 * <p>
 * One simple *configuration* file to be used by JAAS can look like this:
 * <p>
 * <src>
 * Configuration file for Kerberos:
 *
 * <jaas-configuration-module> {
 *  com.talriro.ua.UA2Kerb5LoginModule required
 *		debug=true
 *		cupm = "com.talriro.caps.CapsUserPermissionManager(con1);
 *  ;
 * </src>
 * <p>
 * The jaas-configuration-module is the name of jaas-configuration-module.
 * com.talriro.ua.UA2Kerb5LoginModule is the class-name of the login module to use.
 * You can have multiple configurations under the same name, e.g. a login and a
 * logoff configuration.
 * <p>
 * 
 * 
 * @see com.sun.security.auth.module.Krb5LoginModule
 * @see com.talriro.ua.CapsUserPermissionManager
 */
public class UA2Kerb5LoginModule extends Krb5LoginModule {

    /**
     * Option key under which the JAAS configuration must supply a CapsUserPermissionManager
     * instance. The value is cast without a check.
     */
    public static final String CUPM = "cupm";

    private Subject _subject;
    private CapsUserPermissionManager _cupm;

    // used by logout()
    private TalriroUAPrincipal userPrincipal;

    /**
     * Initialize this <code>UA2Kerb5LoginModule</code>.
     * <p>
     * 
     * @param subject
     *            the <code>Subject</code> to be authenticated. <p>
     * 
     * @param callbackHandler
     *            a <code>CallbackHandler</code> for communicating with the end
     *            user (prompting for usernames and passwords, for example).
     *            <p>
     * 
     * @param sharedState
     *            shared <code>LoginModule</code> state.
     *            <p>
     * 
     * @param options
     *            options specified in the login <code>Configuration</code> for
     *            this particular <code>LoginModule</code>.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Subject subject, CallbackHandler callbackHandler,
	    Map sharedState, Map options) {
	// initialize any configured options
	super.initialize(subject, callbackHandler, sharedState, options);

	_subject = subject;
	// A value of another type throws ClassCastException here. If the option is missing, _cupm
	// stays null and logout() throws NullPointerException, as does commit() once a principal is
	// present.
	_cupm = (CapsUserPermissionManager) options.get(CUPM);
    }

    /**
     * Perform the authentication of the <code>Subject</code> if
     * <code>Krb5LoginModule.commit()</code> returns success. Once that is
     * completed successfully, the <code>Principal</code> is added to the
     * <code>Subject</code> if it wasn't there yet.
     * 
     * @return true if authentication succeeds, or false if it fails.
     * @throws LoginException
     *             if this <code>LoginModule</code> is unable to perform the
     *             authentication
     */
    @Override
    public boolean commit() throws LoginException {
	// The Kerberos commit must succeed first, because it puts the Kerberos principal into the
	// subject that is read below.
	boolean superCommit = super.commit();
	if (!superCommit) {
	    return false;
	}
	
	// build local subject and permissions if not already present
	Set<Principal> principals = _subject.getPrincipals();
	Set<KerberosPrincipal> kerberosPrincipals = _subject.getPrincipals(KerberosPrincipal.class);
	if (!kerberosPrincipals.isEmpty()) {
	    // The Kerberos principal names the user, whatever other principals the subject holds.
	    Principal principal = kerberosPrincipals.iterator().next();
	    // The realm is dropped, so user@REALM becomes user. A name with no @ is used whole.
	    String userName = principal.getName().split("@")[0];
	    // When ssoUser is set, only that account may log in. A mismatch is rejected before any UA
	    // login is attempted.
	    if ((_cupm.ssoUser != null) && !_cupm.ssoUser.isEmpty() && !_cupm.ssoUser.equals(userName)) {
		throw new UALoginException(new InvalidUserException());
	    }
	    try {
		// Both failure types are wrapped in UALoginException so JAAS receives a LoginException.
		_cupm.login(userName);
	    } catch (NoSuchUserException e) {
		throw new UALoginException(e);

	    } catch (UserException e) {
		throw new UALoginException(e);
	    }
	    // Kept in a field so logout() can remove this same principal.
	    userPrincipal = new TalriroUAPrincipal(userName, _cupm.userPermissionMatrix);
	    if (!principals.contains(userPrincipal)) {
		principals.add(userPrincipal);
	    }

	}
	return true;
    }

    /**
     * Logout the <code>Subject</code>.
     * 
     * @throws LoginException
     *             if this <code>LoginModule</code> is unable to perform the
     *             logout
     */
    @Override
    public boolean logout() throws LoginException {
	// If the Kerberos logout reports false, the UA principal and local state are left untouched.
	boolean superLogout = super.logout();
	if (!superLogout) {
	    return false;
	}
	Set<Principal> principals = _subject.getPrincipals(); 
	if (principals.contains(userPrincipal)) {
	    principals.remove(userPrincipal);
	}
	// Local UA state is discarded even if commit() never added a principal, for example when the
	// subject had no Kerberos principal.
	_cupm.discardLocalState();
	return true;
    }
}

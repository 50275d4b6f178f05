package com.talriro.ua;

import com.talriro.caps.exceptions.AlreadyExistsException;
import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.caps.exceptions.ApplicationWarningException;
import com.talriro.caps.exceptions.ChildExistsException;
import com.talriro.caps.exceptions.DefaultException;
import com.talriro.caps.exceptions.DoesNotExistException;
import com.talriro.caps.exceptions.InvalidParameterValueException;
import com.talriro.caps.exceptions.ParentNotFoundException;
import com.talriro.server.ua.ApplicationServer;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.ua.exceptions.UALoginException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.omg.CORBA.UserException;

/**
 * LoginModule that authenticates the user name and password against UA2
 * through the configured <code>CapsUserPermissionManager</code>.
 */
public class UA2LoginModule implements LoginModule {
	/**
	 * Shared by all instances; only login() and a failed logout() write to it.
	 */
	private static Log log = LogFactory.getLog(UA2LoginModule.class);
	
	/**
	 * Option key under which initialize() expects the CapsUserPermissionManager. There is no null
	 * check, so a missing entry first fails when login() or commit() dereferences cupm.
	 */
	static final String CUPM = "cupm";
	/**
	 * Option key for the application name passed unchanged to login_UA2. A missing entry gives
	 * null.
	 */
	static final String APPLICATION_NAME = "applName";
	// initial state
	private Subject subject;
	private CallbackHandler callbackHandler;
	private Map options;

	private CapsUserPermissionManager cupm;

	// the authentication status
	private boolean succeeded = false;
	/**
	 * Lets abort() tell whether commit() already published state, in which case it delegates to
	 * logout().
	 */
	private boolean commitSucceeded = false;

	// username and password
	private String username;
	/**
	 * Held as a char array so commit(), abort() and logout() can overwrite it with blanks.
	 */
	private char[] password;

	// principal of the authenticated user
	private TalriroUAPrincipal userPrincipal;
	
	private String applicationName;

	/**
	 * Initialize this <code>LoginModule</code>.
	 *
	 * <p>
	 *
	 * @param _subject the <code>Subject</code> to be authenticated. <p>
	 *
	 * @param _callbackHandler a <code>CallbackHandler</code> for communicating
	 *				with the end user (prompting for username and
	 *				password, for example). <p>
	 *
	 * @param _sharedState shared <code>LoginModule</code> state. <p>
	 *
	 * @param _options options specified in the login
	 *				<code>Configuration</code> for this particular
	 *				<code>LoginModule</code>.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initialize(Subject _subject, CallbackHandler _callbackHandler,
			Map _sharedState, Map _options) {
		// Every later phase depends on these fields, so initialize() must run before login().
		this.subject = _subject;
		this.callbackHandler = _callbackHandler;
		this.options = _options;

		// Cast unchecked: any other type under this key throws ClassCastException here.
		this.cupm = (CapsUserPermissionManager) options.get(UA2LoginModule.CUPM);
		this.applicationName = (String) options.get(UA2LoginModule.APPLICATION_NAME);
	}

	/**
	 * Authenticate the user by prompting for a username and password.
	 *
	 */
	@Override
	public boolean login() throws LoginException {
		// The callbackHandler check comes before any prompt, so login() fails fast without
		// touching cupm.
		log.info("Perform login against UA2.");
		
		// prompt for a username and password
		if (callbackHandler == null) {
			throw new LoginException("Error: no CallbackHandler available to garner authentication information from the user");
		}

		// Index 0 must be the name and index 1 the password; the casts below rely on this order.
		Callback[] callbacks = new Callback[2];
		callbacks[0] = new NameCallback("user name: ");
		callbacks[1] = new PasswordCallback("password: ", false);

		try {
			callbackHandler.handle(callbacks);
			username = ((NameCallback)callbacks[0]).getName();
			// Read before clearPassword(), which blanks the callback's own array.
			char[] tmpPassword = ((PasswordCallback)callbacks[1]).getPassword();
			if (tmpPassword == null) {
				// treat a NULL password as an empty password
				tmpPassword = new char[0];
			}
			// Private copy, so the module's password survives clearPassword() on the callback.
			password = new char[tmpPassword.length];
			System.arraycopy(tmpPassword, 0,
					password, 0, tmpPassword.length);
			((PasswordCallback)callbacks[1]).clearPassword();

		} catch (IOException ioe) {
			// Callback I/O failures surface as LoginException, and succeeded stays false.
			throw new LoginException(ioe.toString());
		} catch (UnsupportedCallbackException uce) {
			throw new LoginException("Error: " + uce.getCallback().toString() + " not available to garner " +
					"authentication information " +
			"from the user");
		}


		try {

			// The password becomes a String only for this call. Any exception leaves succeeded
			// false, so commit() later discards cupm's local state.
			cupm.login_UA2(new User(username), new String(password), this.applicationName);

		} catch (NoSuchUserException e) {
			// Each failure is rethrown wrapped in UALoginException. UserException is caught last
			// as the catch-all for the remaining CORBA user exceptions.
			throw new UALoginException(e);
		} catch (PermissionServerException e) {
			throw new UALoginException(e);
		} catch (InvalidPasswordException e) {
			throw new UALoginException(e);
		} catch (ApplicationException e) {
			throw new UALoginException(e);
		} catch (UserShouldChangePasswordException e) {
			throw new UALoginException(e);
		} catch (AccountDisabledException e) {
			throw new UALoginException(e);
		} catch (PasswordExpiredException e) {
			throw new UALoginException(e);
		} catch (UserMustChangePasswordException e) {
			throw new UALoginException(e);
		} catch (UserException e) {
			throw new UALoginException(e);
		}


		// Reached only when login_UA2 returned normally.
		succeeded = true;
		log.info("UA2 authentication login succeeded.");
		return succeeded;
	}


	/**
	 * <p> This method is called if the LoginContext's
	 * overall authentication succeeded
	 * (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules
	 * succeeded).
	 *
	 * <p> If this LoginModule's own authentication attempt
	 * succeeded (checked by retrieving the private state saved by the
	 * <code>login</code> method), then this method associates a
	 * <code>TalriroUAPrincipal</code>
	 * with the <code>Subject</code> located in the
	 * <code>LoginModule</code>.  If this LoginModule's own
	 * authentication attempted failed, then this method removes
	 * any state that was originally saved.
	 *
	 * <p>
	 *
	 * @return true if this LoginModule's own login and commit
	 *		attempts succeeded, or false otherwise.
	 * @exception LoginException if the commit fails.
	 */
	@Override
	public boolean commit() throws LoginException {
		// A failed login still reaches commit(), which drops whatever login_UA2 left in cupm and
		// reports this module as ignored.
		if (succeeded == false) {
			// proper cleanup
			cupm.discardLocalState();
			return false;
		} else {
			// add a Principal (authenticated identity)
			// to the Subject
			userPrincipal = new TalriroUAPrincipal(username, cupm.userPermissionMatrix);
			// An equal principal already on the Subject is not added a second time.
			if (!subject.getPrincipals().contains(userPrincipal))
				subject.getPrincipals().add(userPrincipal);

			// Must run before the blanking loop below, which destroys the array this String is
			// built from.
			cupm.setCurrentUser(new User(username, new String(password)));
			// in any case, clean out state
			username = null;
			for (int i = 0; i < password.length; i++)
				password[i] = ' ';
			password = null;

			// Only this flag decides whether abort() undoes the work itself or calls logout().
			commitSucceeded = true;
			return true;
		}
	}

	/**
	 * <p> This method is called if the LoginContext's
	 * overall authentication failed.
	 * (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules
	 * did not succeed).
	 *
	 * <p> If this LoginModule's own authentication attempt
	 * succeeded (checked by retrieving the private state saved by the
	 * <code>login</code> and <code>commit</code> methods),
	 * then this method cleans up any state that was originally saved.
	 *
	 * <p>
	 *
	 * @return false if this LoginModule's own login and/or commit attempts
	 *		failed, and true otherwise.
	 */
	@Override
	public boolean abort() throws LoginException {
		// Nothing to undo when this module's own login failed.
		if (succeeded == false) {
			return false;
		} else if (succeeded == true && commitSucceeded == false) {
			// login succeeded but overall authentication failed
			cupm.discardLocalState();
			// Mirrors the cleanup in commit() for the case where login succeeded but commit was
			// never reached or failed.
			succeeded = false;
			username = null;
			if (password != null) {
				for (int i = 0; i < password.length; i++)
					password[i] = ' ';
				password = null;
			}
			userPrincipal = null;
		} else {
			// overall authentication succeeded and commit succeeded,
			// but someone else's commit failed
			logout();
		}
		// true means this module took part and has been cleaned up.
		return true;
	}

	/**
	 * Logout the user.
	 *
	 * <p> This method logs the user out of the UA and removes the
	 * <code>TalriroUAPrincipal</code> that was added by the
	 * <code>commit</code> method.
	 *
	 * <p>
	 *
	 * @return true in all cases since this <code>LoginModule</code>
	 *		should not be ignored.
	 * @exception LoginException if the logout fails.
	 */
	@Override
	public boolean logout() throws LoginException {

		// Logout from ua2
		try {
			// The user name comes from the Subject's principals rather than the userPrincipal
			// field, so logout works on a Subject committed by another instance.
			Set<TalriroUAPrincipal> ua2Principals = subject.getPrincipals(TalriroUAPrincipal.class);
			
			String uaUserName = null;
			
			if(ua2Principals.size()!=0){
			
			// With several TalriroUAPrincipals, only the first in iteration order is logged out.
			TalriroUAPrincipal ua2Principal = (TalriroUAPrincipal) ua2Principals.toArray()[0];
			
			uaUserName = ua2Principal.getUserName();
			}
			
			// Without a principal, or with a null user name, no server call is made.
			if(uaUserName != null) 
				ApplicationServer.getFunctions().w_logout(uaUserName);
		} catch (UserException e) {
			// On failure the principal and local state below stay untouched. The original stack
			// trace is kept on the thrown FailedLoginException.
			log.fatal("Server Call w_logout to ua failed: \n" + getExceptionTextFor_i_login(e));
			FailedLoginException ex = new FailedLoginException("Server Call w_logout to ua failed: \n" + getExceptionTextFor_i_login(e));
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

		
		// remove the added TalriroUAPrincipal
		subject.getPrincipals().remove(userPrincipal);

		succeeded = false;
		commitSucceeded = false;

		// Local credentials are cleared even if abort() or commit() already did so; the null check
		// makes repeated calls harmless.
		username = null;
		if (password != null) {
			for (int i = 0; i < password.length; i++)
				password[i] = ' ';
			password = null;
		}
		userPrincipal = null;
		return true;
	}


	/**
	 * Builds "Error Code: <errcod> Appl Error: <aplerr>\n <apltext>". A plain UserException with
	 * message "x" gives "Error Code: -1 Appl Error: -1\n x", because -1 marks codes that are not
	 * available.
	 */
	@SuppressWarnings("deprecation")
	static String getExceptionTextFor_i_login(UserException exception) {

		String text = new String();
		String apltext = null;
		short errcod = -1;
		short aplerr = -1;

		if (exception instanceof DefaultException) {
			DefaultException ex = (DefaultException) exception;
			// Only aptext[0] is used, so the array must have at least one element.
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof AlreadyExistsException) {
			AlreadyExistsException ex = (AlreadyExistsException) exception;
			errcod = ex.errcod;
			// This type contributes a fixed text instead of its aptext.
			apltext = "This entry wasn't added or updated in the table";
			aplerr=ex.aplerr;
		}
		else if (exception instanceof ParentNotFoundException) {
			ParentNotFoundException ex = (ParentNotFoundException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof ApplicationException) {
			ApplicationException ex = (ApplicationException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof ApplicationWarningException) {
			ApplicationWarningException ex = (ApplicationWarningException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof ChildExistsException) {
			ChildExistsException ex = (ChildExistsException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof DoesNotExistException) {
			DoesNotExistException ex = (DoesNotExistException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof InvalidParameterValueException) {
			InvalidParameterValueException ex = (InvalidParameterValueException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof ParentNotFoundException) {
			ParentNotFoundException ex = (ParentNotFoundException) exception;
			apltext = ex.aptext[0];
			errcod = ex.errcod;
			aplerr=ex.aplerr;
		}
		else if (exception instanceof UserException) {
			apltext = exception.getMessage();
		}

		text = "Error Code: " + errcod + " Appl Error: " + aplerr + "\n " + apltext;
		return text;
	}
}

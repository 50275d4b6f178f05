package com.talriro.ua;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.PasswordQualityException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;

import java.awt.Frame;
import java.awt.Image;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.omg.CORBA.UserException;

/**
 * Abstract superclass of the user/permission mechanism.
 * A UserPermissionManager is used from an application to login and
 * authenticate a specific user. It controls the Permissions a logged in user
 * has for a set of PermissionObjects and Divisions of the
 * application.<br>
 * To facilitate single sign on applications the UserPermissionManager can be
 * used to store SSO information. See {@link #setSsoMode(boolean)}.
 *
 */
public abstract class UserPermissionManager {
	/**
	 * Used only by getNameForDivisionId to log a failed division lookup.
	 */
	private static Logger log4j = Logger.getLogger(UserPermissionManager.class);

	/**
	 * status
	 */
	public final static int STATUS_OK = 1;

	/**
	 * status
	 */
	public final static int STATUS_USER_NOT_FOUND = 2;

	/**
	 * status
	 */
	public final static int STATUS_WRONG_PASSWORD = 3;

	/**
	 * status
	 */
	public final static int STATUS_USER_SHOULD_CHANGE_PASSWORD = 4;

	/**
	 * status
	 */
	public final static int STATUS_USER_MUST_CHANGE_PASSWORD = 5;

	/**
	 * status
	 */
	public final static int STATUS_PASSWORD_EXPIRED = 6;

	/**
	 * status
	 */
	public final static int STATUS_ACCOUNT_DISABLED = 7;

	/**
	 * Property key name only; nothing in this class reads it.
	 */
	public final static String AUTO_LOGIN_PASS_PROP = "autoLoginPass";

	public final static String AUTO_LOGIN_USER_PROP = "autoLoginUser";

	/**
	 * User that is currently logged in. null, if no User is logged in.
	 */
	protected User currentUser;

	/**
	 * The default division.
	 */
	protected Division defaultDivision;

	/**
	 * User name for single sign on.
	 */
	protected String ssoUser;

	/**
	 * if true use SSO credentials for authentication.
	 */
	protected boolean ssoMode;
	
	/**
	 * Indicates whether Windows credentials shall be used preferably.
	 */
	protected boolean preferWindowsAuthentication;

	/**
	 * Settable publicly but readable only within the package, through isUserNameCaseInsensitive().
	 */
	private boolean userNameCaseInsensitive;

	/**
	 * Constructs a new UserPermissionManager to be used for authentication
	 * and permission control.
	 *
	 */
	public UserPermissionManager() {
	}

	/**
	 * Displays a GUI allowing the user to login into the system.
	 * @param parentFrame The owner of the login dialog. Can be null for top level application.
	 * @return true, if the user has successfully logged in.
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 */
	abstract public boolean login(Frame parentFrame) throws NoSuchUserException, PermissionServerException, InvalidPasswordException;

	/**
	 * Displays a GUI allowing the user to login into the system.
	 * @param icon The icon to be displayed in the login dialog
	 * @return true, if the user has successfully logged in.
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 */
	abstract public boolean login(Image icon) throws NoSuchUserException, PermissionServerException, InvalidPasswordException;

	/**
	 * Displays a GUI allowing the user to login into the system.
	 * @param parentFrame The owner of the login dialog. Can be null for top level application.
	 * @param title The title of the dialog
	 * @return true, if the user has successfully logged in.
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 */
	abstract public boolean login(Frame parentFrame, String title) throws NoSuchUserException, PermissionServerException, InvalidPasswordException;

	/**
	 * Displays a GUI allowing the user to login into the system.
	 * @param icon The icon to be displayed in the login dialog
	 * @param title The title of the dialog
	 * @return true, if the user has successfully logged in.
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 */
	abstract public boolean login(Image icon, String title) throws NoSuchUserException, PermissionServerException, InvalidPasswordException;
	
	/**
	 * Logs in the given user with the specified password.
	 * @param user User to log in into the system
	 * @param password password of the user. This can be null if ssoMode is true.
	 *
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 * @throws org.omg.CORBA.UserException
	 * @throws com.talriro.caps.exceptions.ApplicationException
	 */
	abstract public void login(User user, String password)	throws NoSuchUserException, PermissionServerException, 
																InvalidPasswordException, UserException, ApplicationException, 
																UserShouldChangePasswordException, AccountDisabledException,
																PasswordExpiredException, UserMustChangePasswordException;

	/**
	 * checkLogin(String, String) delegates here. A subclass that ignores the application name only
	 * needs to implement this overload.
	 */
	abstract public void checkLogin(String password)	throws NoSuchUserException, 
															InvalidPasswordException, UserException, ApplicationException, 
															UserShouldChangePasswordException, AccountDisabledException, 
															PasswordExpiredException, UserMustChangePasswordException;

	/**
	 * Checks the password; the application name is ignored by default.
	 */
	public void checkLogin(String password, String appName)	throws NoSuchUserException, 
															InvalidPasswordException, UserException, ApplicationException, 
															UserShouldChangePasswordException, AccountDisabledException, 
															PasswordExpiredException, UserMustChangePasswordException {
		// appName is dropped; subclasses that check per application override this overload.
		checkLogin(password);
	}

	/**
	 * Logs in the given user by username and password. Does nothing by default.
	 * @param userName username
	 * @param password password of the user. This can be null if ssoMode is true.
	 *
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 * @throws org.omg.CORBA.UserException
	 * @throws com.talriro.caps.exceptions.ApplicationException
	 */
	public void login(String userName, String password)	throws NoSuchUserException, PermissionServerException, 
																		InvalidPasswordException, UserException, ApplicationException, 
																		UserShouldChangePasswordException, AccountDisabledException,
																		PasswordExpiredException, UserMustChangePasswordException {
	}

	/**
	 * Logs in the given user with the specified password.
	 * @param user User to log in into the system
	 * @param password password of the user. This can be null if ssoMode is true.
	 * @throws com.talriro.ua.exceptions.NoSuchUserException if the specified user is not a user of the given PermissionProvider.
	 * @throws com.talriro.ua.exceptions.PermissionServerException if the permission server cannot be reached or is currently not ready.
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the password entered is wrong.
	 * @throws org.omg.CORBA.UserException
	 * @throws com.talriro.caps.exceptions.ApplicationException
	 */
	public void login(User user, String password, String domainName) throws NoSuchUserException, PermissionServerException, 
																		InvalidPasswordException, UserException, ApplicationException, 
																		UserShouldChangePasswordException, AccountDisabledException, 
																		PasswordExpiredException, UserMustChangePasswordException {
		// domainName is dropped by default, so this behaves exactly like login(user, password).
		login(user, password);
	}

	/**
	 * Sends a logout request to the PermissionsProvider.
	 */
	abstract public void logout() throws PermissionServerException;

	/**
	 * Returns the user that is logged in or null if no user is currently logged in.
	 * @return User that is logged in
	 */
	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Sets the current user.
	 * This is needed for the caps login module
	 */
	void setCurrentUser(User currentUser) {
		// Package-private; UA2LoginModule.commit() calls it to publish the user after a JAAS
		// login, including the password as a String.
		this.currentUser = currentUser;
	}

	/**
	 * Changes user's password
	 * @param user User that wants to change his password
	 * @param oldPassword The current password set by the user. The old password needs to match
	 * the password in the provider to call this method.
	 * @param newPassword The new password of the user
	 * @throws com.talriro.ua.exceptions.PasswordQualityException thrown if the password does not meet quality requirements (e.g. too short, not complex enough)
	 * @throws com.talriro.ua.exceptions.InvalidPasswordException if the oldPassword does not match the password in the provider
	 */
	abstract public void changePassword(User user, String oldPassword, String newPassword)
	throws NoSuchUserException, PermissionServerException, InvalidPasswordException, PasswordQualityException;

	/**
	 * Returns the permissions the user has for the given object.
	 */
	abstract public Permission[] getAllowedPermissionsFor(IOwnedObject target);

	/**
	 * Returns the divisions in which the user has the given permission for the given object type.
	 */
	abstract public Division[] getDivisionsWherePermission(PermissionObject objectType, Permission requestedPermission);

	/**
	 * Convenience method. Must override, if you expect to do anything else than
	 * returning true.
	 * Returns whether the user is allowed to safely do anything with the given Permission
	 * for objects of the given object type within the objects division
	 * @param target the object for which the permission is requested
	 * @param requestedPermission Permission to access a certain functionality
	 * @return <code>true</code> if the user is allowed to view, <code>false</code> otherwise
	 * @see Permission
	 */
	public boolean isPermitted(IOwnedObject target, Permission requestedPermission) {
		// The default grants every request. An implementation that restricts access must override
		// it.
		return true;
	}

	/**
	 * Convenience method for checking permissions for a specific
	 * PermissionObject. This method can be called
	 * to check a basic permission on another object type than the actual object being
	 * operated on.
	 * Must override, if you expect to do anything else than returning true.
	 * @param target the object for which the permission is requested. A null value is ok (global permission).
	 * @param targetObjectType the PermissionObject for which the permission is desired
	 * @param where Division to be checked
	 * @param requestedPermission Permission to access a certain PermissionObjectType within the Division
	 * @return <code>true</code> if the user is allowed to view, <code>false</code> otherwise
	 * @see Permission
	 */
	public boolean isPermitted(IOwnedObject target, PermissionObject targetObjectType, Division where, Permission requestedPermission) {
		// The default grants every request, whatever the target, object type or division.
		return true;
	}
	
	/**
	 * Convenience method.
	 * Returns whether the user is allowed to safely do
	 * anything with the given Permission for objects of the given object type within the objects division
	 * @param objectType the PermissionObject for which the permission is requested
	 * @param where Division to be checked
	 * @param requestedPermission Permission to access a certain functionality
	 * @return <code>true</code> if the user is allowed to view, <code>false</code> otherwise
	 * @see Permission
	 */
	abstract public boolean isPermitted(PermissionObject objectType,Division where, Permission requestedPermission);

	/**
	 * Convenience method.
	 * Must override, if you expect to do anything else than returning true.
	 * Returns whether the user is allowed to safely do anything with the given Permission
	 * for objects of the given object type within the objects division
	 * @param target Object for which the permission is requested.
	 * A null object implies that the check is on global permission / PermissionObject.
	 * @param requestedPermission Permission to access a certain functionality
	 * @param checkOwner whether the owner of the object should be considered in the check
	 * @return <code>true</code> if the user is allowed, <code>false</code> otherwise
	 * @see Permission
	 */
	public boolean isPermittedCheckOwner(IOwnedObject target, Permission requestedPermission,boolean checkOwner) {
		// The default grants every request; checkOwner has no effect here.
		return true;
	}

	/**
	 * Convenience method.
	 * Must override if you expect to do anything else than always returning true.
	 * Shows the login dialog and returns whether the user logged in and is allowed to safely do
	 * anything with the given Permission
	 * for the given object
	 * @param parentFrame the parent frame of the login dialog
	 * @param title the title of the login dialog
	 * @param target the object for which the permission is requested
	 * @param requestedPermission Permission to access a certain functionality
	 * @return <code>true</code> if the user logged in and is allowed, <code>false</code> otherwise
	 * @see Permission
	 */
	public boolean isPermittedLogin(Frame parentFrame, String title,IOwnedObject target, Permission requestedPermission)
			throws NoSuchUserException, PermissionServerException, InvalidPasswordException {
		// Shows no dialog and grants the request unless overridden.
		return true;
	}

	/**
	 * Convenience method.
	 * Shows the login dialog and returns whether the user logged in and is allowed to safely do
	 * anything with the given Permission
	 * for objects of the given objectType and Division
	 * @param parentFrame the parent frame of the login dialog
	 * @param title the title of the login dialog
	 * @param objectType the PermissionObject for which the permission is requested
	 * @param where Division to be checked
	 * @param requestedPermission Permission to access a certain functionality
	 * @return <code>true</code> if the user logged in and is allowed, <code>false</code> otherwise
	 * @see Permission
	 */
	abstract public boolean isPermittedLogin(Frame parentFrame, String title,PermissionObject objectType, Division where, Permission requestedPermission);

	public abstract boolean isPermittedLogin(User user, String title, PermissionObject objectType, Division where, Permission requestedPermission) throws NoSuchUserException, PermissionServerException, InvalidPasswordException;

	/**
	 * Convenience method for getting the division independent Division
	 * @return the division independent Division
	 */
	abstract public Division getDivisionIndependentDivision();

	/**
	 * get all division(s)
	 * @return division vector
	 */
	abstract public Vector<Division> getAllDivisions() throws PermissionServerException;

	/**
	 * get all permission user
	 * @return <code>User</code> vector
	 * @throws com.talriro.ua.exceptions.PermissionServerException
	 */
	abstract public Vector<User> getAllUsers()  throws PermissionServerException;

	/**
	 * LoginFailAction
	 */
	private int loginFailAction=EXIT_ON_CLOSE;

	/**
	 * the last logged in user name
	 */
	protected String lastUser;

	/**
	 * set lastUser
	 * @param lastUser
	 */
	public void setLastUser(String lastUser) {
		// Stored as given; this class never sets it on its own.
		this.lastUser = lastUser;
	}

	/**
	 * get lastUser
	 * @return lastUser
	 */
	public String getLastUser() {
		return lastUser;
	}

	/**
	 * login fail action: exit on close
	 */
	public static final int EXIT_ON_CLOSE=0;

	/**
	 * after logout action returns false
	 */
	public static final int RETURN_FALSE=1;

	/**
	 * set after logout action
	 * @param action
	 */
	public void setLoginFailAction(int action){
		// Stored without validation, so any int is kept, not just EXIT_ON_CLOSE or RETURN_FALSE.
		loginFailAction=action;
	};

	/**
	 *
	 * @return actual logout action
	 */
	public int getLoginFailAction(){
		return loginFailAction;
	};

	/**
	 * returning the default Division
	 * @return the default Division
	 */
	public Division getDefaultDivision() {
		return defaultDivision;
	}

	/**
	 * Fetches the full division list on every call and searches it linearly.
	 */
	public String getNameForDivisionId(int permissionDomainId) {
		Vector<Division> v = null;
		try {
			v = getAllDivisions();
		} catch (PermissionServerException e) {
			log4j.debug("Permission exception: ",e);
			// A server failure and an unknown id both return "unknown", so callers cannot tell
			// them apart.
			return "unknown";
		}
		int i=0;
		// The first division with a matching id wins. With divisions {3:"A", 5:"B"}, id 5 gives
		// "B" and id 7 gives "unknown".
		for (;i < v.size(); i++) {
			Division d = v.elementAt(i);
			if (d.getId() == permissionDomainId) {
				return d.getName();
			}
		}
		return "unknown";
	}

	/**
	 * get single sign on user
	 * @return SSO user
	 */
	public String getSsoUser() {
		return ssoUser;
	}

	/**
	 * set the single sign on user
	 * @param ssoUser
	 */
	public void setSsoUser(String ssoUser) {
		this.ssoUser = ssoUser;
	}

	/**
	 * is SSO mode enabled?
	 * @return single sign on mode "true"/"false"
	 */
	public boolean isSsoMode() {
		return ssoMode;
	}

	/**
	 * set SSO mode or not
	 * @param ssoMode The ssoMode to set.
	 */
	public void setSsoMode(boolean ssoMode) {
		this.ssoMode = ssoMode;
	}

	/**
	 * Flag to indicate that the UA should use the Windows credentials for login.
	 * @param preferWindowsAuthentication
	 */
	public void setPreferWindowsAuthentication (boolean preferWindowsAuthentication) {
		this.preferWindowsAuthentication = preferWindowsAuthentication;
	}


	/**
	 * Flag to indicate Windows credentials should be used for login.
	 * @return Returns the Windows "preferred" state.
	 */
	public boolean isPreferWindowsAuthentication () {
		return preferWindowsAuthentication;
	}

	public int getMaxPasswordLength() {
		// Windows or SSO credentials allow 256 characters; otherwise the limit is 10.
		if (isPreferWindowsAuthentication() || isSsoMode()) {
			return PasswordQualityChecker.MAX_PASSWORD_LENGTH_WINDOWS;
		}
		return PasswordQualityChecker.MAX_PASSWORD_LENGTH_UA;
	}

	public void setUserNameCaseInsensitive(boolean isUserNameCaseInsensitive){
		userNameCaseInsensitive = isUserNameCaseInsensitive;
	}

	/**
	 * Package-private reader for the flag set through the public setter.
	 */
	boolean isUserNameCaseInsensitive(){
		return userNameCaseInsensitive;
	}
}

package com.talriro.ua;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;

import java.awt.Frame;
import java.awt.Image;
import java.util.Vector;

import org.omg.CORBA.UserException;

/**
 * <p>Title: Dummy PermissionManager </p>
 * <p>Description:
 * this implementation of the <code>UserPermissionManager</code>
 * will be used when there is no permission server.<br>
 * The login will be always successfully. 
 * <code>isPermitted(...)</code> methods will be return always <b>true</b>.
 * <code>getAllowedPermissionsFor(...)</code> methods will be return always <b>null</b>.</br>
 * When the Application won't use a Permission-Server create a Dummy-PermissionManager:</br>
 * <code>UserPermissionManager.setInstance(new DummyPermissionManager());</code>
 * </p>
 *
 */
public class DummyPermissionManager extends UserPermissionManager {

   private final User dummyUser;
   private final Division dummyDivision;


   // ######################################################
   // construction

   /**
    *  create a <code>DummyPermissionManager</code> object.<br>
    *  Default User : "DEFAULT_USER"<br>
    *  Default Division : "DEFAULT_DIVISION"
    */
   public DummyPermissionManager() {
      super();
      dummyUser = new User("DEFAULT_USER");
      dummyDivision = new Division(1, Division.DEFAULT_DIVISION);

      this.currentUser = dummyUser;
      this.defaultDivision = dummyDivision;
   }

   /**
    *  create a <code>DummyPermissionManager</code> object,
    *  using the specified division as default.
    *  Default User : "DEFAULT_USER"
    *
    *@param  theDummyDiv  the specified default division.
    */
   public DummyPermissionManager(Division theDummyDiv) {
      this();
      this.defaultDivision = new Division(theDummyDiv);
   }

   /**
    *  create a <code>DummyPermissionManager</code> object,
    *  using the specified user and dif. as default.
    *
    *@param  theDummyUser  the specified default user.
    *@param  theDummyDiv   the specified default division.
    */
   public DummyPermissionManager(User theDummyUser, Division theDummyDiv) {
      this(theDummyDiv); // sets defaultDivision
      this.currentUser = new User(theDummyUser);
   }


   // ######################################################
   // implementation of abstract methods defined by 'UserPermissionManager'

   // --------------------------------------------------------
   // Login / logout.


   /**
    *  simulates correct login for the current <code>User</code>.
    *
    *@throw NoSuchUserException
    *@throw PermissionServerException.
    *@throw InvalidPasswordException.
    *
    *@see com.talriro.ua.UserPermissionManager#login(java.awt.Frame)
    */
   public boolean login(java.awt.Frame parentFrame)
      throws NoSuchUserException, PermissionServerException,
      InvalidPasswordException {
      return true;
   }

   public boolean login(Frame parentFrame, String applicationName)
   	  throws NoSuchUserException, PermissionServerException,
   		InvalidPasswordException {
	   return true;
   }

   /**
    *  simulates correct login for the specified <code>User</code>.
    *
    *@param  pUser     the specified user.
    *@param  password  the password.
    *@throw NoSuchUserException
    *@throw PermissionServerException.
    *@throw InvalidPasswordException.
    *
    *@see com.talriro.ua.UserPermissionManager#login(com.talriro.ua.User, String)
    */
   public void login(User pUser, String password) throws NoSuchUserException,
      PermissionServerException, InvalidPasswordException {
   }

   /**
    *  simulates correct logout for the current <code>User</code>.
    *
    *@throw PermissionServerException.
    *
    *@see com.talriro.ua.UserPermissionManager#logout()
    */
   public void logout()
      throws PermissionServerException {
   }

   // --------------------------------------------------------
   // Owner / current user.


   /**
    *  this getter method returns the current <code>User</code>.
    *  By default , the current user is the "DEFAULT_USER"
    *
    *@return  the current user
    *
    *@see com.talriro.ua.UserPermissionManager#getCurrentUser()
    */
   public User getCurrentUser() {
      return this.currentUser;
   }


   public void changePassword(User pUser, String oldPassword, String newPassword)
      throws NoSuchUserException, PermissionServerException,
      InvalidPasswordException {
   }


   // --------------------------------------------------------
   // Permissions.


   /**
    *  return null.
    *
    *@param  target  the specified target object.
    *@return the list of permissions
    *
    *@see com.talriro.ua.UserPermissionManager#getAllowedPermissionsFor(com.talriro.ua.IOwnedObject)
    */
   public com.talriro.ua.Permission[] getAllowedPermissionsFor(
      com.talriro.ua.IOwnedObject target) {
      return null;
   }

   /**
    *  return a list of all divisions. The default division represents the list.
    *
    *@param  targetObjectType      the specified target object type.
    *@param  requestedPermission   the specified permission
    *@return the list of divisions
    *
    *@see com.talriro.ua.UserPermissionManager#getDivisionsWherePermission(com.talriro.ua.PermissionObject, com.talriro.ua.Permission)
    */
   public Division[] getDivisionsWherePermission(
      PermissionObject targetObjectType, Permission requestedPermission) {
      Division[] tmp = new Division[1];
      tmp[0] = defaultDivision;
      return tmp;
   }

   /**
    *  return always true.
    *
    *@param  target                the specified target object.
    *@param  requestedPermission   the specified permission.
    *@return always true
    *
    *@see com.talriro.ua.UserPermissionManager#isPermitted(com.talriro.ua.IOwnedObject, com.talriro.ua.Permission)
    */
   public boolean isPermitted(IOwnedObject target,
                              Permission requestedPermission) {
      return isPermitted(target.getPermissionObject(), target.getDivision(),
                         requestedPermission);
   }

   /**
    *  return always true.
    *
    *@param  targetObjectType      the specified target object type.
    *@param  where                 the specified division.
    *@param  requestedPermission   the specified permission.
    *@return always true
    *
    *@see com.talriro.ua.UserPermissionManager#isPermitted(com.talriro.ua.PermissionObject, com.talriro.ua.Division, com.talriro.ua.Permission)
    */
   public boolean isPermitted(PermissionObject targetObjectType, Division where,
                              Permission requestedPermission) {
      return true;
   }

   /**
    *  return always true.
    *  This method make no login!
    *
    *@param  parentFrame           the parent frame..
    *@param  title                 the title.
    *@param  target                the specified target.
    *@param  requestedPermission   the specified permission.
    *@return always true
	* @throws InvalidPasswordException 
	* @throws PermissionServerException 
	* @throws NoSuchUserException 
    *
    *@see com.talriro.ua.UserPermissionManager#isPermittedLogin(java.awt.Frame, java.lang.String, com.talriro.ua.IOwnedObject, com.talriro.ua.Permission)
    */
   public boolean isPermittedLogin(java.awt.Frame parentFrame, String title,
                                   IOwnedObject target,
                                   Permission requestedPermission) throws NoSuchUserException, PermissionServerException, InvalidPasswordException {
      return true;
   }

   /**
    *  return always true.
    *  This method make no login!
    *
    *@param  parentFrame           the parent frame.
    *@param  title                 the title.
    *@param  targetType            the specified target object type.
    *@param  where                 the specified div.
    *@param  requestedPermission   the specified permission.
    *@return always true
    *
    *@see com.talriro.ua.UserPermissionManager#isPermittedLogin(java.awt.Frame, java.lang.String, com.talriro.ua.PermissionObject,
    *      com.talriro.ua.Division, com.talriro.ua.Permission)
    */
   public boolean isPermittedLogin(java.awt.Frame parentFrame, String title,
                                   PermissionObject targetType, Division where,
                                   Permission requestedPermission) {
      return true;
   }

   /**
    *  return always true.
    *  This method make no login!
    *
    *@param  user                  the defined user.
    *@param  password              the defined password
    *@param  targetType            the target object type.
    *@param  where                 the division.
    *@param  requestedPermission   the requested permission.
    *@return always true
	 * @throws InvalidPasswordException 
	 * @throws PermissionServerException 
	 * @throws NoSuchUserException 
    *
    *@see com.talriro.ua.UserPermissionManager#isPermittedLogin(com.talriro.ua.User, java.lang.String, com.talriro.ua.PermissionObject, com.talriro.ua.Division, com.talriro.ua.Permission)
    */
   public boolean isPermittedLogin(User user, String password,
                                   PermissionObject targetType, Division where,
                                   Permission requestedPermission) throws NoSuchUserException, PermissionServerException, InvalidPasswordException {
      return true;
   }


   // --------------------------------------------------------
   // Divisions.

   /**
    *  return the default Division.
    *
    *@return  the default division.
    *
    *@see com.talriro.ua.UserPermissionManager#getDivisionIndependentDivision()
    */
   public Division getDivisionIndependentDivision() {
      return defaultDivision;
   }

   // --------------------------------------------------------
   // Other informations.

   /**
    *  return the list containing the default Division.
    *
    *@return  the an vector cointaining the default division.
    *
    *@see com.talriro.ua.UserPermissionManager#getAllDivisions()
    */
   public Vector<Division> getAllDivisions() throws PermissionServerException {
      Vector<Division> tmp = new Vector<Division>();
      tmp.addElement(defaultDivision);
      return tmp;
   }

   /**
    *  return the list containing the default user.
    *
    *@return  the an vector cointaining the default user.
    *
    *@see com.talriro.ua.UserPermissionManager#getAllUsers()
    */
   public Vector<User> getAllUsers() throws PermissionServerException {
      Vector<User> tmp = new Vector<User>();
      tmp.addElement(currentUser);
      return tmp;
   }

   /**
    *  Check a login. Does nothing.
    *
    *@param  password              the password.
 *@throws ApplicationException 
 *@throws PasswordExpiredException 
 *@throws AccountDisabledException 
 *@throws UserShouldChangePasswordException 
 *@throws UserMustChangePasswordException 
 *@throws NoSuchUserException 
 *@throws InvalidPasswordException 
 *@throws UserException 
    *
    *@see com.talriro.ua.UserPermissionManager#checkLogin(String)
    */
   public void checkLogin(String password) throws NoSuchUserException, InvalidPasswordException, UserException, ApplicationException, UserShouldChangePasswordException, AccountDisabledException, PasswordExpiredException, UserMustChangePasswordException {
	  // do nothing 
   }


/* (non-Javadoc)
 * @see com.talriro.ua.UserPermissionManager#login(java.awt.Image)
 */
public boolean login(Image imageIcon) throws NoSuchUserException,
		PermissionServerException, InvalidPasswordException {
	// do nothing
	return true;
}


/* (non-Javadoc)
 * @see com.talriro.ua.UserPermissionManager#login(java.awt.Image, java.lang.String)
 */
public boolean login(Image imageIcon, String applicationName)
		throws NoSuchUserException, PermissionServerException,
		InvalidPasswordException {
	// do nothing 
	return true;
}



}

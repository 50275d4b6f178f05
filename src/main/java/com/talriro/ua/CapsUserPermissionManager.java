/*
 * Logs a desktop user in to a remote user-administration server over CORBA and answers permission
 * questions from a local cache of what that server granted. Login either goes through a JAAS login
 * context from LoginContextFactory (single sign-on or preferred Windows authentication) or calls
 * i_login3 directly. The direct call fills a Request_i_login3 with parallel count, id and symbol
 * arrays, which loadPermMatrixAndDiv turns into a three-level hashtable and uses to resolve the
 * default division and four owner/division flags. The isPermitted methods read that hashtable, and
 * getAllDivisions and getAllUsers cache server lists until discardLocalState clears them. The
 * server address and the static encryption name are process-wide, so the last constructed instance
 * decides them for every instance.
 */
package com.talriro.ua;

import com.talriro.caps.ServerConfig;
import com.talriro.caps.exceptions.AlreadyExistsException;
import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.caps.exceptions.ApplicationWarningException;
import com.talriro.caps.exceptions.ChildExistsException;
import com.talriro.caps.exceptions.DefaultException;
import com.talriro.caps.exceptions.DoesNotExistException;
import com.talriro.caps.exceptions.InvalidParameterValueException;
import com.talriro.caps.exceptions.ParentNotFoundException;
import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.short_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;
import com.talriro.server.ua.ApplicationServer;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.ExceptionHelper;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordChangeException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.PasswordQualityException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.ua.exceptions.UALoginException;
import com.talriro.ua.exceptions.UserAdministrationException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;
import com.talriro.utility.Localization;

import java.awt.Frame;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.login.LoginException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UserException;

/**
 * Cloneable is needed because checkLogin and isPermittedLogin hand a copy of this manager, not
 * this instance, to the JAAS login context.
 */
public final class CapsUserPermissionManager extends UserPermissionManager
    implements Cloneable
{

    /**
     * Passwords longer than this are rejected with InvalidPasswordException before any server
     * call. call_i_login3 applies it to the already encrypted string, isPermittedLogin_UA to the
     * plain one, and changePassword to both forms of the new password.
     */
    private static final int MAX_PASSWORD_LENGTH = PasswordQualityChecker.MAX_PASSWORD_LENGTH_UA;

    /**
     * One logger shared by all instances; most debug output is guarded by isDebugEnabled so the
     * string building only happens when debug logging is on.
     */
    private static Logger log4j =
            Logger.getLogger(CapsUserPermissionManager.class);

    /**
     * Server error code checked against ApplicationException.errcod when the password write in
     * changePassword fails; only with this code are the two aplerr values below looked at.
     */
    public static final short WC_AUTHORIZE                = -186;
    /**
     * ApplicationException.aplerr value that changePassword reports as a failed dictionary check
     * in the PasswordQualityException it throws.
     */
    public static final short AP_PASSWORD_FOUND_IN_DICTIONARY = 32;
    /**
     * ApplicationException.aplerr value that changePassword reports as a failed "different from
     * previous passwords" check.
     */
    public static final short AP_PASSWORD_NOT_DIFFERENT   = 33;

    /**
     * When false, a STATUS_USER_SHOULD_CHANGE_PASSWORD answer no longer aborts login_UA2 or
     * checkLogin_UA, and login goes on to load the permission matrix as if the status were fine.
     */
    boolean showChangePasswordWarning = true;

    /**
     * Package-visible result and button state of the fast-login dialog; isPermittedLogin(Frame,
     * ...) resets okPressed before showing the dialog and returns isPermittedFromDialog once the
     * modal dialog has closed.
     */
    boolean isPermittedFromDialog, okPressed = false;

    /**
    * The hierarchy of hashtables that stores the permission-matrix
    * Level 1: hashtable of PermObject: (UA_Object) --> (hashtable)
    *
    * Level 2: hashtable of Divisions: (Division) --> (hashtable)
    *
    * Level 3: hashtable of Symbols: (Symbol) --> (Boolean)
    */
    protected Hashtable<String,Hashtable<Long,Hashtable<String,Boolean>>>
        userPermissionMatrix = null;

    /**
    * A hashtable containing CAPS_Object Ids
     *            corresponding to uaserv Perm Objects
    */
    protected Hashtable<String,String> uaservPermObjectMap = null;

    /**
    * A hashtable containing CAPS_Permission Symbols
     *           corresponding to uaserv Perm Symbols
    */
    protected Hashtable<String,String> uaservPermSymbolMap = null;

    /**
     * A Vector used as cache for division objects
     */
    private java.util.Vector<Division> allDivisions = null;

    /**
     * A Vector used as cache for user objects
     */
    private java.util.Vector<User> allUsers = null;

    /**
    * The ip-address of the computer where the caps-server resides
    */
    private String nodeId;
    /**
    * The service-port of the caps-server
    */
    private short  port;

    /**
     * Static, so every constructor overwrites it for all instances. getEncryptedPassword sends
     * passwords unencrypted when it is null, and useForeignSystem dereferences it, so a manager
     * must have been constructed before that method is called.
     */
    static String encryption = null;

    /**
     * Set by checkOwnerAndDivisionPermissionExist after each login. A false flag means the server
     * defines no such object/symbol pair, and then isPermittedCommonCode and
     * getDivisionsWherePermission grant that pair without looking at the matrix.
     */
    private boolean isDivisionWritePermission  = false;
    private boolean isOwnerWritePermission  = false;

    /**
     * Same meaning as the Write flags above, for the "Grant" symbol on the "Division" and "Owner"
     * permission objects.
     */
    private boolean isDivisionGrantPermission = false;
    private boolean isOwnerGrantPermission = false;

    /**
     * Chooses in login(Image) between a LoginFrame and a LoginDialog parented to a throwaway
     * JFrame.
     */
    private boolean loginWithFrame;
    /**
     * Title passed to the login windows; the login overloads that take an application name
     * overwrite it for every later login as well.
     */
    private String applName;

    /**
     * Message bundle "ua" in the JVM default locale, fixed once at class load; later changes of
     * the default locale do not reach it.
     */
    static Localization localization =
            new Localization("ua", Locale.getDefault());
    
    public static Localization getLocalization()
    {
        // Returns the shared static bundle, so all instances show messages in the same locale.
        return localization;
    }

    /**
    * Constructs a caps-user permission manager with the specified node-id,
    * port, encryption and application name.
    *
    * @param pNodeId IP-address of a caps-server node
    * @param pPort Port this caps-server listens at
    * @param encr the name of the encryption algorithm
    * @param applName a name for the application
    */
    public CapsUserPermissionManager(String pNodeId,
                                      short pPort,
                                      String encr,
                                      String applName)
    {

        // Kept locally as well as pushed to ApplicationServer below; setSelectedServer replaces
        // both.
        this.nodeId = pNodeId;
        this.port = pPort;

        // No matrix until a login succeeds; getAllowedPermissionsFor and
        // getDivisionsWherePermission return null while it is null.
        userPermissionMatrix = null;

        // Maps user-administration object names to server object ids, for example "UA_User" to
        // "A_USR".
        uaservPermObjectMap = new Hashtable<>();
        uaservPermObjectMap.put("UA_User","A_USR");
        uaservPermObjectMap.put("UA_Group","A_GRP");

        // Maps client permission symbols to server symbols, for example "Delete" to "DELETE".
        uaservPermSymbolMap = new Hashtable<>();
        uaservPermSymbolMap.put("Read","READ");
        uaservPermSymbolMap.put("WRITE","WRITE");
        uaservPermSymbolMap.put("Delete","DELETE");

        // ApplicationServer is configured through static setters, so constructing another manager
        // re-points server calls made through every existing manager.
        ApplicationServer.setNodeId(nodeId);
        ApplicationServer.setPort(port);
        
        // Overwrites the static encryption name shared by all instances.
        encryption = encr;
        
        this.applName = applName;
    }
    
    /**
    * Constructs a caps-user permission manager with the specified node-id
    * and port.
    *
    * @param pNodeId IP-address of a caps-server node
    * @param pPort Port this caps-server listens at
    */
    public CapsUserPermissionManager(String pNodeId,
                                     short  pPort)
    {
        // Uses the default encryption name "talriRo" and no application name, so the login windows
        // get a null title until one of the login overloads with a name sets it.
        this(pNodeId,pPort,"talriRo",null);
    }

    public CapsUserPermissionManager(ServerConfig serverConfig)
    {
        // Takes host and port from the configuration and goes through the two-argument
        // constructor, so the default encryption name applies here too.
        this(serverConfig.getHost(), serverConfig.getPort());
    }
    
    public CapsUserPermissionManager(String pNodeId,
                                      short pPort,
                                      String encr)
    {
       // Leaves the application name null; the login windows get a title only once a login
       // overload supplies one.
       this(pNodeId, pPort, encr, null);
    }
    
    public static boolean useForeignSystem()
    {
        // Compares the shared encryption name, ignoring case, with one fixed name; when it
        // matches, call_i_login3 uses rme_i_login, which sends no application name. A null
        // encryption name throws NullPointerException here.
        return encryption.equalsIgnoreCase("ibm_siview");
    }
    
    protected MultiServerProperties props;
    
    /**
     * Unlike the other constructors this one sets neither nodeId nor port nor ApplicationServer;
     * setSelectedServer has to pick a server before any server call. The encryption name is forced
     * to the default.
     */
    public CapsUserPermissionManager(MultiServerProperties properties)
    {
        userPermissionMatrix = null;

        uaservPermObjectMap = new Hashtable<>();
        uaservPermObjectMap.put("UA_User","A_USR");
        uaservPermObjectMap.put("UA_Group","A_GRP");

        uaservPermSymbolMap = new Hashtable<>();
        uaservPermSymbolMap.put("Read","READ");
        uaservPermSymbolMap.put("WRITE","WRITE");
        uaservPermSymbolMap.put("Delete","DELETE");
        encryption = "talriRo";
        props = properties;
    }

    public MultiServerProperties getMultiProperties()
    {
        // Null unless the MultiServerProperties constructor was used.
        return props;
    }
    
    void setSelectedServer(String server)
    {
        // Does nothing for managers built without MultiServerProperties. Otherwise the properties
        // switch to the named server, and the "ua_server" node and port read back from them become
        // both this manager's address and the process-wide ApplicationServer address.
        if(props != null)
        {
            props.setSelectedServer(server);
            this.nodeId = props.getNode("ua_server");
            this.port = props.getPort("ua_server");
            ApplicationServer.setNodeId(nodeId);
            ApplicationServer.setPort(port);
            log4j.info("Connect to " + this.nodeId + ":" + this.port);
        }
    }
    
    public User getCurrentUser()
    {
        // Null before any successful login and after logout or discardLocalState.
        if(log4j.isDebugEnabled())
            log4j.debug(currentUser);
        return currentUser;
    }

    /**
    * Pops up a login-dialog, normally with the following method,
    * if this method returns false, the application should exit.
    * @param frame which the dialog should be modal to
    * @return boolean indicating if the user logged-in correctly
    */
    public boolean login(Frame frame)
    throws com.talriro.ua.exceptions.NoSuchUserException,
    PermissionServerException, InvalidPasswordException
    {
        // Only the frame's icon image is used, so frame must not be null; the login window is not
        // made modal to it.
        return login(frame.getIconImage());
    }

    public boolean login(Image imageIcon)
    throws PermissionServerException, InvalidPasswordException
    {
        // An invalid flag combination shows an error dialog and returns false without contacting
        // the server or showing a login window.
        if (!checkCombFlags())
        {
            showMessageForWrongCombFlags();
            return false;
        }
        
        // Single sign-on is tried first; a LoginException is only logged and the method falls
        // through to the interactive login window.
        if (ssoMode)
        {
            try
            {
                LoginContextFactory.getUA2SSOLoginContext(this).login();
                // Expects currentUser to be non-null once the login context returns normally;
                // lastUser records its login name.
                lastUser  = this.currentUser.getLoginName();
                return true;
            }
            catch (LoginException e)
            {
                log4j.debug("Got exception:", e);
            }
        }
        
        // The frame variant shows a LoginFrame whose close action is the configured login-fail
        // action; success is read after setVisible returns.
        if (loginWithFrame)
        {
            LoginFrame loginFrame = new LoginFrame(this, imageIcon, applName, true);
            loginFrame.setCloseAction(this.getLoginFailAction());
            loginFrame.setVisible(true);
            return loginFrame.success();
        }
        
        // The JFrame is never shown here; it only carries the title and icon and serves as parent
        // of the modal LoginDialog, whose success() is read after it closes.
        JFrame fakeFrame = new JFrame(applName);
        fakeFrame.setIconImage(imageIcon);
        LoginDialog loginDialog = new LoginDialog(this, fakeFrame, applName, true);
        loginDialog.setCloseAction(this.getLoginFailAction());
        loginDialog.setVisible(true);
        return loginDialog.success();
    }

    public boolean login(Frame parentFrame,
                          String applicationName)
    throws com.talriro.ua.exceptions.NoSuchUserException,
    PermissionServerException, InvalidPasswordException
    {
        // Stores the application name in the field before delegating, so it also applies to later
        // logins that pass no name.
        applName = applicationName;
        return login(parentFrame);
    }

    public boolean login(Image imageIcon,
                          String applicationName)
    throws com.talriro.ua.exceptions.NoSuchUserException,
    PermissionServerException, InvalidPasswordException
    {
        applName = applicationName;
        return login(imageIcon);
    }

    /**
    * Actually attempts to log the user with the specified login name and password
    * to the caps-server.
    * Please note that there is a convention: if a NULL password is supplied,
    * an empty password is used.
    *
    * @param pUser - caps User object with the login name set
    * @param password - the password of the user
    *
    * @exception  com.talriro.ua.exceptions.NoSuchUserException if the specified
    * user does not exists in the caps-system
    *
    * @exception  com.talriro.ua.exceptions.PermissionServerException if some exception
    * occurred while communicating with the caps-server
    *
    * @exception com.talriro.ua.exceptions.InvalidPasswordException if the
    * specified password does not match with the password defined in
    * the caps-system.
    */
    public void login(User pUser, String password)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException, UserException,
    ApplicationException,
    UserShouldChangePasswordException,
    AccountDisabledException,
    PasswordExpiredException,
    UserMustChangePasswordException
    {
        // Passes "-" as the application name, the same value login_UA2 substitutes for a null or
        // empty name.
        login(pUser, password, "-");
    }
    
    /**
    * Actually attempts to log the user with the specified login name and password
    * to the caps-server.
    * Please note that there is a convention: if a NULL password is supplied,
    * an empty password is used.
    *
    * @param pUser - caps User object with the login name set
    * @param password - the password of the user
    * @param applicationName - the name of the application
    *
    * @exception  com.talriro.ua.exceptions.NoSuchUserException if the specified
    * user does not exists in the caps-system
    *
    * @exception  com.talriro.ua.exceptions.PermissionServerException if some exception
    * occurred while communicating with the caps-server
    *
    * @exception com.talriro.ua.exceptions.InvalidPasswordException if the
    * specified password does not match with the password defined in
    * the caps-system.
    */
    public void login(User pUser, String password, String applicationName)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException, UserException,
    ApplicationException,
    UserShouldChangePasswordException,
    AccountDisabledException,
    PasswordExpiredException,
    UserMustChangePasswordException
    {
            // A null password becomes "" before anything else, so the encryption and length check
            // always see a string.
            if (password == null)
            {
                password = "";
            }

            if (pUser == null)
            {
                throw new IllegalArgumentException("The argument pUser cannot be null.");
            }

            // The flag combination is rejected with an ApplicationException carrying only the
            // localized text, with all three codes set to 0.
            if (! checkCombFlags())
            {
                throw new ApplicationException(
                    (short)0, 
                    (short)0, 
                    (short)0, 
                    new String[] {localization.getMessage("inappropriateCombFlags")});
            }

            // Windows-authentication path: the JAAS login context performs the login and returns
            // normally on success. On a UALoginException the wrapped cause is rethrown if it is
            // one of the types tested below, tried in the order shown; any other failure becomes
            // an ApplicationException through ExceptionHelper.
            if (preferWindowsAuthentication)
            {
                try
                {
                    LoginContextFactory.getUA2LoginContext(
                        this, 
                        pUser.getLoginName(), 
                        password, 
                        applicationName).login();
                    return;
                }
                catch (LoginException e)
                {
                    if (e instanceof UALoginException)
                    {
                        UALoginException uaLE = (UALoginException)e;

                        if (uaLE.getExcCause() instanceof NoSuchUserException)
                        {
                            throw (NoSuchUserException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof PermissionServerException)
                        {
                            throw (PermissionServerException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof InvalidPasswordException)
                        {
                            throw (InvalidPasswordException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof ApplicationException)
                        {
                            throw (ApplicationException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof UserShouldChangePasswordException)
                        {
                            throw (UserShouldChangePasswordException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof AccountDisabledException)
                        {
                            throw (AccountDisabledException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof PasswordExpiredException)
                        {
                            throw (PasswordExpiredException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof UserMustChangePasswordException)
                        {
                            throw (UserMustChangePasswordException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof UserException)
                        {
                            // The general UserException test comes last so that the more specific
                            // causes above are rethrown under their own types first.
                            throw (UserException)uaLE.getExcCause();
                        }
                    }

                    throw ExceptionHelper.getApplicationException(e);
                }
            }
            else
            {
                // Without Windows authentication the server's i_login3 is called directly and the
                // matrix is loaded from its answer.
                login_UA2(pUser, password, applicationName);
            }
    }
    
    private String getEncryptedPassword(String passw)
    {
        // Passwords go to the server encrypted under the shared encryption name; with a null name
        // they are sent unchanged.
        if (encryption != null)
        {
            return Encryption.encrypt(passw, encryption);
        }
        
        return passw;
    }
    
    /**
     * Direct login: verifies the user with i_login3, maps transport errors and user statuses to
     * exceptions, and on success replaces the permission matrix and sets currentUser. The holders
     * in req are filled by the server call and read afterwards.
     */
    void login_UA2(User pUser, String password, String applicationName)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException, UserException,
    ApplicationException,
    UserShouldChangePasswordException,
    AccountDisabledException,
    PasswordExpiredException,
    UserMustChangePasswordException
    {
        boolean error = false;
        Request_i_login3 req = new Request_i_login3();
        req.login_name = new StringHolder(pUser.getLoginName());
        req.password = getEncryptedPassword(password);
        req.application_name = applicationName;
        
        // A null or empty application name is sent as "-".
        if(applicationName == null ||  applicationName.length() == 0)
            req.application_name = "-"; //backward compatibility
                
        Exception ex = null;

        if (log4j.isDebugEnabled())
        {
            log4j.debug("calling i_login now ...");
        }

        try
        {
            call_i_login3(req);
        }
        catch (InvalidPasswordException e)
        {
            discardLocalState();
            throw e;
        }
        catch (Exception e)
        {
            log4j.debug("Exception: ", e);
            ex = e;
            error = true;
        }
        
        if(log4j.isDebugEnabled())
        {
            log4j.debug("error is <"+error+">");
            log4j.debug("count_symbol_tot is <"+req.count_symbol_tot.value+">");
        }

        // Any call failure also clears local state. ApplicationException is rethrown as it is;
        // CORBA communication failures (COMM_FAILURE, TRANSIENT) and BAD_PARAM become
        // ApplicationExceptions with a localized text followed by the CORBA message; other
        // UserExceptions are rethrown unchanged; anything else is wrapped with its class name. The
        // ApplicationException test must come before the UserException one for it to be kept as it
        // is.
        if (error)
        {
            discardLocalState();
            ApplicationException appExc = null;
            if (ex instanceof ApplicationException)
            {
                appExc = (ApplicationException)ex;
            }
            else if (ex instanceof COMM_FAILURE
                || ex instanceof TRANSIENT)
            {
                String[] apps = new String[1];
                apps[0] = this.getLocalization().getMessage("COMM_FAILURE");
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();

                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }
            else if (ex instanceof BAD_PARAM)
            {
                String[] apps = new String[1];
                apps[0] = this.getLocalization().getMessage("BAD_PARAM");
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();
                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }
            else if (ex instanceof UserException) //do not make any changes
            {
                throw (UserException)ex;
            }
            else if (ex != null)
            {
                String[] apps = new String[1];
                apps[0] = "Exception class: " + ex.getClass().toString();
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();
                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }

            if (appExc != null)
            {
                throw appExc;
            }
        }
        // Status codes are tested in this order, and each rejection clears only the matrix,
        // leaving currentUser and the caches as they were. A status that matches none of them,
        // such as should-change with the warning switched off, goes on to a normal login.
        if (req.status_of_user.value == STATUS_USER_NOT_FOUND)
        {
            userPermissionMatrix = null;
            throw new NoSuchUserException();
        }
        else if (req.status_of_user.value == STATUS_WRONG_PASSWORD)
        {
            userPermissionMatrix = null;
            throw new InvalidPasswordException();
        }
        else if (req.status_of_user.value == STATUS_USER_SHOULD_CHANGE_PASSWORD && showChangePasswordWarning)
        {
            userPermissionMatrix = null;
            throw new UserShouldChangePasswordException();
        }
        else if (req.status_of_user.value == STATUS_USER_MUST_CHANGE_PASSWORD)
        {
            userPermissionMatrix = null;
            throw new UserMustChangePasswordException();
        }
        else if (req.status_of_user.value == STATUS_PASSWORD_EXPIRED)
        {
            userPermissionMatrix = null;
            throw new PasswordExpiredException();
        }
        else if (req.status_of_user.value == STATUS_ACCOUNT_DISABLED)
        {
            userPermissionMatrix = null;
            throw new AccountDisabledException();
        }

        // The matrix is loaded before currentUser is replaced, so if loading throws, the previous
        // user stays current. The stored User keeps the plain password, which getAllUsersFromDB
        // encrypts again for later server calls.
        loadPermMatrixAndDiv(req);
        currentUser = new User(pUser.getLoginName(), password);
        if (log4j.isDebugEnabled())
        {
            log4j.debug("currentUser: " + pUser.getLoginName());
        }
    }//END method
    
    /**
     * Turns the flat login answer into userPermissionMatrix. count_division holds one entry per
     * object and count_symbol one entry per division, and two running offsets walk division_id and
     * symbol. Example: object_id [A,B], count_division [2,1], division_id [10,20,30], count_symbol
     * [1,2,1], symbol [READ,READ,WRITE,DELETE] gives A with division 10 {READ} and division 20
     * {READ,WRITE}, and B with division 30 {DELETE}.
     */
    void loadPermMatrixAndDiv(Request_i_login3 req)
        throws PermissionServerException,
               UserException
    {
        // A new table replaces the old one instead of merging with it. A repeated object id in the
        // answer overwrites the earlier entry.
        userPermissionMatrix = new Hashtable<>();

        // Counts and offsets are shorts, so the flattened arrays are assumed to hold no more than
        // 32767 entries.
        short numPermObj = req.count_permobj.value;        //permission-objects
        short startIdxPermoDiv = 0;
        short startIdxDivSym = 0;
        Hashtable<Long,Hashtable<String,Boolean>> htPermoDivs;
        Hashtable<String,Boolean> htDivSyms;

        for ( short idxPermObj=0; idxPermObj < numPermObj; ++idxPermObj)
        {
            htPermoDivs = new Hashtable<>();
            short numPermoDivs = req.count_division.value[idxPermObj];
            if (log4j.isDebugEnabled())
                log4j.debug("permobj = " +
                    req.object_id.value[idxPermObj]);
            for ( short idxPermoDiv=0; idxPermoDiv < numPermoDivs; ++idxPermoDiv )
            {
                htDivSyms = new Hashtable<>();

                // startIdxPermoDiv + idxPermoDiv is the global division index, which also indexes
                // count_symbol because that array has one entry per division.
                short numDivSym = req.count_symbol.value[startIdxPermoDiv + idxPermoDiv];
                if (log4j.isDebugEnabled())
                    log4j.debug("division = " +
                        req.division_id.value[startIdxPermoDiv + idxPermoDiv] + "\n" +
                        "numDivSym = " +
                        numDivSym);
                for (short idxDivSym=0; idxDivSym < numDivSym; ++idxDivSym)
                {
                    if (log4j.isDebugEnabled())
                        log4j.debug("symbol = " +
                            req.symbol.value[startIdxDivSym + idxDivSym]);
                    // Only whether a symbol key is present matters to the permission checks; the
                    // stored value is always true.
                    htDivSyms.put(
                        req.symbol.value[startIdxDivSym + idxDivSym],
                        new Boolean(true));
                }
                // Keys are Long built from the int division ids, so lookups must also use Long
                // keys; an Integer key would never match.
                htPermoDivs.put(
                    new Long(req.division_id.value[startIdxPermoDiv +
                        idxPermoDiv]),
                    htDivSyms);
                // Moves the symbol offset past this division's symbols. With the example above it
                // goes 0, 1, 3, 4.
                startIdxDivSym += numDivSym;
            }
            userPermissionMatrix.put(
                req.object_id.value[idxPermObj],
                htPermoDivs);
            // Moves the division offset past this object's divisions, 0, 2, 3 in the example.
            startIdxPermoDiv += numPermoDivs;
        }
        
        if (log4j.isDebugEnabled())
            debugUserPermissionMatrix();

        // A second debug dump of the same table, this time with the object ids included.
        if (log4j.isDebugEnabled())
        {
            Hashtable<Long,Hashtable<String,Boolean>> crtPermodivHash = null;
            Hashtable<String,Boolean> crtDivSymHash = null;

        Enumeration<String> allPermObjs = userPermissionMatrix.keys();
        while (allPermObjs.hasMoreElements())
        {
            /*Get the next permObj*/
            String crtPermObj = allPermObjs.nextElement();
                           log4j.debug("crtPermObj"+crtPermObj);
            /*Get the permodivs of the current permObj*/
            crtPermodivHash = userPermissionMatrix.get(crtPermObj);
            Enumeration<Long> allPermoDivs = crtPermodivHash.keys();
            while (allPermoDivs.hasMoreElements())
            {
                /*Get the next permodiv*/
                Long crtPermoDiv = allPermoDivs.nextElement();
                    log4j.debug("\t" + crtPermoDiv.toString());
                /*Get the divsyms of the current permodiv*/
                crtDivSymHash = crtPermodivHash.get(crtPermoDiv);
                Enumeration<String> allDivSyms = crtDivSymHash.keys();
                while (allDivSyms.hasMoreElements())
                {
                    /*Get the next divsym*/
                    String crtDivSym = allDivSyms.nextElement();
                        log4j.debug("\t\t" +
                          crtDivSym +
                          " --> " +
                          crtDivSymHash.get(crtDivSym));
                }//end-while
              }//end-while
          }//end-while

        }//END if

        // Loads the division cache if it is empty; a PermissionServerException from it ends the
        // login with the new matrix already installed.
        Vector<Division> divisions = getAllDivisions();
        if (divisions != null)
        {
            for (int i = 0; i < divisions.size(); i++)
            {
                Division division = divisions.elementAt(i);
                // The long division id is compared with the int default_division from the answer.
                // If no cached division matches, defaultDivision keeps its previous value.
                if (division.getId() == req.default_division.value)
                {
                    defaultDivision = division;
                    break;
                }
            }//end for
        }//END if
        // One more server call on each login refreshes the owner/division flags used by the
        // permission bypasses.
        checkOwnerAndDivisionPermissionExist();
    }//END method

    public void checkLogin(String password)
        throws NoSuchUserException,
               InvalidPasswordException,
               UserException, ApplicationException,
               UserShouldChangePasswordException,
               AccountDisabledException,
               PasswordExpiredException,
               UserMustChangePasswordException
    {
        // Uses "-" as the application name, like the login overload without a name.
        checkLogin(password, "-");
    }
    
    /**
     * Checks the password of the user already logged in without loading a new matrix; currentUser
     * must be non-null because its login name is read. Flag combinations are validated first, as
     * in login.
     */
    public void checkLogin(String password, String applicationName)
        throws NoSuchUserException,
               InvalidPasswordException,
               UserException, ApplicationException,
               UserShouldChangePasswordException,
               AccountDisabledException,
               PasswordExpiredException,
               UserMustChangePasswordException
    {
        if (! checkCombFlags())
        {
            throw new ApplicationException(
                    (short)0, 
                    (short)0, 
                    (short)0, 
                    new String[] {localization.getMessage("inappropriateCombFlags")});
        }

        if (preferWindowsAuthentication)
        {
            // The login context receives a clone, so the fields it sets on the manager it is given
            // are set on the copy and not on this instance.
            CapsUserPermissionManager cupmH = null;
            try
            {
                cupmH = (CapsUserPermissionManager)this.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw ExceptionHelper.getApplicationException(e);
            }
            try
            {
                LoginContextFactory.getUA2LoginContext(cupmH,
                    currentUser.getLoginName(), password,
                    applicationName)
                        .login();
                return;
            }
            catch (LoginException e)
            {
                log4j.debug("Got: ", e);
                // Only unknown-user and wrong-password causes are rethrown under their own types
                // here; every other failure becomes an ApplicationException through
                // ExceptionHelper.
                if (e instanceof UALoginException)
                {
                    UALoginException uaLE = (UALoginException)e;

                    if (uaLE.getExcCause() instanceof NoSuchUserException)
                    {
                        throw (NoSuchUserException)uaLE.getExcCause();
                    } 
                    else if (uaLE.getExcCause() instanceof InvalidPasswordException)
                    {
                        throw (InvalidPasswordException)uaLE.getExcCause();
                    }
                }
                
                throw ExceptionHelper.getApplicationException(e);
            }
        }
        else
        {
            checkLogin_UA(password, applicationName);
        }
    }

    /**
     * Sends the same i_login3 request as login_UA2 for currentUser but changes no local state,
     * either on failure or on success; it only maps the outcome to exceptions and returns normally
     * when the status is acceptable.
     */
    public void checkLogin_UA(String password, String applicationName)
        throws NoSuchUserException,
               InvalidPasswordException,
               UserException, ApplicationException,
               UserShouldChangePasswordException,
               AccountDisabledException,
               PasswordExpiredException,
               UserMustChangePasswordException
    {
        boolean error = false;
        Request_i_login3 req = new Request_i_login3();
        req.login_name = new StringHolder(currentUser.getLoginName());
        req.password = getEncryptedPassword(password);
        req.application_name = applicationName;
        
        if(applicationName == null ||  applicationName.length() == 0)
            req.application_name = "-"; //backward compatibility
        
        Exception ex = null;

        if (log4j.isDebugEnabled())
        {
            log4j.debug("calling i_login now ...");
        }

        try
        {
            // A too long or wrong password comes back as InvalidPasswordException and is passed on
            // unchanged.
            call_i_login3(req);
        }
        catch (InvalidPasswordException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Other failures are printed to standard error and mapped below.
            e.printStackTrace();
            ex = e;
            error = true;
        }
        
        if(log4j.isDebugEnabled())
        {
            log4j.debug("error is <"+error+">");
            log4j.debug("count_symbol_tot is <"+req.count_symbol_tot.value+">");
        }

        if (error)
        {
            ApplicationException appExc = null;
            // Same mapping as in login_UA2, except that only COMM_FAILURE gets the localized
            // communication text; TRANSIENT falls through to the generic branch that reports the
            // exception class.
            if (ex instanceof ApplicationException)
            {
                appExc = (ApplicationException)ex;
            }
            else if (ex instanceof COMM_FAILURE)
            {
                String[] apps = new String[1];
                apps[0] = this.getLocalization().getMessage("COMM_FAILURE");
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();

                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }
            else if (ex instanceof BAD_PARAM)
            {
                String[] apps = new String[1];
                apps[0] = this.getLocalization().getMessage("BAD_PARAM");
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();
                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }
            else if (ex instanceof UserException) //do not make any changes
            {
                throw (UserException)ex;
            }
            else if (ex != null)
            {
                String[] apps = new String[1];
                apps[0] = "Exception class: " + ex.getClass();
                apps[0] += "\n\n" +
                    ex.getLocalizedMessage();
                appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
            }

            if (appExc != null)
            {
                throw appExc;
            }
        }
        // Same status order as login_UA2, but no state is cleared, so a failed re-check keeps the
        // current session.
        if (req.status_of_user.value == STATUS_USER_NOT_FOUND)
        {
            throw new NoSuchUserException();
        }
        else if (req.status_of_user.value == STATUS_WRONG_PASSWORD)
        {
            throw new InvalidPasswordException();
        }
        else if (req.status_of_user.value == STATUS_USER_SHOULD_CHANGE_PASSWORD && showChangePasswordWarning)
        {
            throw new UserShouldChangePasswordException();
        }
        else if (req.status_of_user.value == STATUS_USER_MUST_CHANGE_PASSWORD)
        {
            throw new UserMustChangePasswordException();
        }
        else if (req.status_of_user.value == STATUS_PASSWORD_EXPIRED)
        {
            throw new PasswordExpiredException();
        }
        else if (req.status_of_user.value == STATUS_ACCOUNT_DISABLED)
        {
            throw new AccountDisabledException();
        }
    }
    
    /**
     * Reads the server's list of permission objects and their symbols through i_perm_obj, which
     * takes no user, and records whether "Division" and "Owner" each define "Write" and "Grant",
     * ignoring case. noTotSymbols walks the flat symbol array across all objects. Example:
     * object_id [Division,Owner], count_symbol [2,1], symbol [Write,Grant,Write] sets the division
     * Write and Grant flags and owner Write, and leaves owner Grant false.
     */
    private void checkOwnerAndDivisionPermissionExist()
    throws UserException
    {
        ShortHolder count_object = new ShortHolder();
        ShortHolder count_symbol_tot = new ShortHolder();
        string_sequenceHolder object_id = new string_sequenceHolder();
        short_sequenceHolder count_symbol = new short_sequenceHolder();
        string_sequenceHolder symbol = new string_sequenceHolder();

        ApplicationServer.getFunctions().i_perm_obj(count_object,
                                                    count_symbol_tot,
                                                    object_id,
                                                    count_symbol,
                                                    symbol);
        // The flags are reset only after the server call succeeds; if i_perm_obj throws, the
        // values from the previous login stay in effect.
        isDivisionWritePermission  = false;
        isOwnerWritePermission  = false;

        isDivisionGrantPermission = false;
        isOwnerGrantPermission = false;
        int noTotSymbols = 0;
        for ( int i = 0; i < count_object.value; i++ )
        {
            for ( int j = 0; j < count_symbol.value[i]; j++ )
            {
                if ( object_id.value[i].equalsIgnoreCase("Division") && symbol.value[noTotSymbols].equalsIgnoreCase("Write") )
                {
                    isDivisionWritePermission = true;
                }
                else if ( object_id.value[i].equalsIgnoreCase("Owner") && symbol.value[noTotSymbols].equalsIgnoreCase("Write") )
                {
                    isOwnerWritePermission = true;
                }
                else if ( object_id.value[i].equalsIgnoreCase("Division") && symbol.value[noTotSymbols].equalsIgnoreCase("Grant") )
                {
                    isDivisionGrantPermission = true;
                }
                else if ( object_id.value[i].equalsIgnoreCase("Owner") && symbol.value[noTotSymbols].equalsIgnoreCase("Grant") )
                {
                    isOwnerGrantPermission = true;
                }
                noTotSymbols++;
            }
            // Stops the scan once all four are found; this is checked only after an object's
            // symbols are done, so noTotSymbols stays aligned until then.
            if ( isDivisionWritePermission && isOwnerWritePermission && isDivisionGrantPermission && isOwnerGrantPermission )
            {
                break;
            }
        }
    }

    /**
     * DEBUG: nice debug of hashtable userPermissionMatrix.
     */
    private void debugUserPermissionMatrix()
    {
        // Only called with debug logging on; it logs each division id and symbol with its value
        // but not the permission object ids.
        log4j.debug("\n Nice debug of hashtables' permissions....");
        Hashtable<String,Hashtable<Long,Hashtable<String,Boolean>>> upmHash
                = null;
        Hashtable<Long,Hashtable<String,Boolean>> htPermoDivs = null;
        Hashtable<String,Boolean> htDivSyms = null;
        Enumeration<String> upmKeys = userPermissionMatrix.keys();
        Enumeration<Long> pdKeys = null;
        Enumeration<String> dsKeys;
        Long pdCrtKey;
        String dsCrtKey = null;
        Boolean bool;
        upmHash = userPermissionMatrix;
        while (upmKeys.hasMoreElements())
        {
            String upmCrtKey = upmKeys.nextElement();
            htPermoDivs = upmHash.get(upmCrtKey);
            pdKeys = htPermoDivs.keys();
            while (pdKeys.hasMoreElements())
            {
                pdCrtKey = pdKeys.nextElement();
                log4j.debug("crtKey of htPermoDivs = " + pdCrtKey.longValue());
                htDivSyms = htPermoDivs.get(pdCrtKey);
                dsKeys = htDivSyms.keys();
                while (dsKeys.hasMoreElements())
                {
                    dsCrtKey = dsKeys.nextElement();
                    log4j.debug("crtKey of htDivSyms = " + dsCrtKey);
                    bool = htDivSyms.get(dsCrtKey);
                    log4j.debug("bool = " + bool.booleanValue());
                }//end-while
            }//end-while
        }//end-while
    }//end debugUserPermissionMatrix

   /**
    * Loads the permissions of the named user through i_usrperms without any password and makes
    * that user current with an empty password. Unlike the other logins it does not check the flag
    * combination. Null or empty names are rejected as unknown users before the server is called.
    */
   public void login(String user)
       throws NoSuchUserException,
              UserException
   {
         if(user==null || user.length()<=0)
         {
             throw new NoSuchUserException();
         }
         Request_i_login3 getPermsRequest = new Request_i_login3();
         getPermsRequest.login_name= new StringHolder(user);
         ApplicationException appExc=null;
         try
         {
              call_i_usrperm(getPermsRequest);
         }
         catch(Exception e)
         {
              // Same exception mapping as login_UA2, but no local state is discarded on failure.
              if(e instanceof ApplicationException)
                  appExc = (ApplicationException)e;
              else if((e instanceof COMM_FAILURE) || (e instanceof TRANSIENT) )
              {
                  String[] apps = new String[1];
                  apps[0] = this.getLocalization().getMessage("COMM_FAILURE");
                  apps[0] += "\n\n" +
                             e.getLocalizedMessage();
                  appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
              }
              else
              if(e instanceof BAD_PARAM)
              {
                  String[] apps = new String[1];
                  apps[0] = this.getLocalization().getMessage("BAD_PARAM");
                  apps[0] += "\n\n" +
                             e.getLocalizedMessage();
                  appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
              }
              else if(e instanceof UserException) //do not make any changes
                  throw (UserException)e;
              else if(e !=null)
              {
                  String[] apps = new String[1];
                  apps[0] = "Exception class: " + e.getClass().toString();
                  apps[0] += "\n\n" +
                             e.getLocalizedMessage();
                  appExc = new ApplicationException((short)0, (short)0, (short)0, apps);
              }
              if(appExc != null)
                 throw appExc;
         }//END catch
         // Only the user-not-found status is acted on here; any other status is treated as
         // success.
         if(getPermsRequest.status_of_user.value == STATUS_USER_NOT_FOUND)
         {
            userPermissionMatrix = null;
            throw new  com.talriro.ua.exceptions.NoSuchUserException();
         }
         else
         {
             // currentUser is replaced before the matrix is loaded, so if loading fails the new
             // user stays current while the table is incomplete.
             setCurrentUser(new User(user,""));
         }
         try
         {
             loadPermMatrixAndDiv(getPermsRequest);
         }
         catch(PermissionServerException e)
         {
             // A PermissionServerException carrying a CORBA exception rethrows that CORBA
             // exception; otherwise its message is wrapped in an ApplicationException with all
             // codes 0.
             if(e.corbaException!=null)
                throw e.corbaException;
             throw new ApplicationException((short)0, (short)0, (short)0, new String[]{e.getLocalizedMessage()});
         }
    }//END method



    public void login(String user, String password)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException, UserException,
    ApplicationException,
    UserShouldChangePasswordException,
    AccountDisabledException,
    PasswordExpiredException,
    UserMustChangePasswordException
    {
        // Builds a User from the name alone and goes through the full login path, which also
        // validates the flag combination.
        User pUser = new  User(user);
        // A null password becomes "" here, the same as in the downstream login.
        if(password==null)
            password="";
        login(pUser, password);

    }//END method


    /**
     * Sends a filled Request_i_login3 to the server. The holder objects are taken from req and
     * passed on, so the server's output values end up in req, where the callers read them.
     */
    private void call_i_login3(Request_i_login3 req)
        throws Exception
    {
        // handles the case when the password is too long
        if(req.password != null && req.password.length() > MAX_PASSWORD_LENGTH)
            throw new InvalidPasswordException();

        // Helper.getUserName adapts the login name to the manager's case-sensitivity setting
        // before it is sent.
        StringHolder login_name  = Helper.getUserName(req.login_name,
                                                      isUserNameCaseInsensitive());
        String password = req.password;
        String application_name = req.application_name;
        ShortHolder count_permobj = req.count_permobj;
        ShortHolder count_division_tot = req.count_division_tot;
        ShortHolder count_symbol_tot = req.count_symbol_tot;
        ShortHolder status_of_user = req.status_of_user;
        IntHolder default_division = req.default_division;
        string_sequenceHolder object_id = req.object_id;
        short_sequenceHolder count_division = req.count_division;
        long_sequenceHolder division_id = req.division_id;
        short_sequenceHolder count_symbol = req.count_symbol;
        string_sequenceHolder symbol = req.symbol;
        
        // useForeignSystem selects rme_i_login, which has no application-name parameter; otherwise
        // i_login3 also receives the application name.
        if(useForeignSystem())
        {
            ApplicationServer.getFunctions()
            .rme_i_login(login_name,
            password,
            count_permobj,
            count_division_tot,
            count_symbol_tot,
            status_of_user,
            default_division,
            object_id,
            count_division,
            division_id,
            count_symbol,
            symbol);
        }
        else
        {
            ApplicationServer.getFunctions()
            .i_login3(login_name,
            password,
            application_name,
            count_permobj,
            count_division_tot,
            count_symbol_tot,
            status_of_user,
            default_division,
            object_id,
            count_division,
            division_id,
            count_symbol,
            symbol);
        }
    }//END method

    /**
     * Passwordless variant of call_i_login3: i_usrperms fills the same out holders of req for the
     * given login name.
     */
    private void call_i_usrperm(Request_i_login3 req)
    throws ApplicationWarningException,
    InvalidParameterValueException,
    ChildExistsException,
    AlreadyExistsException,
    DefaultException,
    ApplicationException,
    DoesNotExistException,
    ParentNotFoundException
    {
        StringHolder login_name  = Helper.getUserName(req.login_name,
                                                      isUserNameCaseInsensitive());
        ShortHolder count_permobj = req.count_permobj;
        ShortHolder count_division_tot = req.count_division_tot;
        ShortHolder count_symbol_tot = req.count_symbol_tot;
        ShortHolder status_of_user = req.status_of_user;
        IntHolder default_division = req.default_division;
        string_sequenceHolder object_id = req.object_id;
        short_sequenceHolder count_division = req.count_division;
        long_sequenceHolder division_id = req.division_id;
        short_sequenceHolder count_symbol = req.count_symbol;
        string_sequenceHolder symbol = req.symbol;

        ApplicationServer.getFunctions()
        .i_usrperms(login_name,
        count_permobj,
        count_division_tot,
        count_symbol_tot,
        status_of_user,
        default_division,
        object_id,
        count_division,
        division_id,
        count_symbol,
        symbol);
    }//END method


    /**
     * Logs the current user out on the server and then clears local state. With no current user or
     * no login name it returns quietly without a server call.
     */
    public void logout()
    throws PermissionServerException
    {
        User crtUser = this.getCurrentUser();
        if (crtUser == null)
        {
            if (log4j.isDebugEnabled())
                log4j.debug("crtUser is null");
            return;
        }
        String loginName = crtUser.getLoginName();
        if (loginName == null)
        {
            if (log4j.isDebugEnabled())
                log4j.debug("crtUser is null");
            return;
        }

        try
        {
            // Any failure of the logout call becomes a bare PermissionServerException without the
            // original cause, and local state is kept because discardLocalState is then skipped.
            call_w_logout(loginName);
        }
        catch (Exception e)
        {
            throw new PermissionServerException();
        }

        discardLocalState();
    }//END method

    /**
     * Clears the matrix, both caches and currentUser, so the next getAllDivisions or getAllUsers
     * queries the server again.
     */
    void discardLocalState()
    {
        userPermissionMatrix = null;
        allDivisions = null;
        allUsers = null;
        currentUser = null;
    }

    private void
    call_w_logout(String pLoginName)
        throws UserException
    {
        String login_name = pLoginName;
        // Rejects a null name with an ApplicationException whose three codes are 1, before the
        // server is contacted.
        if(login_name==null)
        {
            throw new ApplicationException((short)1, (short)1, (short)1, new String[]{"Login name not available"});
        }
        ApplicationServer.getFunctions().w_logout(Helper.getUserName(login_name,
                                                                     isUserNameCaseInsensitive()));

    }//END method


    /**
     * Changes a password in four server-backed steps that need no prior login, since every call
     * authenticates with pUser and the old password: read the user records with a_usr3 READ, find
     * pUser's row, fetch the password policies with i_select_policy and check the new password
     * locally against the user's policy, then write the row back with a_usr3 WRITE and the new
     * password.
     */
    public void changePassword(User pUser,
                               String oldPlainPassword,
                               String newPlainPassword)
        throws NoSuchUserException,
               PermissionServerException,
               InvalidPasswordException,
               PasswordQualityException
    {
        // Both passwords are encrypted first because the server calls take only encrypted
        // passwords; the old one serves as the credential for the read, the policy query and the
        // write.
        String oldPassword = Encryption.encrypt(oldPlainPassword, encryption);
        String newPassword = Encryption.encrypt(newPlainPassword, encryption);

        // Both the plain and the encrypted new password must fit MAX_PASSWORD_LENGTH.
        if(newPlainPassword != null && newPlainPassword.length() > MAX_PASSWORD_LENGTH)
        {
            throw new InvalidPasswordException();
        }
        if(newPassword != null && newPassword.length() > MAX_PASSWORD_LENGTH)
        {
            throw new InvalidPasswordException();
        }

        // The READ request authenticates as pUser with the old password; the empty sequence
        // holders are output slots for the server to fill.
        Request_a_usr3 req_a_usr3_read = new Request_a_usr3(this);
        req_a_usr3_read.st_action = "READ";
        req_a_usr3_read.count_user = new ShortHolder((short) 0);
        req_a_usr3_read.std_login_name = pUser.getLoginName();
        req_a_usr3_read.std_password = oldPassword;

        req_a_usr3_read.login_name = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.password = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.description = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.email = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.phone_number = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.first_name = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.last_name = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.user_name_edit = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.dat = new long_sequenceHolder(new int[0]);
        req_a_usr3_read.default_division = new long_sequenceHolder(new int[0]);
        req_a_usr3_read.p_id = new long_sequenceHolder(new int[0]);
        req_a_usr3_read.p_expires = new long_sequenceHolder(new int[0]);
        req_a_usr3_read.acc_disabled = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.p_chg_next_login = new string_sequenceHolder(new String[0]);
        req_a_usr3_read.last_login = new long_sequenceHolder(new int[0]);

        try
        {
            call_a_usr3(req_a_usr3_read);
        }
        catch (UserException e)
        {
            // Server errors are told apart only by text: all aptext pieces are joined without
            // separators and searched for "Unknown User" or "Wrong Password"; anything else, and
            // any non-application error, becomes PermissionServerException.
            if (e instanceof ApplicationException)
            {
                StringBuffer aptextbuf = new StringBuffer();

                ApplicationException ae = (ApplicationException)e;
                for (int i = 0; i < ae.aptext.length; i++)
                {
                    aptextbuf.append(ae.aptext[i]);
                }
                String aptext = aptextbuf.toString();

                if (aptext.indexOf("Unknown User") >= 0)
                {
                    throw new NoSuchUserException();
                }
                else if (aptext.indexOf("Wrong Password") >= 0)
                {
                    throw new InvalidPasswordException();
                }
                else
                {
                    throw new PermissionServerException();
                }
            }
            else
            {
                log4j.debug("Exception: ", e);
                throw new PermissionServerException();
            }
        }
        
        if (log4j.isDebugEnabled())
        {
            log4j.debug("call of a_usr/READ succeeded");
        }

        short userIdx = -1;

        // Looks for the row whose login name equals the case-adjusted name exactly; if the read
        // returns no such row the user counts as unknown.
        short numUsers = req_a_usr3_read.count_user.value;
        for (short idx = 0; idx < numUsers; idx++)
        {
            if (req_a_usr3_read.login_name.value[idx].equals(
                    Helper.getUserName(pUser.getLoginName(), isUserNameCaseInsensitive())))
            {
                userIdx = idx;
                break;
            }
        }

        if (log4j.isDebugEnabled())
        {
            log4j.debug("userIdx is: " + userIdx);
        }
        if (userIdx < 0)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("USER NOT FOUND, exiting.");
            }
            throw new NoSuchUserException();
        }

        // The policy query also authenticates with pUser and the old password.
        Request_i_select_policy select_policy_req =
            new Request_i_select_policy(this);
        select_policy_req.std_login_name = pUser.getLoginName();
        select_policy_req.std_password = oldPassword;
        select_policy_req.recnum_long = new IntHolder(0);
        select_policy_req.p_name = new string_sequenceHolder(new String[0]);

        try
        {
            call_i_select_policy(select_policy_req);
        }
        catch (UserException e)
        {
            log4j.debug("changing password policy", e);
            throw new PermissionServerException();
        }

        // Linear search for the policy whose id equals the p_id of the user's row; setting i to
        // numPolicies ends the loop after the first match.
        int numPolicies = select_policy_req.recnum_long.value;
        int indexPolicy = -1;
        for (int i = 0; i < numPolicies; i++)
        {
            if (select_policy_req.p_id.value[i] == req_a_usr3_read.p_id.value[userIdx])
            {
                indexPolicy = i;
                i = numPolicies;
            }
        }
        // A user whose policy id is not among the returned policies cannot be checked, so the
        // change is refused with PermissionServerException.
        if (indexPolicy < 0)
        {
            throw new PermissionServerException();
        }

        // The checker receives both plain passwords.
        PasswordQualityChecker pqc = new PasswordQualityChecker(oldPlainPassword,
                                                                newPlainPassword);

        pqc.setMinimumPasswordLength(select_policy_req.min_p_length.value[indexPolicy]);

        // Each policy flag is on when its first character is Y, y, J or j, and off for any other
        // character; an empty flag string throws StringIndexOutOfBoundsException from charAt(0).
        char c = select_policy_req.p_cont_digit.value[indexPolicy].charAt(0);
        if (c == 'Y' || c == 'y' || c == 'J' || c == 'j')
        {
            pqc.setPasswordMustContainDigit(true);
        }

        c = select_policy_req.p_cont_up_low.value[indexPolicy].charAt(0);
        if (c == 'Y' || c == 'y' || c == 'J' || c == 'j')
        {
            pqc.setPasswordMustContainUpperLower(true);
        }

        c = select_policy_req.p_cont_spec_char.value[indexPolicy].charAt(0);
        if (c == 'Y' || c == 'y' || c == 'J' || c == 'j')
        {
            pqc.setPasswordMustContainSpecialChars(true);
        }

        // Numeric policy setting, passed to the checker as it is.
        pqc.setPasswordDifferentPreviousNum(
            select_policy_req.p_different.value[indexPolicy]);

        c = select_policy_req.p_not_in_dict.value[indexPolicy].charAt(0);
        if (c == 'Y' || c == 'y' || c == 'J' || c == 'j')
        {
            pqc.setPasswordNotInDictionary(true);
        }

        // Local quality check; a failure throws with the result, which tells the caller which
        // checks failed, and the server is not written.
        PasswordQualityCheckResult pqr = pqc.check();

        if (! pqr.allOK())
        {
            throw new PasswordQualityException(pqr);
        }

        // The WRITE request copies pUser's row from the read with only the password and the fields
        // below changed, and sends it as a single record authenticated with the old credentials.
        Request_a_usr3 req_a_usr3_write = new Request_a_usr3(this);
        req_a_usr3_write.st_action = "WRITE";
        req_a_usr3_write.count_user = new ShortHolder((short) 1);
        req_a_usr3_write.std_password = req_a_usr3_read.std_password;
        req_a_usr3_write.std_login_name = req_a_usr3_read.std_login_name;
        req_a_usr3_write.default_division = req_a_usr3_read.default_division;

        String[] loginNames = new String[1]; loginNames[0] = req_a_usr3_read.login_name.value[userIdx];
        req_a_usr3_write.login_name = new string_sequenceHolder(loginNames);

        String[] passwords = new String[1]; passwords[0] = newPassword;
        req_a_usr3_write.password = new string_sequenceHolder(passwords);

        String[] descriptions = new String[1]; descriptions[0] = req_a_usr3_read.description.value[userIdx];
        req_a_usr3_write.description = new string_sequenceHolder(descriptions);

        String[] emails = new String[1]; emails[0] = req_a_usr3_read.email.value[userIdx];
        req_a_usr3_write.email = new string_sequenceHolder(emails);

        String[] phoneNumbers = new String[1]; phoneNumbers[0] = req_a_usr3_read.phone_number.value[userIdx];
        req_a_usr3_write.phone_number = new string_sequenceHolder(phoneNumbers);

        String[] firstNames = new String[1]; firstNames[0] = req_a_usr3_read.first_name.value[userIdx];
        req_a_usr3_write.first_name = new string_sequenceHolder(firstNames);

        String[] lastNames = new String[1]; lastNames[0] = req_a_usr3_read.last_name.value[userIdx];
        req_a_usr3_write.last_name = new string_sequenceHolder(lastNames);

        String[] userNameEdits = new String[1]; userNameEdits[0] = req_a_usr3_read.user_name_edit.value[userIdx];
        req_a_usr3_write.user_name_edit = new string_sequenceHolder(userNameEdits);

        Date date = new Date();

        // Current time in whole seconds since the epoch, narrowed to int to fit the int-based long
        // sequence holder.
        int[] dates = new int[1]; dates[0] = (int)(date.getTime() / 1000);
        req_a_usr3_write.dat = new long_sequenceHolder(dates);

        int[] defDiv = new int[]{req_a_usr3_read.default_division.value[userIdx]};
        req_a_usr3_write.default_division = new long_sequenceHolder(defDiv);

        int[] p_id = new int[]{req_a_usr3_read.p_id.value[userIdx]};
        req_a_usr3_write.p_id = new long_sequenceHolder(p_id);

        // Password expiry is written as 0 and change-at-next-login as "N", while the
        // account-disabled flag is copied unchanged from the read.
        req_a_usr3_write.p_expires = new long_sequenceHolder(new int[]{0});

        String acc_disabled = req_a_usr3_read.acc_disabled.value[userIdx];
        req_a_usr3_write.acc_disabled = new string_sequenceHolder(new String[]{acc_disabled});

        req_a_usr3_write.p_chg_next_login = new string_sequenceHolder(new String[]{"N"});

        try
        {
            call_a_usr3(req_a_usr3_write);
        }
        catch (UserException e)
        {
            if (e instanceof ApplicationException)
            {
                StringBuffer aptextbuf = new StringBuffer();

                ApplicationException ae = (ApplicationException)e;

                // Dictionary and password-history rejections by the server are copied into the
                // local check result, so the caller gets the same PasswordQualityException as for
                // a locally failed check.
                if (ae.errcod == CapsUserPermissionManager.WC_AUTHORIZE)
                {
                    if (ae.aplerr == CapsUserPermissionManager.AP_PASSWORD_FOUND_IN_DICTIONARY)
                    {
                        pqr.setPasswordDoesNotAppearInDictionaryCheckOK(false);
                        throw new PasswordQualityException(pqr);
                    }
                    else if (ae.aplerr == CapsUserPermissionManager.AP_PASSWORD_NOT_DIFFERENT)
                    {
                        pqr.setPasswordDifferentPreviousNumCheckOK(false);
                        throw new PasswordQualityException(pqr);
                    }
                }

                // Other server errors use the same text matching as the read step but end in
                // PasswordChangeException instead of PermissionServerException.
                for (int i = 0; i < ae.aptext.length; i++)
                {
                    aptextbuf.append(ae.aptext[i]);
                }
                String aptext = aptextbuf.toString();
                if (aptext.indexOf("Unknown User") >= 0)
                {
                    throw new NoSuchUserException();
                }
                else if (aptext.indexOf("Wrong Password") >= 0)
                {
                    throw new InvalidPasswordException();
                }
                else
                {
                    throw new PasswordChangeException();
                }
            }
            else
            {
                e.printStackTrace();
                throw new PasswordChangeException();
            }
        }
        if (log4j.isDebugEnabled())
        {
            log4j.debug("call of a_usr3/WRITE");
        }
    }

    /**
    * Returns all the allowed permissions for a given
    * IOwnedObject;
    *
    * @param target An IOwnedObject implementation.
    * @return the array of permissions.
    */
    public Permission[] getAllowedPermissionsFor(IOwnedObject target)
    {
        Vector<Permission> rawResult = new Vector<>();
        Permission[] result;
        int numPerms, i;

        /*Protection against not having a permission-matrix*/
        if (userPermissionMatrix == null)
        {
            return null;
        }

        /*Incomplete target-object*/
        if (target.getOwner() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("target.getOwner() == null");
            }
            return null;
        }

        /*Incomplete target-object owner*/
        if (target.getOwner().getLoginName() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("target.getOwner().getLoginName() == null");
            }
            return null;
        }

        /*The current user unknown*/
        if (this.getCurrentUser() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("this.getCurrentUser() == null");
            }
            return null;
        }

        /*Current user with no name*/
        if (this.getCurrentUser().getLoginName() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("this.getCurrentUser().getLoginName() == null");
            }
            return null;
        }

        /*Incomplete target-object*/
        if (target.getPermissionObject() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("target.getPermissionObject() == null");
            }
            return null;
        }

        /*Object-type has no Id*/
        if (target.getPermissionObject().getId() == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("target.getPermissionObject().getId() == null");
            }
            return null;
        }

        /*Incomplete target-object*/
        if (target.getDivision() == null)
        {
            if (log4j.isDebugEnabled()) {
                log4j.debug("target.getDivision() == null");
            }
            return null;
        }



        /*Build criteria*/
        String objectId = target.getPermissionObject().getId();
        // The division id must be boxed as Long to match the Long keys built by
        // loadPermMatrixAndDiv.
        Long divId = new Long(target.getDivision().getId());


        Hashtable<Long, Hashtable<String, Boolean>> permoDivs = userPermissionMatrix.get(objectId);
        if(permoDivs == null)
        {
            return null;
        }
        Hashtable<String, Boolean> divSyms = permoDivs.get(divId);
        if(divSyms == null)
        {
            return null;
        }

        Enumeration<String> permSyms = divSyms.keys();
        while(permSyms.hasMoreElements())
        {
            String crtPermSym = permSyms.nextElement();
            rawResult.addElement(new Permission(crtPermSym));
        }

        /*Take the permissions from the vector*/
        numPerms = rawResult.size();
        if(numPerms == 0)
            return null;
        result = new Permission[numPerms];
        for(i=0;i<numPerms;++i)
            result[i] = rawResult.elementAt(i);
        return result;
    }//END getAllowedPermissionsFor

    /**
    * Returns all the divisions where a given permission-object
    * has a certain permission.
    *
    * @param targetObjectType the permission-object.
    * @param requestedPermission the permission that the permission-object should have.
    * @return the array of divisions
    */
    public Division[] getDivisionsWherePermission(PermissionObject targetObjectType,
                                                  Permission requestedPermission)
    {
        // Lists the divisions where the current user holds a symbol on a permission object. The
        // division cache is filled first, and a server failure there gives null.
        Vector<Division> rawResult = new Vector<>();
        try
        {
            // Only the side effect matters: it fills the allDivisions field, which the code below
            // reads directly.
            getAllDivisions();
        }
        catch (PermissionServerException e)
        {
            return null;
        }

        /**Protection against not having a permission-matrix*/
        if (userPermissionMatrix == null)
        {
            return null;
        }

        // If no "Owner"/"Division" permission object with the requested
        // Write or Grant symbol is defined at all, every division qualifies.

        if ( targetObjectType.getId().equals("Owner") && requestedPermission.getSymbol().equals("Write")
                    && isOwnerWritePermission == false )
        {
            if (allDivisions == null)
            {
                return null;
            }

            Division[] divs = new Division[allDivisions.size()];
            allDivisions.toArray(divs);
            return divs;
        }
        else if ( targetObjectType.getId().equals("Division") && requestedPermission.getSymbol().equals("Write")
                    && isDivisionWritePermission == false )
        {
            if (allDivisions == null)
            {
                return null;
            }

            Division[] divs = new Division[allDivisions.size()];
            allDivisions.toArray(divs);
            return divs;
        }
        else if ( targetObjectType.getId().equals("Owner") && requestedPermission.getSymbol().equals("Grant")
                    && isOwnerGrantPermission == false )
        {
            if (allDivisions == null)
            {
                return null;
            }

            Division[] divs = new Division[allDivisions.size()];
            allDivisions.toArray(divs);
            return divs;
        }
        else if ( targetObjectType.getId().equals("Division") && requestedPermission.getSymbol().equals("Grant")
                    && isDivisionGrantPermission == false )
        {
            if (allDivisions == null)
            {
                return null;
            }

            Division[] divs = new Division[allDivisions.size()];
            allDivisions.toArray(divs);
            return divs;
        }

        // Symbols are matched case-sensitively here, unlike in
        // checkOwnerAndDivisionPermissionExist.
        Hashtable<Long, Hashtable<String, Boolean>> permoDivs = userPermissionMatrix.get(targetObjectType.getId());
        if(permoDivs == null)
        {
            return null;
        }

        Enumeration<Long> enumDivs = permoDivs.keys();

        while(enumDivs.hasMoreElements())
        {
            Long crtDivId = enumDivs.nextElement();

            Hashtable<String, Boolean> crtDivSyms = permoDivs.get(crtDivId);
            if(crtDivSyms.containsKey(requestedPermission.getSymbol()))
            {
                /*Get the division with this id from allDivisions vector*/
                for(int divIdx = 0;divIdx < allDivisions.size();++divIdx)
                {
                    long thisDivId = (allDivisions.get(divIdx)).getId();
                    if(thisDivId == crtDivId.longValue())
                    {
                        rawResult.addElement(allDivisions.get(divIdx));
                        break;
                    }
                }
            }
        }


        /**Take the divisions from the vector*/
        int numDivs = rawResult.size();
        // As with getAllowedPermissionsFor, no match gives null rather than an empty array.
        if(numDivs == 0)
        {
            return null;
        }
        Division[] result = new Division[numDivs];
        for(int i=0;i<numDivs;++i)
        {
            result[i] = rawResult.elementAt(i);
        }
        return result;
    }

    /**Checks if the current-user has a permission for an IOwnedObject
    * instance in the implicit division.
    * @param target The issuer object
     * @param requestedPermission The permission that the issuer should have
     * @param checkOwner allow or deny permission if the current
     *                   user is the issuer's owner
    * @return if the permission is granted or not
    */
    public boolean isPermittedCheckOwner(IOwnedObject target,
                                Permission requestedPermission,
                                boolean checkOwner)
    {
    	// The owner shortcut runs only when checkOwner is true and relies on User.equals; then
    	// target.getOwner() must not be null. Otherwise the target's own type and division are
    	// checked.
    	if (checkOwner && target.getOwner().equals(this.getCurrentUser()))
    		return true;
    	
    	return isPermitted(target.getPermissionObject(),target.getDivision(),requestedPermission);
    }

    /**Checks if the current-user has a permission for an IOwnedObject
 * instance in the given object-type and given division. The owner of
 * the target is always permitted.
 * @param target The issuer object
 * @param targetObjectType The object-type that the issueing object should have
 * @param where The division in which the issuer should have the permission
 * @param requestedPermission The permission that the issuer should have
 * @return if the permission is granted or not
 */
public boolean isPermitted(IOwnedObject target,
                            PermissionObject targetObjectType,
                            Division where, Permission requestedPermission)
{
    // The owner is permitted whatever type and division are asked for; everyone else is checked
    // against the type and division passed in, not the target's own.
    if(target.getOwner().equals(this.getCurrentUser()))
        return true;

    return isPermitted(targetObjectType,where,requestedPermission);
}

    /**Checks if the current-user has a permission for an IOwnedObject
    * instance in the implicit division.
    *
    * @param target The issuer object
    * @param requestedPermission The permission that the issuer should have in his own division
    * @return if the permission is granted or not
    */
    public boolean isPermitted(IOwnedObject target, Permission requestedPermission)
    {
         // Same owner shortcut, then the target's own permission object and division are checked.
         if(target.getOwner().equals(this.getCurrentUser()))
             return true;
         return isPermitted(target.getPermissionObject(), target.getDivision(), requestedPermission);
    }


    /**
    * Checks if the current-user has a permission in a given division for a
    * given permission-object type.
    *
    * @param targetObjectType The object-type that the issueing object should have
    * @param where The division in which the issuer should have the permission
    * @param requestedPermission The permission that the issuer should have
    * @return if the permission is granted or not
    */
    public boolean isPermitted(PermissionObject targetObjectType,
                               Division where, Permission requestedPermission)
    {
        // All three arguments must be non-null. Ids without the "UA_" prefix are looked up in the
        // matrix directly; the four known UA ids have dedicated rules, and any other UA id is
        // refused.
        String objectId = targetObjectType.getId();
        Long divisionId = new Long(where.getId());
        String symbol = requestedPermission.getSymbol();

        // non UA objects are checked directly against the permission matrix
        if (!objectId.startsWith("UA_"))
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("isPermitted for NON-UA Object");
            }

            return isPermittedCommonCode(objectId, divisionId, symbol);
        }

        // UA objects have their own checks
        if (objectId.equals("UA_User"))
        {
           return isPermittedUAUser(divisionId, symbol);
        }
        else if (objectId.equals("UA_UserRoot"))
        {
           return isPermittedUAUserRoot(divisionId,symbol);
        }
        else if (objectId.equals("UA_Group"))
        {
            return isPermittedUAGroup(divisionId, symbol);
        }
        else if (objectId.equals("UA_GroupRoot"))
        {
            return isPermittedUAGroupRoot(divisionId, symbol);
        }

       //unknown UA object ---> return fail result.
       return false;
    }//end method isPermitted(PermissionObject, Division, Permission)

    /**
     * A UA_User permission needs two grants in the same division: the symbol on A_USR and a second
     * symbol on A_USR_DIV_GRP. Delete maps to DELETE plus WRITE; Read and Write map to the same
     * symbol on both. An unrecognized symbol is checked as READ on both.
     */
    private boolean isPermittedUAUser(Long divisionId, String rawSymbol)
    {
        boolean a_usr_result = false;
        boolean a_usr_div_grp_result = false;
        String a_usr_symbol = "READ";
        String a_usr_div_grp_symbol = "READ";

        if (log4j.isDebugEnabled())
        {
            log4j.debug(
                "divisionId: " + divisionId + ",\n" +
                "rawSymbol: "  + rawSymbol + "\n"
            );

        }
        if (rawSymbol.equals("Read"))
        {
            a_usr_symbol = "READ";
            a_usr_div_grp_symbol = "READ";
        }
        else if (rawSymbol.equals("Write"))
        {
            a_usr_symbol = "WRITE";
            a_usr_div_grp_symbol = "WRITE";
        }
        else if (rawSymbol.equals("Delete"))
        {
            a_usr_symbol = "DELETE";
            a_usr_div_grp_symbol = "WRITE";
        }

        // first check for A_USR object
        a_usr_result = isPermittedCommonCode("A_USR", divisionId, a_usr_symbol);

        // now check for A_USR_DIV_GRP object if needed
        if (a_usr_result)
        {
           // The second lookup runs only when the first succeeded; the result is the AND of both.
           a_usr_div_grp_result = isPermittedCommonCode("A_USR_DIV_GRP", divisionId, a_usr_div_grp_symbol);
        }

        // calculate total result
        boolean ttl_result = (a_usr_result && a_usr_div_grp_result);
        if (log4j.isDebugEnabled())
        {
            log4j.debug(
                "a_usr_result: "         + a_usr_result         + ", " +
                "a_usr_div_grp_result: " + a_usr_div_grp_result
            );
        }


        return(ttl_result);
    }//end isPermittedUAUser

    /**
     * Same two-step rule as isPermittedUAUser, using A_GRP and A_GRP_PERM: Delete needs DELETE on
     * A_GRP and WRITE on A_GRP_PERM.
     */
    private boolean isPermittedUAGroup(Long divisionId, String rawSymbol)
    {
        boolean a_grp_result = false;
        boolean a_grp_perm_result = false;
        String a_grp_symbol = "READ";
        String a_grp_perm_symbol = "READ";

        if (log4j.isDebugEnabled())
        {
            log4j.debug(
                "divisionId: " + divisionId + ",\n" +
                "rawSymbol: "  + rawSymbol + "\n"
            );
        }
        if (rawSymbol.equals("Read"))
        {
            a_grp_symbol = "READ";
            a_grp_perm_symbol = "READ";
        }
        else if (rawSymbol.equals("Write"))
        {
            a_grp_symbol = "WRITE";
            a_grp_perm_symbol = "WRITE";
        }
        else if (rawSymbol.equals("Delete"))
        {
            a_grp_symbol = "DELETE";
            a_grp_perm_symbol = "WRITE";
        }

        // first check for A_GRP object
        a_grp_result = isPermittedCommonCode("A_GRP", divisionId, a_grp_symbol);

        // now check for A_GRP_PERM object if needed
        if (a_grp_result)
        {
           a_grp_perm_result = isPermittedCommonCode("A_GRP_PERM", divisionId, a_grp_perm_symbol);
        }

        // calculate total result
        boolean ttl_result = (a_grp_result && a_grp_perm_result);
        if (log4j.isDebugEnabled())
        {
            log4j.debug(
                "a_grp_result: "         + a_grp_result         + ", " +
                "a_grp_perm_result: " + a_grp_perm_result
            );
        }

        return(ttl_result);
    }//end isPermittedUAGroup

    /**
     * Presence test in the matrix, which must be non-null. The bypass is exact and case-sensitive:
     * only object ids "Division" or "Owner" with symbols "Write" or "Grant" whose flag is false
     * return true unchecked. A missing object, division or symbol gives false.
     */
    private boolean isPermittedCommonCode(String objectId, Long divisionId,
                                          String symbol)
    {
        // Owner/Division Write and Grant checks are bypassed when not defined
        if      ( objectId.equals("Division") && symbol.equals("Write") && isDivisionWritePermission == false )
        {
            return true;
        }
        else if ( objectId.equals("Owner") && symbol.equals("Write") && isOwnerWritePermission == false )
        {
            return true;
        }
        else if ( objectId.equals("Division") && symbol.equals("Grant") && isDivisionGrantPermission == false )
        {
            return true;
        }
        else if ( objectId.equals("Owner") && symbol.equals("Grant") && isOwnerGrantPermission == false )
        {
            return true;
        }

        if (log4j.isDebugEnabled())
        {
            log4j.debug("checking permission..." +
                "\n" +
                "objectId: " + objectId + "\n" +
                "divisionId: " + divisionId + "\n" +
                "symbol: " + symbol + "\n"
            );
        }

        Hashtable<Long,Hashtable<String, Boolean>> hashDivisions = userPermissionMatrix.get(objectId);

        if (hashDivisions == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("hashDivisions == null ==> return false\n");
            }
            return false;
        }

        // find out in this hash the divID index
        Hashtable<String,Boolean> hashSymbols = hashDivisions.get(divisionId);
        if (hashSymbols == null)
        {
            if (log4j.isDebugEnabled())
            {
                log4j.debug("hashSymbols == null ==> return false\n");
            }
            return false;
        }

        if ((hashSymbols.get(symbol) == null))
        {
            if (log4j.isDebugEnabled())
            {
               log4j.debug(
                  "hashSymbols.get(symbol) == null ==> return false\n"
               );
            }
            return false;
        }
        else
        {
            if (log4j.isDebugEnabled())
            {
               log4j.debug(
                  "hashSymbols.get(symbol) != null ==> return true\n"
               );
            }
            return true;
        }

    }//end isPermittedCommonCode

    /**
     * Fixed answers for the user root: Read and Write always granted, Delete always refused,
     * Create Children granted exactly when UA_User Write is permitted in that division; any other
     * symbol is refused. The division only matters for Create Children.
     */
    private boolean isPermittedUAUserRoot(Long divisionId, String symbol)
    {
        if (log4j.isDebugEnabled())
        {
            log4j.debug(
                "divisionId: " + divisionId + ", " +
                "symbol: " + symbol
           );
        }

        if (symbol.equals("Read"))
        {
            return(true);
        }
        else if (symbol.equals("Write"))
        {
            return(true);
        }
        else if (symbol.equals("Delete"))
        {
            return(false);
        }
        else if (symbol.equals("Create Children"))
        {
            // return the 'Create Children' for UA_UserRoot chained to the Write
            // permission result for UA_User in this division.
            return(isPermittedUAUser(divisionId, "Write"));
        }

        // fallback return
        return(false);
        
    }//end isPermittedUAUserRoot

    /**
     * Group-root counterpart of isPermittedUAUserRoot; Create Children follows UA_Group Write in
     * the division.
     */
    private boolean isPermittedUAGroupRoot(Long divisionId, String symbol)
    {
        if (log4j.isDebugEnabled())
        {
            log4j.debug(
              "divisionId: " + divisionId + ", " +
              "symbol: " + symbol
            );
        }

        if (symbol.equals("Read"))
        {
            return(true);
        }
        else if (symbol.equals("Write"))
        {
            return(true);
        }
        else if (symbol.equals("Delete"))
        {
            return(false);
        }
        else if (symbol.equals("Create Children"))
        {
            // return the 'Create Children' for UA_GroupRoot chained to the Write
            // permission result for UA_Group in this division.
            return(isPermittedUAGroup(divisionId, "Write"));
        }

        // fallback return
        return(false);
        
    }//end isPermittedUAGroupRoot

    public boolean isPermittedLogin(Frame parentFrame, String title,IOwnedObject target,Permission requestedPermission)
    throws com.talriro.ua.exceptions.NoSuchUserException,PermissionServerException, com.talriro.ua.exceptions.InvalidPasswordException
    {
        // Passes the target's permission object and division on; there is no owner shortcut here.
        return isPermittedLogin(parentFrame, title,target.getPermissionObject(), target.getDivision(), requestedPermission);
    }

    /**
    * Pops-up a fast-login dialog which asks for login/password of the user
    * and checks if the specified permission is granted in the specified
    * Division.
    */
    public boolean isPermittedLogin(Frame parentFrame, String title,
                                    PermissionObject targetType,
                                    Division where,
                                    Permission requestedPermission)
    {
        // An invalid flag combination shows the error dialog and returns false without opening the
        // fast-login dialog.
        if (! checkCombFlags())
        {
            showMessageForWrongCombFlags();
            return false;
        }
        
        FastLoginDialog floginDialog = new FastLoginDialog(this,parentFrame,title,true,targetType,where,requestedPermission);
        // okPressed is reset before the modal dialog is shown, so isOkPressed reflects only this
        // dialog.
        okPressed = false;

        floginDialog.setVisible(true);

        // The answer is whatever isPermittedFromDialog holds once the modal dialog has closed.
        return isPermittedFromDialog;
    }

    /**
    * Returns true is ok was pressed, false if cancel was pressed.
    *
    */
    public boolean isOkPressed()
    {
        return (okPressed);
    }

    /**
     * Returns the division from getAllDivisions whose id is -1.
     */
    public Division getDivisionIndependentDivision()
   {
      // A division-lookup failure is only logged and returns null, as does a list without a
      // division whose id is -1.
      Division indepDiv = null;

      Vector<Division> reallyAllDivisions = null;
      try
      {
          reallyAllDivisions = getAllDivisions();
      }
      catch (PermissionServerException e)
      {
          log4j.debug("Permission exception", e);
      }
      if (reallyAllDivisions == null)
          return null;

      int numDivs = reallyAllDivisions.size();

      if (numDivs > 0)
      {
         for (int i = 0; i < numDivs; i++)
         {
               if (reallyAllDivisions.elementAt(i).getId() == -1)
               {
                  indepDiv = reallyAllDivisions.elementAt(i);
                  break;
               }
         }
      }
      if (log4j.isDebugEnabled())
         log4j.debug("Independent Division is <" + indepDiv + ">");
      return indepDiv;
   }

    /**
    * This method return all the users availables in CAPS.
    * Returns a [Vector] ---> of User objects.
    */
   public Vector<User> getAllUsers()
   throws PermissionServerException
   {
         // Cached after the first non-empty result. The server is asked with the current user's
         // credentials, so currentUser must be set; zero users returns null without caching, so
         // the next call asks again.
         if(allUsers!=null)
            return allUsers;

         Output_a_usr out = new Output_a_usr();
         Vector<User> resultVector = null;
         boolean retval = true;

         try
         {
            retval = getAllUsersFromDB(out);
         }
         catch (UserException e)
         {
            retval = false;
            // The server failure is replaced by a bare PermissionServerException without the
            // original cause.
            throw new PermissionServerException();
         }

         if (log4j.isDebugEnabled())
         {
            log4j.debug("retval is <"+retval+">");
         }

         if (!retval)
            return null;

         // remember, all arrays have the same dimension as count_user
         short numUsers = out.get_count_user();

         if (numUsers > 0)
         {
            if (log4j.isDebugEnabled())
            {
               log4j.debug("yeahh, users available");
            }

            // Only the login names are kept; passwords, descriptions and dates from the answer are
            // dropped.
            resultVector = new Vector<>(numUsers);
            for (int i = 0; i < numUsers; i++)
               resultVector.addElement(
                  new User(out.get_login_name()[i]));
            if (log4j.isDebugEnabled())
            {
               for (int i = 0; i < numUsers; i++)
               {
                  log4j.debug("user_vector["+i+"] is <" + resultVector.elementAt(i) + ">");
               }
            }
         }
         else
            return null;

         return (allUsers=resultVector);
   }

   /**
    * Reads all users with a_usr READ, authenticating with the current user's name and re-encrypted
    * stored password, and hands the filled holders to out. It returns true or throws; it never
    * returns false.
    */
   private boolean getAllUsersFromDB(Output_a_usr out) throws UserException
   {
      boolean retval = true;

      String st_action        = new String();
      ShortHolder count_user  = new ShortHolder((short)0);
      String std_password     = new String();
      String std_login_name   = new String();
      string_sequenceHolder login_name  = new string_sequenceHolder(new String[0]);
      string_sequenceHolder password    = new string_sequenceHolder(new String[0]);
      string_sequenceHolder description = new string_sequenceHolder(new String[0]);
      string_sequenceHolder user_name_edit = new string_sequenceHolder(new String[0]);
      long_sequenceHolder dat = new long_sequenceHolder(new int[0]);

      st_action  = "READ";
      count_user.value = 0;

      // IN
      std_password     = getEncryptedPassword(this.getCurrentUser().getPassword());
      std_login_name   = Helper.getUserName(this.getCurrentUser().getLoginName(),
                                            isUserNameCaseInsensitive());

      ApplicationServer.getFunctions().a_usr(st_action,
                                             count_user,
                                             std_password,
                                             std_login_name,
                                             login_name,
                                             password,
                                             description,
                                             user_name_edit,
                                             dat);

      //assume retval is true, except if some exception occurs

      if (log4j.isDebugEnabled())
      {
         log4j.debug("We have found <"+count_user.value+"> users");
      }

      out.login_name = login_name;
      out.count_user = count_user;
      out.dat = dat;
      out.password = password;
      out.description = description;
      out.user_name_edit = user_name_edit;


      return retval;
   }

    /**
    * This method return all the divisions availables in CAPS.
    * Returns a [Vector] ---> of Division objects.
    */
   public Vector<Division> getAllDivisions()
   throws PermissionServerException
   {
         // Cached after the first non-empty result. Zero divisions leaves the cache null, so every
         // later call, including the one in loadPermMatrixAndDiv, queries the server again.
         if(allDivisions!=null)
            return allDivisions;
         Output_i_div out = new Output_i_div();
         Vector<Division> resultVector = null;
         boolean retval = true;
         try
         {
            retval = getAllDivisionsFromDB(out);
         }
         catch (UserException e)
         {
            log4j.debug("ServerException", e);
            // The server exception is only logged at debug level; callers see a bare
            // PermissionServerException.
            throw new PermissionServerException();
         }

         if (log4j.isDebugEnabled())
         {
            log4j.debug("retval is <"+retval+">");
         }

         if (!retval)
         {
            return (allDivisions= null);
         }
         short numDivs = out.get_count_division();
         if (numDivs > 0)
         {
            if(log4j.isDebugEnabled())
            {
               log4j.debug("yeahh, divisions available");
            }
            resultVector = new Vector<>(numDivs);
            for (int i = 0; i < numDivs; i++)
               resultVector.addElement(new Division(
                  out.get_division_id()[i],
                  out.get_division_name()[i]));
            if(log4j.isDebugEnabled())
            {
               for (int i = 0; i < numDivs; i++)
               {
                  log4j.debug("division_vector["+i+"] is <" + resultVector.elementAt(i) + ">");
               }
            }
         }
         else
            return (allDivisions= null);
         return (allDivisions=resultVector);

   }//END getAllDivisions


   /**
    * Sends the action string shown to i_div and hands the filled count, id and name holders to
    * out. It returns true or throws.
    */
   private boolean getAllDivisionsFromDB(Output_i_div out) throws UserException
   {
      boolean retval = true;

      String st_action        = new String();
      ShortHolder count_division  = new ShortHolder((short)0);
      long_sequenceHolder division_id  = new long_sequenceHolder(new int[0]);
      string_sequenceHolder division_name    = new string_sequenceHolder(new String[0]);

      st_action  = "REAL_ALL";

      ApplicationServer.getFunctions()
      .i_div(st_action,
             count_division,
             division_id,
             division_name);

      out.count_division = count_division;
      out.division_id = division_id;
      out.division_name = division_name;


      return retval;
   }//END getAllDivisionsFromDB


    /**
    * Checks if the specified user has a given permission in
    * the specified Division.
    *
    * @param pUser the user to be checked.
    * @param password the password of the user to be checked.
    * @param targetType the PermissionObject, which defines the type of the
    * permission to be checked.
    * @param division the Division where the
    * permission will be checked
    * @param requestedPermission the requested
    * permission
    * @return if pUser has requestedPermission in division for
    * the targetType; false if pUser does not have the permission.
    * @exception com.talriro.ua.exceptions.NoSuchUserException if pUser does not
    * exists in the caps-system
     */
    public boolean isPermittedLogin(User pUser,
                                  String password,
                                  PermissionObject targetType,
                                  Division division,
                                  Permission requestedPermission)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException
    {
        // Checks whether another user, or the current one again, holds a permission, after
        // verifying that user's password. An invalid flag combination is only logged and gives
        // false. The Windows path works on a clone so that a login of another user does not
        // replace this instance's current user or matrix.
        if (! checkCombFlags())
        {
            log4j.error("Used incorrect combination of flags");
            return false;
        }
        
        if (preferWindowsAuthentication)
        {
            CapsUserPermissionManager cupmH = null;
            try
            {
                cupmH = (CapsUserPermissionManager)this.clone();
            }
            catch (CloneNotSupportedException e)
            {
                return false;
            }
            // For the current user with a loaded matrix, only the password is re-verified and the
            // answer then comes from the clone, which was copied while that matrix was in place.
            if (pUser.equals(currentUser) && userPermissionMatrix != null)
            {
                // The matrix of the logged-in user answers once the given password is verified.
                try
                {
                    // Unknown user and wrong password are rethrown; failures caught as
                    // UserException or UserAdministrationException give false instead of an
                    // exception.
                    checkLogin(password);
                }
                catch (NoSuchUserException | InvalidPasswordException e)
                {
                    throw e;
                }
                catch (UserException | UserAdministrationException e)
                {
                    log4j.debug("Got: ", e);
                    return false;
                }
                return cupmH.isPermitted(targetType, division, requestedPermission);
            }
            else
            {
                try
                {
                    // Another user is logged in on the clone only, and the clone then answers the
                    // permission question. Unknown-user, server and password causes are rethrown;
                    // other login failures give false.
                    LoginContextFactory.getUA2LoginContext(
                        cupmH,
                        pUser.getLoginName(), 
                        password,
                        null)
                        .login();
                }
                catch (LoginException e)
                {
                    if (e instanceof UALoginException)
                    {
                        UALoginException uaLE = (UALoginException)e;
                        
                        if (uaLE.getExcCause() instanceof NoSuchUserException)
                        {
                            throw (NoSuchUserException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof PermissionServerException)
                        {
                            throw (PermissionServerException)uaLE.getExcCause();
                        }
                        else if (uaLE.getExcCause() instanceof InvalidPasswordException)
                        {
                            throw (InvalidPasswordException)uaLE.getExcCause();
                        }

                        log4j.debug("Got: ", e);
                        return false;
                    }
                    
                    log4j.debug("Got: ", e);
                    return false;
                }

                return cupmH.isPermitted(targetType, division, requestedPermission);
            }
        }
        else
        {
            // Without Windows authentication the server decides in a single i_flogin call.
            return isPermittedLogin_UA(pUser, password, targetType, division, requestedPermission);
        }
    }
    
    /**
     * Asks the server whether pUser, with this password, holds the symbol on the object in the
     * division; no local state is read or changed. STATUS_OK gives true, unknown user and wrong
     * password throw, and every other status gives false.
     */
    boolean isPermittedLogin_UA(User pUser,
                                  String password,
                                  PermissionObject targetType,
                                  Division where,
                                  Permission requestedPermission)
    throws NoSuchUserException,
    PermissionServerException,
    InvalidPasswordException
    {
      boolean retval = true;

      Request_i_flogin req = new Request_i_flogin();
      req.login_name = pUser.getLoginName();
      req.password =  getEncryptedPassword(password);
      req.object_id = targetType.getId();
      req.division_id =where.getId();
      req.symbol = requestedPermission.getSymbol();

      // The length limit is applied to the plain password, after it has already been encrypted
      // into the request.
      if(password != null && password.length() > MAX_PASSWORD_LENGTH)
          throw new InvalidPasswordException();


      try
      {
          retval = call_i_flogin(req);
      }
      catch (UserException e)
      {
          // Any server failure becomes a bare PermissionServerException.
          throw new PermissionServerException();
      }

      if(retval==false)
        return false;

      if(log4j.isDebugEnabled())
      {
        log4j.debug("call_i_flogin --> status_user: <"+req.status_of_user.value+">");
      }

      if(req.status_of_user.value == STATUS_USER_NOT_FOUND)
          throw  new NoSuchUserException();
      else if(req.status_of_user.value == STATUS_WRONG_PASSWORD)
          throw  new InvalidPasswordException();
      else
          if(req.status_of_user.value == STATUS_OK)
              return true;
      return false;
  }//END method

    /**
     * Always returns true; failures arrive as exceptions. The status holder is req's own, so the
     * server's answer is visible to the caller through req.
     */
    private boolean
    call_i_flogin(Request_i_flogin req)
        throws UserException
    {
        boolean retval = true;

        String login_name = Helper.getUserName(req.login_name,
                                               isUserNameCaseInsensitive());
        String password = req.password;
        String object_id = req.object_id;
        long division_id = req.division_id;
        String symbol = req.symbol;
        ShortHolder status_of_user= req.status_of_user;

        // The division id is narrowed to int for the call, so ids outside the int range do not
        // reach the server intact.
        ApplicationServer.getFunctions()
        .i_flogin(login_name,
                  password,
                  object_id,
                  (int)division_id,
                  symbol,
                  status_of_user);

        return retval;
    }//END method



    /**
     * Static so that other classes can issue a_usr3 with a filled Request_a_usr3; req.upm supplies
     * the user-name case rule. The holders are req's own, so the server's output lands in req.
     */
    public static void call_a_usr3(Request_a_usr3 req)
        throws UserException,
               ApplicationException
    {
        String st_action = req.st_action;
        ShortHolder count_user = req.count_user;
        String std_password = req.std_password;
        String std_login_name = Helper.getUserName(req.std_login_name,
                                                   req.upm.isUserNameCaseInsensitive());
        string_sequenceHolder login_name = req.login_name;
        string_sequenceHolder password = req.password;
        string_sequenceHolder description = req.description;
        string_sequenceHolder user_name_edit = req.user_name_edit;
        long_sequenceHolder dat = req.dat;
        long_sequenceHolder default_division = req.default_division;
        string_sequenceHolder email = req.email;
        string_sequenceHolder phone_number = req.phone_number;
        string_sequenceHolder first_name = req.first_name;
        string_sequenceHolder last_name = req.last_name;
        long_sequenceHolder p_id = req.p_id;
        long_sequenceHolder p_expires = req.p_expires;
        string_sequenceHolder acc_disabled = req.acc_disabled;
        string_sequenceHolder p_chg_next_login = req.p_chg_next_login;
        long_sequenceHolder last_login = req.last_login;

        ApplicationServer.getFunctions()
            .a_usr3(st_action, count_user, std_password, std_login_name,
                    login_name, password, description,
                    user_name_edit, dat,
                    default_division,
                    email,
                    phone_number,
                    first_name,
                    last_name,
                    p_id,
                    p_expires,
                    acc_disabled,
                    p_chg_next_login,
                    last_login);
    }


    /**
     * Static for the same reason as call_a_usr3; the server fills the policy sequences held by
     * req, which the caller then reads by policy index.
     */
    public static void call_i_select_policy(Request_i_select_policy req)
        throws UserException,
               ApplicationException
    {
        IntHolder recnum_long = req.recnum_long;
        String std_password = req.std_password;
        String std_login_name = Helper.getUserName(req.std_login_name,
                                                   req.upm.isUserNameCaseInsensitive());
        long_sequenceHolder p_id = req.p_id;
        string_sequenceHolder p_name = req.p_name;
        long_sequenceHolder p_exp_num_d = req.p_exp_num_d;
        long_sequenceHolder p_exp_rem_num_d = req.p_exp_rem_num_d;
        long_sequenceHolder p_exp_force_chg = req.p_exp_force_chg;
        long_sequenceHolder min_p_length = req.min_p_length;
        string_sequenceHolder p_cont_digit = req.p_cont_digit;
        string_sequenceHolder p_cont_up_low = req.p_cont_up_low;
        string_sequenceHolder p_cont_spec_char = req.p_cont_spec_char;
        string_sequenceHolder p_not_in_dict = req.p_not_in_dict;
        long_sequenceHolder p_different = req.p_different;
        long_sequenceHolder p_failure = req.p_failure;

        ApplicationServer.getFunctions()
            .i_select_policy(recnum_long, std_password,
                             std_login_name, p_id, p_name, p_exp_num_d,
                             p_exp_rem_num_d, p_exp_force_chg, min_p_length,
                             p_cont_digit, p_cont_up_low, p_cont_spec_char,
                             p_not_in_dict, p_different, p_failure);
    }

    /**
     * Writes the matrix as indented text to dumpFile, one object, division and symbol per line, in
     * the platform default charset. The matrix must be non-null. An IOException is logged at debug
     * level only, and the file may then be missing or incomplete.
     */
    public void dumpUserPermissionMatrix(String dumpFile)
    {
        StringBuffer sb = new StringBuffer();
        Hashtable<Long, Hashtable<String, Boolean>> crtPermodivHash = null;
        Hashtable<String, Boolean> crtDivSymHash = null;

        Enumeration<String> allPermObjs = userPermissionMatrix.keys();
        while (allPermObjs.hasMoreElements())
        {
            String crtPermObj = allPermObjs.nextElement();
            sb.append("permObj: " + crtPermObj + "\n");
            crtPermodivHash = userPermissionMatrix.get(crtPermObj);
            Enumeration<Long> allPermoDivs = crtPermodivHash.keys();
            while (allPermoDivs.hasMoreElements())
            {
                Long crtPermoDiv = allPermoDivs.nextElement();
                sb.append("\tdivision: " + crtPermoDiv + "\n");
                crtDivSymHash = crtPermodivHash.get(crtPermoDiv);
                Enumeration<String> allDivSyms = crtDivSymHash.keys();
                while (allDivSyms.hasMoreElements())
                {
                    String crtDivSym = allDivSyms.nextElement();
                    sb.append("\t\t" + crtDivSym + " --> " + crtDivSymHash.get(crtDivSym) + "\n");
                }
            }
        }
        String outstr = sb.toString();
        
        // write the stringbuffer s to file:
        try (FileOutputStream outfile = new FileOutputStream(dumpFile);
             OutputStreamWriter outwriter = new OutputStreamWriter(outfile))
        {
            for (int j = 0; j < outstr.length(); j++)
            {
                outwriter.write(outstr.charAt(j));
            }
        }
        catch (IOException e)
        {
            log4j.debug("cannot dump upm-matrix to file");
        }
    }

    public boolean isShowChangePasswordWarning()
    {
        // Read by login_UA2 and checkLogin_UA to decide whether the should-change status aborts
        // the login.
        return showChangePasswordWarning;
    }

    public void setShowChangePasswordWarning(boolean show)
    {
        this.showChangePasswordWarning = show;
    }
    
    public void setLoginWithFrame(boolean loginWithFrame)
    {
        // Takes effect at the next login(Image) call.
        this.loginWithFrame = loginWithFrame;
    }

    Hashtable<String,Hashtable<Long,Hashtable<String,Boolean>>> getUserPermissionMatrix()
    {
        // Returns the live table itself, not a copy; changes made by callers in the package change
        // the answers of the permission checks.
        return userPermissionMatrix;
    }

    /**
     * Builds a one-line summary such as "ssoMode = <false> ssoUser = <null>
     * preferWindowsAuthentication = <true> autologin = <false> multi = <true> ". Without
     * multi-server properties the text ends right after the autologin value.
     */
    String logFlags()
    {
        StringBuffer flagsBuf = new StringBuffer();
        
        flagsBuf.append("ssoMode = <");
        flagsBuf.append(this.ssoMode);
        flagsBuf.append("> ");
        
        flagsBuf.append("ssoUser = <");
        flagsBuf.append(this.ssoUser);
        flagsBuf.append("> ");
        
        flagsBuf.append("preferWindowsAuthentication = <");
        flagsBuf.append(this.preferWindowsAuthentication);
        flagsBuf.append("> ");
        
        flagsBuf.append("autologin = <");
        flagsBuf.append(isAutoLogin());
        if (props != null)
        {
            flagsBuf.append("> ");
            flagsBuf.append("multi = <");
            flagsBuf.append(props.isMultiple());
            flagsBuf.append("> ");
        }
        
        return flagsBuf.toString();
    }
    
    private boolean isAutoLogin()
    {
        // Auto-login counts as on when either system property is set to a non-empty value.
        String autoLoginPass = System.getProperty("autoLoginPass");
        String autoLoginUser = System.getProperty("autoLoginUser");
        
        return (autoLoginPass != null && autoLoginPass.length() > 0) || 
            (autoLoginUser != null && autoLoginUser.length() > 0);
    }
    
    private boolean isMulti()
    {
        // Only a manager built from MultiServerProperties can be in multi-server mode.
        if (props == null)
        {
            return false;
        }
        
        return props.isMultiple();
    }
    
    /**
     * Two combinations are rejected. Auto-login or multi-server mode together with SSO or Windows
     * authentication fails; for example, autoLoginUser set and ssoMode true gives false. SSO with
     * a named ssoUser also fails unless Windows authentication is preferred. Every other
     * combination passes.
     */
    private boolean checkCombFlags()
    {
        // check for combination of flags:
        // autologin or multi together with sso mode or windows
        // authentication is a wrong combination of flags
        if (( (isAutoLogin() || isMulti()) &&
             (ssoMode || preferWindowsAuthentication)))
        {
            log4j.info(
                "isAutoLogin() = " + isAutoLogin() + "\n" +
                "isMulti() = " + isMulti() + "\n" +
                "ssoMode = " + ssoMode + "\n" +
                "ssoUser = " + ssoUser + "\n" +
                "preferWindowsAuthentication = " + preferWindowsAuthentication);
            
            return false;
        }
        
        // also, sso mode with a specified user
        // only works together with windows authentication
        if ( ssoMode && (!Helper.isEmpty(ssoUser)) && (!preferWindowsAuthentication) )
        {
            log4j.info(
                "isAutoLogin() = " + isAutoLogin() + "\n" +
                "isMulti() = " + isMulti() + "\n" +
                "ssoMode = " + ssoMode + "\n" +
                "ssoUser = " + ssoUser + "\n" +
                "preferWindowsAuthentication = " + preferWindowsAuthentication);

            return false;
        }
        
        return true;
    }
    
    private void showMessageForWrongCombFlags()
    {
        // Shown with no parent window, as a modal error dialog with localized text and title.
        JOptionPane.showMessageDialog(
                null,
                localization.getMessage("inappropriateCombFlags"), 
                localization.getMessage("authent"),
                JOptionPane.ERROR_MESSAGE);
    }
}

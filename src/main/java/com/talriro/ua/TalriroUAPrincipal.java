package com.talriro.ua;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * Class <code> TalriroUAPrincipal </code> implements the
 * <code> java.security.Principal </code> interface.
 * It's name is an User.
 *
 *
 * @see java.security.Principal
 */
public class TalriroUAPrincipal implements Principal, Serializable {

    static final long serialVersionUID = 2047543200471294566L;

    /**
     * Prefix for the principal.
     */
    private static String CAMLINEUAPRINCIPAL = "CAMUA: ";

    /**
     * Internal name for the logged on user.
     */
    private String name;

    /** The user name without prefix. */
    private String userName;

    /**
     * Internal user permission matrix for the logged on user.
     */
    private Hashtable<String, Hashtable<Long, Hashtable<String, Boolean>>> userPermissionMatrix = null;
	

    /**
     * Initialize this <code> TalriroUAPrincipal with the specified user
     * name and the associate user permission matrix</code>.
     *
     * @param name the name for this principal.
     * @param userPermissionMatrix the corresponding permissionMatrix.
     *
     * @exception <code>NullPointerException</code> if the name is <code>null</code>.
     */
    public TalriroUAPrincipal(final String name,
	                          final Hashtable<String, Hashtable<Long, Hashtable<String, Boolean>>> userPermissionMatrix) {
	    if (name == null) {
	        throw new NullPointerException("illegal null input");
	    }
        this.name = CAMLINEUAPRINCIPAL + name;
        this.userName = name;
        this.userPermissionMatrix = userPermissionMatrix;
    }

    /**
     * Get the <code> TalriroUAPrincipal</code> - the user name
     * associated with the Principal.
     *
     * @return name the name for this principal.
     */
    public String getName() {
	    return name;
    }

    /**
     * Return the string representation of the <code> TalriroUAPrincipal</code>.
     *
     * @return a string representation of the TalriroUAPrincipal.
     */
    public String toString() {
        return ("TalriroUAPrincipal:  " + name);
    }

    /**
    * Compares the specified Object with this <code> TalriroUAPrincipal</code>
    * for equality. Returns true if the given object is also
    * a <code>TalriroUAPrincipal</code> and the two TalriroUAPrincipal
    * have the same username. If the given Object is null, false
    * is returned.
    *
    * @param o Object to be compared for equality with this <code>
    * TalriroUAPrincipal</code>.
    *
    * @return true if the specified Object is equal to this <code>
    * TalriroUAPrincipal</code>.
    */
    public boolean equals(final java.lang.Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof TalriroUAPrincipal)) {
            return false;
        }
        final TalriroUAPrincipal that = (TalriroUAPrincipal) o;

        if (getName().equals(that.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Return a hash code for this <code> TalriroUAPrincipal</code>.
     *
     * @return a hash code for this <code> TalriroUAPrincipal</code>.
     */
    public int hashCode() {
        return ((name == null) ? 0 : name.hashCode());
    }

    /**
     * Get the user name associated with the Principal in plain text.
     *
     * @return userName the user name for this principal.
     */
    public String getUserName() {
        return this.userName;
    }

}

package com.talriro.ua;

import java.util.Objects;

/**
 * Capsulates a user object
 */
public class User implements Cloneable {
	/**
	 * Marker String that can be used in place of a user name
	 */
	public static final String DEFAULT_USER = "DEFAULT_USER";

	/**
	 * The user name
	 */
	private String loginName;
	/**
	 * The user's password
	 */
	private String password;

	/**
	 * Creates a new user without a password.
	 * @param userName the login name of the new user.
	 */
	public User(String userName) {
		// The password stays null. UA2LoginModule uses this form for the login call, where the
		// password travels separately.
		this(userName, null);
	}

	/**
	 * Creates a new user with the specified login name and password.
	 * @param pUserName the login name of the new user.
	 * @param pPassword the password of the new user
	 */
	public User(String pUserName, String pPassword) {
		loginName=pUserName;
		password=pPassword;
	}

	/**
	 * Creates a new user as a copy of the given user.
	 * @param aUser a user to be copied into the new User
	 * @throws java.lang.IllegalArgumentException if aUser is null
	 */
	public User(User aUser) {
		// Copies both the login name and the password.
		if (aUser==null)
			throw new IllegalArgumentException("Expected aUser not null. Found null!");
		loginName=aUser.getLoginName();
		password=aUser.getPassword();
	}

	/**
	 * Returns the login name of the user.
	 * @return login name of the user
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * Returns the password of the user
	 * @return password of the user
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Indicates that another object is equal to this user (in terms of the
	 * Java contracts of {@link java.lang.Object#equals(Object)}). Two User
	 * objects are defined to be equal, if their loginNames are equal.
	 */
	@Override
	public boolean equals(Object another) {
		if (another instanceof User) {
			// Equality is by login name only; the password is ignored. A null argument fails
			// instanceof and yields false.
			return Objects.equals(((User)another).getLoginName(), loginName);
		}
		return false;
	}

	/**
	 * Returns a hash code that matches {@link #equals(Object)}: that of the login name.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(loginName);
	}

	/**
	 * Returns a String representation of the object. The loginName is used
	 * as String representation for the object.
	 * @return a String representation of this object (inherited from {@link java.lang.Object#toString()}).
	 */
	@Override
	public String toString() {
		// Returns the raw login name, which may be null.
		return loginName;
	}

    /**
     * Creates a new instance of this class that is a duplicate of this object.
     *
     * @return a new instance of this class.
     * @throws CloneNotSupportedException if the object cannot be cloned.
     */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Built through the constructor, so CloneNotSupportedException is never thrown here.
		return new User(this.getLoginName(), this.getPassword());
	}
}

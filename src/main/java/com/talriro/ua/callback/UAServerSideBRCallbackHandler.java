/*
 * Answers JAAS name and password callbacks with the fixed credentials passed to the constructor,
 * so a login context can run its modules without asking anyone; any other kind of callback stops
 * the handling with UnsupportedCallbackException.
 */
package com.talriro.ua.callback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers the login modules' name and password
 * questions with the credentials it was given, without asking a user.
 */
public class UAServerSideBRCallbackHandler implements CallbackHandler {

    private String userName;
    private char[] password;

    public UAServerSideBRCallbackHandler(String userName, char[] password) {
        this.userName = userName;
        // The array reference is kept as passed, so later changes the caller makes to that array
        // are what the password callback receives.
        this.password = password;
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(userName);
            }
            else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password);
            }
            else {
                // Callbacks earlier in the array have already been answered by the time this is
                // thrown.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}

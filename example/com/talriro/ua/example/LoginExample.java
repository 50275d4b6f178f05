package com.talriro.ua.example;

import com.talriro.ua.CapsUserPermissionManager;
import com.talriro.ua.Division;
import com.talriro.ua.MultiServerProperties;
import com.talriro.ua.Permission;
import com.talriro.ua.PermissionObject;
import com.talriro.ua.UserPermissionManager;

import java.awt.Image;

/**
 * Example: shows the library's login dialog against the UA server stand-in (or, given a
 * multi-server properties file, against the server chosen in the dialog), then prints what the
 * login loaded and logs out.
 */
public class LoginExample {

    public static void main(String[] args) throws Exception {
        CapsUserPermissionManager cupm = args.length > 0
            ? new CapsUserPermissionManager(new MultiServerProperties(args[0]))
            : new CapsUserPermissionManager("localhost", (short) 4711);
        cupm.setLoginFailAction(UserPermissionManager.RETURN_FALSE);

        if (!cupm.login((Image) null, "UA login example")) {
            System.out.println("Login cancelled.");
            System.exit(1);
        }
        Division division = cupm.getDefaultDivision();
        System.out.println("Current user:     " + cupm.getCurrentUser());
        System.out.println("Default division: " + division);
        System.out.println("Divisions:        " + cupm.getAllDivisions());
        System.out.println("May write Orders in " + division + ": "
            + cupm.isPermitted(new PermissionObject("Orders", null), division, new Permission("Write")));
        cupm.logout();
        System.out.println("Logged out.");
        System.exit(0);
    }
}

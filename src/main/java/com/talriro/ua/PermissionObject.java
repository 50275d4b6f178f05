/*
 * Pairs an id with its permissions, keeping the given array reference and returning that same
 * reference from getPermissions().
 */
package com.talriro.ua;

/**
 * A permission object.
 */
public class PermissionObject {

    private String id;
    private Permission[] permissions;

    public PermissionObject(String id, Permission[] permissions) {
        this.id = id;
        this.permissions = permissions;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public String getId() {
        return id;
    }

}

package com.talriro.ua;

/**
 * Basic interface for objects which have an owner
 * and belong to a division.
 */
public interface IOwnedObject {
	/** Returns the object's owner.
	 * @return the owner
	 */
    User getOwner();
    
    /** Sets the object's owner.
     * @param owner the owner to set
     */
    void setOwner(User owner);
    
    /** Returns the division of this object.
     * @return the division
     */
    Division getDivision();
    
    /** Sets the division of this object.
     * @param div the division to set
     */
    void setDivision(Division div);
    
    /** Returns the <code>PermissionObject</code> that represents this 
     * object.
     * @return the <code>PermissionObject</code> of this object
     */
    PermissionObject getPermissionObject();
}

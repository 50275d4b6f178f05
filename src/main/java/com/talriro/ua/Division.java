package com.talriro.ua;

import java.io.Serializable;

/**
 * <p>Title: Division </p>
 * <p>Description:
 * the goal of this class is to represent a "Division"-Object
 * each object defined by an ID and a Name.<br>
 * Not all clients use all of these information (ID and Name).
 * Some use and need the ID, others use and need the name.<br>
 * The semantic of the division depends on the relation between the system
 * and the "external business".</p>
 *
 */
public class Division
   implements java.lang.Cloneable, Serializable {


   /**
	 * default serial UID
	 */
	static final long serialVersionUID = 5639227330685324622L;
	/**
    *  reserved object
    */
   public final static Division NO_DIVISION = new Division(-1, "No Division");
   public final static String DEFAULT_DIVISION = "DEFAULT_DIVISION";

   /**
    *  division name.
    */
   private String name;
   /**
    *  division id.
    */
   private long id;

   // ########################################################
   // public instance methods


   // --------------------------------------------------------
   // Constructors and initialization

   /**
    *  create a new instance of the class,
    *  using the specified ID and Name as initial values.
    *
    *@param  pId    the division identifier.
    *@param  pName  the division name.
    */
   public Division(long pId, String pName) {
      this.name = pName;
      this.id = pId;
   }

   /**
    *  copy constructor.
    *
    *@param  aDivision  the specified division.
    */
   public Division(Division aDivision) {
      if (aDivision == null) {
         throw new IllegalArgumentException("Expected aDivision not null. Found null!");
      }
      this.id = aDivision.getId();
      this.name = aDivision.getName();
   }


   // --------------------------------------------------------
   // Getters and Setters

   /**
    *  this getter method returns the ID
    *  of the <code>Division</code>-Object.
    *
    *@return    division id.
    */
   public long getId() {
      return this.id;
   }

   /**
    *  this getter method returns the (external) name
    *  of the <code>Division</code>-Object.
    *
    *@return    division name.
    */
   public String getName() {
      return this.name;
   }

   /**
    *  Get the string representation of the <code>Division</code> object.
    *
    *@return    The string representation.
    */
   public String toString() {
      return this.name;
   }


   public boolean equals(Object another) {
      if ((another instanceof Division) &&
          (((Division) another).getId() == getId())) {
         return true;
      }
      return false;
   }

   // consistent with equals, which compares the id only
   public int hashCode() {
      return (int) (id ^ (id >>> 32));
   }

   public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
      return new Division(getId(), getName());
   }


}

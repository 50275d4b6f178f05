/*
 * Holds the result arrays of a user query as holders: a user count plus parallel sequences of
 * login names, passwords, descriptions, editor names and a long value per user, each unwrapped by
 * its getter.
 */
package com.talriro.ua;

import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;

import org.omg.CORBA.ShortHolder;

class Output_a_usr 
{
	public ShortHolder count_user  = null;			// INTEGER --(*)
	public string_sequenceHolder   login_name  = null; // STRING --(*)
	public string_sequenceHolder   password    = null; // STRING --(*)
	public string_sequenceHolder   description = null; // STRING --(*)
	public string_sequenceHolder   user_name_edit  = null;  // STRING --(*)
	public long_sequenceHolder     dat   = null;        // LONG --(*)

	public Output_a_usr()
	{
		count_user  = null;
		login_name  = null;
		password    = null;
		description = null;
		user_name_edit  = null;
		dat   = null;
	}

	/**
	 * The constructor leaves every holder null, so each getter throws NullPointerException until
	 * its holder has been assigned.
	 */
	public short get_count_user	                  () {return count_user.value;}   
	public String[] get_login_name            () {return login_name.value;}   
	public String[] get_password              () {return password.value;}   
    public String[] get_description           () {return description.value;}   
    public String[] get_user_name_edit        () {return user_name_edit.value;}   
	public int[] get_dat                      () {return dat.value;}
}

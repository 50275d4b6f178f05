/*
 * Groups the data of a user-administration request: an action string and the requesting login
 * credentials, plus holders for a user count and parallel per-user sequences of account details
 * and password-policy state. Every holder is created empty along with the object, so code filling
 * or reading them finds a holder object rather than null.
 */
package com.talriro.ua;

import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;

import org.omg.CORBA.ShortHolder;

class Request_a_usr3 
{
	String                    st_action	  = new String();	
	ShortHolder               count_user  = new ShortHolder();		
	String                    std_password= new String();
    String                    std_login_name= new String();  
	string_sequenceHolder     login_name  = new string_sequenceHolder();
	string_sequenceHolder     password    = new string_sequenceHolder();
	string_sequenceHolder     description = new string_sequenceHolder();
	string_sequenceHolder     user_name_edit  = new string_sequenceHolder();
	long_sequenceHolder       dat   = new long_sequenceHolder();
    long_sequenceHolder       default_division = new long_sequenceHolder();		
    string_sequenceHolder     email = new string_sequenceHolder();
	string_sequenceHolder     phone_number = new string_sequenceHolder();
	string_sequenceHolder     first_name = new string_sequenceHolder();
	string_sequenceHolder     last_name = new string_sequenceHolder();
    // password policy
    long_sequenceHolder       p_id = new long_sequenceHolder();
    long_sequenceHolder       p_expires = new long_sequenceHolder(); 
    string_sequenceHolder 	  acc_disabled = new string_sequenceHolder(); 	
    string_sequenceHolder     p_chg_next_login = new string_sequenceHolder();
    long_sequenceHolder       last_login = new long_sequenceHolder();               
    
/**
 * Set only by the constructor from its argument; nothing here checks it for null.
 */
UserPermissionManager upm;
	
	Request_a_usr3(UserPermissionManager aUpm) {
		this.upm = aUpm;
	}
}

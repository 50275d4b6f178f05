/*
 * Holds the inputs of a login request and a holder for the returned user status; the division id
 * and the status start at -999 rather than zero.
 */
package com.talriro.ua;

import org.omg.CORBA.ShortHolder;

class Request_i_flogin 
{
	 public String login_name = null; // STRING
	 public String password   = null; // STRING
	 public String object_id  = null; // STRING
	 public long   division_id    = -999;
	 public String symbol = null;
	 
	 public ShortHolder status_of_user = new ShortHolder((short) -999);

	 public Request_i_flogin() {}
}

/*
 * Holds a login request's inputs (login name, password, application name) and holders for its
 * results: counts, user status, default division, and sequences of object ids, per-object division
 * counts, division ids, symbol counts and symbols.
 */
package com.talriro.ua;

import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.short_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.StringHolder;

class Request_i_login3
{
	public StringHolder login_name = new StringHolder(null);  // STRING
	public String   password    = null;  // STRING
	public String	application_name = null; //STRING
	/**
	 * Scalar result holders start at -999 and sequence holders wrap empty arrays, so reading a
	 * result before it is filled gives these values instead of a NullPointerException.
	 */
	public ShortHolder              count_permobj 	= new ShortHolder((short) -999); // INTEGER
	public ShortHolder              count_division_tot = new ShortHolder((short) -999); // INTEGER
	public ShortHolder				count_symbol_tot = new ShortHolder((short) -999); // INTEGER
	public ShortHolder              status_of_user	= new ShortHolder((short) -999); // INTEGER
	public IntHolder                default_division= new IntHolder(-999); // LONG
    public string_sequenceHolder     object_id      	= new string_sequenceHolder(new String[] {});   // STRING --(*)
	public short_sequenceHolder     count_division 	= new short_sequenceHolder(new short[] {});     // INTEGER --(*)
	public long_sequenceHolder      division_id       = new long_sequenceHolder(new int[] {});        // LONG --(*)
	public short_sequenceHolder		count_symbol	= new short_sequenceHolder(new short[] {}); // INTEGER --(*)
	public string_sequenceHolder symbol = new string_sequenceHolder(new String[] {}); // STRING --(*)

	public Request_i_login3() {}
}

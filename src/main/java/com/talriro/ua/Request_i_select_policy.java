/*
 * Carries the requesting login credentials and the holders for a password-policy query result: a
 * record count and one sequence per policy attribute, such as id, name, minimum length and the
 * character-class flags.
 */
package com.talriro.ua;

import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;

import org.omg.CORBA.IntHolder;

/**
 * This class is package private and is used to hold various sequence holders
 * which represent the exchanged stuff during the selection of password
 * policies.
 * 
 */
class Request_i_select_policy {
    /**
     * Set only by the constructor. The holder fields below are initialized before the constructor
     * body runs, so none of them is null once the object exists.
     */
    UserPermissionManager upm;

    Request_i_select_policy(UserPermissionManager aUpm) {
	this.upm = aUpm;
    }

    IntHolder recnum_long = new IntHolder();
    String std_password = new String();
    String std_login_name = new String();
    long_sequenceHolder p_id = new long_sequenceHolder();
    string_sequenceHolder p_name = new string_sequenceHolder();
    long_sequenceHolder p_exp_num_d = new long_sequenceHolder();
    long_sequenceHolder p_exp_rem_num_d = new long_sequenceHolder();
    long_sequenceHolder p_exp_force_chg = new long_sequenceHolder();
    long_sequenceHolder min_p_length = new long_sequenceHolder();
    string_sequenceHolder p_cont_digit = new string_sequenceHolder();
    string_sequenceHolder p_cont_up_low = new string_sequenceHolder();
    string_sequenceHolder p_cont_spec_char = new string_sequenceHolder();
    string_sequenceHolder p_not_in_dict = new string_sequenceHolder();
    long_sequenceHolder p_different = new long_sequenceHolder();
    long_sequenceHolder p_failure = new long_sequenceHolder();
}

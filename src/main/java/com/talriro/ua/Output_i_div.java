/*
 * Holds a division query result: a count and parallel sequences of division ids and names, each
 * wrapped in a holder and unwrapped by its getter.
 */
package com.talriro.ua;

import com.talriro.caps.types.long_sequenceHolder;
import com.talriro.caps.types.string_sequenceHolder;

import org.omg.CORBA.ShortHolder;

class Output_i_div   {
	 ShortHolder count_division;
	 long_sequenceHolder division_id;
	 string_sequenceHolder division_name;
	
	public Output_i_div() {

		count_division = null;
		division_id = null;
		division_name = null;
	}
	
	public short get_count_division() { 
		return count_division.value;
		
	}


	
	public int[] get_division_id() {
		
		return division_id.value;
	}

	
	public String[] get_division_name() {
		return division_name.value;
	}
}

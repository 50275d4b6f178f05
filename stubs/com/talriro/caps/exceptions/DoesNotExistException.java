// Stand-in for the maker's CORBA user exception of the same name, which no registry serves.
package com.talriro.caps.exceptions;

import org.omg.CORBA.UserException;

public class DoesNotExistException extends UserException {

    public short errcod;
    public short aplerr;
    public String[] aptext;
}

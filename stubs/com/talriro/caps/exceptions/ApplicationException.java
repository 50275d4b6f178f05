// Stand-in for the maker's CORBA user exception of the same name, which no registry serves.
package com.talriro.caps.exceptions;

import org.omg.CORBA.UserException;

public class ApplicationException extends UserException {

    public short errcod;
    public short aplerr;
    public short errlvl;
    public String[] aptext;

    public ApplicationException(short errcod, short aplerr, short errlvl, String[] aptext) {
        super(aptext != null && aptext.length > 0 ? aptext[0] : null);
        this.errcod = errcod;
        this.aplerr = aplerr;
        this.errlvl = errlvl;
        this.aptext = aptext;
    }
}

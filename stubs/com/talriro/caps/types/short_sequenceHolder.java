// Stand-in for the maker's CORBA sequence holder of the same name, which no registry serves.
package com.talriro.caps.types;

public final class short_sequenceHolder {

    public short[] value;

    public short_sequenceHolder() {
    }

    public short_sequenceHolder(short[] value) {
        this.value = value;
    }
}

// Stand-in for the maker's CORBA sequence holder of the same name, which no registry serves.
package com.talriro.caps.types;

public final class long_sequenceHolder {

    public int[] value;

    public long_sequenceHolder() {
    }

    public long_sequenceHolder(int[] value) {
        this.value = value;
    }
}

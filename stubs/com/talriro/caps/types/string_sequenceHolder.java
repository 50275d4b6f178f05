// Stand-in for the maker's CORBA sequence holder of the same name, which no registry serves.
package com.talriro.caps.types;

public final class string_sequenceHolder {

    public String[] value;

    public string_sequenceHolder() {
    }

    public string_sequenceHolder(String[] value) {
        this.value = value;
    }
}

/*
 * Base that holds a public name; isEmpty treats a null or zero-length name as empty.
 */
package com.solviren.android.common.model;

public class BaseAddressData {
    public String name;

    BaseAddressData() {

    }

    BaseAddressData(BaseAddressData other) {
        this.name = other.name;
    }

    public boolean isEmpty() {
        return this.name == null || this.name.length()==0;
    }
}

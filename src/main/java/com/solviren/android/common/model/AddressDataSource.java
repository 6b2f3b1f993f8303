/*
 * Pairs a source id with a vendor id; the copy constructor copies both fields.
 */
package com.solviren.android.common.model;

public class AddressDataSource {
    public String id;
    public String vendor;

    public AddressDataSource() {
    }

    public AddressDataSource(AddressDataSource other) {
        this.id = other.id;
        this.vendor = other.vendor;
    }
}

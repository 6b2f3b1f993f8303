/*
 * Immutable postal address made of five parts, each stored as an empty string when passed null so
 * no getter returns null. The copy constructor and emptyIfNull let callers pass a null address and
 * get a copy of the shared empty address, and toAddress converts the value into the common Address
 * type field by field.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.util.StringUtils;

public class AddressModel extends AbstractModel {

    /**
     * Shared empty instance; all its fields are empty strings because the main constructor maps
     * each null argument to "".
     */
    public static final AddressModel EMPTY_ADDRESS = new AddressModel(null, null, null, null, null);
    private final String mStreetAddress;
    private final String mAddressLocality;
    private final String mAddressRegion;
    private final String mPostalCode;
    private final String mAddressCountry;

    /**
     * A null source is replaced by EMPTY_ADDRESS before each getter call, so new
     * AddressModel(null) yields an address of five empty strings instead of throwing.
     */
    public AddressModel(AddressModel addressModel) {
        this(emptyIfNull(addressModel).getStreetAddress(),
                emptyIfNull(addressModel).getAddressLocality(),
                emptyIfNull(addressModel).getAddressRegion(),
                emptyIfNull(addressModel).getPostalCode(),
                emptyIfNull(addressModel).getAddressCountry());
    }

    public AddressModel(String streetAddress, String addressLocality, String addressRegion, String postalCode, String addressCountry) {
        mStreetAddress = StringUtils.emptyIfNull(streetAddress);
        mAddressLocality = StringUtils.emptyIfNull(addressLocality);
        mAddressRegion = StringUtils.emptyIfNull(addressRegion);
        mPostalCode = StringUtils.emptyIfNull(postalCode);
        mAddressCountry = StringUtils.emptyIfNull(addressCountry);
    }

    public static AddressModel emptyIfNull(AddressModel addressModel) {
        return addressModel != null ? addressModel : EMPTY_ADDRESS;
    }

    public String getAddressCountry() {
        return mAddressCountry;
    }

    public String getAddressLocality() {
        return mAddressLocality;
    }

    public String getAddressRegion() {
        return mAddressRegion;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    /**
     * Builds a new Address on each call and copies every stored part into it, so changes to the
     * returned object do not reach this model.
     */
    public Address toAddress() {
        final Address address = new Address();
        address.country = mAddressCountry;
        address.locality = mAddressLocality;
        address.region = mAddressRegion;
        address.postalCode = mPostalCode;
        address.street = mStreetAddress;
        return address;
    }

}

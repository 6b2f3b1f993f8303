/*
 * Immutable named place with an id, an address, coordinates and a string id; its validity depends
 * only on its coordinates. The constructor copies the address and coordinates and replaces a null
 * name, id string, address or coordinates with empty values, so the getters do not return null.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.util.StringUtils;

public class PlaceModel extends AbstractModel {

    public static final PlaceModel EMPTY_PLACE = new PlaceModel(0, null, null, null, null);
    private final int mId;
    private final String mName;
    private final AddressModel mAddress;
    private final LatLng mGeo;
    private final String mMqId;


    public PlaceModel(final int id, final String name, final AddressModel address, final LatLng geo, final String mqId) {
        mId = id;
        mName = StringUtils.emptyIfNull(name);
        mAddress = new AddressModel(address);
        // A null geo shares the LatLng.EMPTY_LAT_LNG instance instead of copying it; a non-null
        // geo is copied.
        mGeo = geo != null ? new LatLng(geo) : LatLng.EMPTY_LAT_LNG;
        mMqId = StringUtils.emptyIfNull(mqId);
    }

    public PlaceModel(final PlaceModel placeModel) {
        this(emptyIfNull(placeModel).getId(),
                emptyIfNull(placeModel).getName(),
                emptyIfNull(placeModel).getAddress(),
                emptyIfNull(placeModel).getGeo(),
                emptyIfNull(placeModel).getMqId());
    }

    public static PlaceModel emptyIfNull(PlaceModel placeModel) {
        return placeModel != null ? placeModel : EMPTY_PLACE;
    }

    public AddressModel getAddress() {
        return mAddress;
    }

    public LatLng getGeo() {
        return mGeo;
    }

    public int getId() {
        return mId;
    }

    public String getMqId() {
        return mMqId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Name and address play no part: a place is valid exactly when its LatLng reports valid.
     */
    public boolean isValid() {
        return mGeo.isValid();
    }

}

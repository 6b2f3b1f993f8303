/*
 * Compares, measures and edits Address objects. addressesAreEquivalent tries identical idQuery
 * values first, then requires every component check to pass, where county, country and name checks
 * let a blank or missing side match and postal codes accept a ZIP+4 extension. Other helpers bound
 * geoPoints in a box, name addresses from coordinates, convert ratings to stars and map
 * favorite-type strings to enum values.
 */
package com.solviren.android.common.util;

import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.BoundingBox;
import com.solviren.android.common.model.LatLng;

import java.util.Iterator;
import java.util.List;

/**
 * Utilities for dealing with Address objects.
 */
public class AddressUtils {

    /**
     * Checks whether or not two addresses are equivalent. This will
     * compare the idQuery values if present, otherwise compare the
     * individual address components.
     */
    public static boolean addressesAreEquivalent(Address addr1, Address addr2) {
        // Both addresses must be non-null. A matching non-blank idQuery decides at once; otherwise
        // the components below are compared.
        boolean equivalent = false;

        // First check this address and the previous to see if it is
        // an identical query and return true if so...
        if (StringUtils.isNotBlank(addr1.getIdQuery())
                && addr1.getIdQuery().equals(addr2.getIdQuery())) {
            equivalent = true;

        } else if (StringUtils.equals(addr1.street, addr2.street)
                && StringUtils.equals(addr1.locality, addr2.locality)
                && countiesAreEquivalent(addr1.county, addr2.county)
                && StringUtils.equals(addr1.region, addr2.region)
                && countriesAreEquivalent(addr1.country, addr2.country)
                && postalCodesAreEquivalent(addr1.postalCode, addr2.postalCode)
                && namesAreEquivalent(addr1, addr2)) {
            equivalent = true;
        }

        return equivalent;
    }

    public static BoundingBox calculateBoundingBox(List<Address> addresses) {

        float minLat, maxLat, minLng, maxLng;

        // A null or empty list yields a box of zeros at 0, 0. Every address must have a non-null
        // geoPoint.
        if (addresses != null && addresses.size() > 0) {
            Address firstAddress = addresses.get(0);

            // Seed the search algorithm with the first address.
            minLat = maxLat = firstAddress.geoPoint.lat;
            minLng = maxLng = firstAddress.geoPoint.lng;

            // For each address, check each lat and lng value against
            // the current min and max values, and adjust as necessary.

            for (Address address : addresses) {
                LatLng latLng = address.geoPoint;

                // Latitude search:
                if (latLng.lat > maxLat) {
                    maxLat = latLng.lat;

                } else if (latLng.lat < minLat) {
                    minLat = latLng.lat;
                }

                // Longitude search:
                if (latLng.lng < minLng) {
                    minLng = latLng.lng;

                } else if (latLng.lng > maxLng) {
                    maxLng = latLng.lng;
                }
            }

        } else {
            // No addresses to search, so every bound is zero.
            minLat = maxLat = minLng = maxLng = 0.0f;
        }

        // Upper-left is the northernmost latitude with the westernmost longitude. Example: points
        // 40, -75 and 41, -74 give ul 41, -75 and lr 40, -74.
        LatLng ul = new LatLng(maxLat, minLng);
        LatLng lr = new LatLng(minLat, maxLng);

        return new BoundingBox(ul, lr);
    }

    public static boolean countiesAreEquivalent(String county1, String county2) {
        // A blank county on either side matches anything; otherwise an exact match, or one name
        // plus the County suffix, is required, so Lancaster matches Lancaster County.
        boolean equivalent = StringUtils.equals(county1, county2) ||
                StringUtils.isBlank(county1) || StringUtils.isBlank(county2);
             if (!equivalent && (county1 != null && county2 != null)) {
                equivalent = StringUtils.equals(county1 + " County", county2) ||
                StringUtils.equals(county2 + " County", county1);
             }
        return equivalent;
    }

    public static boolean countriesAreEquivalent(String country1, String country2) {
        return StringUtils.equals(country1, country2)
                || StringUtils.isBlank(country1) || StringUtils.isBlank(country2);
    }

    private static String createNameFromLatLng(Address address) {
        // String.format uses the default locale and three decimals, so 40.12345, -75.5 becomes
        // 40.123, -75.500 in an English locale.
        return String.format("%.3f, %.3f", address.geoPoint.lat, address.geoPoint.lng);
    }

    public static AddressData getAddressData(Address address) {
        AddressData addressData = null;
        if (hasAddressData(address)) {
            addressData = (AddressData) address.data;
        }
        return addressData;
    }

    public static String getAddressNameFromLatLng(Address address) {
        String result = null;
        if (address != null && address.geoPoint != null) {
            result = createNameFromLatLng(address);
        }
        return result;
    }

    /**
     * Converts a rating (0.0-10.0) to a star rating (0.0-5.0)
     *
     * @param rating rating from 0.0 to 10.0
     * @return star rating
     */
    public static float getStarRating(double rating) {
        // Clamps to 0..10, rounds to the nearest whole number, then halves, giving half-star
        // steps: 7.4 becomes 7 and then 3.5, and 12 becomes 5.0.
        return ((float)Math.round(Math.min(10, Math.max(0, rating))) / 2.0f);
    }

    public static boolean hasAddressData(Address address) {
        return address != null && address.data instanceof AddressData;
    }

    public static boolean isInternational(List<Address> addresses) {
        boolean inter = false;
        if (addresses != null) {
            // Stops at the first international address; a null or empty list gives false. Elements
            // must be non-null.
            for (Address addy : addresses) {
                if (addy.isInternational()) {
                    inter = true;
                    break;
                }
            }
        }
        return inter;
    }

    public static boolean isSubPostalCodeOf(String zipOriginal, String zipPlus4) {
        // Expects a five-character code and a ten-character ZIP+4 form such as 12345 and
        // 12345-6789; only the lengths and the prefix are checked. Both arguments must be
        // non-null.
        return zipOriginal.length() == 5 &&
                zipPlus4.length() == 10 &&
                zipPlus4.startsWith(zipOriginal);
    }

    public static Address makeAddressFromLatLng(LatLng geoPoint) {
        Address address = new Address();
        address.geoPoint = geoPoint;
        address.geoQuality = Address.GeoQuality.ZIP;
        return address;
    }

    public static boolean namesAreEquivalent(Address addr1, Address addr2) {
        boolean equivalent = true;
        // A missing name on either side never blocks equivalence; two present names must be equal
        // exactly, case included.
        if (!addr1.hasName() || !addr2.hasName()) {
            equivalent = true;
        } else if (addr1.hasName() && addr2.hasName()) {
            equivalent = addr1.data.name.equals(addr2.data.name);
        }
        return equivalent;
    }

    public static boolean postalCodesAreEquivalent(String postalCode1, String postalCode2) {
        // Unlike the county and country checks, blank codes get no leniency here; 12345 and
        // 12345-6789 match in either order.
        return StringUtils.equals(postalCode1, postalCode2) || (postalCode1 != null && postalCode2 != null
                && (isSubPostalCodeOf(postalCode1, postalCode2)
                || isSubPostalCodeOf(postalCode2, postalCode1)));
    }

    public static boolean searchForDuplicateRegion(List<Address> addressesToSearch) {
        boolean mixedRegions = false;
        if (addressesToSearch != null) {
            int numAddressesToCheck = addressesToSearch.size();
            // Despite the flag name, true means two addresses share a non-null region, as PA, NY,
            // PA do at indexes 0 and 2.
            for (int i = 0; i < numAddressesToCheck - 1 && !mixedRegions; i++) {
                Address first = addressesToSearch.get(i);
                for (int j = i + 1; j < numAddressesToCheck; j++) {
                    Address second = addressesToSearch.get(j);
                    mixedRegions = mixedRegions || (first.region != null && first.region.equals(second.region));
                }
            }
        }
        return mixedRegions;
    }

    public static void setAddressName(Address address, String name) {
        if (address != null) {
            // Creates AddressData when none exists so the name has somewhere to go; existing data
            // is kept and only its name changes.
            if (address.data == null) {
                address.data = new AddressData();
            }
            address.data.name = name;
        }
    }

    public static void setAddressNameFromLatLng(Address address) {
        if (address != null && address.geoPoint != null) {
            setAddressName(address, createNameFromLatLng(address));
        }
    }

    /**
     * Translates the string version of the favorite type into an Address.FavoriteType representation.
     */
    public static Address.FavoriteType translateFavoriteType(String favoriteType) {
        Address.FavoriteType translated = Address.FavoriteType.NONE;
        // Matching is exact and case-sensitive; any other value gives NONE, and the argument must
        // be non-null.
        if (favoriteType.equals("FAVORITE")) {
            translated = Address.FavoriteType.FAVORITE;

        } else if (favoriteType.equals("HOME")) {
            translated = Address.FavoriteType.HOME;

        } else if (favoriteType.equals("WORK")) {
            translated = Address.FavoriteType.WORK;
        }
        return translated;
    }


}

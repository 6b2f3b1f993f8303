/*
 * Holds one address as public fields plus an optional BaseAddressData payload, and derives display
 * text from them. getPrimaryString and getSecondaryString build a headline and a detail line on
 * first use and cache them; the secondary cache is rebuilt when the county option changes, and
 * resetPrimaryAndSecondary clears both after fields are edited. Geo quality is set either from
 * which fields are filled or from a geocoder code string. An id or gas price lives only in the
 * AddressData subtype, which setId creates on demand. The nested comparator orders addresses by
 * distance from a fixed point.
 */
package com.solviren.android.common.model;

import com.solviren.android.common.util.StringUtils;

import java.util.Comparator;

/**
 * Encapsulation of an Address.
 * 
 */
public class Address implements Cloneable {

  /**
   * Orders addresses by planar distance of their geoPoint from the point given at construction,
   * nearest first; both addresses need a non-null geoPoint.
   */
  public static class AddressProximityComparator implements Comparator {

    private float mLat;
    private float mLng;

    public AddressProximityComparator(float lat, float lng) {
      mLat = lat;
      mLng = lng;
    }

    /**
     * Squared distances sort in the same order as true distances, so no square root is taken.
     * Example: point (0,0), addresses at (3,4) and (1,1) give 25 and 2, so the second sorts first.
     */
    private float distanceSquared(float x1, float y1, float x2, float y2) {
      float x = (x1 - x2);
      float y = (y1 - y2);
      return x * x + y * y;
    }

    public int compare(Address a1, Address a2) {
      float a1d = distanceSquared(a1.geoPoint.lat, a1.geoPoint.lng, mLat, mLng);
      float a2d = distanceSquared(a2.geoPoint.lat, a2.geoPoint.lng, mLat, mLng);
      // Equal squared distances return 0; a larger distance sorts after.
      return (a1d == a2d) ? 0 : ((a1d > a2d) ? 1 : -1);
    }

    /**
     * Raw Comparator entry point; it casts both arguments, so any element that is not an Address
     * throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
      return compare((Address) o1, (Address) o2);
    }
  }

  /**
   * Enumeration of Geo-Quality values.
   * 
   */
  public enum GeoQuality {
    /**
     * Each constant carries a zoom level; translateGeoQuality matches these exact names.
     */
    UNKNOWN(15),
    SIDEOFSTREET(16),
    ADDRESS(16),
    STREET(15),
    INTERSECTION(15),
    ZIP(13),
    CITY(12),
    COUNTY(9),
    STATE(7),
    COUNTRY(5),
    STREET_NOT_EXACT(17);

    private final int zoomLevel;

    GeoQuality(int zoomLevel) {
      this.zoomLevel = zoomLevel;
    }

    /**
     * Narrows the stored int to a byte; every value here lies between 5 and 17, so nothing is
     * lost.
     */
    public final byte getZoomLevel() {
      return (byte) zoomLevel;
    }
  }

  /**
   * Identifies a HOME, WORK or FAVORITE.
   */
  public enum FavoriteType {

    /** An ordinary address. */
    NONE(1),
    /** A favorite. */
    FAVORITE(2),
    /** A home favorite. */
    HOME(3),
    /** A work favorite. */
    WORK(4);

    /**
     * Numeric code from 1 to 4, returned as a byte by getFavoriteType.
     */
    private final int favoriteType;

    private FavoriteType(int type) {
      favoriteType = type;
    }

    public final byte getFavoriteType() {
      return (byte) favoriteType;
    }
  }

  /**
   * Carries the name and, in the AddressData subtype, the id and gas price data; null means none,
   * which hasName, hasId, isEmpty and equals all handle.
   */
  public BaseAddressData data;

  public String userInput;
  public LatLng geoPoint;
  public String sideOfStreet;
  public String street;
  public String locality;
  public String region;
  public String county;
  public String postalCode;
  public String country;
  private String phone;

  /**
   * Defaults to UNKNOWN, but reset sets it to null.
   */
  public GeoQuality geoQuality = GeoQuality.UNKNOWN;
  public String type;
  public String mapUrl;

  public LatLng displayGeoPoint;

  // Cached primary and secondary text.
  private String primaryString;
  private String secondaryString;
  // Used to determine if secondaryString needs to be rebuilt with county.
  private boolean showingCounty;

  /**
   * Set only by setNotExact and setNonNavigable for specific codes; neither method clears them,
   * and reset returns both to false.
   */
  private boolean notExact;
  private boolean nonNavigable;

  public boolean detailsLoaded;

  /**
   * -1 by default; the copy constructor carries it over and reset leaves it alone.
   */
  public int leg = -1;

  public FavoriteType favType = FavoriteType.NONE;

  private static final String HOME_DISPLAY = "Home";
  private static final String WORK_DISPLAY = "Work";

  public Address() {
    this.showingCounty = false;
    this.detailsLoaded = false;
  }

  /**
   * Copy constructor.
   * 
   * @param copyFromAddress
   *          the address to copy from
   */
  public Address(Address copyFromAddress) {
    // The copy gets new LatLng objects for geoPoint and displayGeoPoint, so it shares neither with
    // the source; strings, enums, flags and the cached display text are carried over as they are.
    this.showingCounty = false;
    this.detailsLoaded = false;
    this.userInput = copyFromAddress.userInput;
    this.geoPoint = (copyFromAddress.geoPoint == null) ? null : new LatLng(copyFromAddress.geoPoint);
    this.sideOfStreet = copyFromAddress.sideOfStreet;
    this.street = copyFromAddress.street;
    this.locality = copyFromAddress.locality;
    this.region = copyFromAddress.region;
    this.county = copyFromAddress.county;
    this.postalCode = copyFromAddress.postalCode;
    this.country = copyFromAddress.country;
    this.phone = copyFromAddress.phone;
    this.geoQuality = copyFromAddress.geoQuality;
    this.type = copyFromAddress.type;
    this.mapUrl = copyFromAddress.mapUrl;
    this.displayGeoPoint = (copyFromAddress.displayGeoPoint != null) ? new LatLng(copyFromAddress.displayGeoPoint)
        : null;
    this.primaryString = copyFromAddress.primaryString;
    this.secondaryString = copyFromAddress.secondaryString;
    this.showingCounty = copyFromAddress.showingCounty;
    this.notExact = copyFromAddress.notExact;
    this.nonNavigable = copyFromAddress.nonNavigable;
    this.detailsLoaded = copyFromAddress.detailsLoaded;
    this.favType = copyFromAddress.favType;
    this.leg = copyFromAddress.leg;

    // data is shared with the source rather than copied, and a null source data becomes a new
    // empty BaseAddressData, so the copy always has data and hasOnlyUserInput is false for it.
    this.data = (copyFromAddress.data == null) ? new BaseAddressData() : copyFromAddress.data;
  }

  /**
   * Picks the first of name, street, locality line, region, postal code, country and user input
   * that is present, in that order; if none is present the result is an empty string. Example:
   * with no name and a blank street but a locality, the locality line from getLocalityString is
   * used.
   */
  private String createPrimaryString() {
    String retVal = "";
    if (hasName()) {
      retVal = data.name;
    } else if (StringUtils.isNotBlank(street)) {
      retVal = street;
    } else if (StringUtils.isNotBlank(locality)) {
      retVal = getLocalityString();
    } else if (StringUtils.isNotBlank(region)) {
      retVal = region;
    } else if (StringUtils.isNotBlank(postalCode)) {
      retVal = postalCode;
    } else if (StringUtils.isNotBlank(country)) {
      retVal = country;
    } else if (StringUtils.isNotBlank(userInput)) {
      retVal = userInput;
    }
    return retVal;
  }

  /**
   * With a name, the full single-line address is used. Otherwise a street gives locality, county
   * when requested, region and postal code. Failing that, a locality gives its county whatever the
   * flag, then region, then a country other than US or CA, and finally county only when requested.
   */
  private String createSecondaryString(boolean showingCounty) {
    String retVal = "";
    if (hasName()) {
      retVal = getAddressAsSingleLine(showingCounty);
    } else {
      StringBuilder sb = new StringBuilder();
      if (StringUtils.isNotBlank(street)) {
        StringUtils.appendIfNotBlank(sb, locality);

        if (showingCounty) {
          StringUtils.appendIfNotBlank(sb, ", ", county);
        }
        StringUtils.appendIfNotBlank(sb, ", ", region);
        StringUtils.appendIfNotBlank(sb, "  ", postalCode);
      } else if (StringUtils.isNotBlank(locality)) {
        StringUtils.appendIfNotBlank(sb, county);
      } else if (StringUtils.isNotBlank(region)) {
        sb.append(region);
      } else if (isInternational()) {
        sb.append(country);
      } else if (showingCounty && StringUtils.isNotBlank(county)) {
        sb.append(county);
      }
      retVal = sb.toString();
    }
    return retVal;
  }

  /**
   * Maps a constant's exact, case-sensitive name such as CITY to the enum; blank or unrecognized
   * text, e.g. "city", falls back to UNKNOWN instead of throwing.
   */
  public static GeoQuality translateGeoQuality(String geoQualityString) {
    GeoQuality retVal = GeoQuality.UNKNOWN;
    if (!StringUtils.isBlank(geoQualityString)) {
      try {
        retVal = GeoQuality.valueOf(geoQualityString);
      } catch (IllegalArgumentException e) {
        // This will happen when the input is not a valid GeoQuality value.
      }
    }
    return retVal;
  }

  @Override
  public Address clone() {
    // super.clone copies every field shallowly, and only geoPoint is then replaced with a new
    // LatLng, so displayGeoPoint and data stay shared with the original.
    Address clone = null;
    try {
      clone = (Address) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    clone.geoPoint = (this.geoPoint == null) ? null : new LatLng(this.geoPoint.lat, this.geoPoint.lng);
    return clone;
  }

  /**
   * Checks only the fields set on this address: each non-null field here must equal the other's,
   * while a null field here is skipped. Example: this country null and other country US still pass
   * that check. geoPoint compares lat and lng by value, and data must be present on both sides or
   * neither, with matching names.
   */
  @Override
  public boolean equals(Object o) {
    boolean equals = false;
    if (null != o) {
      if (o instanceof Address) {
        equals = true;
        Address rhs = (Address) o;

        if (null != this.geoPoint) {
          if ((null == rhs.geoPoint) || (this.geoPoint.lat != rhs.geoPoint.lat)
              || (this.geoPoint.lng != rhs.geoPoint.lng)) {
            equals = false;
          }
        }

        if (null != this.country) {
          if (!this.country.equals(rhs.country)) {
            equals = false;
          }
        }

        if (null != this.county) {
          if (!this.county.equals(rhs.county)) {
            equals = false;
          }
        }
        if (null != this.locality) {
          if (!this.locality.equals(rhs.locality)) {
            equals = false;
          }
        }
        if (null != this.phone) {
          if (!this.phone.equals(rhs.phone)) {
            equals = false;
          }
        }
        if (null != this.postalCode) {
          if (!this.postalCode.equals(rhs.postalCode)) {
            equals = false;
          }
        }
        if (null != this.region) {
          if (!this.region.equals(rhs.region)) {
            equals = false;
          }
        }
        if (null != this.street) {
          if (!this.street.equals(rhs.street)) {
            equals = false;
          }
        }
        if (null != this.type) {
          if (!this.type.equals(rhs.type)) {
            equals = false;
          }
        }
        if (null != this.data) {
          if ((null == rhs.data)) {
            equals = false;
          } else {
            if (((null == this.data.name) && (null != rhs.data.name)) || ((null != this.data.name) && (null == rhs.data.name))) {
              equals = false;
            }
            // When both names are null, data.name.equals throws and the catch leaves the result
            // unchanged, so two null names count as equal.
            try {
              if (!this.data.name.equals(rhs.data.name)) {
                equals = false;
              }
            } catch (Exception e) {
            }
          }
        } else {
          if (null != rhs.data) {
            equals = false;
          }
        }
      }
    }
    return equals;
  }

  public String getAddressAsSingleLine() {
    return getAddressAsSingleLine(false);
  }

  /**
   * Joins street, locality, county when requested, region and postal code; only when all of these
   * add nothing does it fall back to country, then to user input.
   */
  public String getAddressAsSingleLine(boolean appendCounty) {
    StringBuilder sb = new StringBuilder();

    String street = this.street;
    String locality = this.locality;
    String region = this.region;
    String country = this.country;

    StringUtils.appendIfNotBlank(sb, street);
    StringUtils.appendIfNotBlank(sb, ", ", locality);
    if (appendCounty) {
      StringUtils.appendIfNotBlank(sb, ", ", county);
    }
    StringUtils.appendIfNotBlank(sb, ", ", region);
    StringUtils.appendIfNotBlank(sb, "  ", postalCode);

    if (0 == sb.length()) {
      if (StringUtils.isNotBlank(country)) {
        sb.append(country);
      } else if (userInput != null) {
        sb.append(userInput);
      }
    }

    return sb.toString();
  }

  /**
   * Primary text is followed directly by secondary text only when street is non-blank; no
   * separator goes between them.
   */
  public String getAmbiguityString(boolean includeCounty) {
    StringBuilder sb = new StringBuilder();

    sb.append(getPrimaryString());
    if (null != street && StringUtils.isNotBlank(street)) {
      sb.append(getSecondaryString(includeCounty));
    }

    return sb.toString();
  }

  /**
   * Home and work favorites show fixed labels instead of the cached primary text.
   */
  public String getHomeWorkPrimaryString() {
    String retVal;

    if (FavoriteType.HOME == favType) {
      retVal = HOME_DISPLAY;
    } else {
      if (FavoriteType.WORK == favType) {
        retVal = WORK_DISPLAY;
      } else {
        retVal = getPrimaryString();
      }
    }

    return retVal;
  }

  /**
   * Empty string unless data is an AddressData with a non-blank id.
   */
  public String getIdQuery() {
    return hasId() ? ((AddressData) data).getIdQuery() : "";
  }

  /**
   * locality must be non-null, since new StringBuilder(null) throws NullPointerException;
   * createPrimaryString and toFullString call this only after checking that locality is not blank.
   */
  public String getLocalityString() {
    StringBuilder sb = new StringBuilder(locality);
    StringUtils.appendIfNotBlank(sb, ", ", region);
    StringUtils.appendIfNotBlank(sb, " ", postalCode);

    return sb.toString();
  }

  /**
   * Null when there is no gas price data.
   */
  public GasPrice getLowGasPrice() {
    return hasGasPriceData() ? ((AddressData) data).getLowestGasPrice() : null;
  }

  /**
   * Built once and cached; after editing fields, call resetPrimaryAndSecondary or reset, or the
   * old text keeps being returned.
   */
  public String getPrimaryString() {
    if (null == primaryString) {
      primaryString = createPrimaryString();
    }
    return primaryString;
  }

  public String getSecondaryString() {
    return getSecondaryString(false);
  }

  /**
   * Rebuilds when nothing is cached or the requested county option differs from the cached one.
   * Example: a call with true after false rebuilds and records true, and a following call with
   * false rebuilds again.
   */
  public String getSecondaryString(boolean shouldIncludeCounty) {
    if (null == secondaryString || showingCounty != shouldIncludeCounty) {
      secondaryString = createSecondaryString(shouldIncludeCounty);
      showingCounty = shouldIncludeCounty;
    }
    return secondaryString;
  }

  public boolean hasGasPriceData() {
    return ((data instanceof AddressData) && ((AddressData) data).hasGasPriceData());
  }

  public boolean hasId() {
    return ((data instanceof AddressData) && !StringUtils.isBlank(((AddressData) data).getId()));
  }

  /**
   * @return true if the address contains any location data other than user input text.
   */
  public boolean hasLocationInfo() {
    // phone and type count as location info here, but userInput and displayGeoPoint do not.
    return (null != country || null != county || null != geoPoint || null != locality || null != phone
        || null != postalCode || null != region || null != street || null != type);
  }

  public boolean hasName() {
    return ((null != data) && (StringUtils.isNotBlank(data.name)));
  }

  /**
   * @return true if the address contains user-entered input text and no additional information.
   */
  public boolean hasOnlyUserInput() {
    // Also requires data to be null, so any name or id payload rules the address out.
    return (StringUtils.isNotBlank(userInput) && !hasLocationInfo() && (null == data));
  }

  public boolean isEmpty() {
    // Checks the text fields and data only; geoPoint and displayGeoPoint are not considered, and
    // data counts when it is null or reports itself empty.
    return ((null == userInput) && (null == country) && (null == county) && (null == locality) && (null == phone)
        && (null == postalCode) && (null == region) && (null == street) && (null == type) && ((null == data) || (data
        .isEmpty())));
  }

  public boolean isInternational() {
    // A null country is not international; any other value except US and CA is.
    return (null != country && !"US".equals(country) && !"CA".equals(country));
  }

  public boolean isNonNavigable() {
    return nonNavigable;
  }

  public boolean isNotExact() {
    return notExact;
  }

  public boolean isResolved() {
    // Resolved means a geoPoint exists and is not exactly at 0,0.
    return (null != geoPoint && (0.0f != geoPoint.lat || 0.0f != geoPoint.lng));
  }

  /**
   * Clears address content, flags and cached text; data, detailsLoaded and leg keep their values.
   */
  public void reset() {
    userInput = null;
    geoPoint = null;
    sideOfStreet = null;
    street = null;
    locality = null;
    region = null;
    county = null;
    postalCode = null;
    country = null;
    phone = null;
    geoQuality = null;
    type = null;
    mapUrl = null;
    displayGeoPoint = null;
    primaryString = null;
    secondaryString = null;
    showingCounty = false;
    notExact = false;
    nonNavigable = false;
    favType = FavoriteType.NONE;
  }

  public void resetPrimaryAndSecondary() {
    // Call this after changing fields so that the next getPrimaryString and getSecondaryString
    // calls rebuild.
    primaryString = null;
    secondaryString = null;
    showingCounty = false;
  }

  public void setGeoQuality() {
    // Picks the finest level present, testing street, postal code, locality, county, region and
    // country in that order. Example: blank street with postal code and locality set gives ZIP.
    if (StringUtils.isNotBlank(street)) {
      geoQuality = GeoQuality.ADDRESS;
    } else if (StringUtils.isNotBlank(postalCode)) {
      geoQuality = GeoQuality.ZIP;
    } else if (StringUtils.isNotBlank(locality)) {
      geoQuality = GeoQuality.CITY;
    } else if (StringUtils.isNotBlank(county)) {
      geoQuality = GeoQuality.COUNTY;
    } else if (StringUtils.isNotBlank(region)) {
      geoQuality = GeoQuality.STATE;
    } else if (StringUtils.isNotBlank(country)) {
      geoQuality = GeoQuality.COUNTRY;
    } else {
      geoQuality = GeoQuality.UNKNOWN;
    }
  }

  /**
   * Sets the geo quality from a geocoder quality code such as A1 (COUNTRY), A3 (STATE), A4 (COUNTY), A5 (CITY),
   * L1 (ADDRESS), I1 (INTERSECTION) or Z1 (ZIP).
   */
  public void setGeoQuality(String geoQuality) {
    // Tests prefixes in order, and the first match wins; a code matching none stays UNKNOWN, and a
    // null code throws. Example: B2 gives STREET and L1 gives ADDRESS.
    GeoQuality qual = GeoQuality.UNKNOWN;
    if (geoQuality.startsWith("A1")) {
      qual = GeoQuality.COUNTRY;
    } else if (geoQuality.startsWith("A3") || geoQuality.startsWith("XX")) {
      qual = GeoQuality.STATE;
    } else if (geoQuality.startsWith("A4")) {
      qual = GeoQuality.COUNTY;
    } else if (geoQuality.startsWith("A5")) {
      qual = GeoQuality.CITY;
    } else if (geoQuality.startsWith("Z1") || geoQuality.startsWith("ZIP")) {
      qual = GeoQuality.ZIP;
    } else if (geoQuality.startsWith("L1") || geoQuality.startsWith("P1") || geoQuality.startsWith("DB")) {
      qual = GeoQuality.ADDRESS;
    } else if (geoQuality.startsWith("P1")) {
      qual = GeoQuality.SIDEOFSTREET;
    } else if (geoQuality.startsWith("I1")) {
      qual = GeoQuality.INTERSECTION;
    } else if (geoQuality.startsWith("B") || geoQuality.startsWith("Z2") || geoQuality.startsWith("Z3")) {
      qual = GeoQuality.STREET;
    }

    this.geoQuality = qual;
  }

  public void setId(String id) {
    // Blank ids are ignored. If data is not already an AddressData, it is replaced by a new one
    // that keeps only the old name, and then the id is stored.
    if (!StringUtils.isBlank(id)) {
      if (!(data instanceof AddressData)) {
        String name = null;
        if (null != data) {
          name = data.name;
        }
        data = new AddressData();

        data.name = name;
      }
      ((AddressData) data).setId(id);
    }
  }

  public void setNonNavigable(String geoQuality) {
    // Compares whole strings, unlike setGeoQuality's prefix tests. Only the exact codes Z2, Z1, A5
    // or A3 set the flag, and other codes leave it as it was.
    if (geoQuality.equals("Z2") || geoQuality.equals("Z1") || geoQuality.equals("A5") || geoQuality.equals("A3")) {
      nonNavigable = true;
    }
  }

  public void setNotExact(String geoQuality) {
    // Only the exact codes B1, B2, B3 or Z3 set the flag; other codes leave it unchanged, and a
    // null code throws.
    if (geoQuality.equals("B1") || geoQuality.equals("B2") || geoQuality.equals("B3") || geoQuality.equals("Z3")) {
      notExact = true;
    }
  }

  public String toFullString() {
    StringBuffer sb = new StringBuffer();
    // Calling this fills the primary and secondary caches; if the cached secondary text included
    // county, it is rebuilt without county.
    sb.append("ID: '" + getIdQuery() + "'").append(", Name: '" + this.hasName() + " " + (this.hasName() ? data.name : "") + "'")
        .append(", County: '" + county + "'").append(", Country: '" + country + "'").append(", Street: '" + street + "'")
        .append(", Locality: '" + locality + "'").append(", Postal Code: '" + postalCode + "'")
        .append(", Region: '" + region + "'")
        .append(", Locality String: '" + (StringUtils.isNotBlank(locality) ? getLocalityString() : "") + "'")
        .append(", Primary String: '" + getPrimaryString() + "'")
        .append(", Secondary String: '" + getSecondaryString(false) + "'");

    return sb.toString();
  }

  @Override
  public String toString() {
    // Returns the cached primary text, so it keeps showing the old text after edits until the
    // cache is reset.
    return getPrimaryString();
  }

}

/*
 * Holds one place result: identity, contact details, rating, hours, gas prices, offers, categories
 * and vendor data sources. It answers questions about that place for display. Callers fill it
 * through setters and the add methods, which skip duplicates, then read it through getters and
 * checks such as isHotel, hasMoreDetails or getLowestGasPrice. The copy constructor gives the new
 * object its own lists, and the data sources, gas prices, rating info and hours inside them are
 * fresh copies, while the other lists hold the same element references. Every vendor check goes
 * through getDataSource, a linear scan of mDataSources by vendor id.
 */
package com.solviren.android.common.model;

import com.solviren.android.common.util.AddressUtils;
import com.solviren.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class AddressData extends BaseAddressData {
    /**
     * Prefix that marks an id in query form; getIdQuery, getMqId and hasMqId repeat the same
     * literal "id:".
     */
    public static final String MQ_ID_PREFIX = "id:";
    public static final String TYPE_BIZLOC_HOTEL = "BizLocHotel";
    public static final String TYPE_PRICELINE_HOTEL = "PricelineHotel";
    public static final String TYPE_RESTAURANT = "Restaurant";
    public static final String LINEAGE_HOTEL = "Hotel";
    public static final String LINEAGE_LOCAL_BUSINESS = "LocalBusiness";
    public static final String CATEGORY_RESTAURANTS = "Restaurants";
    public static final String CATEGORY_HOTELS_AND_MOTELS = "Hotels & Motels";
    /**
     * Vendor ids matched against AddressDataSource.vendor by isCitysearch, isPriceline and
     * isYellowPages, which repeat these literals.
     */
    public static final String DATA_SOURCE_ID_CITYSEARCH = "999";
    public static final String DATA_SOURCE_ID_PRICELINE = "66";
    public static final String DATA_SOURCE_ID_YP = "70";
    /**
     * Starts as "" and setId maps null back to "", so the startsWith and length calls below never
     * see null.
     */
    private String mId = "";
    private String mReferenceId;
    private String mPrice;
    private String mPhone;
    private double mDistance = 0.0;
    private String mWebsite;
    private double mScore = 0.0;
    private String mDescriptionHtml;
    /**
     * The rating getters and setters delegate here and need it to be non-null, which setRatingInfo
     * does not enforce.
     */
    private RatingInfo mRatingInfo = new RatingInfo();
    private String mReservationUrl;
    private String mPoiType;
    private String mCuisine;
    private String mPriceRange;
    private List mAmenities = new ArrayList();
    private List mGasPrices = new ArrayList();
    private Hours mHours;
    private List mOffers = new ArrayList();
    private List mPaymentsAccepted = new ArrayList();
    private List mCategories = new ArrayList();
    private List mLineage = new ArrayList();
    private List mReviews = new ArrayList();
    private String mBidToken;
    private List mDataSources = new ArrayList();

    public AddressData() {}

    public AddressData(AddressData addressData) {
        super(addressData);
        mId = addressData.mId;
        mReferenceId = addressData.mReferenceId;
        mPrice = addressData.mPrice;
        mPhone = addressData.mPhone;
        mDistance = addressData.mDistance;
        mWebsite = addressData.mWebsite;
        mScore = addressData.mScore;
        mDescriptionHtml = addressData.mDescriptionHtml;
        mRatingInfo = addressData.mRatingInfo == null ? null : new RatingInfo(addressData.mRatingInfo);
        mReservationUrl = addressData.mReservationUrl;
        mPoiType = addressData.mPoiType;
        mCuisine = addressData.mCuisine;
        mPriceRange = addressData.mPriceRange;
        mBidToken = addressData.mBidToken;
        // Each list setter replaces null with an empty list, so these source lists can be copied
        // without a null check.
        mAmenities = new ArrayList(addressData.mAmenities);
        mPaymentsAccepted = new ArrayList(addressData.mPaymentsAccepted);
        mHours = addressData.mHours == null ? null : new Hours(addressData.mHours);
        mOffers = addressData.mOffers == null ? null : new ArrayList(addressData.mOffers);
        mCategories = new ArrayList(addressData.mCategories);
        mLineage = new ArrayList(addressData.mLineage);
        mReviews = new ArrayList(addressData.mReviews);
        // Each data source and gas price is rebuilt through its own copy constructor, so editing
        // an element of the copy leaves the source object unchanged.
        mDataSources = new ArrayList(addressData.mDataSources.size());
        Iterator iterator = addressData.mDataSources.iterator();

        AddressDataSource dataSource;

        while (iterator.hasNext()) {
            dataSource = (AddressDataSource) iterator.next();
            mDataSources.add(new AddressDataSource(dataSource));
        }

        mGasPrices = new ArrayList(addressData.mGasPrices.size());
        iterator = addressData.mGasPrices.iterator();

        while (iterator.hasNext()) {
            GasPrice gasPrice = (GasPrice) iterator.next();
            mGasPrices.add(new GasPrice(gasPrice));
        }
    }

    private boolean hasDataSource(String vendorName) {
        return getDataSource(vendorName) != null;
    }

    public void addAmenity(String amenity) {
        // contains compares with equals, so a string added twice is stored once and the first
        // insertion order is kept.
        if (!mAmenities.contains(amenity)) {
            mAmenities.add(amenity);
        }
    }

    public void addCategory(String category) {
        if (!mCategories.contains(category)) {
            mCategories.add(category);
        }
    }

    /**
     * No duplicate check, unlike the other add methods; with two entries for the same vendor,
     * getDataSource returns the earlier one.
     */
    public void addDataSource(AddressDataSource dataSource) {
        mDataSources.add(dataSource);
    }

    public void addGasPrice(GasPrice gasPrice) {
        // GasPrice defines no equals, so only the very same instance counts as a duplicate, and
        // two prices with equal values are both kept.
        if (!mGasPrices.contains(gasPrice)) {
            mGasPrices.add(gasPrice);
        }
    }

    public void addLineage(String lineage) {
        if (!mLineage.contains(lineage)) {
            mLineage.add(lineage);
        }
    }

    public void addPaymentAccepted(String payment) {
        if (!mPaymentsAccepted.contains(payment)) {
            mPaymentsAccepted.add(payment);
        }
    }

    /**
     * Returns the live list, as the getters for categories, gas prices, offers and payments also
     * do, so caller changes alter this object.
     */
    public List getAmenities() {
        return mAmenities;
    }

    public double getAverageRating() {
        return mRatingInfo.getAverageRating();
    }

    public String getBidToken() {
        return mBidToken;
    }

    public List getCategories() {
        return mCategories;
    }

    public String getCuisine() {
        return mCuisine;
    }

    /**
     * Walks the sources in insertion order and returns the first whose vendor matches vendorName
     * under StringUtils.equals. It returns null when none matches or the list is empty.
     */
    public AddressDataSource getDataSource(String vendorName) {
        Iterator iterator = mDataSources.iterator();

        AddressDataSource dataSource;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            dataSource = (AddressDataSource) iterator.next();
        } while (!StringUtils.equals(vendorName, dataSource.vendor));

        return dataSource;
    }

    /**
     * Read-only view over the live list: it shows later addDataSource calls but cannot be changed
     * through it.
     */
    public List getDataSources() {
        return Collections.unmodifiableList(mDataSources);
    }

    public String getDescriptionHtml() {
        return mDescriptionHtml;
    }

    public double getDistance() {
        return mDistance;
    }

    public List getGasPrices() {
        return mGasPrices;
    }

    public Hours getHours() {
        return mHours;
    }

    public String getId() {
        return mId;
    }

    /**
     * Adds the prefix only when it is missing: "123" becomes "id:123", and "id:123" is returned as
     * is.
     */
    public String getIdQuery() {
        return mId.startsWith("id:") ? mId : "id:" + mId;
    }

    /**
     * Seeds with the first price; the loop's update step then compares each element after the body
     * reads it. For 3.1, 2.9, 3.0 the 2.9 entry wins, and ties keep the earlier one. Returns null
     * when there are no gas prices.
     */
    public GasPrice getLowestGasPrice() {
        GasPrice lowestPrice = null;

        if (hasGasPriceData()) {
            lowestPrice = (GasPrice) mGasPrices.get(0);
            GasPrice price;

            for (Iterator iterator = mGasPrices.iterator(); iterator.hasNext(); lowestPrice = price.price < lowestPrice.price ? price : lowestPrice) {
                price = (GasPrice) iterator.next();
            }
        }

        return lowestPrice;
    }

    /**
     * When hasMqId holds, every "id:" occurrence is removed: "id:123" gives "123" and "456" stays
     * "456". Any other id gives "".
     */
    public String getMqId() {
        return hasMqId() ? mId.replace("id:", "") : "";
    }

    public int getNumberOfRatings() {
        return mRatingInfo.getNumberOfRatings();
    }

    public List getOffers() {
        return mOffers;
    }

    public List getPaymentsAccepted() {
        return mPaymentsAccepted;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getPoiType() {
        return mPoiType;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Uses the length of the trimmed price text as its level, so "$$$ " gives 3 and a null price
     * gives 0.
     */
    public int getPriceAsInt() {
        return getPrice() != null ? getPrice().trim().length() : 0;
    }

    public String getPriceRange() {
        return mPriceRange;
    }

    public RatingInfo getRatingInfo() {
        return mRatingInfo;
    }

    public String getReferenceId() {
        return mReferenceId;
    }

    public String getReservationUrl() {
        return mReservationUrl;
    }

    public List getReviews() {
        return Collections.unmodifiableList(mReviews);
    }

    public double getScore() {
        return mScore;
    }

    public float getStarRating() {
        return AddressUtils.getStarRating(mRatingInfo.getAverageRating());
    }

    public String getWebsite() {
        return mWebsite;
    }

    /**
     * True with a non-blank price range even when no amenity was added.
     */
    public boolean hasAmenitiesData() {
        return mAmenities.size() > 0 || hasPriceRange();
    }

    public boolean hasGasPriceData() {
        return CollectionUtils.isNotEmpty(mGasPrices);
    }

    public boolean hasHours() {
        return mHours != null && mHours.hasValidData();
    }

    /**
     * True as soon as any one kind of extra content exists; a Citysearch data source alone is
     * enough.
     */
    public boolean hasMoreDetails() {
        return isCitysearch() ||
                hasGasPriceData() ||
                StringUtils.isNotBlank(mDescriptionHtml) ||
                CollectionUtils.isNotEmpty(mOffers) ||
                StringUtils.isNotBlank(mCuisine) ||
                CollectionUtils.isNotEmpty(mPaymentsAccepted) ||
                hasHours();
    }

    /**
     * Either form qualifies: an id with the prefix, or one made only of digits per
     * NumberUtils.isDigits.
     */
    public boolean hasMqId() {
        return mId.startsWith("id:") || NumberUtils.isDigits(mId);
    }

    public boolean hasPriceRange() {
        return StringUtils.isNotBlank(mPriceRange);
    }

    public boolean isCitysearch() {
        return hasDataSource("999");
    }

    /**
     * Replaces the base check: name counts as unset only when null. Id, phone, distance, website,
     * reservation url and data sources must also be unset. Rating, hours and the other lists are
     * not consulted.
     */
    public boolean isEmpty() {
        return mId.length() == 0 && mPhone == null && mDistance == 0.0D && mWebsite == null && name == null && mReservationUrl == null && mDataSources.isEmpty();
    }

    /**
     * Compares mPoiType with the literals of TYPE_PRICELINE_HOTEL and TYPE_BIZLOC_HOTEL; lineage
     * plays no part.
     */
    public boolean isHotel() {
        return StringUtils.equals(mPoiType, "PricelineHotel") || StringUtils.equals(mPoiType, "BizLocHotel");
    }

    /**
     * Reads the lineage list, whereas isHotel and isRestaurant read mPoiType.
     */
    public boolean isLocalBusiness() {
        return mLineage.contains("LocalBusiness");
    }

    public boolean isPriceline() {
        return hasDataSource("66");
    }

    public boolean isRestaurant() {
        return StringUtils.equals(mPoiType, "Restaurant");
    }

    public boolean isYellowPages() {
        return hasDataSource("70");
    }

    public void setAverageRating(double averageRating) {
        mRatingInfo.setAverageRating(averageRating);
    }

    public void setBidToken(String bidToken) {
        mBidToken = bidToken;
    }

    /**
     * Null becomes a new empty list; a non-null list is stored as given, so the caller's later
     * changes to it show up here.
     */
    public void setCategories(List categories) {
        mCategories = categories == null ? new ArrayList() : categories;
    }

    public void setCuisine(String cuisine) {
        mCuisine = cuisine;
    }

    public void setDataSources(List dataSources) {
        mDataSources = dataSources == null ? new ArrayList() : dataSources;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        mDescriptionHtml = descriptionHtml;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setGasPrices(List gasPrices) {
        mGasPrices = gasPrices == null ? new ArrayList() : gasPrices;
    }

    public void setHours(Hours hours) {
        mHours = hours;
    }

    public void setId(String id) {
        mId = id == null ? "" : id;
    }

    public void setLineage(List lineage) {
        mLineage = lineage == null ? new ArrayList() : lineage;
    }

    public void setNumberOfRatings(int numberOfRatings) {
        mRatingInfo.setNumberOfRatings(numberOfRatings);
    }

    public void setOffers(List offers) {
        mOffers = offers == null ? new ArrayList() : offers;
    }

    public void setPaymentsAccepted(List paymentsAccepted) {
        mPaymentsAccepted = paymentsAccepted == null ? new ArrayList() : paymentsAccepted;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPoiType(String poiType) {
        mPoiType = poiType;
    }

    public void setPriceRange(String priceRange) {
        mPriceRange = priceRange;
    }

    /**
     * Accepts null, after which the rating getters and setters throw NullPointerException when
     * they dereference it.
     */
    public void setRatingInfo(RatingInfo ratingInfo) {
        mRatingInfo = ratingInfo;
    }

    public void setReferenceId(String referenceId) {
        mReferenceId = referenceId;
    }

    public void setReservationUrl(String reservationUrl) {
        mReservationUrl = reservationUrl;
    }

    public void setReviews(List reviews) {
        mReviews = reviews == null ? new ArrayList() : reviews;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }
}

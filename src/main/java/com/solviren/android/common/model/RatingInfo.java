package com.solviren.android.common.model;

/**
 * Contains ratings information: the average rating, the number of ratings and the vendor
 * that supplied them.
 */
// TODO use private final
public class RatingInfo {
    /**
     * A setter does not check the range, so -1 can also be stored explicitly.
     */
    private double mAverageRating = -1; // -1 is an uninitialized value. We can't use the value of zero because that
                                        // is a valid rating
    private int mNumberOfRatings = 0;
    /**
     * Defaults to an empty string, so it is never null unless setSourceVendor(null) is called.
     */
    private String mSourceVendor = "";

    /**
     * Default constructor.
     */
    public RatingInfo() {
    }

    /**
     * Copy constructor.
     */
    public RatingInfo(RatingInfo otherRatingInfo) {
        // Field copy. The vendor String is shared.
        mAverageRating = otherRatingInfo.mAverageRating;
        mNumberOfRatings = otherRatingInfo.mNumberOfRatings;
        mSourceVendor = otherRatingInfo.mSourceVendor;
    }

    /**
     * Get the average rating.
     */
    public double getAverageRating() {
        return mAverageRating;
    }

    /**
     * Get the number of ratings used to compute the average rating.
     */
    public int getNumberOfRatings() {
        return mNumberOfRatings;
    }

    /**
     * Get the vendor that supplied the rating information.
     */
    public String getSourceVendor() {
        return mSourceVendor;
    }

    /**
     * Set the average rating.
     */
    public void setAverageRating(double averageRating) {
        mAverageRating = averageRating;
    }

    /**
     * Set the number of ratings used to compute the average rating.
     */
    public void setNumberOfRatings(int numberOfRatings) {
        mNumberOfRatings = numberOfRatings;
    }

    /**
     * Set the vendor that supplied the rating information.
     */
    public void setSourceVendor(String sourceVendor) {
        mSourceVendor = sourceVendor;
    }
}

package com.solviren.android.common.model;

import java.util.Date;

/**
 * Container class for reviews. This provides a generic view of the review so it is not tied
 * to a particular vendor.
 */
public class Review {

    private final Author mAuthor;
    private final String mBody;
    private final String mCons;
    private final Date mCreatedOn;
    private final String mPros;
    private final double mRating;
    private final String mRatingDescription;
    private final String mSourceVendor;
    private final String mTitle;
    private final String mUrl;

    /**
     * Values are copied out of the builder, so later builder calls do not change a built Review.
     * One builder can build several reviews.
     */
    private Review(Builder builder) {
        this.mAuthor = builder.mAuthor;
        this.mTitle = builder.mTitle;
        this.mBody = builder.mBody;
        this.mPros = builder.mPros;
        this.mCons = builder.mCons;
        this.mRating = builder.mRating;
        this.mRatingDescription = builder.mRatingDescription;
        this.mUrl = builder.mUrl;
        this.mCreatedOn = builder.mCreatedOn;
        this.mSourceVendor = builder.mSourceVendor;
    }

    /**
     * Get information about the author of this review.
     *
     * @see com.solviren.android.common.model.Author
     */
    public Author getAuthor() {
        return mAuthor;
    }

    /**
     * Getting the "body" or main text of the review.
     */
    public String getBody() {
        return mBody;
    }

    /**
     * The cons of the venue as described by the reviewer.
     */
    public String getCons() {
        return mCons;
    }

    /**
     * Get the date that the review was created.
     */
    public Date getCreatedDate() {
        // Returns a copy so callers cannot change the stored date. This throws
        // NullPointerException if createdOn was never set on the builder.
        return new Date(mCreatedOn.getTime());
    }

    /**
     * The pros of the venue as described by the reviewer.
     */
    public String getPros() {
        return mPros;
    }

    /**
     * Getting the summary review rating as supplied by the vendor. It is associated with the
     * "description" as retrieved from {@link #getRatingDescription()}.
     */
    public double getRating() {
        return mRating;
    }

    /**
     * The description for what the numeric rating means as supplied by the vendor. For example, a rating of
     * 5 may be provided along with a rating description string of "very good" or "★★★★★" etc.
     */
    public String getRatingDescription() {
        return mRatingDescription;
    }

    /**
     * Get the url of the review text on the vendor's site.
     */
    public String getReviewUrl() {
        return mUrl;
    }

    /**
     * Get the vendor that provided this review.
     */
    public String getSourceVendor() {
        return mSourceVendor;
    }

    /**
     * This is an optional title field for the review. If not set, you'll get a null.
     */
    public String getTitle() {
        return mTitle;
    }

    public static class Builder {
        private Author mAuthor;
        private String mBody;
        private String mCons;
        private Date mCreatedOn;
        private String mPros;
        /**
         * Stays 0.0 if rating() is never called.
         */
        private double mRating;
        private String mRatingDescription;
        private String mSourceVendor;
        private String mTitle;
        private String mUrl;

        public Builder author(Author author) {
            this.mAuthor = author;
            return this;
        }

        public Builder body(String body) {
            this.mBody = body;
            return this;
        }

        /**
         * No validation. Unset String, Author and Date fields are null in the result.
         */
        public Review build() {
            return new Review(this);
        }

        public Builder cons(String cons) {
            this.mCons = cons;
            return this;
        }

        public Builder createdOn(Date createdOn) {
            // Stores a copy so later changes to the caller's Date do not leak in. A null argument
            // throws NullPointerException.
            this.mCreatedOn = new Date(createdOn.getTime());
            return this;
        }

        public Builder pros(String pros) {
            this.mPros = pros;
            return this;
        }

        public Builder rating(double rating) {
            this.mRating = rating;
            return this;
        }

        public Builder ratingDescription(String ratingDescription) {
            this.mRatingDescription = ratingDescription;
            return this;
        }

        public Builder sourceVendor(String sourceVendor) {
            this.mSourceVendor = sourceVendor;
            return this;
        }

        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder url(String url) {
            this.mUrl = url;
            return this;
        }
    }
}

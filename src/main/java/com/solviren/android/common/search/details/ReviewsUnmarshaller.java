/*
 * Turns the "reviews" block of a details JSON response into a list of Review objects. doUnmarshal
 * reads the vendor and the "values" array, then builds each entry through unmarshalReview.
 * unmarshalReview fills a Review.Builder field by field and adds an author and a parsed creation
 * date. A review that fails to parse is dropped, while a broken block or array ends the loop and
 * keeps what was parsed so far. The shared instance holds the date formatter used for every
 * review.
 */
package com.solviren.android.common.search.details;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.common.model.Author;
import com.solviren.android.common.model.Review;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsUnmarshaller extends JsonObjectUnmarshaller<List<Review>> {

    private static final String LOG_TAG = ReviewsUnmarshaller.class.getName();

    public static final String FIELD_REVIEWS = "reviews";
    private static final String FIELD_REVIEWS_LIST = "values";
    private static final String FIELD_TITLE = "headline";
    private static final String FIELD_BODY = "reviewBody";
    private static final String FIELD_CREATED_ON = "created";
    private static final String FIELD_RATING = "reviewRating";
    private static final String FIELD_PROS = "pros";
    private static final String FIELD_CONS = "cons";
    private static final String FIELD_RATING_DESCRIPTION = "ratingDescription";
    private static final String FIELD_URL = "reviewUrl";

    /**
     * Local date and time with no zone part, so parsing uses the formatter's default time zone.
     */
    private static final String CREATED_ON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Shared instance: the constructor is private, so every caller uses this one and its single
     * date formatter.
     */
    public static final ReviewsUnmarshaller INSTANCE = new ReviewsUnmarshaller();

    private SimpleDateFormat mDateFormatter;

    private ReviewsUnmarshaller() {
        // Locale.US keeps parsing the same whatever the device locale is.
        mDateFormatter = new SimpleDateFormat(CREATED_ON_DATE_FORMAT, Locale.US);
    }

    @Override
    public List<Review> doUnmarshal(JSONObject json) {
        // The result is never null: when the block is missing the list is simply empty.
        List<Review> reviews = new ArrayList<Review>();
        try {
            JSONObject reviewBlock = json.getJSONObject(FIELD_REVIEWS);
            String vendor = DetailsUnmarshaller.getVendor(reviewBlock);
            JSONArray reviewsJson = reviewBlock.getJSONArray(FIELD_REVIEWS_LIST);
            // A JSONException partway through, such as an element that is not an object, stops the
            // loop, and reviews added before it stay in the list.
            for (int ii = 0; ii < reviewsJson.length(); ii++) {
                Review review = unmarshalReview(vendor, reviewsJson.getJSONObject(ii));
                // unmarshalReview returns null for a review it cannot parse, and addIgnoreNull
                // leaves that out.
                CollectionUtils.addIgnoreNull(reviews, review);
            }
        } catch (JSONException ex) {
            // return the reviews parsed so far
        }

        return reviews;
    }


    /**
     * unmarshalls a full Review object
     *
     * @return a Review object
     */
    private Review unmarshalReview(String vendor, JSONObject reviewJson) {
        Review review = null;
        try {
            Review.Builder builder = new Review.Builder();
            addAuthor(builder, reviewJson);
            // optDouble gives NaN and optString gives an empty string when the key is missing, so
            // absent fields never make the review fail.
            builder.rating(reviewJson.optDouble(FIELD_RATING));
            builder.title(reviewJson.optString(FIELD_TITLE));
            builder.body(reviewJson.optString(FIELD_BODY));
            builder.pros(reviewJson.optString(FIELD_PROS));
            builder.cons(reviewJson.optString(FIELD_CONS));
            builder.ratingDescription(reviewJson.optString(FIELD_RATING_DESCRIPTION));
            String url = reviewJson.optString(FIELD_URL);
            builder.url(url);
            // A creation date that cannot be read throws, and the catch below turns the whole
            // review into null.
            addCreatedOn(builder, reviewJson);
            review = builder.build();
        } catch (JSONException ex) {
            // unparseable review, returns null
        } catch (UnmarshallingException ex) {
            // unparseable review, returns null
        }
        return review;
    }

    private void addAuthor(Review.Builder builder, JSONObject reviewJson) throws UnmarshallingException {
        if (reviewJson.has("author")) {
            // The whole review object is passed in, not its "author" value.
            Author author = (Author) AuthorUnmarshaller.INSTANCE.unmarshal(reviewJson);
            builder.author(author);
        }
    }

    private void addCreatedOn(Review.Builder builder, JSONObject reviewJson) throws UnmarshallingException, JSONException {
        if (reviewJson.has(FIELD_CREATED_ON)) {
            String createdOn = reviewJson.getString(FIELD_CREATED_ON);
            try {
                Date createdOnDate = mDateFormatter.parse(createdOn);
                builder.createdOn(createdOnDate);
            } catch (ParseException pe) {
                // Wrapping the ParseException lets unmarshalReview drop just this review instead
                // of the whole list.
                throw new UnmarshallingException("Error parsing created on date: " + createdOn, pe);
            }
        }
    }

}

package com.solviren.android.common.carousel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MerchantDetails contains the details for a single merchant item.
 */
public class MerchantDetails {

    public String endDate;

    public String imageUrl;

    public String startDate;

    public String templateId;

    public String trackerURL;

    private static final String DATE_FORMAT = "MM/dd/yyyy";

    private static final String LOG_TAG = "mq.ace.merchantdetail";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    /**
     * @return true if the current time is later than the start date and earlier than the end
     *         date. A missing date defaults to one day before or after the current time.
     */
    public boolean isDateValid() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Date today = new Date();
        Date startDate = new Date(today.getTime() - MILLIS_IN_DAY);
        Date endDate = new Date(today.getTime() + MILLIS_IN_DAY);
        // If the start date fails to parse, the end date keeps its default too. If only the end
        // date fails, the parsed start date is kept.
        try {
            if (this.startDate != null) {
                startDate = formatter.parse(this.startDate);
            }
            if (this.endDate != null) {
                endDate = formatter.parse(this.endDate);
            }
        } catch (ParseException pe) {
            String msg = "Error parsing date: " + pe.getMessage();
        }
        // Both bounds are exclusive, and a parsed date means midnight at the start of that day, so
        // the end date itself already counts as expired.
        return (today.getTime() > startDate.getTime() && today.getTime() < endDate.getTime());
    }
}

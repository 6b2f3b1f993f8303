/*
 * One fuel price with product, timestamp and update date; both value-taking constructors go
 * through initialize. The copy constructor clones the Date, so changing one object's updatedDate
 * in place leaves the other unchanged.
 */
package com.solviren.android.common.model;

import java.util.Date;

public class GasPrice {
    public double price;
    public String product;
    public long timestamp;
    public Date updatedDate;

    public GasPrice() {
    }

    public GasPrice(double price, String product, long timestamp, Date updatedDate) {
        initialize(price, product, timestamp, updatedDate);
    }

    public GasPrice(GasPrice other) {
        initialize(
                other.price,
                other.product,
                other.timestamp,
                other.updatedDate == null ? null : new Date(other.updatedDate.getTime())
        );
    }

    private void initialize(double price, String product, long timestamp, Date updatedDate) {
        this.price = price;
        this.product = product;
        this.timestamp = timestamp;
        this.updatedDate = updatedDate;
    }
}

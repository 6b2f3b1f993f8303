/*
 * Immutable author record made through Builder. The Builder constructor takes the name, and url
 * and imageUrl are optional chained setters. build hands the builder to the private constructor,
 * which copies all three values, so later builder changes never reach an Author already built.
 */
package com.solviren.android.common.model;

public class Author {

    public static class Builder {
        private String mImageUrl;
        private String mUrl;
        private String mName;

        public Builder(String name) {
            mName = name;
        }

        public Author build() {
            return new Author(this);
        }

        public Builder imageUrl(String imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }


    private final String mName;
    private final String mUrl;
    private final String mImageUrl;

    private Author(Builder builder) {
        this.mName = builder.mName;
        this.mUrl = builder.mUrl;
        this.mImageUrl = builder.mImageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}

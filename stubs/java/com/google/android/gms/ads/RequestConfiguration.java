/* Stand-in for Google Mobile Ads (no registry here serves it): only what the project calls. Every load reports a no-fill failure on the main thread; nothing is ever shown. */
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;

    private RequestConfiguration(int tagForUnderAgeOfConsent, String maxAdContentRating) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent).setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private int tagForUnderAgeOfConsent = -1;
        private String maxAdContentRating = "";

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForUnderAgeOfConsent, maxAdContentRating);
        }
    }
}

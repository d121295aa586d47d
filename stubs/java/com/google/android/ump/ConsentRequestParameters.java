/* Stand-in for the User Messaging Platform (no registry here serves it): the consent-info update succeeds at once, forms complete at once with no error, ads may be requested and privacy options are required. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

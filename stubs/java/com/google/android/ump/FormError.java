/* Stand-in for the User Messaging Platform (no registry here serves it): the consent-info update succeeds at once, forms complete at once with no error, ads may be requested and privacy options are required. */
package com.google.android.ump;

public class FormError {
    private String message;

    public String getMessage() {
        return message;
    }
}

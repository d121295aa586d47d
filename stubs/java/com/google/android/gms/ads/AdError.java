/* Stand-in for Google Mobile Ads (no registry here serves it): only what the project calls. Every load reports a no-fill failure on the main thread; nothing is ever shown. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

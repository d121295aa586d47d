/* Stand-in for Google Mobile Ads (no registry here serves it): only what the project calls. Every load reports a no-fill failure on the main thread; nothing is ever shown. */
package com.google.android.gms.ads;

public class AdError {
}

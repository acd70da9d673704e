// Stand-in for Google Mobile Ads, which no registry serves here: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a listener gets when no ad can be filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

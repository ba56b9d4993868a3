// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only the
// members the app calls, and no ad is ever loaded or shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

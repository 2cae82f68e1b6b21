// Stand-in for the Google Mobile Ads SDK (not served here): a plain View that loads nothing and
// keeps the request it was given, for tests to read.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /** Not in the SDK: the request last passed to loadAd, or null. */
    public AdRequest getLastAdRequest() {
        return lastRequest;
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here): no adapters, so nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}

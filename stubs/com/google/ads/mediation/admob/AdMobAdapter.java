// Stand-in for the Google Mobile Ads SDK (not served here): only the class that keys the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}

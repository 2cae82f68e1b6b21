// Stand-in for the Google consent SDK (not served here): only what the app calls.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

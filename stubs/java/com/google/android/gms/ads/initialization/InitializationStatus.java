/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no served package provides: a plain
 * implementation that lets the app's ad calls run without an ad network. See README.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

/*
 * Stand-in for Google's User Messaging Platform (consent), which no served package provides: the
 * consent information always updates, no form is required, and ads may be requested. See README.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

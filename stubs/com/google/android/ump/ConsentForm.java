// Stand-in for Google UMP's ConsentForm (not served here): only its dismissal callback is used.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** error is null when the form closed (or was not needed) without a fault. */
        void onConsentFormDismissed(FormError error);
    }
}

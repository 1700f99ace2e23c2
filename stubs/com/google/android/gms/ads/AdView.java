// Stand-in for Google Mobile Ads' AdView (not served here): a banner slot that layouts can hold. No ad
// server is reachable, so every load is reported to the AdListener, later on the main looper, as
// failed with no fill; the slot stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable noFill = () -> {
        if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // Settable again here; the real AdView throws IllegalStateException on a second set.
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Size and unit id go unchecked here; the real AdView throws when either is unset.
        main.removeCallbacks(noFill);
        main.post(noFill);
    }

    /** No ad is shown, so there is no refresh to stop or restart. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        main.removeCallbacks(noFill);
        adListener = null;
    }
}

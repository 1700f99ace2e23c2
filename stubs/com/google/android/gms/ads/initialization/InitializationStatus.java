// Stand-in for Google Mobile Ads' InitializationStatus (not served here): the state of each ad
// adapter by name; the stand-in has none.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /**
     * Values are Object here; the real map holds AdapterStatus.
     */
    Map<String, Object> getAdapterStatusMap();
}

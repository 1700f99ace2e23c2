// Stand-in for Google UMP's ConsentRequestParameters (not served here); callers set nothing on it.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, which is not served here: an empty request; the
 * builder takes test devices and keeps none.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The device id is dropped here; Google's builder records it as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the MoPub SDK: ad services are not rebuilt.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here; MoPub's enum defines many more codes.
     */
    NO_FILL
}

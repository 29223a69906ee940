/*
 * Stand-in for MoPub's ad error codes; the placeholder ads never fail, so there are none.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
}

/*
 * Stand-in for Millennial Media's SDK: an ad, as its listener is told of it.
 */
package com.millennialmedia.android;

public interface MMAd {
}

/*
 * Stand-in for Millennial Media's SDK: an ad request's targeting, which the placeholder ads ignore.
 */
package com.millennialmedia.android;

public class MMRequest {
}

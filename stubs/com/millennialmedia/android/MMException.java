/*
 * Stand-in for Millennial Media's SDK: a failed ad request.
 */
package com.millennialmedia.android;

public class MMException extends Exception {
}

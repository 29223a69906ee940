/*
 * Stand-in for the Amazon Appstore's in-app purchasing SDK (v1): where purchase updates start.
 */
package com.amazon.inapp.purchasing;

public enum Offset {
    BEGINNING
}

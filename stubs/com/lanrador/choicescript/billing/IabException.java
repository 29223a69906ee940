/*
 * Stand-in for Google Play's in-app billing helper: a billing call that failed.
 */
package com.lanrador.choicescript.billing;

/**
 * Carries no IabResult, unlike the helper's exception.
 */
public class IabException extends Exception {
}

/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.valnezo.troika;

public class AdsHelper {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.welrivik.samsung.utils;

public class LocationData {
}

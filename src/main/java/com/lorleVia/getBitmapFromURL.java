/*
 * Declares an empty class with no fields or methods.
 */
package com.lorleVia;

public class getBitmapFromURL {
}

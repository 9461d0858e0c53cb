/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorleVia;

public class adsLoad{
}

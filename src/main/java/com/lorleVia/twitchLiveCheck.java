/*
 * A class with no members, and nothing in the shown code uses it.
 */
package com.lorleVia;

public class twitchLiveCheck {
}

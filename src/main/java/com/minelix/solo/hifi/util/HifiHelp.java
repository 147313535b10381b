/*
 * Declares an empty public class with no members.
 */
package com.minelix.solo.hifi.util;

public class HifiHelp {
}

/*
 * String keys for three playback quality levels: high, normal and stream.
 */
package com.minelix.solo.hifi;

public class HifiConstants {
    public static final String QUALITY_High = "highQuality";
    public static final String QUALITY_Normal = "normal";
    public static final String QUALITY_STREAM = "streamQuality";
}

package com.minelix.library.mpd.util;

/**
 * Empty base type. MpdExecutorDelivery only delivers results of this type or its subclasses.
 */
public class MpdResponse {
}

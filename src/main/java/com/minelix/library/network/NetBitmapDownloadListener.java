/*
 * Callbacks reporting a network bitmap download's start, completion, or not-found outcome.
 */
package com.minelix.library.network;

public interface NetBitmapDownloadListener
{
    public void onNetBitmapDownloadStarted( NetBitmapInfo info );
    public void onNetBitmapDownloaded( NetBitmapInfo info );
    public void onNetBitmapNotFound( NetBitmapInfo info );
}

/*
 * A single callback signalling that the how-to enable state changed.
 */
package com.drarazo.downloadfacebookvideo.listener;

public interface HowToListener {
    void onHowToEnableChanged();
}

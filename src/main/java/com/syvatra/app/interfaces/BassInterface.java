/*
 * Declares five callbacks, each passing one string message to whatever class implements them.
 */
package com.syvatra.app.interfaces;

public interface BassInterface {
    void onNextPrevioudSong(String mess);
    void onError(String mess);
    void onStreamTitle(String mess);
    void onStreamStatus(String mess);
    void onStreamInfo(String mess);
}

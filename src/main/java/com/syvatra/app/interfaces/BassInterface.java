package com.syvatra.app.interfaces;

/**
 * Implementers must define all five callbacks; each receives only a String.
 */
public interface BassInterface {
    void onNextPrevioudSong(String mess);
    void onError(String mess);
    void onStatus1(String mess);
    void onStatus2(String mess);
    void onStatus3(String mess);
}

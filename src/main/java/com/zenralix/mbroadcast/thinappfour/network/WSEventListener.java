/*
 * Receives a command's NetworkResponse on the main thread, failures included.
 */
package com.zenralix.mbroadcast.thinappfour.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

/*
 * Callback that receives each finished command's NetworkResponse on the main thread.
 */
package com.zenralix.mbroadcast.thinappthirtyone.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

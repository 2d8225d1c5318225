/*
 * Callback that receives each command's NetworkResponse on the main thread.
 */
package com.selnero.doctor.sixhundredfiftyeight.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

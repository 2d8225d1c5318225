/*
 * Receives each command's NetworkResponse on the main thread, failures included.
 */
package com.selnero.doctor.sixhundredfiftyfour.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

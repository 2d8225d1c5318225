/*
 * Receives each command's NetworkResponse on the main thread, failures included.
 */
package com.selnero.doctor.sixhundredfiftythree.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

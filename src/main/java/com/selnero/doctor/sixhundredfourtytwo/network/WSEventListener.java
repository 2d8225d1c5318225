/*
 * Callback that WSInteraction calls on the main thread with each command's result.
 */
package com.selnero.doctor.sixhundredfourtytwo.network;

public interface WSEventListener {
    void onWSResultEvent(NetworkResponse networkResponse);
}

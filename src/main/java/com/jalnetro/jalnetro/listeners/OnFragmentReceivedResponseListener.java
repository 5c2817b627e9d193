package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.other.ServerResponse;

/**
 * Receives the parsed reply of an IWaiterRequest on the main thread.
 */
public interface OnFragmentReceivedResponseListener {

    /**
     * Runs on the main thread with the parsed reply, so it may update views.
     */
    void onFragmentReceivedResponse(ServerResponse serverResponse);
}

package com.pelmeto.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each broadcast it receives (PURCHASES_UPDATED, as PelmetoStore registers it) on to its
 * listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    protected final IabBroadcastListener _Listener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        _Listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is never examined, so every broadcast this receiver is registered for reaches
        // the listener. A null listener makes it do nothing.
        if (_Listener != null)
        {
            _Listener.receivedBroadcast();
        }
    }
}

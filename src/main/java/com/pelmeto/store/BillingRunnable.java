package com.pelmeto.store;

/**
 * One billing request, run on the UI thread once the store is connected. The failure and relaunch
 * handlers do nothing unless a request overrides them.
 */
public abstract class BillingRunnable implements Runnable
{
    /**
     * The constructor always replaces this value, so GetName returns exactly the name passed in,
     * null included.
     */
    protected String _Name = "";

    public BillingRunnable(String name)
    {
        _Name = name;
    }

    public String GetName()
    {
        return _Name;
    }

    /**
     * Called when the connection this request waits for fails, or when it can't be queued.
     */
    public void OnServiceConnectionFailure()
    {
    }

    /**
     * Called when the activity is relaunched while this request is the current operation.
     */
    public void OnHandleApplicationRelaunch()
    {
    }
}

/*
 * Stand-in for the Google+ sign-in client (a sign-in service, not rebuilt here): it connects when
 * the Play services package is installed, and stays disconnected otherwise.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlusClient {
    private final Context context;
    private boolean connected = false;

    public PlusClient(Context context) {
        this.context = context;
    }

    public void connect() {
        connected = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}

package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result. The only failure the sign-in stand-in
 * gives is SIGN_IN_REQUIRED, whose resolution starts the stand-in's sign-in intent.
 */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}

package com.sellero.ashtachamma.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sellero.ashtachamma.MessageBox;

public class BaseGameUtils {

    /**
     * Starts the result's resolution for requestCode and returns true. A result without a
     * resolution, or whose resolution cannot be started, shows errorMessage and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String errorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        MessageBox.Show(activity, errorMessage, "", null);
        return false;
    }
}

package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client; there is no Play services account service here.
 * One account per process may be signed in, and only through signIn, which stands for the user
 * choosing an account on the sign-in screen. Until then connect() fails with SIGN_IN_REQUIRED and a
 * resolution that starts the sign-in intent. Results come back on the main thread, as they do
 * from Play services.
 */
public class GoogleApiClient {
    private static String signedInAccount = null;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected = false;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        failedListener = builder.failedListener;
    }

    /** The sign-in screen's answer: the user signed in with this account. */
    public static void signIn(String accountName) {
        signedInAccount = accountName;
    }

    /** What Games.signOut does to the account. */
    public static void signOutAccount() {
        signedInAccount = null;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = signedInAccount != null;
                if (connected) {
                    if (connectionCallbacks != null)
                        connectionCallbacks.onConnected(null);
                } else if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent(ConnectionResult.ACTION_SIGN_IN)));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected && signedInAccount != null;
    }

    public static class Builder {
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

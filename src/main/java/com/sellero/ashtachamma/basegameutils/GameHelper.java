/*
 * Tracks sign-in to Google Play Games over one client built in the constructor. connecting stops a
 * second connect while one is pending, and autoSignInAttempts counts the starts that tried to
 * connect on their own. userInitiated decides whether onConnectionFailed starts the failure's
 * resolution or only reports the failure. A resolution runs as another activity under RC_RESOLVE,
 * and its result must be passed to onActivityResult, which connects again on RESULT_OK.
 */
package com.sellero.ashtachamma.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games with its own client. Automatic sign-ins, made when the
 * activity starts, are capped by setMaxAutoSignInAttempts and fail quietly; a sign-in the user
 * asked for resolves a failure with the user, and the result comes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * onActivityResult ignores every other request code, so a request of the activity's own that
     * used this code would be taken for a resolution.
     */
    static final int RC_RESOLVE = 9001;

    private final Activity activity;
    private final GameHelperListener listener;
    private final GoogleApiClient apiClient;
    /**
     * With the default of 3, starts number one to three connect, and later starts without a
     * connection do not try.
     */
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts = 0;
    private boolean connecting = false;
    private boolean userInitiated = false;
    private boolean resolving = false;

    public GameHelper(Activity activity, GameHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
        apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void onStart() {
        if (!connecting && !apiClient.isConnected() && autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            connect();
        }
    }

    /**
     * Marks the sign-in as asked for, so that a failure is resolved with the user. While already
     * connected it reports success at once, and while a connect or a resolution is under way it
     * waits for that to end.
     */
    public void beginUserInitiatedSignIn() {
        userInitiated = true;
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded();
        } else if (!connecting && !resolving) {
            connect();
        }
    }

    /**
     * Games.signOut needs a connected client; disconnect runs either way.
     */
    public void signOut() {
        if (apiClient.isConnected()) {
            Games.signOut(apiClient);
        }
        apiClient.disconnect();
    }

    private void connect() {
        connecting = true;
        apiClient.connect();
    }

    /**
     * Clearing userInitiated means a later failure, such as one after a suspension, is not
     * resolved with the user unless beginUserInitiatedSignIn is called again.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        connecting = false;
        userInitiated = false;
        listener.onSignInSucceeded();
    }

    /**
     * Reconnects at once; this does not count against the automatic attempts.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connecting = false;
        // Only a sign-in the user asked for starts a resolution, and automatic ones fall through
        // to onSignInFailed. If starting the resolution throws, resolving is cleared and the
        // failure is reported as well.
        if (userInitiated && result.hasResolution()) {
            resolving = true;
            try {
                result.startResolutionForResult(activity, RC_RESOLVE);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                resolving = false;
            }
        }
        userInitiated = false;
        listener.onSignInFailed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE)
            return;
        // Any result ends the resolution. RESULT_OK retries with userInitiated still set, so a
        // second failure can again be resolved; a cancel or an error reports failure.
        resolving = false;
        if (resultCode == Activity.RESULT_OK) {
            connect();
        } else {
            userInitiated = false;
            listener.onSignInFailed();
        }
    }
}

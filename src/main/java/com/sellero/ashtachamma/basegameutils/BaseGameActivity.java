/*
 * Gives an activity a GameHelper that is built on first use and forwards onStart and
 * onActivityResult to it, so an automatic sign-in is tried each time the activity starts and a
 * resolution the user went through can finish the sign-in.
 */
package com.sellero.ashtachamma.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that owns a GameHelper and hears from it through onSignInFailed and
 * onSignInSucceeded.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
    private GameHelper gameHelper;

    /**
     * Built on first use, so a setting made through it before onStart, such as the attempt limit,
     * already applies to the first automatic sign-in.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null)
            gameHelper = new GameHelper(this, this);
        return gameHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGameHelper().onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getGameHelper().onActivityResult(requestCode, resultCode, data);
    }

    protected void signOut() {
        getGameHelper().signOut();
    }
}

/*
 * Drives the online options screen through Google sign-in and the quick-game button. Each test
 * starts signed out. Building the screen leads to a started sign-in intent, which the helpers
 * answer with OK or CANCELED. The tests then check whether the sign-in text or the sign-out row is
 * shown. The quick-game test walks the checks made before the game selection screen opens: gold
 * first, then the player name.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import static com.sellero.ashtachamma.Ui.dialogText;
import static com.sellero.ashtachamma.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sellero.ashtachamma.R;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineMultiplayerOptionsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private OnlineMultiplayerOptions options;

    @Before
    public void open() {
        // GoogleApiClient keeps the signed-in account in a static field, so a sign-in left by an
        // earlier test in this process would otherwise let the screen connect at once.
        GoogleApiClient.signOutAccount();
        options = Robolectric.buildActivity(OnlineMultiplayerOptions.class).setup().get();
        // connect posts its result to the main looper, so the failure that starts the sign-in
        // intent only arrives after idling.
        idle(0);
    }

    private int visibility(int id) {
        return options.findViewById(id).getVisibility();
    }

    private void signInThroughTheResolution() {
        ShadowActivity.IntentForResult signIn = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
        // The posted connect reads the account only when it runs, so the account must be set
        // before the idle that follows the result.
        GoogleApiClient.signIn("player");
        shadowOf(options).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle(0);
    }

    private void signInAgainFromTheSignInText() {
        TextView signInText = options.findViewById(R.id.tvGoogleSignIn);
        // While signed out the text ends with the tap prompt, and clicking it starts a fresh
        // sign-in that the helper answers with OK.
        assertTrue(signInText.getText().toString().endsWith("Tap Here to Sign In !"));
        signInText.performClick();
        idle(0);
        signInThroughTheResolution();
        assertEquals(View.VISIBLE, visibility(R.id.llSignOut));
    }

    @Test
    public void signsInAndOut() {
        signInThroughTheResolution();
        assertEquals(View.VISIBLE, visibility(R.id.llSignOut));
        assertEquals(View.VISIBLE, visibility(R.id.tvSignedInAs));
        assertEquals(View.GONE, visibility(R.id.tvGoogleSignIn));

        options.findViewById(R.id.btnSignOut).performClick();
        assertEquals(View.GONE, visibility(R.id.llSignOut));
        signInAgainFromTheSignInText();
    }

    @Test
    public void cancelledSignInLeavesTheSignInShown() {
        ShadowActivity.IntentForResult signIn = shadowOf(options).getNextStartedActivityForResult();
        shadowOf(options).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(View.VISIBLE, visibility(R.id.tvGoogleSignIn));
        assertEquals(View.GONE, visibility(R.id.llSignOut));

        signInAgainFromTheSignInText();
    }

    private void quickGameAs(String name) {
        ((EditText) options.findViewById(R.id.et_player_name)).setText(name);
        options.findViewById(R.id.btnQuickGame).performClick();
    }

    @Test
    public void quickGameNeedsGoldAndAName() {
        // The sign-in intent started while the screen was built is still queued. Clearing it means
        // getNextStartedActivity below sees only what the button starts.
        shadowOf(options).clearNextStartedActivities();
        quickGameAs("Ravi");
        assertEquals("Out of Gold !", dialogText(R.id.title));
        assertNull(shadowOf(options).getNextStartedActivity());

        AshtaChammaDB.addGold(app, 500);
        // A name of spaces alone and a name with no letters give different toasts, and neither
        // starts a screen.
        quickGameAs("  ");
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        quickGameAs("#!?");
        assertEquals("Enter Your Name with Letters Only", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(options).getNextStartedActivity());

        quickGameAs("Ravi 7!");
        assertEquals(QuickGameSelectionScreen.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // The saved name differs from the typed one: from "Ravi 7!" the space and the '!' are
        // dropped and the digit kept.
        assertEquals("Ravi7", app.getSharedPreferences("sound", 0).getString("player_name", ""));
    }
}
